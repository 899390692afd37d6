package org.renvotro.sort;

public class SortArrays
{

    /*
     * This method uses an inner class to define the SortIntArrayHook interface
     * to exchange the keys and the product objects while sorting a range
     * array, in this case the product objects are other ranges.
     */
    
	public static int[][] sortRangeArray(int[][] aiRanges)
	{
	    // The hook swaps both ends of a range together, so each start and end pair stays intact
	    // while the sorter reorders the keys.
	    SortIntArrayHook sortHookIntRange = new SortIntArrayHook()
	    {
		    int[][] aiRanges;
		    
		    public void setObject(Object o) 
		    { 
		    	aiRanges = (int[][])o;
		    }
	
		    public void sortExchange(int iFirst, int iSecond) 
		    {
		        int iTemp1 = aiRanges[iFirst][0];
		        int iTemp2 = aiRanges[iFirst][1]; 
		        
		        aiRanges[iFirst][0] = aiRanges[iSecond][0];
		        aiRanges[iFirst][1] = aiRanges[iSecond][1];
	
		        aiRanges[iSecond][0] = iTemp1;
		        aiRanges[iSecond][1] = iTemp2;
		    }
		
	    };
	    
	    int iLimit = aiRanges.length;
	    
	    // Keys are the range starts. aiResults is built as new arrays, so the caller's aiRanges is
	    // not reordered. Each inner array needs at least two elements.
	    int[] aiSortKeys = new int[iLimit];
	    int[][] aiResults = new int[iLimit][2];
	    for (int i = 0; i < iLimit; i++) {
	    	aiSortKeys[i] = aiResults[i][0] = aiRanges[i][0];
	    	aiResults[i][1] = aiRanges[i][1];
	    }
	    // The hook must point at aiResults before sorting, so that every key swap is mirrored on
	    // the copy.
	    sortHookIntRange.setObject(aiResults);
	    SortIntArrayWithHook oSort = new SortIntArrayWithHook(sortHookIntRange);
	    oSort.sort(aiSortKeys);
	    
	    return aiResults;
	} 
}
