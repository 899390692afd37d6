/*
 * Stores bytes in a growable list backed by a primitive array whose capacity can exceed the live
 * count held in iSize. When an add or a batch add needs more room, the live bytes are copied into
 * a larger array and the new values are written after them.
 */
package org.renvotro.collections;

public final class ColByteArrayList {
	
	private byte aBytesData[];

	private int iArraySize = 0;
	private int iSize 	   = 0;
	
	private static final int INCREMENT = 16;
	
	public ColByteArrayList() {
		this(INCREMENT);
	}

	public ColByteArrayList(int iInitialSize) {
		this.iArraySize = iInitialSize;
		this.aBytesData = new byte[iInitialSize];
	}
	
	public void add(byte byteElem) {
		int iNewSize;

		if ((iNewSize = (iSize + 1)) > iArraySize) {
			int iResize = iSize + INCREMENT;
			byte aBytesNew[] = new byte[iResize];
			
			System.arraycopy(aBytesData, 0, aBytesNew, 0, iSize);
			aBytesData = aBytesNew;
			iArraySize = iResize;
		}
		aBytesData[iSize] = byteElem;
		iSize = iNewSize;
	}	

	public void addAll(byte[] aBytesElem) {
		int iAddSize = aBytesElem.length;
		int iNewSize;

		if ((iNewSize = (iSize + iAddSize)) > iArraySize) {
			// The new array fits the whole batch plus 16 spare slots, so 14 bytes held in 16 slots
			// plus 5 new ones gives 35 slots.
			int iResize = iSize + iAddSize + INCREMENT;
			byte aBytesNew[] = new byte[iResize];
			
			System.arraycopy(aBytesData, 0, aBytesNew, 0, iSize);
			aBytesData = aBytesNew;
			iArraySize = iResize;
		}
		System.arraycopy(aBytesElem, 0, aBytesData, iSize, iAddSize);
		iSize = iNewSize;
	}

	public void remove(int iIndex) {
		if (iIndex >= iSize || iIndex < 0) throw new IllegalArgumentException();

		// Shifts the tail left by one: with size 4 and index 1, the values in slots 2 and 3 move
		// to slots 1 and 2.
		System.arraycopy(aBytesData, iIndex+1, aBytesData, iIndex, iSize-1-iIndex);
		--iSize;		
	}
	
	public void removeAll() {
		iSize = 0;
	}

	public int size() {
		return iSize;
	}

	public byte[] toArray() {
		return aBytesData;
	}

	public byte[] toTrimmedArray() {
		byte[] aBytesCopy = new byte[iSize];
		System.arraycopy(aBytesData, 0, aBytesCopy, 0, iSize);
		return aBytesCopy;
	}
}
