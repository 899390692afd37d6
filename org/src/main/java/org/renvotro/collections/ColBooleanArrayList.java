/*
 * Keeps a growable list of boolean values in a primitive array that can be larger than the number
 * of values in use. Only the first iSize slots hold live values, and iArraySize tracks the array
 * length. Adding past capacity copies the live values into a bigger array.
 */
package org.renvotro.collections;

public final class ColBooleanArrayList {
	
	private boolean abData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColBooleanArrayList() {
		this(INCREMENT);
	}

	public ColBooleanArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.abData = new boolean[iInitialSize];
	}
	
	public void add(boolean bElem) {
		int iNewSize;

		// Capacity grows by a fixed step rather than by doubling: a full list of 16 moves to 32
		// slots, then to 48.
		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			boolean abNew[] = new boolean[iResize];
			
			System.arraycopy(abData, 0, abNew, 0, iSize);
			abData = abNew;
			iArraySize = iResize;
		}
		abData[iSize] = bElem;
		iSize = iNewSize;
	}	

	public void addAll(boolean[] abElem) {
		int iAddSize = abElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			boolean abNew[] = new boolean[iResize];
			
			System.arraycopy(abData, 0, abNew, 0, iSize);
			abData = abNew;
			iArraySize = iResize;
		}
		System.arraycopy(abElem, 0, abData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		// The index is checked against the live count, not the capacity.
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(abData, iIndex+1, abData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public boolean[] toArray() {
		// Returns the backing array itself, including any slots past size().
		return abData;
	}

	public boolean[] toTrimmedArray() {
		boolean[] abCopy = new boolean[iSize];
		System.arraycopy(abData, 0, abCopy, 0, iSize);
		return abCopy;
	}
}
