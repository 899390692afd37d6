/*
 * Keeps doubles in a growable list backed by a primitive array, with iSize counting the live
 * values and iArraySize the capacity. Single adds grow the array by 16 slots, and batch adds grow
 * it to fit the batch plus 16.
 */
package org.renvotro.collections;

public final class ColDoubleArrayList {
	
	private double adData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColDoubleArrayList() {
		this(INCREMENT);
	}

	public ColDoubleArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.adData = new double[iInitialSize];
	}
	
	public void add(double dElem) {
		int iNewSize;

		// The new count is computed inside the test and stored in iSize only after the value is
		// written.
		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			double adNew[] = new double[iResize];
			
			System.arraycopy(adData, 0, adNew, 0, iSize);
			adData = adNew;
			iArraySize = iResize;
		}
		adData[iSize] = dElem;
		iSize = iNewSize;
	}	

	public void addAll(double[] adElem) {
		int iAddSize = adElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			int iResize = iSize + iAddSize + INCREMENT;
			double adNew[] = new double[iResize];
			
			System.arraycopy(adData, 0, adNew, 0, iSize);
			adData = adNew;
			iArraySize = iResize;
		}
		System.arraycopy(adElem, 0, adData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		System.arraycopy(adData, iIndex+1, adData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public double[] toArray() {
		// Returns the backing array, not a copy. It can be longer than size(), and once the list
		// grows again it no longer reflects the list.
		return adData;
	}

	public double[] toTrimmedArray() {
		double[] adCopy = new double[iSize];
		System.arraycopy(adData, 0, adCopy, 0, iSize);
		return adCopy;
	}
}
