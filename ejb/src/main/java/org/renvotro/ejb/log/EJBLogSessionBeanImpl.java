package org.renvotro.ejb.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvotro.log.LogLog;
import org.renvotro.log.LogLogEntrySelector;
import org.renvotro.log.LogLogPattern;

/**
 * Session bean that makes, fills, queries, clears and deletes logs kept as
 * EJBLogEntityBean entities and their EJBLogEntryEntityBean entries.
 */
public class EJBLogSessionBeanImpl implements EJBLogSessionBeanIntf, javax.ejb.SessionBean {

    private static final Integer oIOne = new Integer(1);
    
	private javax.ejb.SessionContext sCtx;
	
    /**
     * Static, so a single JNDI context is obtained when the class loads and shared by all
     * instances. It is used for the page size lookup.
     */
    private static javax.naming.InitialContext jndiContext = org.renvotro.ejb.EJBCommon.obtainJNDIContext();
    
    /**
     * Set in setSessionContext, which must run before any business method.
     */
    private javax.persistence.EntityManager eMgr;
    
    /** Required EJB serialiable object serial version ID */
    static protected final long serialVersionUID = 1L;
    
    /** 
     * Name of the environment entry holding the page size used when entries are
     * fetched page by page for method-based selection.
     */
    public static final String MAXPAGESIZE = "maxPageSize";
    
    /* **********************************************************************
     * EJB Declarations
     * **********************************************************************
     */
    /**
     * Generate a new log entity of type org.renvotro.ejb.log.EJBLogEntityBean.
     * The value returned by this method would be passed into the other methods of this bean (acting as its identifier).
     * <br>
     * @param szLogName java.lang.String: a user-specified name used to identify this log.
     * This parameter is for display purposes only and has no functional value to this class!
     * @param oOwnerID java.io.Serializable: ID of the user (or group) object owning this log.
     * The owner ID is used to link the log to the process that has created it.
     * @param bEnableLog boolean: Enable or disable the log for data entry where "true" enables
     * the log for data entry and "false" disables it.
     * @return long: the log ID that is used by all methods of this bean to reference this log.
     * <br><br>
     */
    public long makeLog(String szLogName, java.io.Serializable oOwnerID, boolean bEnableLog) {
		java.util.Date dateCreated = new java.util.Date();
    	EJBLogEntityBean logEntity = new EJBLogEntityBean();
    	
    	logEntity.setLogName(szLogName);
    	logEntity.setDateCreated(dateCreated);
    	logEntity.setOwnerID(oOwnerID);
    	logEntity.setLogEnabled(bEnableLog);
    	
    	this.eMgr.persist(logEntity);
    	
    	// The id is read after persist so any value assigned by persistence is returned.
    	return logEntity.getId();
    }
    
    /**
     * Delete a log using the provided log ID. If the log ID is not valid meaning that it does not represent
     * a log entity bean, this method simply ignores the call.
     * <br>
     * @param lID long: the log ID to delete.
     * <br><br>
     */
    public void deleteLog(long lID) {
    	EJBLogEntityBean logEntity;
    	// An unknown ID is ignored here, while addLogEntries, retrieveLogEntries and formatLog
    	// throw for one.
    	if ((logEntity = this.eMgr.find(EJBLogEntityBean.class, lID)) != null) {
    		// As we have been told to delete this log, we must do the same to
    		// its entries (this is known as cascading!)
    		this.clearLog(lID);
    		// The log is removed after its entries, so no entry is left with an owner ID that no
    		// longer has a log.
    		this.eMgr.remove(logEntity);
    	}
    	
    	return;
    }

    /**
     * Add log data to a log.
     * Note that a log is identified by its log ID (lID), which is a correspondence between the
     * log data and an entity bean log object.
     * <br>
     * @param lID Long (parameter object): the log ID to which all entries will be applied.
     * @param alEntries ArrayList (parameter object): instances of org.renvotro.log.LogLogEntry to be added.
     * If null or the ArrayList is empty (zero size), this method makes no modifications to the components.
     * @throws IllegalArgumentException if there is no log with the given ID
     * <br><br>
     */
    public void addLogEntries(Long lID, ArrayList alEntries) {
    	// A null or empty list returns before the lookup, so a bad log ID raises no exception in
    	// that case.
    	if ((alEntries == null) || (alEntries.size() == 0)) {
    		return;
    	}
    	
    	// Get the log entity that is the parent of these entries
    	EJBLogEntityBean logEntity;
    	if ((logEntity = this.eMgr.find(EJBLogEntityBean.class, lID)) == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// Build each log entry entity. While doing so, set the owner ID to be the log ID
    	// to make the link complete. Do note that here we are making entries, not primary
    	// database keys - that is the duty of persistence and the entity manager.
    	EJBLogEntryEntityBean logEntryEntity;
    	org.renvotro.log.LogLogEntry logEntry;
    	int iLimit = alEntries.size();
    	
    	for (int i = 0; i < iLimit; i++) {
    		// Every element must be a LogLogEntry or the cast throws, by which time earlier
    		// elements have already been passed to persist.
    		logEntry = (org.renvotro.log.LogLogEntry) alEntries.get(i);
    		logEntryEntity = new EJBLogEntryEntityBean(logEntry);
    		// The owner link is the log's id, not its ownerID.
    		logEntryEntity.setIdOwner(lID);
    		
    		this.eMgr.persist(logEntryEntity);
    	}
    	
    	return;
    }
    
    /**
     * This method retrieves entries from a log using the org.renvotro.log
     * log selector and other parameters to control the content of the
     * returned entries list.
     * <br>
     * @param lID long: the log ID that identifies this log
     * @param leSelector org.renvotro.log.LogLogEntrySelector object: the selection of entries to return
     * @param locale java.util.Locale: the locale to use for string formatting/filtering by the selector (may be null)
     * @param bExpandPatterns boolean: passed to the method-based (match/no match) selection, "true" expands patterns and "false" does not
     * @param bCaseSensitive boolean: passed to the method-based (match/no match) selection, "true" means case sensitive and "false" means ignore case
     * @param bEmptyLog boolean: When true, empties this log; when false does not empty this log
     * @param bDisableLog boolean: When true, disables this log; when false does not disable this log
     * @return the list of selected entries
     * @throws IllegalArgumentException if there is no log with the given ID
     * @see org.renvotro.log.LogLogEntry
     * @see org.renvotro.log.LogLogEntrySelector
     * <br><br>
     * Selections that can be expressed in JPQL are done by the query; match and no match
     * selections are applied afterwards, page by page, by org.renvotro.log.LogLog.
     */
    public List<EJBLogEntryEntityBean> retrieveLogEntries(long lID, LogLogEntrySelector leSelector, Locale locale, boolean bExpandPatterns, boolean bCaseSensitive, boolean bEmptyLog, boolean bDisableLog) {
    	List<EJBLogEntryEntityBean> listResults = null;
    	// Collects only the match and no match rules, which are applied page by page after the
    	// query.
    	LogLogEntrySelector leSelectorPartial = new LogLogEntrySelector();
    	boolean bSelectIsPartial = false;
    	boolean bDone = false;
    	// Named query parameters for the date and string values of the selection
    	java.util.HashMap<String, Object> hmParams = new java.util.HashMap<String, Object>();
    	
    	// Get the log entity that is the parent of these entries
    	EJBLogEntityBean logEntity;
    	// Looked up first so a bad ID throws before any query runs. The entity is also needed to
    	// clear or disable the log at the end.
    	if ((logEntity = this.eMgr.find(EJBLogEntityBean.class, lID)) == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// Make the selection query string from the given parameters.
    	StringBuilder szb = new StringBuilder();
    	szb.append("SELECT log FROM EJBLogEntryEntityBean AS log ");
    	szb.append("WHERE (log.idOwner = ");
    	// Long.toString yields only digits and an optional minus sign, so the owner ID is written
    	// into the query text rather than bound.
    	szb.append(Long.toString(lID));
    	szb.append(")");
    	
    	// == CASE: Include Entry IDs ===========================================
    	// If given, AND this selection using a set of inclusive ranges. Note that the set could
    	// have only 1 range
    	long[][] aLongWork;
    	int iLimit;
    	// Each range is a pair {low, high} and BETWEEN includes both ends. Ranges are ORed in one
    	// bracketed term, so an entry must lie in one of them: [1,2] and [9,10] select 1, 2, 9, 10.
    	if (((aLongWork = leSelector.getIncEntryIDs()) != null) && ((iLimit = aLongWork.length) > 0)) {
        	// Iterate over the number of ranges, adding each in turn by ORing
        	szb.append(" AND (");
        	for (int i = 0; i < iLimit; i++) {
        		szb.append((i > 0) ? " OR (log.entryID BETWEEN " : "(log.entryID BETWEEN ");
        		szb.append(Long.toString(aLongWork[i][0]));
        		szb.append(" AND ");
        		szb.append(Long.toString(aLongWork[i][1]));
        		szb.append(")");
        	}
        	szb.append(")");
    	}
    	// == END CASE: Include Entry IDs ========================================
    	
    	// == CASE: Exclude Entry IDs ===========================================
    	// If given, AND this selection using a set of exclusive ranges. Note that the set could
    	// have only 1 range
    	if (((aLongWork = leSelector.getExcEntryIDs()) != null) && ((iLimit = aLongWork.length) > 0)) {
         	// Iterate over the number of ranges, adding each in turn by ANDing
        	for (int i = 0; i < iLimit; i++) {
        		// The NOT BETWEEN terms are ANDed, so an entry must lie outside every range.
        		// Excluding [1,10] and [20,30] leaves 11 to 19 and above 30.
        		szb.append(" AND (log.entryID NOT BETWEEN ");
        		szb.append(Long.toString(aLongWork[i][0]));
        		szb.append(" AND ");
        		szb.append(Long.toString(aLongWork[i][1]));
        		szb.append(")");
        	}
    	}
    	// == END CASE: Exclude Entry IDs ========================================
    	
    	// == CASE: Include Time Ranges ==========================================
    	// If given, AND this selection using a set of inclusive ranges. Note that the set could
    	// have only 1 range
    	java.util.Date[][] aDateWork;
    	int iNumTimeranges;
    	if (((aDateWork = leSelector.getIncTimeranges()) != null) && ((iNumTimeranges = aDateWork.length) > 0)) {
        	// Iterate over the number of ranges, adding each in turn by ORing, as for entry IDs
        	szb.append(" AND (");
        	for (int i = 0; i < iNumTimeranges; i++) {
        		szb.append((i > 0) ? " OR (log.timestamp BETWEEN :p" : "(log.timestamp BETWEEN :p");
        		// Each date range needs two non-null dates; they are bound as named query
        		// parameters, numbered like the string values below.
        		szb.append(hmParams.size());
        		hmParams.put("p" + hmParams.size(), aDateWork[i][0]);
        		szb.append(" AND :p");
        		szb.append(hmParams.size());
        		hmParams.put("p" + hmParams.size(), aDateWork[i][1]);
        		szb.append(")");
        	}        	
        	szb.append(")");
    	}
    	// == END CASE: Include Time Ranges ======================================
    	
    	// == CASE: Exclude Time Ranges ==========================================
    	// If given, AND this selection using a set of exclusive ranges. Note that the set could
    	// have only 1 range
    	if (((aDateWork = leSelector.getExcTimeranges()) != null) && ((iNumTimeranges = aDateWork.length) > 0)) {
        	// Iterate over the number of ranges, adding each in turn by ANDing
        	for (int i = 0; i < iNumTimeranges; i++) {
        		szb.append(" AND (log.timestamp NOT BETWEEN :p");
        		szb.append(hmParams.size());
        		hmParams.put("p" + hmParams.size(), aDateWork[i][0]);
        		szb.append(" AND :p");
        		szb.append(hmParams.size());
        		hmParams.put("p" + hmParams.size(), aDateWork[i][1]);
        		szb.append(")");
        	}
    	}
    	// == END CASE: Exclude Time Ranges ======================================
    	
    	// == CASE: Include Hostnames ============================================
    	// We use the map form of the include stringset for ease of manipulation;
    	// its keys are the hostnames. Each hostname is bound as a named query parameter.
    	java.util.HashMap<String, Object> hmStringWork;
    	int iNumIncHostnames;
    	// The map keys are the hostnames; its values are not used.
    	if (((hmStringWork = leSelector.getIncHostnames()) != null) && ((iNumIncHostnames = hmStringWork.size()) > 0)) {
    		// equate to JPQL "IN(...)"
    		szb.append(" AND (log.host IN( ");
    		java.util.Set<String> setStringWork = hmStringWork.keySet();
    		String[] aStringWork = setStringWork.toArray(new String[0]);
    		int iLast = iNumIncHostnames - 1;
    		
    		for (int i = 0; i < iNumIncHostnames; i++) {
    			// Parameter names come from hmParams.size(), so they run p0, p1 and on across all
    			// the date and string cases. Two hostnames then one category give p0, p1, p2.
    			szb.append(":p");
    			szb.append(hmParams.size());
    			// The name must be read before put, because put raises the size used for the next
    			// name.
    			hmParams.put("p" + hmParams.size(), aStringWork[i]);
    			// The last value closes both the IN list and the enclosing parenthesis.
    			if (i < iLast) {
    				szb.append(", ");
    			} else {
    				// For loop terminates here
    				szb.append("))");
    			}
    		}
    	}
    	// == END CASE: Include Hostnames ========================================
    	
    	// == CASE: Exclude Hostnames ============================================
    	// See include case.
    	int iNumExcHostnames;
    	if (((hmStringWork = leSelector.getExcHostnames()) != null) && ((iNumExcHostnames = hmStringWork.size()) > 0)) {
    		szb.append(" AND (log.host NOT IN( ");
    		java.util.Set<String> setStringWork = hmStringWork.keySet();
    		String[] aStringWork = setStringWork.toArray(new String[0]);
    		int iLast = iNumExcHostnames - 1;
    		
    		for (int i = 0; i < iNumExcHostnames; i++) {
    			szb.append(":p");
    			szb.append(hmParams.size());
    			hmParams.put("p" + hmParams.size(), aStringWork[i]);
    			if (i < iLast) {
    				szb.append(", ");
    			} else {
    				// For loop terminates here
    				szb.append("))");
    			}
    		}
    	}
    	// == END CASE: Exclude Hostnames ========================================
    	
    	// == CASE: Include Categories ===========================================
    	// See include hostnames.
    	int iNumIncCategories;
    	if (((hmStringWork = leSelector.getIncCategories()) != null) && ((iNumIncCategories = hmStringWork.size()) > 0)) {
                // equate to JPQL "IN(...)"
            	szb.append(" AND (log.category IN( ");
            	java.util.Set<String> setStringWork = hmStringWork.keySet();
            	String[] aStringWork = setStringWork.toArray(new String[0]);
            	int iLast = iNumIncCategories - 1;
    		
            	for (int i = 0; i < iNumIncCategories; i++) {
            		szb.append(":p");
            		szb.append(hmParams.size());
            		hmParams.put("p" + hmParams.size(), aStringWork[i]);
            		if (i < iLast) {
            			szb.append(", ");
            		} else {
            			// For loop terminates here
            			szb.append("))");
            		}
            	}
    	}
    	// == END CASE: Include Categories =======================================
    	
    	// == CASE: Exclude Categories ===========================================
    	// See exclude hostnames.
    	int iNumExcCategories;
    	if (((hmStringWork = leSelector.getExcCategories()) != null) && ((iNumExcCategories = hmStringWork.size()) > 0)) {
    		szb.append(" AND (log.category NOT IN( ");
    		java.util.Set<String> setStringWork = hmStringWork.keySet();
    		String[] aStringWork = setStringWork.toArray(new String[0]);
    		int iLast = iNumExcCategories - 1;
    		
    		for (int i = 0; i < iNumExcCategories; i++) {
    			szb.append(":p");
    			szb.append(hmParams.size());
    			hmParams.put("p" + hmParams.size(), aStringWork[i]);
    			if (i < iLast) {
    				szb.append(", ");
    			} else {
    				// For loop terminates here
    				szb.append("))");
    			}
    		}
    	}
    	// == END CASE: Exclude Categories ==========================================
    	
    	// == CASE: Include Patterns ================================================
    	// Now we have a special case: pattern objects and not stringsets.
    	// The pattern string of each pattern is compared against the entry's top pattern.
    	// Note that the map here is HashMap<LogLogPattern,Object> (not String,Object)
    	java.util.HashMap<LogLogPattern,Object> hmPatternsWork;
    	int iNumIncPatterns;
    	if (((hmPatternsWork = leSelector.getIncPatterns()) != null) && ((iNumIncPatterns = hmPatternsWork.size()) > 0)) {
            	szb.append(" AND (log.topPattern IN( ");
            	// The array is sized from size() and filled from keySet(), which hold the same
            	// count.
            	String[] aStringWork = new String[iNumIncPatterns];
            	int iPattern = 0;
            	for (LogLogPattern oPatternWork : hmPatternsWork.keySet()) {
            		aStringWork[iPattern++] = oPatternWork.getPattern();
            	}
            	int iLast = iNumIncPatterns - 1;
    		
            	for (int i = 0; i < iNumIncPatterns; i++) {
            		szb.append(":p");
            		szb.append(hmParams.size());
            		hmParams.put("p" + hmParams.size(), aStringWork[i]);
            		if (i < iLast) {
            			szb.append(", ");
            		} else {
            			// For loop terminates here
            			szb.append("))");
            		}
            	}
    	}
    	// == END CASE: Include Patterns ==============================================
    	
    	// == CASE: Exclude Patterns ===============================================
    	// See include patterns.
    	int iNumExcPatterns;
    	if (((hmPatternsWork = leSelector.getExcPatterns()) != null) && ((iNumExcPatterns = hmPatternsWork.size()) > 0)) {
    		szb.append(" AND (log.topPattern NOT IN( ");
    		String[] aStringWork = new String[iNumExcPatterns];
    		int iPattern = 0;
    		for (LogLogPattern oPatternWork : hmPatternsWork.keySet()) {
    			aStringWork[iPattern++] = oPatternWork.getPattern();
    		}
    		int iLast = iNumExcPatterns - 1;
    		
    		for (int i = 0; i < iNumExcPatterns; i++) {
    			szb.append(":p");
    			szb.append(hmParams.size());
    			hmParams.put("p" + hmParams.size(), aStringWork[i]);
    			if (i < iLast) {
    				szb.append(", ");
    			} else {
    				// For loop terminates here
    				szb.append("))");
    			}
    		}
    	}
    	// == END CASE: Exclude Patterns ===========================================
    	
    	// ==========================================================================
    	// ==========================================================================
    	// The match cases cannot be reduced with JPQL.
    	// Those selections are passed to the org.renvotro.log.LogLog
    	// entry selection. We set a flag here that will be used below to indicate
    	// that the query results must be fetched page by page and filtered.
    	// ==========================================================================
    	// ==========================================================================
    	
    	// == CASE: Match ===========================================================
    	// We do this to cause switch over to partial selection calls and use a new selector to pass
    	// those calls inwards
    	String[] aStringWork;
    	int iNumMatch;
    	// A match or no match rule only switches on paging; every other selector rule is already
    	// in the query.
    	if (((aStringWork = leSelector.getMatch()) != null) && ((iNumMatch = aStringWork.length) > 0)) {
    		bSelectIsPartial = true;
    		leSelectorPartial.setMatch(aStringWork);
    	}
    	// == END CASE: Match =======================================================
    	
    	// == CASE: No Match ========================================================
    	// See match.
    	int iNumNoMatch;
    	if (((aStringWork = leSelector.getNoMatch()) != null) && ((iNumNoMatch = aStringWork.length) > 0)) {
    		bSelectIsPartial = true;
    		leSelectorPartial.setNoMatch(aStringWork);
    	}
    	// == END CASE: No Match ====================================================
    	
    	// Prepare the query and execute it
    	String szQuery = szb.toString();
    	javax.persistence.Query query = this.eMgr.createQuery(szQuery);
    	// Binds every value collected above. The names in the query text and in the map come from
    	// the same counter.
    	for (java.util.Map.Entry<String, Object> entryParam : hmParams.entrySet()) {
    		query.setParameter(entryParam.getKey(), entryParam.getValue());
    	}
    	java.util.List listResultsGeneric;
    	
    	// Without match rules the whole result comes back in one call.
    	if (!bSelectIsPartial) {
    		// This is easy: return the entire list
        	listResultsGeneric = query.getResultList();
    	} else {
    		// However, if the selection based on methods is needed we
    		// fetch the query in limited page sizes, filtering each page.
    		// When all is done we return the final result.
    		listResultsGeneric = new ArrayList();
    		
    		// Get the page size from the environment
    		int iMaxPageSize;
    		try {
        		// The entry named by MAXPAGESIZE must hold an Integer. A missing entry, null or
        		// other type fails the whole retrieval as a RuntimeException.
        		iMaxPageSize = (Integer) jndiContext.lookup("java:comp/env/" + MAXPAGESIZE);
    		} catch (Exception eE) {
    			throw new RuntimeException(eE);
    		}
    		
    		// A negative page size makes setMaxResults throw IllegalArgumentException.
    		query = query.setMaxResults(iMaxPageSize);
    		int iStart = 0;
    		java.util.List listResultsPartial;
    		
    		bDone = false;
    		while (!bDone) {
    			// iStart moves by the records fetched before filtering, so pages neither overlap
    			// nor skip. With page size 100 and 250 rows the starts are 0, 100, 200 and 250,
    			// and the last page is empty.
    			query = query.setFirstResult(iStart);
    			listResultsPartial = query.getResultList();
    			int iSize;
    			
        		// The provider may return fewer records than the page size; the next page
        		// simply starts after the records actually returned.
    			if ((listResultsPartial != null) && ((iSize = listResultsPartial.size()) > 0)) {
    				// The list has records; filter and store them
    				iStart += iSize;
    				// Filtering runs after iStart has moved, so dropped entries do not shift the
    				// next page.
    				listResultsPartial = LogLog.retrieveLogEntries(listResultsPartial, leSelectorPartial, locale, bExpandPatterns, bCaseSensitive);
    				listResultsGeneric.addAll(listResultsPartial);
    			} else {
    				// An empty page ends the listing
    				bDone = true;
    			}
    		}
    	}
    	// The SELECT returns EJBLogEntryEntityBean rows, so the list is cast as it is.
    	listResults = (java.util.List<EJBLogEntryEntityBean>) listResultsGeneric;
    	
    	// The caller wants us to empty/deactivate this log
    	if (bEmptyLog) {
    		// The result list is fully built before the log is emptied.
    		this.clearLog(logEntity);
    	}
    	if (bDisableLog) {
    		// Only the flag changes; the log and, unless it was emptied, its entries remain.
    		logEntity.setLogEnabled(false);
    	}

    	return listResults;
    }
    
    /**
     * Completely empty a log and all of it respective content
     * <br>
     * @param lID long: the log's ID to empty.
     * <br><br>
     */
    public void clearLog(long lID) {
		// A bulk JPQL delete by owner. An unknown or already empty log deletes zero rows.
		javax.persistence.Query q = this.eMgr.createQuery(EJBLogEntryEntityBean.DELETE_OWNER_ENTRIES);
	    q.setParameter("idOwner", lID);
	    // Bulk deletes are not applied to entities the entity manager has already loaded.
	    q.executeUpdate();
	    
		return;
    }
    
    /**
     * Completely empty a log and all of it respective content. This method function the same as clearLog(long)
     * except that the value provided is the actual persistent (entity bean) log instead of just a log ID (which
     * is the primary key for the entity bean).
     * <br>
     * @param logEntity EJBLogEntityBean: the log whose contents are to be cleared
     * <br><br>
     */
    public void clearLog(EJBLogEntityBean logEntity) {
    	// logEntity must not be null; only its id is used.
    	this.clearLog(logEntity.getId());
    	
    	return;
    }
    
	/**
	 * This method formats the specified log per the other parameters.
	 * <br>
	 * @param lID long: log ID identifying the log to format
	 * @param szb FmtIndentedStringBuffer (parameter object): the
	 * string buffer to receive the formatted log
	 * @param szIndent String (parameter object): the indention string
	 * pushed onto szb while formatting
	 * @param iIndent int: the indention level pushed onto szb while formatting
	 * @return szb
	 * @throws IllegalArgumentException if there is no log with the given ID
	 * <br><br>
	 */
	public org.renvotro.format.FmtIndentedStringBuffer formatLog(long lID, org.renvotro.format.FmtIndentedStringBuffer szb,
													   String szIndent, int iIndent) {
    	// Get the log entity
    	EJBLogEntityBean logEntity;
    	if ((logEntity = this.eMgr.find(EJBLogEntityBean.class, lID)) == null) {
    		throw new IllegalArgumentException();
    	}
    	
    	// Formats only the log's own fields, not its entries.
    	logEntity.formatData(szb, szIndent, iIndent);
    	
   		return szb;
   	}
	
    /**
     * Invoked when this bean is activated; nothing to do.
     * <br>
     */
    public void                        ejbActivate() {

    }
	
    /**
     * This method is invoked whenever this object is passivated; nothing to do.
     * <br>
     */
    public void                        ejbPassivate() {

    }

    /**
     * Invoked when this bean is removed; nothing to do.
     * <br>
     */
    public void                        ejbRemove() {

    }

    /**
     * Stores the session context and looks up the entity manager through it.
     * <br>
     * @param sCtx javax.ejb.SessionContext: the injected context
     * <br><br>
     */
    public void setSessionContext(javax.ejb.SessionContext sCtx) {
            this.sCtx = sCtx;
            // All business methods depend on the entity manager looked up under this name.
            this.eMgr = (javax.persistence.EntityManager) this.sCtx.lookup("persistence/GlobalEM");
            
            return;
    }
        
}
