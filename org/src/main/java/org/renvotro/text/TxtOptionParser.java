package org.renvotro.text;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The source is either a tokenizer or a String array. oSource records which one it is, and every
 * token helper branches on it.
 */
public class TxtOptionParser
{
	private Object oSource;
	private TxtCloneableStringTokenizer stSource;
	private TxtCloneableStringTokenizer stWork;
	private String[] aszSource;
	private TxtOptionSwitch[] aSwitches;
	private int iArrayIndex;
	private int iTokensToBeConsumed;
	/**
	 * -1 means there is no remainder. For an array source it starts at 0 and grows by the number
	 * of raw tokens consumed.
	 */
	private int iRemIndex = -1;
	
	public TxtOptionParser(TxtOptionSwitch[] aSwitches, TxtCloneableStringTokenizer stSource)
	{
		this.stSource = stSource;
		oSource = stSource;
		stWork = (TxtCloneableStringTokenizer)stSource.clone();
		this.aSwitches = aSwitches;	
	}
	
	public TxtOptionParser(TxtOptionSwitch[] aSwitches, String[] aszSource)
	{
		this.aszSource = aszSource;
		this.oSource = aszSource;
		iArrayIndex = 0;
		iRemIndex = 0;
		this.aSwitches = aSwitches;	
	}
	
	// Parse command line into arrays of option switches and arguments.  The options are provided by the caller in a
	// public array of TxtOptionSwitch objects with keywords; the arguments found for each keyword are added to the
	// switch.  The parse() method processes the source passed to the constructor sequentially.  Unknown keywords
	// yield new switches with code -1 that accept any number of arguments.
	public TxtOptionSwitch[] parse()
	{
		TxtOptionSwitch osWork = null;
		ArrayList<TxtOptionSwitch> alResults = new ArrayList<TxtOptionSwitch>();
		String szToken = null;
		String szKeyword = null;
		boolean bDone;
		int i, iNumResults;
		int iNumSwitches = aSwitches.length;
		TxtOptionSwitch[] aResults;
		
		// Get the next token.
		while (true)
		{	if (szToken == null) {
    			if (!hasMoreTokens()) {	
    				iRemIndex = -1;
    				break;
    			}
    			szToken = nextToken();
    		}
			   
    		// A token starting with a hyphen indicates the start of a new option switch and its arguments,
			// which follow sequentially.
    		if (!szToken.startsWith("-")) {	// Not a switch token; must be a spurious value, terminate.
    			break;
    		}
    		
    		consumeToken();
    		
    		// A lone "-" is consumed and ends parsing.
    		if (szToken.equals("-")) {	// A single dash means all options parsed
    			break;
    		}
    		szKeyword = szToken.substring(1);
    		     		
    		// Look for the switch in the array of option switches, following aliases.  Then process as many
			// arguments as the switch allows, stopping at the next switch or when there are no further tokens.
    		
			bDone = false;
			// Aliases are followed until a non-alias switch is found, so results hold the target
			// switch and never the alias. Aliases must not form a cycle, or this loop never ends.
			while (!bDone) {
		    	osWork = null;
		    	for (i = 0; i < iNumSwitches; i++) {
		    		if (aSwitches[i].szKeyword.equals(szKeyword)) {
		    			osWork = aSwitches[i];
		    			break;
		    		}
		    	}
		    	if (osWork == null)
		    		osWork = new TxtOptionSwitch(szKeyword, -1, 0, Integer.MAX_VALUE);
		    	if (osWork.bAlias)
		    		szKeyword = osWork.szAliasOf;
		    	else
		    		bDone = true;
			}
			
			// A known switch given twice is added twice, and its arguments collect on the same
			// object.
			alResults.add(osWork);
			szToken = null;
			int iMaxArguments = osWork.iMaxArguments;
			// Only iMaxArguments limits this loop; iMinArguments is not consulted.
			for (i = 0; i < iMaxArguments; i++) {
		    	if (!hasMoreTokens()) {
		    	   iRemIndex = -1;
				   break;
			    }
			    szToken = nextToken();
				// A switch token ends the arguments, even a negative number such as "-5". It stays
				// in szToken for the outer loop.
				if (szToken.startsWith("-")) // Not a value token but a switch; terminate inner loop
					break;
			    osWork.addArgument(szToken);
				consumeToken();
			    szToken = null;
			}
			
  		} // while
		
		iNumResults = alResults.size();
		aResults = new TxtOptionSwitch[iNumResults];
		for (i = 0; i < iNumResults; i++)
			aResults[i] = alResults.get(i);
		
		return aResults;
	} // parse
	
	// Join tokens from an opening quote up to the closing quote into a single parameter
	private String nextToken()
	{
		// The counter tracks how many raw tokens make up one joined token, so consumeToken can
		// account for all of them.
		iTokensToBeConsumed = 0;
		String szToken = nextRawToken();
		if (!szToken.startsWith("\"")) {
			return szToken;
		}
		// A quote that closes in its own token, such as "\"abc\"", is one word.
		if (szToken.length() > 1 && szToken.endsWith("\"")) {
			return szToken.substring(1, szToken.length() - 1);
		}
		// Quoted pieces are appended with no separator. For example, "\"New" and "York\"" join as
		// NewYork. A quote that is never closed takes the tokens that remain.
		StringBuffer szbWork = new StringBuffer(szToken.substring(1));
		while (hasMoreTokens()) {
			szToken = nextRawToken();
			if (!szToken.endsWith("\""))
				szbWork.append(szToken);
			else {
				szbWork.append(szToken.substring(0, szToken.length() - 1));
				break;
			}
		}
		return szbWork.toString();
	}
	
	private String nextRawToken()
	{
		// TxtCloneableStringTokenizer extends StringTokenizer, so it takes this branch. The clone
		// looks ahead; consumeToken then advances the source by what was consumed.
		if (oSource instanceof StringTokenizer) {
			String szToken = stWork.nextToken();
			iTokensToBeConsumed++;
			return szToken;
		}
		if (oSource instanceof String[]) {
			String szToken = aszSource[iArrayIndex];
			iArrayIndex++;
			iTokensToBeConsumed++;
			return szToken;
		}
		return null;
	}
	
	private boolean hasMoreTokens()
	{
		if (oSource instanceof StringTokenizer)
			return stWork.hasMoreTokens();
		if (oSource instanceof String[]) {
			if (iArrayIndex >= aszSource.length)
				return false;
			else
				return true;
		}
		return false;		
	}
	
	private void consumeToken()
	{
		if (oSource instanceof StringTokenizer) {
			for (int i = 0; i < iTokensToBeConsumed; i++)
				stSource.nextToken();
			iTokensToBeConsumed = 0;
		}
		if (oSource instanceof String[]) {
			iRemIndex += iTokensToBeConsumed;
			}
		iTokensToBeConsumed = 0;
	}
	
	// Position of the remaining tokens in the array; always -1 for a tokenizer source.
	public int getRemainderIndex()
	{
		if (oSource instanceof StringTokenizer) {
			return -1;
		}
		if (oSource instanceof String[]) {
			// An index at or past the end of the array means nothing remains, which is reported as
			// -1.
			if (iRemIndex >= aszSource.length)
				return -1;
			else
				return iRemIndex;
		}
		return -1;
	}

}
