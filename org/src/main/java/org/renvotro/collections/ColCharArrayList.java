/*
 * Holds chars in a list backed by a primitive array. iArraySize tracks the array's capacity and
 * iSize counts the live entries. When a single add or a batch add overflows the capacity, the live
 * entries are copied into a larger new array.
 */
package org.renvotro.collections;

public final class ColCharArrayList {
	
	private char acData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColCharArrayList() {
		this(INCREMENT);
	}

	/**
	 * A negative size throws NegativeArraySizeException. Zero is accepted, and the first add then
	 * grows the array to 16 slots.
	 */
	public ColCharArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.acData = new char[iInitialSize];
	}
	
	public void add(char cElem) {
		int iNewSize;

		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			char acNew[] = new char[iResize];
			
			System.arraycopy(acData, 0, acNew, 0, iSize);
			acData = acNew;
			iArraySize = iResize;
		}
		acData[iSize] = cElem;
		iSize = iNewSize;
	}	

	public void addAll(char[] acElem) {
		int iAddSize = acElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			char acNew[] = new char[iResize];
			
			System.arraycopy(acData, 0, acNew, 0, iSize);
			acData = acNew;
			iArraySize = iResize;
		}
		System.arraycopy(acElem, 0, acData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(acData, iIndex+1, acData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		// Old values stay in the array until later adds overwrite them, and the capacity is kept.
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public char[] toArray() {
		return acData;
	}

	public char[] toTrimmedArray() {
		char[] acCopy = new char[iSize];
		System.arraycopy(acData, 0, acCopy, 0, iSize);
		return acCopy;
	}
}
