/*
 * Callback that takes a target object, then swaps two of its entries by index.
 */
package org.renvotro.sort;

public interface SortIntArrayHook
{
	public void setObject(Object o);
	
    public void sortExchange(int iFirst, int iSecond);
}
