package org.renvotro.text;

/**
 * Iterator style tokenizer that splits a string into words, keeping quoted text together
 * 
 */
public class TxtQuotedStringTokenizer
{
	private String szSource;
	private char[] aChars;
	private int iIndex;
	private int iLimit;
	
	public TxtQuotedStringTokenizer(String szSource)
	{
		this.szSource = szSource;
		aChars = szSource.toCharArray();
		iIndex = 0;
		iLimit = aChars.length;
	}
	
	public String nextToken()
	{
		boolean bInQuotes = false;
		boolean bDone;
		int iStart, iEnd, iCount;
		
		// Returns null once only spaces remain.
		if (!hasMoreTokens())
			return null;
		
		while (iIndex < iLimit && Character.isSpaceChar(aChars[iIndex]))
			iIndex++;
		
		if (iIndex >= iLimit)
			return null;
		
		iStart = iIndex;
	
		// A quoted token keeps its outer quotes and any backslashes. For example, "say \"hi\"" is
		// returned with all of its quote and backslash characters.
		bInQuotes = (aChars[iStart] == '"');
		
		iIndex++;
		
		if (bInQuotes) {
			
			// Locate the trailing non-escaped quotes
			bDone = false;
			while (!bDone) {
				
				// Advance to next potential trailing quote
				while (iIndex < iLimit && aChars[iIndex] != '"')
					iIndex++;

				// No trailing quotes, return rest of string.
				if (iIndex >= iLimit)
				{
					// Skip the open quotes.
					++iStart;
					bDone = true;
					continue;
				}
				
				// iIndex is at least iStart + 1 here, so the lookbehind stays in range. A pair ""
				// closes at once and yields an empty quoted token.
				if (aChars[iIndex - 1] == '\\') { // Quotes are escaped
					iIndex++;
				}
				else {	// Found a closing not escaped.
					iIndex++;
					bDone = true;
				}
			}
		} else {	
			
			// Terminator is a space
			while (iIndex < iLimit && !Character.isSpaceChar(aChars[iIndex]))
				iIndex++;
		}
		
		// Include any escaped quotes in the output.
		
		iEnd = iIndex;
		iCount = iEnd - iStart;
		
		String szToken = new String(aChars, iStart, iCount);
		
		return szToken;
	}

	/**
	 * Skips leading spaces as a side effect, so nextToken starts on a non-space character.
	 */
	public boolean hasMoreTokens()
	{
		if (iIndex >= iLimit)
			return false;
		while (iIndex < iLimit && Character.isSpaceChar(aChars[iIndex]))
			iIndex++;
		if (iIndex >= iLimit)
			return false;
		return true;

	}
}
