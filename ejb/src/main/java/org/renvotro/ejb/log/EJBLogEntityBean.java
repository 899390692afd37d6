package org.renvotro.ejb.log;

/**
 * The purpose of this class is to describe an EJB log entity bean.
 * Of significant importance is the relationship between this entity and its
 * entry entity class which is EJBLogEntryEntityBean. Specifically,
 * this entity holds the identifier that is used to draw all its child entries; each
 * entry stores that identifier as its owner ID.
 * When a log is deleted through the log session bean all of its entries are removed as well.
 * 
 * <br><br><b>Entity EJBLogEntityBean properties/fields</b><br>
 * <table>
 * <tbody>
 * 
 * <tr>
 * <td><b>Field</b></td>
 * <td><b>Intent</b></td>
 * </tr>
 * 
 * <tr>
 * <td>id</td>
 * <td>Identifier</td>
 * </tr>
 * 
 * <tr>
 * <td>dateCreated</td>
 * <td>Date/Time of instance creation</td>
 * </tr>
 * 
 * <tr>
 * <td>szLogName</td>
 * <td>Name of this log</td>
 * </tr>
 * 
 * <tr>
 * <td>ownerID</td>
 * <td>ID associated with the caller</td>
 * </tr>
 * 
 * <tr>
 * <td>logEnabled</td>
 * <td>Is logging enabled for this log?</td>
 * </tr>
 * </tbody>
 * </table>
 *
 * @see org.renvotro.ejb.log.EJBLogEntryEntityBean
 */
public class EJBLogEntityBean implements java.io.Serializable {
	// Getters/Setters
	public long getId() {
		return this.id;
	}
	
	public void setId(long lID) {
		this.id = lID;
		return;
	}
	
	public java.util.Date getDateCreated() {
		return this.dateCreated;
	}
	
	public void setDateCreated(java.util.Date dateCreated) {
		this.dateCreated = dateCreated;
		return;
	}
	
	public String getLogName() {
		return this.szLogName;
	}
	
	public void setLogName(String szName) {
		this.szLogName = szName;
		return;
	}
	
	/**
	 * Any Serializable is accepted as owner, so a user or group object of any type can own the
	 * log. Entries link to the log through id, not this value.
	 */
	public java.io.Serializable getOwnerID() {
		return this.ownerID;
	}
	
	public void setOwnerID(java.io.Serializable ownerID) {
		this.ownerID = ownerID;
		return;
	}
	
	public boolean getLogEnabled() {
		return this.logEnabled;
	}
	
	public void setLogEnabled(boolean bEnabled) {
		this.logEnabled = bEnabled;
		return;
	}
	
	// EJBLogEntityBean Methods
	public void formatData(org.renvotro.format.FmtIndentedStringBuffer szb, String szIndent, int iIndent) {
		// Pushed before any output so every field line takes the caller's indent; popped at the
		// end to leave szb's indent stack as it was found.
		szb.pushIndentEntry(szIndent, iIndent);
		
		// Each field is written under a label looked up as a resource, at indent "  " level 1, and
		// each is followed by a newline added without indentation.
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%ID").getResource(), null, 0, new Long(this.getId()), szb, "  ", 1);
		szb.appendNoIndent("\n");
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%Name").getResource(), null, 0, this.getLogName(), szb, "  ", 1);
		szb.appendNoIndent("\n");
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%CreationDate").getResource(), null, 0, this.getDateCreated(), szb, "  ", 1);
		szb.appendNoIndent("\n");
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%OwnerID").getResource(), null, 0, this.getOwnerID(), szb, "  ", 1);
		szb.appendNoIndent("\n");
		// The primitive long and boolean values are boxed because formatObject takes an Object.
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%LogEnabled").getResource(), null, 0, new Boolean(this.getLogEnabled()), szb, "  ", 1);
		szb.appendNoIndent("\n");
		
		szb.popIndentEntry();
		return;
	}
	
	public String toString() {
		org.renvotro.format.FmtIndentedStringBuffer szb = new org.renvotro.format.FmtIndentedStringBuffer();
		// A null indent string and level 0 add no indentation, so the string holds just the field
		// lines.
		this.formatData(szb, null, 0);
		return szb.toString();
	}
	
	// Primary Key (Identifier)
	private long id;
	
	// Fields
	private java.util.Date dateCreated;
	private String szLogName;
	private java.io.Serializable ownerID;
	/**
	 * retrieveLogEntries sets this to false when the caller asks to disable the log after
	 * retrieval.
	 */
	private boolean logEnabled;
	
	// Log Externally Required Constants
	/** Signals log retrieval empty the log after the retrieval operation occurs */
	static public final boolean EMPTY_LOG = true;
	
	/** Signals log retrieval to keep the log intact after the retrieval operation occurs */
	static public final boolean DONT_EMPTY_LOG = false;
	
	/** Signals log retrieval to keep the log enabled after the retrieval operation occurs */
	static public final boolean LOG_ENABLED = true;

	/** Signals log retrieval to disable the log after the retrieval operation occurs */
	static public final boolean LOG_DISABLED = false;

	// Local Constants
	/** Required EJB serializable object serial version ID */
	static protected final long serialVersionUID = 1L;

}
