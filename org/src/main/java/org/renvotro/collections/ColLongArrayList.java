/*
 * Stores longs in a growable list backed by a primitive array, tracking the live count in iSize
 * and the capacity in iArraySize. Adds that overflow the capacity copy the live values into a
 * larger array before writing the new ones at the end.
 */
package org.renvotro.collections;

public final class ColLongArrayList {
	
	private long alData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColLongArrayList() {
		this(INCREMENT);
	}

	public ColLongArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.alData = new long[iInitialSize];
	}
	
	public void add(long lElem) {
		int iNewSize;

		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			long alNew[] = new long[iResize];
			
			System.arraycopy(alData, 0, alNew, 0, iSize);
			alData = alNew;
			iArraySize = iResize;
		}
		alData[iSize] = lElem;
		iSize = iNewSize;
	}	

	public void addAll(long[] alElem) {
		int iAddSize = alElem.length;
		int iNewSize;

		// Growth is checked once for the whole batch, so adding an empty array never reallocates.
		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			long alNew[] = new long[iResize];
			
			System.arraycopy(alData, 0, alNew, 0, iSize);
			alData = alNew;
			iArraySize = iResize;
		}
		System.arraycopy(alElem, 0, alData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(alData, iIndex+1, alData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		// Only resets the count. The array and its capacity are kept for reuse.
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public long[] toArray() {
		return alData;
	}

	public long[] toTrimmedArray() {
		long[] alCopy = new long[iSize];
		System.arraycopy(alData, 0, alCopy, 0, iSize);
		return alCopy;
	}
}
