/*
 * Collects floats in a growable list backed by a primitive array that is replaced by a larger copy
 * when it fills. iSize counts the live values and iArraySize records the array length. The trimmed
 * copy is the only view that holds exactly the live values.
 */
package org.renvotro.collections;

public final class ColFloatArrayList {
	
	private float afData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColFloatArrayList() {
		this(INCREMENT);
	}

	public ColFloatArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.afData = new float[iInitialSize];
	}
	
	public void add(float fElem) {
		int iNewSize;

		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			float afNew[] = new float[iResize];
			
			System.arraycopy(afData, 0, afNew, 0, iSize);
			afData = afNew;
			iArraySize = iResize;
		}
		afData[iSize] = fElem;
		iSize = iNewSize;
	}	

	public void addAll(float[] afElem) {
		// A null argument fails here with NullPointerException, before the list changes.
		int iAddSize = afElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			float afNew[] = new float[iResize];
			
			System.arraycopy(afData, 0, afNew, 0, iSize);
			afData = afNew;
			iArraySize = iResize;
		}
		System.arraycopy(afElem, 0, afData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(afData, iIndex+1, afData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public float[] toArray() {
		return afData;
	}

	public float[] toTrimmedArray() {
		// Copies exactly size() elements, so an empty list yields a zero-length array.
		float[] afCopy = new float[iSize];
		System.arraycopy(afData, 0, afCopy, 0, iSize);
		return afCopy;
	}
}
