package org.renvotro.log;

import java.io.Serializable;
import java.util.Date;

import org.renvotro.format.FmtIndentIntf;
import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;

/**
 * <p>Logs a text line from a source for a component of the system, along
 * with the exclusion information that applies to it.
 * </p>
 * 
 *
 */
public class LogLogEntry implements Serializable,
                                    FmtIndentIntf {
  // 
  // Data Members
  // 
  
  // 
  // Logging text identification
  // 
  /**
   * Identifier for this entry.
   */
  protected int iEntryID;

  /**
   * Date of the log entry, stored as milliseconds.
   */
  protected long lTimestamp;

  /**
   * Host where the entry occurred.
   */
  protected String szHost;

  /**
   * Category of the entry.
   */
  protected String szCategory;

  // 
  // Exclusion information
  // 
  /**
   * LogLogPattern object describing the exclusion pattern for this entry.
   */
  protected LogLogPattern oPattern;
  
  /**
   * The exclusion key if one was used.
   */
  protected String szExcludeKey;
  
  /**
   * If a key was used, the number of instances of it.
   */
  protected int iExcludeKeyCount;
  
  /**
   * Text for the log entry.
   */
  protected String szText;
  
  // 
  // Class variables
  // 
  /**
   * Serial version identifier.
   */
  protected static final long serialVersionUID = 1L;

  // 
  // Constructors
  // 
  
  /**
   * Constructor for a blank entry.
   */
  public LogLogEntry() {
    // A blank entry has ID 1, a zero timestamp, a zero key count and null in every reference
    // field, text included.
    this(1, null, null, null, null, 0, null);
  }

  /**
   * Constructs based upon typical data.
   * 
   * @param       iEntryID          Identifier of the entry.
   * @param       timeStamp         Timestamp of the entry.
   * @param       szHost            String identifying the host.
   * @param       szCategory        String identifying the category.
   * @param       szExcludeKey      The key for determining exclusion.
   * @param       iExcludeKeyCount  The number of instances of an exclusion key.
   * @param       oPattern          Pattern and substitutions for exclusion.
   */
  public LogLogEntry(int     iEntryID,
                    Date    timeStamp,
                    String  szHost,
                    String  szCategory,
                    String  szExcludeKey,
                    int     iExcludeKeyCount,
                    LogLogPattern  oPattern ) {
    this.iEntryID = iEntryID;
    // A null date is stored as 0, so getTimestamp then returns the epoch instant rather than null.
    if ( timeStamp != null )
      this.lTimestamp = timeStamp.getTime();
    else
      lTimestamp = 0;
    // Text is not a constructor argument; it stays null until setText is called.
    this.szCategory = szCategory;
    this.szHost = szHost;
    this.szExcludeKey = szExcludeKey;
    this.iExcludeKeyCount = iExcludeKeyCount;
    this.oPattern = oPattern;
  }
  
  // 
  // Methods
  // 
  
  public int getEntryID() {
    return iEntryID;
  }

  public void setEntryID(int iEntryID) {
    this.iEntryID = iEntryID;
  }

  /**
   * Builds a new Date on each call, so changing the returned object does not alter this entry.
   */
  public Date getTimestamp() {
    return new Date(lTimestamp);
  }

  /**
   * A null date is stored as 0, as in the constructor; a persistence provider clears the property
   * with null.
   */
  public void setTimestamp(Date timeStamp) {
    this.lTimestamp = ( timeStamp != null ) ? timeStamp.getTime() : 0;
  }

  public String getHost() {
    return szHost;
  }

  public void setHost(String szHost) {
    this.szHost = szHost;
  }

  public String getCategory() {
    return szCategory;
  }

  public void setCategory(String szCategory) {
    this.szCategory = szCategory;
  }

  public String getExcludeKey() {
    return szExcludeKey;
  }

  public void setExcludeKey(String szExcludeKey) {
    this.szExcludeKey = szExcludeKey;
  }

  public int getExcludeKeyCount() {
    return iExcludeKeyCount;
  }

  public void setExcludeKeyCount(int iExcludeKeyCount) {
    this.iExcludeKeyCount = iExcludeKeyCount;
  }

  public LogLogPattern getPattern() {
    return oPattern;
  }

  public void setPattern(LogLogPattern oPattern) {
    this.oPattern = oPattern;
  }

  public String getText() {
    return szText;
  }

  public void setText(String szText) {
    this.szText = szText;
  }
  
  /**
   * Determines if this LogEntry object is equal to another.
   * 
   * @param       o   LogEntry object compared with.
   * @return          <code>true</code> if equal; <code>false</code> if not.
   */
  public boolean equals( LogLogEntry o ) {
    // The argument must not be null. Text is not compared, so entries that differ only in text are
    // equal. hashCode leaves text out too, and the two must keep the same set of fields.
    if ( iEntryID != o.getEntryID() ) return false;
    if ( lTimestamp != o.getTimestamp().getTime() ) return false;
    if ( szHost != null ) {
      if ( !szHost.equals( o.getHost() ) )
        return false;
    } else if ( o.getHost() != null ) return false;
    if ( szCategory != null ) {
      if ( !szCategory.equals( o.getCategory() ) )
        return false;
    } else if ( o.getCategory() != null ) return false;
    if ( szExcludeKey != null ) {
      if ( !szExcludeKey.equals( o.getExcludeKey() ) )
        return false;
    } else if ( o.getExcludeKey() != null ) return false;
    if ( iExcludeKeyCount != o.getExcludeKeyCount() ) return false;
    if ( oPattern != null ) {
      if ( !oPattern.equals( o.getPattern() ) )
        return false;
    } else if ( o.getPattern() != null ) return false;
    return true;
  }
  
  /**
   * Compares this LogEntry with any object, as equals(LogLogEntry) does; collections and callers
   * holding an Object use this form.
   */
  public boolean equals( Object o ) {
    return ( o instanceof LogLogEntry ) && equals( (LogLogEntry) o );
  }

  public int hashCode() {
    long lWork = 0;
    // The timestamp shift is done in long and the count shift in int. With ID 1, timestamp 2,
    // count 0 and no strings or pattern, the sum is 1 + 32 = 33.
    lWork += iEntryID + (lTimestamp << 4) + (iExcludeKeyCount << 8);
    // The shift happens in int before the widening cast, so bits shifted past 32 are dropped.
    if ( szHost != null ) lWork += (long)(szHost.hashCode() << 12);
    if ( szCategory != null ) lWork += (long)(szCategory.hashCode() << 16);
    if ( szExcludeKey != null ) lWork += (long)(szExcludeKey.hashCode() << 20);
    if ( oPattern != null ) lWork += (long)(oPattern.hashCode() << 24);
    // The int cast keeps the low 32 bits of the sum.
    return (int)(lWork & 0xffffffff);
  }
  
  /* (non-Javadoc)
   * @see FmtIndentIntf#formatData(FmtIndentedStringBuffer, String, int)
   */
  @Override
  public void formatData( FmtIndentedStringBuffer szb,
                          String                  szIndent,
                          int                     iIndent ) {
    // Every push must be matched by the pop at the end, or later output keeps this indent.
    szb.pushIndentEntry( szIndent, iIndent );

    FmtMisc.formatObject( FmtRes.locateResource( "%EntryID" ).getResource(), null, 0, iEntryID, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    // The timestamp is written as raw milliseconds, not as a formatted date. The key count and the
    // text are not written at all.
    FmtMisc.formatObject( FmtRes.locateResource( "%Date" ).getResource(), null, 0, lTimestamp, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    FmtMisc.formatObject( FmtRes.locateResource( "%Host" ).getResource(), null, 0, szHost, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    FmtMisc.formatObject( FmtRes.locateResource( "%Category" ).getResource(), null, 0, szCategory, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    FmtMisc.formatObject( FmtRes.locateResource( "%ExcludeKey" ).getResource(), null, 0, szExcludeKey, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    FmtMisc.formatObject( FmtRes.locateResource( "%Pattern" ).getResource(), null, 0, oPattern, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );

    szb.popIndentEntry();
  }
  

  public String toString() {
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    // No indent prefix and level 0, so the output starts at the left margin.
    formatData( szb, null, 0 );
    return szb.toString();
  }
}
