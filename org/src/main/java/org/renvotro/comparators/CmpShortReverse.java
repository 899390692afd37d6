/*
 * Compares Short values in descending order, with sValue affecting only equals.
 */
package org.renvotro.comparators;

import java.util.Comparator;

public final class CmpShortReverse implements Comparator<Short>{
    private short sValue;

    /** Creates a new instance of CmpShortReverse */
    public CmpShortReverse(short sValue) {
        this.sValue = sValue;
    }
    
    /**
     * Two instances are equal exactly when their stored sValue matches, though every instance
     * produces the same order.
     */
    public boolean equals(Object o){
        if(o instanceof CmpShortReverse){
            CmpShortReverse oComparator = (CmpShortReverse) o;
            return oComparator.getValue() == sValue;
        }
        else{
            return false;
        }
    }

    /**
     * compare((short) 1, (short) 4) returns 1, which puts 4 ahead of 1 in a sort; the result is
     * only ever -1, 0 or 1.
     */
    public int compare(Short oS1, Short oS2) {
        short s1 = oS1.shortValue();
        short s2 = oS2.shortValue();
        
        if(s1 == s2){
            return 0;
        }
        else if(s1 < s2){
            return 1;
        }
        else{
            return -1;
        }
    }

    public short getValue() {
        return sValue;
    }

    public void setValue(short sValue) {
        this.sValue = sValue;
    }
    
}
