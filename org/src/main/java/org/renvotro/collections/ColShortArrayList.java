/*
 * Holds shorts in a growable list backed by a primitive array that can be larger than the live
 * count in iSize. When an add would pass iArraySize, the live values are copied into a larger
 * array. Trimmed copies give callers exactly the live values.
 */
package org.renvotro.collections;

public final class ColShortArrayList {
	
	private short asData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColShortArrayList() {
		this(INCREMENT);
	}

	public ColShortArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.asData = new short[iInitialSize];
	}
	
	public void add(short sElem) {
		int iNewSize;

		// For example, with 16 values in 16 slots, iNewSize is 17, so the array grows to 32 slots.
		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			short asNew[] = new short[iResize];
			
			System.arraycopy(asData, 0, asNew, 0, iSize);
			asData = asNew;
			iArraySize = iResize;
		}
		asData[iSize] = sElem;
		iSize = iNewSize;
	}	

	public void addAll(short[] asElem) {
		int iAddSize = asElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			short asNew[] = new short[iResize];
			
			System.arraycopy(asData, 0, asNew, 0, iSize);
			asData = asNew;
			iArraySize = iResize;
		}
		System.arraycopy(asElem, 0, asData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(asData, iIndex+1, asData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public short[] toArray() {
		// Returns the backing array, so slots past size() hold leftover or default values.
		return asData;
	}

	public short[] toTrimmedArray() {
		short[] asCopy = new short[iSize];
		System.arraycopy(asData, 0, asCopy, 0, iSize);
		return asCopy;
	}
}
