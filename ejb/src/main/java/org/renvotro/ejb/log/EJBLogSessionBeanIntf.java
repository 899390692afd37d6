/*
 * Declares the log operations shared by the local and remote session bean views; makeLog returns
 * the log ID that most other calls take to add, select, clear, format or delete that log's
 * entries.
 */
package org.renvotro.ejb.log;

import java.util.ArrayList;
import java.util.List;

import org.renvotro.log.LogLogEntrySelector;

/**
 * This interface defines the methods through which clients access the log session bean.
 *
 * @see org.renvotro.ejb.log.EJBLogSessionBeanLocal
 * @see org.renvotro.ejb.log.EJBLogSessionBeanRemote
 */
public interface EJBLogSessionBeanIntf {
	long makeLog(String szLogName, java.io.Serializable oOwnerID, boolean bEnableLog);
	void deleteLog(long lID);
	void addLogEntries(Long lID, ArrayList alEntries);
	/**
	 * Emptying and disabling happen only after the selection has been read, so the returned
	 * entries survive the clear.
	 */
	List<EJBLogEntryEntityBean> retrieveLogEntries(long lID, LogLogEntrySelector leSelector, java.util.Locale locale, boolean bExpandPatterns, boolean bCaseSensitive, boolean bEmptyLog, boolean bDisableLog);
	void clearLog(long lID);
	void clearLog(EJBLogEntityBean log);
	org.renvotro.format.FmtIndentedStringBuffer formatLog(long lID, org.renvotro.format.FmtIndentedStringBuffer szb, String szIndent, int iIndent);
}
