/*
 * Static helpers that move data between a JDBC connection and text. obtainConnection turns a
 * JDBCDBDescriptor into a connection, substituting user and password placeholders and optionally
 * prompting for the password. exportTableToXML writes a table as a table/row/column XML document,
 * and importTableFromXML reads one back through JDBCImportTableDOMHandler, matching columns by
 * order. The key-value and drop helpers build plain SQL from the given table name. Each method
 * taking an FmtIndentedStringBuffer pushes an indent entry on entry and pops it before returning.
 * Exceptions are caught and their text goes to that buffer, or to System.err when it is null;
 * failure is reported by returning null or false.
 */
package org.renvotro.jdbc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.renvotro.format.FmtCnv;
import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;
import org.renvotro.gui.GUIGUI;
import org.renvotro.text.TxtTxt;
import org.renvotro.xml.XMLBufferedErrorListener;
import org.renvotro.xml.XMLTwoStageParse;
import org.renvotro.xml.XMLTwoStageParseDOMHandler;

public class JDBCJDBC {
    
    /**
     * Returns an open connection, or null after reporting the failure. The password is taken from
     * the prompt when bNeedPassword is set. Otherwise it comes from the descriptor, Base64-decoded
     * as UTF-8 when bPasswordEncoded is set.
     */
    public static Connection obtainConnection(JDBCDBDescriptor oDatabase,
                                              FmtIndentedStringBuffer szb,
                                              String szIndent,
                                              int iIndent) {
        StringWriter sWtr = null;
        PrintWriter pWtr = null;
        
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        Connection conn;
        try {
            String szUser = oDatabase.szUser;
            if (szUser == null) {
                szUser = "";
            }
            String szPassword = oDatabase.szPassword;
            if (szPassword == null) {
                szPassword = "";
            }
            
            boolean bPasswordEncoded = oDatabase.bPasswordEncoded;

            if (oDatabase.bNeedPassword) {
                szUser = oDatabase.szUser;
                // With no stored user, the localized text stands in as the user name here and in
                // every later substitution and login call.
                if ((szUser == null) || (szUser.length() == 0)) {
                    szUser = FmtRes.locateResource("%(NoUser)").getResource();
                }
                String[] aszParms = {szUser, oDatabase.szURL};
                szPassword = GUIGUI.promptPassword(FmtMisc.formatMessage(FmtRes.locateResource("%JDBCEnterPassWord"),
                                           aszParms));
                // A typed password is plain text, so the stored encoded flag must not apply to it.
                bPasswordEncoded = false;
            }

            if (bPasswordEncoded) {
                szPassword = new String(FmtCnv.fromBase64(szPassword), "UTF-8");
            }
            
            String szURL = oDatabase.szURL;
            szURL = TxtTxt.replaceAll(szURL , "%USER%", szUser);
            szURL = TxtTxt.replaceAll(szURL , "%PASSWORD%", szPassword);
            
            Properties propConnect;
            // The properties are written out and read back so that %USER% and %PASSWORD% are
            // replaced in keys and values in a single pass. Properties.store escapes characters
            // beyond Latin-1, so ISO-8859-1 text holds all of it; the user and password are
            // escaped for that text too, so a backslash in them reads back as itself.
            if ((propConnect = oDatabase.propConnect) != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                oDatabase.propConnect.store(bos, "");
                
                String szProperties = new String(bos.toByteArray(), "ISO_8859_1");
                szProperties = TxtTxt.replaceAll(szProperties, "%USER%", escapePropertyText(szUser));
                szProperties = TxtTxt.replaceAll(szProperties, "%PASSWORD%", escapePropertyText(szPassword));
                ByteArrayInputStream bis = new ByteArrayInputStream(szProperties.getBytes("ISO_8859_1"));
                
                propConnect = new Properties();
                propConnect.load(bis);
            }
            
            if (oDatabase.szDriverClass != null
             && oDatabase.szDriverClass.length() > 0) {
                // Loading the driver class lets a driver that registers itself with DriverManager
                // be found by getConnection. A null or empty name skips loading.
                Class.forName(oDatabase.szDriverClass);
            }

            sWtr = new StringWriter(); 
            pWtr = new PrintWriter(sWtr);
            pWtr.println("**********");
            
            // The DriverManager log writer is process-wide and stays set after this method
            // returns. The separator line starts the captured driver log that is printed when the
            // connection fails.
            DriverManager.setLogWriter(pWtr);
            
            // Properties win over user and password. With both user and password empty only the
            // URL is passed, and otherwise the three-argument form is used.
            if (propConnect != null) {
                conn = DriverManager.getConnection(szURL, propConnect);
            } else if ((szUser.length() == 0) && (szPassword.length() == 0)) { 
                conn = DriverManager.getConnection(szURL);
            } else { 
                conn = DriverManager.getConnection(szURL, szUser, szPassword);
            }

        } catch (Exception eE) {
            // For an SQL failure the captured driver log is reported before the exception text.
            // Closing the PrintWriter flushes it into the StringWriter before toString reads it.
            if (eE instanceof SQLException) {
                try {
                    pWtr.close();
                    sWtr.close();
                } catch (IOException ioE) {
                }

                String szError = sWtr.toString();
                if (szb != null) {
                    szb.append(szError);
                    szb.appendNoIndent("\n\n\n");
                } else {
                    System.err.println(szError);
                    System.err.print("\n\n");
                }
            }
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            // Any failure ends in null, which callers must check.
            conn = null;
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        
        return conn;
    }
    
    /**
     * Writes text as properties text that load reads back as the same text: each character other
     * than an ASCII letter or digit becomes a unicode escape.
     */
    private static String escapePropertyText(String szText) {
        StringBuilder szbWork = new StringBuilder();
        for (char c : szText.toCharArray()) {
            if (c < 0x80 && Character.isLetterOrDigit(c)) {
                szbWork.append(c);
            } else {
                szbWork.append(String.format("\\u%04x", (int) c));
            }
        }
        return szbWork.toString();
    }

    /**
     * Joins the non-empty parts with dots, without quoting: (null, "app", "T1") gives app.T1 and
     * ("", "", "T1") gives T1. A null szTable is appended as the text null.
     */
    public static String buildTableName(String szCatalog,
                                        String szSchema,
                                        String szTable) {
        StringBuilder szb = new StringBuilder();
        if ((szCatalog != null) && (szCatalog.length() > 0)) {
            szb.append(szCatalog);
            szb.append('.');
        }
        if ((szSchema != null) && (szSchema.length() > 0)) {
            szb.append(szSchema);
            szb.append('.');
        }
        szb.append(szTable); 
        return szb.toString();       
    }   
    
    /**
     * Creates a table with a keyvalue primary key and a propvalue column, both VARCHAR of the
     * given lengths, then inserts one row per map entry. For name props and lengths 64 and 256 it
     * runs CREATE TABLE props (keyvalue VARCHAR(64), propvalue VARCHAR(256), PRIMARY
     * KEY(keyvalue)). If the CREATE fails, for example because the table exists, nothing is
     * inserted. A failure during the inserts returns false, and this method does not remove rows
     * already inserted.
     */
    @SuppressWarnings("resource")
    public static boolean createKeyValueTable(Connection conn,
                                              String szTableName,
                                              int iKeyLength,
                                              int iValueLength,
                                              Map<String,String> map,
                                              FmtIndentedStringBuffer szb,
                                              String szIndent,
                                              int iIndent) {
        boolean bSuccess;
        PreparedStatement pstmt = null;
        Statement stmt = null;
        StringBuilder szbWork = new StringBuilder();
        
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        try {
            String szKey;
            String szValue;
            
            szbWork.setLength(0);
            szbWork.append("CREATE TABLE ");
            szbWork.append(szTableName);
            szbWork.append(" (");
            szbWork.append("keyvalue VARCHAR(");
            szbWork.append(Integer.toString(iKeyLength));
            szbWork.append("), ");
            szbWork.append("propvalue VARCHAR(");
            szbWork.append(Integer.toString(iValueLength));
            szbWork.append("), PRIMARY KEY(keyvalue))");
            
            stmt = conn.createStatement();
            stmt.executeUpdate(szbWork.toString());
            
            szbWork.setLength(0);
            szbWork.append("INSERT INTO ");
            szbWork.append(szTableName);
            szbWork.append(" VALUES( ?, ? )");
            
            pstmt = conn.prepareStatement(szbWork.toString());
            Set<Map.Entry<String,String>> setWork = map.entrySet();
            Iterator<Map.Entry<String,String>> itWork = setWork.iterator();
            Map.Entry<String,String> meWork;
            while (itWork.hasNext()) {
                meWork = itWork.next();
                szKey = meWork.getKey().toString();
                // A null key or value throws here and ends the method with false.
                szValue = meWork.getValue().toString();
                pstmt.setString(1, szKey);
                pstmt.setString(2, szValue);
                pstmt.executeUpdate();
            }
            
            bSuccess = true;
        } catch (Exception eE) {
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            bSuccess = false;
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
            if (pstmt != null) {
                pstmt.close();
            }
        } catch (Exception eE) {
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        
        return bSuccess;
    }
    
    /**
     * Reads the first two columns of every row, by position, into map, which is not cleared first.
     * Null cells become empty strings. A repeated key keeps the value of the last such row in the
     * order the query returns them.
     */
    @SuppressWarnings("resource")
    public static boolean readKeyValueTable(Connection conn,
                                            String szTableName,
                                            Map<String,String> map,
                                            FmtIndentedStringBuffer szb,
                                            String szIndent,
                                            int iIndent) {
        boolean bSuccess;
        Statement stmt = null;
        ResultSet rs = null;
        StringBuilder szbWork = new StringBuilder();
        
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        try {
            String szKey;
            String szValue;
 
            szbWork.setLength(0);
            szbWork.append("SELECT * FROM ");
            szbWork.append(szTableName);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(szbWork.toString());
            while (rs.next()) {
                if ((szKey = rs.getString(1)) == null) {
                    szKey = "";
                }
                if ((szValue = rs.getString(2)) == null) {
                    szValue = "";
                }
                
                map.put(szKey, szValue);
            }
            
            bSuccess = true;
        } catch (Exception eE) {
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            bSuccess = false;
        }
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception eE) {
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        
        return bSuccess;
    }
    
    /**
     * Runs DROP TABLE on the name as given. Any failure, such as a missing table, is reported and
     * gives false.
     */
    public static boolean dropTable(Connection conn,
                                    String szTableName,
                                    FmtIndentedStringBuffer szb,
                                    String szIndent,
                                    int iIndent) {
        boolean bSuccess;
        Statement stmt = null;
        StringBuilder szbWork = new StringBuilder();
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        try {
            szbWork.setLength(0);
            szbWork.append("DROP TABLE ");
            szbWork.append(szTableName);
            
            stmt = conn.createStatement();
            stmt.executeUpdate(szbWork.toString());
            
            bSuccess = true;
        } catch (Exception eE) {
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            bSuccess = false;
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception eE) {
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        
        return bSuccess;
    }

    /**
     * Writes the whole table to pWtr as a table element holding one row element per row, with one
     * element per column named after that column. For a row with ID 7 and NAME null the output is
     * <row>, <ID>7</ID>, <NAME null="yes"/>, </row>. pWtr is closed on success only.
     */
    public static boolean exportTableToXML(Connection conn,
                                           String szCatalog, 
                                           String szSchema,
                                           String szTable,
                                           PrintWriter pWtr,
                                           FmtIndentedStringBuffer szb,
                                           String szIndent,
                                           int iIndent) {
        boolean bSuccess;
        Statement stmt = null;
        ResultSet rsColumns = null;
        ResultSet rs = null;
        StringBuilder szbWork = new StringBuilder();
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        try {
            DatabaseMetaData dbmd = conn.getMetaData();
            rsColumns = dbmd.getColumns(szCatalog, szSchema, szTable, null);
            ArrayList<String> alColumns = new ArrayList<String>();
            while (rsColumns.next()) {
                // Column 4 of getColumns is COLUMN_NAME. Values are later read by position, so the
                // SELECT * column order must match this metadata order.
                alColumns.add(rsColumns.getString(4));
            }
            rsColumns.close();
            rsColumns = null;
            
            String[] aszColumns = alColumns.toArray(new String[0]);
            
            int i;
            String szWork;
            
            szbWork.setLength(0);
            szbWork.append("SELECT * FROM ");
            szbWork.append(buildTableName(szCatalog, szSchema, szTable));
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(szbWork.toString());
            pWtr.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            pWtr.println("<table>");
            int iLimit = aszColumns.length;
            while (rs.next()) {
                pWtr.println("  <row>");
                for (i = 0; i < iLimit; i++) {
                    pWtr.print('<');
                    pWtr.print(aszColumns[i]);
                    // JDBC column indexes start at 1
                    szWork = rs.getString(i + 1);
                    // wasNull tells SQL NULL apart from an empty string, which is written as an
                    // empty element. The null attribute is what the import handler reads to bind
                    // NULL.
                    if (rs.wasNull()) {
                        pWtr.println(" null=\"yes\"/>");
                    } else {
                        pWtr.print('>');
                        if (szWork == null) {
                            szWork = "";
                        }
                        // Escaping & first keeps the &lt; and &gt; made next from being escaped
                        // again; for example <b> becomes &lt;b&gt;.
                        szWork = szWork.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                        pWtr.print(szWork);
                        pWtr.print("</");
                        pWtr.print(aszColumns[i]);
                        pWtr.println('>');
                    }
                }
                pWtr.println("  </row>");
            }
            pWtr.println("</table>");
            rs.close();
            // Closed resources are set to null so the cleanup below does not close them twice.
            rs = null;
            stmt.close();
            stmt = null;
            pWtr.close();
            
            bSuccess = true;
        } catch (Exception eE) {
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            bSuccess = false;
        }
        try {
            if (rsColumns != null) {
                rsColumns.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (rs != null) {
                rs.close();
            }
        } catch (Exception eE) {
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        return bSuccess;
    }
    
    /**
     * Inserts the rows of an XML document in the export format into the named table, through a
     * handler that prepares its insert when it is built. The handler is closed after success or
     * failure so its statement is released. Rows inserted before a failure are not removed here.
     */
    public static boolean importTableFromXML(Connection conn,
                                             String szCatalog, 
                                             String szSchema,
                                             String szTable,
                                             Object oInput,
                                             FmtIndentedStringBuffer szb,
                                             String szIndent,
                                             int iIndent) {
        boolean bSuccess;

        XMLBufferedErrorListener oErrListener = null;
        XMLTwoStageParseDOMHandler oDOMHandler = null;
        if (szb != null) {
            szb.pushIndentEntry(szIndent, iIndent);
        }
        try {
            oDOMHandler =
              new JDBCImportTableDOMHandler(conn, szCatalog, szSchema, szTable, szb);
            
            oErrListener = new XMLBufferedErrorListener();
            
            XMLTwoStageParse oTwoStageParse =
              new XMLTwoStageParse(oInput, oDOMHandler, oErrListener, 1000);
            
            oTwoStageParse.parse();
            oDOMHandler.close();
            
            bSuccess = true;
        } catch (Exception eE) {
            // a failed parse or insert releases the statement too
            if (oDOMHandler != null) {
                oDOMHandler.close();
            }
            if (oErrListener != null) {
                try {
                    BufferedReader bRdr;
                    StringReader sRdr;
                    String szLine;
                    // Parse messages gathered by the listener are copied line by line, so each
                    // line gets the buffer's indent before the exception text.
                    String szWork = oErrListener.toString();
                    sRdr = new StringReader(szWork);
                    bRdr = new BufferedReader(sRdr);
                    while ((szLine = bRdr.readLine()) != null) {
                        if (szb != null) {
                            szb.append(szLine);
                            szb.appendNoIndent("\n");
                        } else {
                            System.err.println(szLine);
                        }
                    }
                    bRdr.close();
                } catch (Exception eE2) { }
            }
            String szError = FmtMisc.formatExceptionText(eE);
            if (szb != null) {
                szb.append(szError);
                szb.appendNoIndent("\n");
            } else {
                System.err.println(szError);
            }
            bSuccess = false;
        }
        if (szb != null) {
            szb.popIndentEntry();
        }
        return bSuccess;
    }

}
