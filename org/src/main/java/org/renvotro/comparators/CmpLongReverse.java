/*
 * Compares Long values in descending order; lValue is used only by equals, so comparators with
 * different values still order the same way.
 */
package org.renvotro.comparators;

import java.util.Comparator;

public final class CmpLongReverse implements Comparator<Long>{
    private long lValue;

    /** Creates a new instance of CmpLongReverse */
    public CmpLongReverse(Long lValue) {
        // Unboxing a null Long here throws NullPointerException.
        this.lValue = lValue;
    }
    
    public boolean equals(Object o){
        if(o instanceof CmpLongReverse){
            CmpLongReverse oComparator = (CmpLongReverse) o;
            return oComparator.getValue() == lValue;
        }
        else{
            return false;
        }
    }

    /**
     * Returns 1 when the first value is smaller, so larger values sort first; for example
     * compare(2L, 5L) is 1.
     */
    public int compare(Long oL1, Long oL2) {
        long l1 = oL1.longValue();
        long l2 = oL2.longValue();
        
        if(l1 == l2){
            return 0;
        }
        else if(l1 < l2){
            return 1;
        }
        else{
            return -1;
        }
    }

    public long getValue() {
        return lValue;
    }

    public void setValue(Long lValue) {
        this.lValue = lValue;
    }
    
}
