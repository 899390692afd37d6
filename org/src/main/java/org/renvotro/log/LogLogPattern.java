package org.renvotro.log;

import java.io.Serializable;
import java.util.Arrays;

import org.renvotro.format.FmtDOM;
import org.renvotro.format.FmtDOMElementIntf;
import org.renvotro.format.FmtIndentIntf;
import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Logging pattern consisting of a pattern and related substitutions.
 * 
 *
 */
public class LogLogPattern
    implements Serializable, FmtIndentIntf, FmtDOMElementIntf {
  // 
  // Data Members
  // 
  
  /**
   * The pattern to be used for matching.
   */
  String  szPattern;
  
  /**
   * Objects substituted into the pattern.
   */
  Object[]  aOSubs;
  
  // 
  // Class Variables
  // 
  
  /**
   * String tag to be used when this object is rendered.
   */
  public static final  String  SZGROUPINGTAG="logPattern";
  
  /**
   * Serial version identifier.
   */
  private static final long serialVersionUID = 1L;

  // 
  // Constructors
  // 
  
  /**
   * Default constructor.
   */
  public LogLogPattern() {
    // Both fields are null. Such patterns are equal to each other and hash to 0.
    this( null, null );
  }

  /**
   * Constructs based upon the pattern and substitutions array.
   * 
   * @param       szPattern     The source pattern.
   * @param       aOSubs        An Object[] object with all symbol substitutions.
   */
  public LogLogPattern( String    szPattern,
                       Object[]  aOSubs ) {
    this.szPattern = szPattern;
    this.aOSubs = aOSubs;
  }
  
  // 
  // Methods
  // 
  
  public String getPattern() {
    return szPattern;
  }

  public void setPattern(String szPattern) {
    this.szPattern = szPattern;
  }

  public Object[] getSubstitutions() {
    return aOSubs;
  }

  public void setSubstitutions(Object[] aOSubs) {
    this.aOSubs = aOSubs;
  }
  
  /**
   * Compares this LogPattern with another.
   * 
   * @param       oPattern   LogPattern compared with.
   * @return                 <code>true</code> if they are the same; 
   *                         <code>false</code> if they are different.
   */
  public boolean equals( LogLogPattern oPattern ) {
    if ( oPattern == null ) return false;
    // This local shadows the field, which is why the field is written as this.szPattern below.
    String szPattern = oPattern.getPattern();
    // Null-safe string comparison: two null patterns match, but a null pattern against a non-null
    // one does not.
    if ( ( this.szPattern == null && szPattern != null ) ||
         ( this.szPattern != null && szPattern == null ) )
      return false;
    else if ( this.szPattern != null && !this.szPattern.equals( szPattern ) )
      return false;
    // Arrays.equals treats two null arrays as equal. Otherwise it compares element by element
    // using each element's equals.
    if ( !Arrays.equals( aOSubs, oPattern.getSubstitutions() ) )
      return false;
    return true;
  }
  
  /**
   * Compares this LogPattern with any object, as equals(LogLogPattern) does; collections and
   * callers holding an Object use this form.
   */
  public boolean equals( Object o ) {
    return ( o instanceof LogLogPattern ) && equals( (LogLogPattern) o );
  }

  public int hashCode() {
    // Only the pattern text is hashed, so patterns that differ only in substitutions share a hash.
    // This stays consistent with equals.
    return getPattern() == null ? 0 : getPattern().hashCode();
  }

  /* (non-Javadoc)
   * @see FmtIndentIntf#formatData(FmtIndentedStringBuffer, String, int)
   */
  @Override
  public void formatData( FmtIndentedStringBuffer szb,
                          String                  szIndent,
                          int                     iIndent ) {
    szb.pushIndentEntry( szIndent, iIndent );

    FmtMisc.formatObject( FmtRes.locateResource( "%Pattern" ).getResource(), null, 0, szPattern, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );
    FmtMisc.formatObject( FmtRes.locateResource( "%Substitutions" ).getResource(), null, 0, aOSubs, szb, "  ", 1 );
    szb.appendNoIndent( "\n" );

    szb.popIndentEntry();
  }

  /* (non-Javadoc)
   * @see FmtDOMElementIntf#formatDOMElement(Document, boolean)
   */
  @Override
  public Element formatDOMElement(Document doc, boolean bExpand) {
    // extractDOMObject reads the element back by the same tag, so changing SZGROUPINGTAG affects
    // both writing and reading.
    Element   hlElem = doc.createElement( SZGROUPINGTAG );
    
    // Records the runtime class name, so an instance of a subclass is tagged with the subclass
    // name.
    hlElem.setAttribute( "class", getClass().getName() );
    // Add the children elements
    Element   nmElem = doc.createElement( "pattern" );
    Element   elem = FmtDOM.formatObjectAsDOMElement( szPattern, doc, bExpand );
    nmElem.appendChild( elem );
    hlElem.appendChild( nmElem );
    nmElem = doc.createElement( "substitutions" );
    elem = FmtDOM.formatObjectAsDOMElement( aOSubs, doc, bExpand );
    nmElem.appendChild( elem );
    hlElem.appendChild( nmElem );
    
    return hlElem;
  }
  
  
  /* (non-Javadoc)
   * @see FmtDOMElementIntf#extractDOMObject(Element)
   */
  @Override
  public void extractDOMObject(Element elem) {
    FmtDOM.extractBeanFromDOMElement( this, elem, SZGROUPINGTAG );
  }

  /* (non-Javadoc)
   * @see Object#toString()
   */
  @Override
  public String toString() {
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    formatData( szb, null, 0 );
    return szb.toString();
  }
  

}
