/*
 * Compares Integer values in descending order; the stored iValue takes no part in compare and only
 * decides whether two such comparators are equal.
 */
package org.renvotro.comparators;

import java.util.Comparator;

public final class CmpIntegerReverse implements Comparator<Integer>{
    private int iValue;

    /** Creates a new instance of CmpIntegerReverse */
    public CmpIntegerReverse(int iValue) {
        this.iValue = iValue;
    }
    
    public boolean equals(Object o){
        if(o instanceof CmpIntegerReverse){
            CmpIntegerReverse oComparator = (CmpIntegerReverse) o;
            return oComparator.getValue() == iValue;
        }
        else{
            return false;
        }
    }

    /**
     * Explicit comparisons instead of subtraction avoid overflow; sorting [1, 3, 2] gives [3, 2,
     * 1], and a null argument throws NullPointerException when unboxed.
     */
    public int compare(Integer oI1, Integer oI2) {
        int i1 = oI1.intValue();
        int i2 = oI2.intValue();
        
        if(i1 == i2){
            return 0;
        }
        else if(i1 < i2){
            return 1;
        }
        else{
            return -1;
        }
    }

    public int getValue() {
        return iValue;
    }

    public void setValue(int iValue) {
        this.iValue = iValue;
    }
    
}
