/*
 * Describes one option for TxtOptionParser: either a real switch with a code and argument limits,
 * or an alias naming another keyword, which the parser follows until it reaches a real switch.
 * Parsed arguments accumulate in its list.
 */
package org.renvotro.text;

import java.util.ArrayList;

public class TxtOptionSwitch
{
	public String szKeyword;
	
	public String szAliasOf;
	
	public boolean bAlias;
	
	public int iCode;
	
	public int iMinArguments;
	
	public int iMaxArguments;
	
	private ArrayList<Object> alArgs = new ArrayList<Object>();
	
	public TxtOptionSwitch(String szKeyword, int iCode, int iMinArguments, int iMaxArguments)
	{
		this.szKeyword = szKeyword;
		this.iCode = iCode;
		this.iMinArguments = iMinArguments;
		this.iMaxArguments = iMaxArguments;
		this.bAlias = false;
	}
	
	/**
	 * Aliases leave the code and argument limits at zero.
	 */
	public TxtOptionSwitch(String szKeyword, String szAliasOf)
	{
		this.szKeyword = szKeyword;
		this.szAliasOf = szAliasOf;
		this.bAlias = true;
	}
	
	public ArrayList<?> getArguments()
	{
		return alArgs;
	}
	
	public void addArgument(Object o)
	{
		alArgs.add(o);
	}

}
