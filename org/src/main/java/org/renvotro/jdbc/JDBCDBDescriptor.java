/*
 * Holds the settings obtainConnection reads to open a database connection. clone makes a shallow
 * copy through Object.clone, so propConnect stays shared, and it returns null if the copy fails.
 */
package org.renvotro.jdbc;

import java.util.Properties;

public class JDBCDBDescriptor implements Cloneable {
    
    public String szURL;
    public String szDriverClass;
    
    public String szUser;
    public String szPassword;

    public boolean bNeedPassword;

    public boolean bPasswordEncoded;
    
    public Properties propConnect;
    
    @Override
    public Object clone() {
        Object oDesc = null;
        try {
            oDesc = super.clone();
        } catch (Throwable tE) {
        }
        return oDesc;
    }

}
