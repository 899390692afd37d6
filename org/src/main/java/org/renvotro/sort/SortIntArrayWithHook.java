package org.renvotro.sort;

/**
 * Sorts int keys ascending in place and reports every exchange of two keys to the hook, so that
 * the hook can make the same exchange in a parallel object.
 */
public class SortIntArrayWithHook
{
	private SortIntArrayHook hook;

	public SortIntArrayWithHook(SortIntArrayHook hook)
	{
		this.hook = hook;
	}

	public void sort(int[] aiKeys)
	{
		sortRange(aiKeys, 0, aiKeys.length - 1);
	}

	// Quicksort with the last key of the range as pivot.
	private void sortRange(int[] aiKeys, int iLow, int iHigh)
	{
		if (iLow >= iHigh)
			return;
		int iPivot = aiKeys[iHigh];
		int iStore = iLow;
		for (int i = iLow; i < iHigh; i++) {
			if (aiKeys[i] < iPivot)
				exchange(aiKeys, i, iStore++);
		}
		exchange(aiKeys, iStore, iHigh);
		sortRange(aiKeys, iLow, iStore - 1);
		sortRange(aiKeys, iStore + 1, iHigh);
	}

	private void exchange(int[] aiKeys, int iFirst, int iSecond)
	{
		if (iFirst == iSecond)
			return;
		int iTemp = aiKeys[iFirst];
		aiKeys[iFirst] = aiKeys[iSecond];
		aiKeys[iSecond] = iTemp;
		hook.sortExchange(iFirst, iSecond);
	}
}
