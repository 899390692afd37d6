package org.renvotro.text;

import java.util.StringTokenizer;

/**
 * A cloneable string tokenizer
 * <p>
 * java.util.StringTokenizer does not implement the Cloneable interface, so it is not possible to clone it directly.
 * </p><p>
 * A clone keeps the current position of the original, so one copy can scan ahead while the other continues from
 * the saved position.
 * </p>
 */
public class TxtCloneableStringTokenizer extends StringTokenizer implements Cloneable
{
	
	/**
	 * All calls to constructors on the parent class are the same.
	 * 
	 * @param szString
	 * @param szDelimiters
	 * @param bReturnDelimiters
	 */
	public TxtCloneableStringTokenizer(String szString, String szDelimiters, boolean bReturnDelimiters)
	{
		super(szString, szDelimiters, bReturnDelimiters);
	}

	/**
	 * All calls to constructors on the parent class are the same.
	 * 
	 * @param szString
	 * @param szDelimiters
	 */
	public TxtCloneableStringTokenizer(String szString, String szDelimiters)
	{
		super(szString, szDelimiters);
	}

	/**
	 * All calls to constructors on the parent class are the same.
	 * 
	 * @param szString
	 */
	public TxtCloneableStringTokenizer(String szString)
	{
		super(szString);
	}

	/**
	 * Clones the string tokenizer.
	 * 
	 * @return A cloned StringTokenizer, or null if the clone failed
	 */
	public Object clone()
	{
		// Any failure yields null rather than an exception, so callers must check the result.
		Object st = null;
		try {
			// Object.clone copies the fields, so the copy starts at the same position and then
			// advances independently of the original.
			st = super.clone();
		} catch (Throwable t) {}
		return st;
	}
}
