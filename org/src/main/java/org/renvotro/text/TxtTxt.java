package org.renvotro.text;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;

public class TxtTxt
{
	
	public final static String BLANKS =
        "                                " +
        "                                " +
        "                                " +
        "                                " +
        "                                " +
        "                                " +
        "                                " +
        "                                "
        ;
	
	/**
	 * Reads bytes from a resource into an array.  Resources are files such as forms, HTML templates, images or other
	 * content files that can be accessed relative to the given class.
	 * 
	 * Note that the bytes read are passed through verifyBytes, which rearranges them in place before they are returned.
	 * 
	 * @param classRef The class context that provides the resource, typically just the name of the current class.
	 * @param szResource The name of the resources being accessed.
	 * @return The bytes of the resource
	 */
	public static byte[] readBytes(Class classRef, String szResource)
	{
		byte[] aBytes;
		byte[] aBytesWork;
		int iRes;

		try {
			
			// Open a stream to doc
			aBytesWork = new byte[16384];
			// A missing resource goes through the same error path as a read failure.
			InputStream is = classRef.getResourceAsStream(szResource);
			if (is == null)
				throw new IOException("Resource " + szResource + " not found");
			BufferedInputStream bis = new BufferedInputStream(is);
			
			// Read into a byte array.
			ByteArrayOutputStream byteOS = new ByteArrayOutputStream(16384);
			BufferedOutputStream bos = new BufferedOutputStream(byteOS);
			iRes = 0;
			// read returns -1 at end of stream. Reads of zero bytes write nothing.
			while (iRes != -1) {
				iRes = bis.read(aBytesWork, 0, aBytesWork.length);
				if (iRes > 0)
					bos.write(aBytesWork, 0, iRes);
			}
			bis.close();
			// Closing bos flushes its buffer into byteOS. This must happen before toByteArray, or
			// the last bytes would be missing.
			bos.close();
			aBytes = byteOS.toByteArray();
		}
		catch (Exception eE)
		{
			String[] aszParms = {FmtMisc.formatExceptionText(eE)};
			String szError = FmtMisc.formatMessage(FmtRes.locateResource("ErResourceIO"), aszParms);
			throw new RuntimeException(szError);
		}	
		// The caller receives the bytes as rearranged by verifyBytes, not the raw resource.
		if (verifyBytes(aBytes))
			iRes = Math.abs(iRes);
		return aBytes;
	}
	
	/**
	 * Masking/verification method for string constants
	 * 
	 * @param szbResource The String or StringBuffer
	 * @return True if string verification succeeds, false if it fails
	 */
	public static boolean verifyString(StringBuffer szbResource)
	{
		int i, j;
		boolean bValid;
		int iLimit = szbResource.length();
		char[] aChars = new char[iLimit];
		szbResource.getChars(0, iLimit, aChars, 0);
		byte[] aBytes;
		int iLow, iHigh;
		
		// Split size of bytes to allow for even or odd number of characters
		boolean bLastNybble = (aChars[0] != 0) ? true : false;
		// Character 0 is a flag and is never rewritten. With a non-zero flag, each later character
		// gives two bytes. With a zero flag, the last character gives only its high byte. For 4
		// characters that is 6 or 5 bytes.
		int iSize = (iLimit - 1) * 2;
		if (!bLastNybble)
			iSize--;
		aBytes = new byte[iSize];
		j = 0;
		int iBoundary = iLimit - 1;
		for (i = 1; i < iLimit; i++) {
			iHigh = aChars[i];
			iLow = iHigh & 255;
			iHigh = (iHigh & 65280) >> 8;	
			aBytes[j++] = (byte)iHigh;
			// When the flag is zero, the low byte of the last character is dropped.
			if (i != iBoundary | bLastNybble) { 
				aBytes[j++] = (byte)iLow;
			}
		}

		// Do the verification
		if (bValid = verifyBytes(aBytes))
		{
			j = Math.abs(j);
		}

		j = 0;
		for (i = 1; i < iLimit; i++) {

			iHigh = ((aBytes[j++] & 255) << 8);
			// The repacking mirrors the split above, so a dropped low byte comes back as 0.
			iLow = i != iBoundary | bLastNybble ? aBytes[j++] & 255 : 0; 
			iHigh |= iLow;
			aChars[i] = (char)iHigh;
		}
		szbResource.setLength(0);
		szbResource.append(aChars);
		return bValid;
	}
	
	private static boolean verifyBytes(byte[] aBytes)
	{
		int i, j;
		int iOffset;
		
		// Create a working buffer
		int iLength = aBytes.length;
		byte[] aBytes2 = new byte[iLength]; // Working buffer
		
		// Interleave the bytes in strides of iSeg
		int iSeg = iLength % 17;
		int iLimit = (iLength / iSeg) * iSeg;
		j = 0;
		iOffset = 0;
		// For length 20, iSeg is 3 and iLimit is 18. Indices 0,3..15, then 1,4..16, then 2,5..17
		// fill the first 18 slots. Slots 18 and 19 take bytes 19 and 18.
		for (i = 0; i < iSeg; i++)  {
			for (j = i; j < iLimit; j += iSeg) {
				aBytes2[iOffset++] = aBytes[j];
			}
		}
		
		// Fill in the remaining bytes in reverse order
		for (; iOffset < iLength; iOffset++) {
			aBytes2[iOffset] = aBytes[iLength - (iOffset - iLimit) - 1];
		}
		
		// Pick a character that should compare
		int iIndex = Math.abs(iLength - j);
		if (iIndex >= iLength)
			iIndex = 0;
		
		boolean bValid = (aBytes[iIndex] == aBytes2[iIndex]);
		
		// Copy the working buffer over the original
		System.arraycopy(aBytes2, 0, aBytes, 0, iLength);
		
		return bValid;
	}
	
	public static String replaceAll(String szSource, String szSearch, String szRepl)
	{
		StringBuffer szb = new StringBuffer();
		String szWork = new String(szSource);
		int iIndex;
		int iSearchLen = szSearch.length();
		
		// szSearch must be non-empty. An empty string matches at index 0 every time and the loop
		// never ends. Matches do not overlap, so "aaa" with "aa" is replaced once.
		while ((iIndex = szWork.indexOf(szSearch)) >= 0) {
			if (iIndex > 0)
				szb.append(szWork.substring(0, iIndex));
			szb.append(szRepl);
			szWork = szWork.substring(iIndex + iSearchLen);
		}
		
		// No more occurrences
		szb.append(szWork);
		
		return szb.toString();
	}

	public static String replaceAny(String szSource, String szSearch, String szRepl)
	{
		StringBuffer szb = new StringBuffer();
		String szWork = new String(szSource);
		char[] aChars = szSearch.toCharArray();

		boolean bDone = false;
		while (!bDone)
		{
			int iLimit = aChars.length;
			int iIndex = -1;
			int iIndexMin = szWork.length();
			int iIndexWork;
			
			// Each character of szSearch is replaced by szRepl, earliest first. For example,
			// "a,b;c" with ",;" and " " gives "a b c". An empty szSearch returns a copy of the
			// source.
			for (int i = 0; i < iLimit; i++)
			{
				if ((iIndexWork = szWork.indexOf(aChars[i])) >= 0) {
					if (iIndexWork < iIndexMin) {
						iIndex = iIndexWork;
						iIndexMin = iIndexWork;
					}
				}
			}
		
			// Only append strings long enough to avoid pointlessly adding empty strings to the result buffer.
			
			if (iIndexMin > 0) {
				szb.append(szWork.substring(0, iIndexMin));
			}
			
			if (iIndex < 0)
			{
				// No more occurrences
				bDone = true;
			} else {
				szb.append(szRepl);
				// Skip the matched character
				szWork = szWork.substring(iIndex + 1);
			}
		}
		return szb.toString();
	}
	
	/**
	 * A minimalist, multi-initial, camel case tokenizer
	 * <p>
	 * tokenizeCamelCase breaks camel case words into tokens.  A run of capital letters followed by a lower case letter
	 * ends one token before the last capital, so initialisms stay together.  The first letter of each token except the
	 * last is converted to upper case.
	 * </p><p>
	 * For example, PDFViewer yields PDF and Viewer, and IDEDebugLog yields IDE, Debug and Log.
	 * </p><p>
	 * <pre>
	 * {@code
	 * 		String[] atokens = TxtTxt.tokenizeCamelCase("XMLViewer");
	 * }
	 * </pre>
	 * </p>
	 * 
	 * @param szSource
	 * @return The tokens of the word
	 */
	public static String[] tokenizeCamelCase(String szSource)
	{
		int iStart, iCount, i, iLimit, iLimit1;
		int iEnd = -1;
		int iNextStart = -1;
		boolean bWantUpperCase = false;
		char[] aChars = szSource.toCharArray();
		ArrayList<String> alTokens = new ArrayList<String>();
		boolean bFirstToken = true;

		iStart = 0;
		iLimit = aChars.length;
		iLimit1 = iLimit - 1;
		// An empty string yields an empty array. "parseXML" yields Parse and XML. The last token
		// keeps its case.
		for (i = 0; i < iLimit; i++) {
			if (bFirstToken) {
				if (Character.isLowerCase(aChars[i]))
					bWantUpperCase = true;
				else
					bWantUpperCase = false;
				bFirstToken = false;
			} else {
				boolean bTokenComplete = false;
				if (bWantUpperCase && Character.isUpperCase(aChars[i])) {
					bTokenComplete = true;
					iEnd = i - 1;
					iNextStart = i;
					
					// A following upper case letter starts a run of capitals
					if (i < iLimit1)
						bWantUpperCase = Character.isLowerCase(aChars[i + 1]);
				}
				// A lower case letter after a run of capitals ends the token two places back. In
				// PDFViewer the i at index 4 gives PDF and starts the next token at V.
				if (!bWantUpperCase && Character.isLowerCase(aChars[i])) {
					bTokenComplete = true;
					iEnd = i - 2;
					iNextStart = i - 1;
					bWantUpperCase = true;
				} 
				if (bTokenComplete) {
					aChars[iStart] = Character.toUpperCase(aChars[iStart]);
					iCount = iEnd - iStart + 1;
					// For "Ab" this count is 0, so nothing is added and the token continues from
					// index 0.
					if (iCount > 0)
						alTokens.add(new String(aChars, iStart, iCount));
					iStart = iNextStart;
				}
			}
		}
		iEnd = iLimit;
		iCount = iEnd - iStart;
		if (iCount > 0)
			alTokens.add(new String(aChars, iStart, iCount));
		
		String[] aszResult = new String[alTokens.size()];
		return alTokens.toArray(aszResult);
	}
}
