package org.renvotro.ejb.log;

/**
 * The purpose of this class is to define a log entry.
 * Note that this class is separate from the EJBLogEntityBean class so that
 * log entries are stored apart from the log itself, which is retrieved independently of its entries.
 * 
 * <br><br><b>Entity EJBLogEntryEntityBean properties/fields</b><br>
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
 * <td>idOwner</td>
 * <td>EJBLogEntityBean entity identifier link to associate this entry object with its owner log</td>
 * </tr>
 * 
 * <tr>
 * <td>szPattern</td>
 * <td>The pattern string of the entry's pattern</td>
 * </tr>
 * 
 * <tr>
 * <td>iEntryID</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>lTimestamp</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>szHost</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>szCategory</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>szExcludeKey</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>iExcludeKeyCount</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * <tr>
 * <td>oPattern</td>
 * <td>(from org.renvotro.log.LogLogEntry)</td>
 * </tr>
 * 
 * </tbody>
 * </table>
 *
 * @see org.renvotro.ejb.log.EJBLogEntityBean
 */
public class EJBLogEntryEntityBean extends org.renvotro.log.LogLogEntry {
	// Constructors
	/** Default Constructor */
	public EJBLogEntryEntityBean() {
		// Used when persistence builds instances. idOwner stays Long.MIN_VALUE until setIdOwner is
		// called.
		return;
	}
	
	/**
	 * Create an EJBLog Log Entry Entity given an Org.RenvoTro Log Log Entry object
	 * @param oEntry org.renvotro.log.LogLogEntry: an existing log entry object
	 */
	public EJBLogEntryEntityBean(org.renvotro.log.LogLogEntry oEntry) {
		super();
		// Copies the base entry's data field by field. The timestamp is kept as epoch
		// milliseconds.
		this.iEntryID = oEntry.getEntryID();
		this.lTimestamp = oEntry.getTimestamp().getTime();
		this.szHost = oEntry.getHost();
		this.szCategory = oEntry.getCategory();
		this.szExcludeKey = oEntry.getExcludeKey();
		this.iExcludeKeyCount = oEntry.getExcludeKeyCount();
		this.oPattern = oEntry.getPattern();
		// szPattern mirrors the pattern string so queries can compare it as topPattern. oEntry and
		// its pattern must be non-null.
		this.szPattern = this.oPattern.getPattern();
		
		return;
	}
		
	// Getters/Setters
	public long getId() {
		return this.id;
	}
	
	public void setId(long lID) {
		this.id = lID;
		return;
	}
	
	public long getIdOwner() {
		return this.idOwner;
	}
	
	public void setIdOwner(long lIDOwner) {
		this.idOwner = lIDOwner;
		return;
	}
	
	public void setPattern(org.renvotro.log.LogLogPattern oPattern) {
		super.setPattern(oPattern);
		// Keeps szPattern in step with the pattern object; oPattern must not be null.
		this.szPattern = oPattern.getPattern();
	}
	
	public String getTopPattern() {
		return this.szPattern;
	}
	
	/**
	 * Changes only the string copy; the pattern object is left as it is.
	 */
	public void setTopPattern(String szPattern) {
		this.szPattern = szPattern;
		return;
	}

	public boolean equals(EJBLogEntryEntityBean o) {
		System.out.println("A");
		// Entries of different logs are never equal; with the same owner the base comparison
		// decides.
		if (this.idOwner == o.getIdOwner()) {
			System.out.println("B");
			return super.equals(o);
		} else {
			return false;
		}
	}
	
    public boolean equals(org.renvotro.log.LogLogEntry o) {
    	// Compares base entry data only, ignoring id and idOwner.
    	return super.equals(o);
    }
    
    /**
     * Collections compare entries of a log through this form; the owner counts, as in hashCode.
     */
    public boolean equals(Object o) {
    	return (o instanceof EJBLogEntryEntityBean) ? equals((EJBLogEntryEntityBean) o) : super.equals(o);
    }
    
    /**
     * The hashcode combines the owner log entity bean ID and the base entry class hashcode.
     */
    public int hashCode() {
    	// The owner ID is shifted left 28 bits and added to the base hash, then the cast keeps the
    	// low 32 bits. For example, idOwner 1 adds 268435456 (1 << 28).
    	long lWork = 0;
    	lWork += (this.idOwner << 28) + super.hashCode();
    	
    	return (int) (lWork & 0xFFFFFFFF);
    }
    
    /**
     * Format this entry as a text display/string suitable for logging.
     *
     * @param szb org.renvotro.format.FmtIndentedStringBuffer: the (indented) string buffer to receive this display
     * @param szIndent String: the indentation string pushed onto szb for this display
     * @param iIndent int: the level of indentation pushed onto szb for this display
     */
	public void formatData(org.renvotro.format.FmtIndentedStringBuffer szb, String szIndent, int iIndent) {
		// The id and owner ID are printed first, then the base entry data at the same pushed
		// indent.
		szb.pushIndentEntry(szIndent, iIndent);
		
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%ID").getResource(), null, 0, new Long(this.getId()), szb, "  ", 1);
		szb.appendNoIndent("\n");
		org.renvotro.format.FmtMisc.formatObject(org.renvotro.format.FmtRes.locateResource("%IDOwner").getResource(), null, 0, new Long(this.getIdOwner()), szb, "  ", 1);
		szb.appendNoIndent("\n");
		
		// Now format our base data
		super.formatData(szb, null, 0);
		
		szb.popIndentEntry();
		return;
	}
	
	public String toString() {
		org.renvotro.format.FmtIndentedStringBuffer szb = new org.renvotro.format.FmtIndentedStringBuffer();
		this.formatData(szb, null, 0);
		return szb.toString();
	}
	
	// Primary Key (Identifier)
	protected long id;
	
	// Fields
	protected long idOwner = Long.MIN_VALUE;
	
	// Constants
	/** Delete all the log entries of a log, named parameter: idOwner (the owner log ID) */
	static public final String DELETE_OWNER_ENTRIES = "DELETE FROM EJBLogEntryEntityBean logEntityBean WHERE logEntityBean.idOwner =:idOwner";
	
	// Fields
	protected String szPattern;
	
	/** Required EJB serialiable object serial version ID */
	static protected final long serialVersionUID = 1L;

}
