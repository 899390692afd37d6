/*
 * Keeps ints in a growable list backed by a primitive array, where iSize counts the live values
 * and iArraySize the capacity. Adding past capacity copies the live values into a larger array.
 * Removal shifts the later values left by one.
 */
package org.renvotro.collections;

public final class ColIntArrayList {
	
	private int aiData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	/**
	 * This is both the default starting capacity and the spare room each growth adds.
	 */
	private static final int INCREMENT = 16;
	
	public ColIntArrayList() {
		this(INCREMENT);
	}

	public ColIntArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.aiData = new int[iInitialSize];
	}
	
	public void add(int iElem) {
		int iNewSize;

		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			int aiNew[] = new int[iResize];
			
			System.arraycopy(aiData, 0, aiNew, 0, iSize);
			aiData = aiNew;
			iArraySize = iResize;
		}
		aiData[iSize] = iElem;
		iSize = iNewSize;
	}	

	public void addAll(int[] aiElem) {
		int iAddSize = aiElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			int aiNew[] = new int[iResize];
			
			System.arraycopy(aiData, 0, aiNew, 0, iSize);
			aiData = aiNew;
			iArraySize = iResize;
		}
		System.arraycopy(aiElem, 0, aiData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		// When the last element is removed, the copy length iSize-1-iIndex is zero, so only the
		// count drops.
		System.arraycopy(aiData, iIndex+1, aiData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public int[] toArray() {
		return aiData;
	}

	public int[] toTrimmedArray() {
		int[] aiCopy = new int[iSize];
		System.arraycopy(aiData, 0, aiCopy, 0, iSize);
		return aiCopy;
	}
}
