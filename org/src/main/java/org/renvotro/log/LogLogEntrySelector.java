/*
 * Holds twelve sets of criteria for choosing log entries: entry-ID ranges, time ranges, hostnames,
 * categories and LogLogPattern objects, each as an inclusion and an exclusion set, plus match and
 * no-match strings. The class only stores and renders these criteria and does no matching itself,
 * so whatever code selects entries reads them back through the getters. Every field may be null,
 * and toString treats null as "no criterion" by printing a localized none marker. The constructors
 * and setters keep the caller's arrays and maps by reference.
 */
package org.renvotro.log;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.renvotro.format.FmtRes;

/**
 * This is an object that is used to select entries. It carries the specified
 * criteria that the user wants entries to match.
 * 
 *
 */
public class LogLogEntrySelector
    implements Serializable {
  // 
  // Data Members
  // 
  
  long[][]  aIncEntryIDs;
  /**
   * As in the inclusion ranges above, each row is a range whose bounds toString reads as [i][0]
   * and [i][1]. A row needs at least two elements, and any further elements are ignored.
   */
  long[][]  aExcEntryIDs;
  /**
   * Each row is a start and end Date pair, printed by toString as start - end in the default
   * date-time format.
   */
  Date[][]  aIncTimeranges;
  Date[][]  aExcTimeranges;
  /**
   * Hostname and category sets are kept as maps, but only the keys are read in this class, and the
   * values are never used here.
   */
  HashMap<String,Object>  hmIncHostnames;
  HashMap<String,Object>  hmExcHostnames;
  HashMap<String,Object>  hmIncCategories;
  HashMap<String,Object>  hmExcCategories;
  /**
   * LogLogPattern.hashCode uses only the pattern text, while its equals also compares the
   * substitutions. Two patterns with the same text but different substitutions are therefore
   * separate keys that share a hash value.
   */
  HashMap<LogLogPattern,Object>  hmIncPatterns;
  HashMap<LogLogPattern,Object>  hmExcPatterns;
  /**
   * Free-text criteria: entries to match and entries not to match. A null element is printed as
   * "null" by toString.
   */
  String[]  aszMatch;
  String[]  aszNoMatch;
  
  // 
  // Class variables
  // 
  /**
   * Serial version identifier.
   */
  private static final long serialVersionUID = 1L;

  // 
  // Constructors
  // 
  
  public LogLogEntrySelector() {
    // Every criterion starts as null, so toString on a new selector prints the none marker under
    // all twelve headings.
    this(  null, null, null, null, null, null, null, null, null,
                                null, null, null );
  }

  /**
   * Each argument is stored as the same reference, with no copy. A caller that later changes an
   * array or map changes this selector's criteria too.
   */
  public LogLogEntrySelector(
            long[][]  aIncEntryIDs,
            long[][]  aExcEntryIDs,
            Date[][]  aIncTimeranges,
            Date[][]  aExcTimeranges,
            HashMap<String,Object>  hmIncHostnames,
            HashMap<String,Object>  hmExcHostnames,
            HashMap<String,Object>  hmIncCategories,
            HashMap<String,Object>  hmExcCategories,
            HashMap<LogLogPattern,Object> hmIncPatterns,
            HashMap<LogLogPattern,Object> hmExcPatterns,
            String[]                aszMatch,
            String[]                aszNoMatch ) {
    this.aIncEntryIDs = aIncEntryIDs;
    this.aExcEntryIDs = aExcEntryIDs;
    this.aIncTimeranges = aIncTimeranges;
    this.aExcTimeranges = aExcTimeranges;
    this.hmIncHostnames = hmIncHostnames;
    this.hmExcHostnames = hmExcHostnames;
    this.hmIncCategories = hmIncCategories;
    this.hmExcCategories = hmExcCategories;
    this.hmIncPatterns = hmIncPatterns;
    this.hmExcPatterns = hmExcPatterns;
    this.aszMatch = aszMatch;
    this.aszNoMatch = aszNoMatch;
  }
  
  // 
  // Methods
  // 
  
  public long[][] getIncEntryIDs() {
    // Each getter returns the stored reference itself, so changes made through it alter this
    // selector.
    return aIncEntryIDs;
  }

  /**
   * Passing null clears this criterion, and toString then prints the none marker for its section.
   */
  public void setIncEntryIDs(long[][] aIncEntryIDs) {
    this.aIncEntryIDs = aIncEntryIDs;
  }

  public long[][] getExcEntryIDs() {
    return aExcEntryIDs;
  }

  public void setExcEntryIDs(long[][] aExcEntryIDs) {
    this.aExcEntryIDs = aExcEntryIDs;
  }

  public Date[][] getIncTimeranges() {
    return aIncTimeranges;
  }

  public void setIncTimeranges(Date[][] aIncTimeranges) {
    this.aIncTimeranges = aIncTimeranges;
  }

  public Date[][] getExcTimeranges() {
    return aExcTimeranges;
  }

  public void setExcTimeranges(Date[][] aExcTimeranges) {
    this.aExcTimeranges = aExcTimeranges;
  }

  public HashMap<String,Object> getIncHostnames() {
    return hmIncHostnames;
  }

  public void setIncHostnames(HashMap<String,Object> hmIncHostnames) {
    this.hmIncHostnames = hmIncHostnames;
  }

  public HashMap<String,Object> getExcHostnames() {
    return hmExcHostnames;
  }

  public void setExcHostnames(HashMap<String,Object> hmExcHostnames) {
    this.hmExcHostnames = hmExcHostnames;
  }

  public HashMap<String,Object> getIncCategories() {
    return hmIncCategories;
  }

  public void setIncCategories(HashMap<String,Object> hmIncCategories) {
    this.hmIncCategories = hmIncCategories;
  }

  public HashMap<String,Object> getExcCategories() {
    return hmExcCategories;
  }

  public void setExcCategories(HashMap<String,Object> hmExcCategories) {
    this.hmExcCategories = hmExcCategories;
  }

  public HashMap<LogLogPattern,Object> getIncPatterns() {
    return hmIncPatterns;
  }

  public void setIncPatterns(HashMap<LogLogPattern,Object> hmIncPatterns) {
    this.hmIncPatterns = hmIncPatterns;
  }

  public HashMap<LogLogPattern,Object> getExcPatterns() {
    return hmExcPatterns;
  }

  public void setExcPatterns(HashMap<LogLogPattern,Object> hmExcPatterns) {
    this.hmExcPatterns = hmExcPatterns;
  }

  public String[] getMatch() {
    return aszMatch;
  }

  public void setMatch(String[] aszMatch) {
    this.aszMatch = aszMatch;
  }

  public String[] getNoMatch() {
    return aszNoMatch;
  }

  public void setNoMatch(String[] aszNoMatch) {
    this.aszNoMatch = aszNoMatch;
  }
  
  /* (non-Javadoc)
   * @see Object#toString()
   */
  @Override
  public String toString() {
    // Builds a multi-line report with twelve sections in a fixed order. Each section is a
    // localized heading line followed by one line per item, each indented by three spaces.
    StringBuffer szbWork = new StringBuffer();
    int iLimit;
    // A date-time formatter for the default locale is created on each call and used for both
    // time-range sections.
    DateFormat  dateFmt = DateFormat.getDateTimeInstance();
    
    szbWork.append( FmtRes.locateResource( "%InclusionEntryIDRanges" ).getResource() );
    szbWork.append( "\n" );
    // A null array prints the none marker, but an empty array prints only the heading with no
    // lines under it. The two cases give different output.
    if ( aIncEntryIDs != null ) {
      iLimit = aIncEntryIDs.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        // For the row {5, 9} this appends "5 : 9" after the indent. A row shorter than two
        // elements throws ArrayIndexOutOfBoundsException here.
        szbWork.append( aIncEntryIDs[i][0] + " : " + aIncEntryIDs[i][1] );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%ExclusionEntryIDRanges" ).getResource() );
    szbWork.append( "\n" );
    if ( aExcEntryIDs != null ) {
      iLimit = aExcEntryIDs.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        szbWork.append( aExcEntryIDs[i][0] + " : " + aExcEntryIDs[i][1] );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%InclusionDateRanges" ).getResource() );
    szbWork.append( "\n" );
    if ( aIncTimeranges != null ) {
      iLimit = aIncTimeranges.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        // Both bounds of a row go through the same formatter, so each printed range looks like
        // "start - end" on one line.
        szbWork.append( dateFmt.format( aIncTimeranges[i][0] ) );
        szbWork.append( " - " );
        szbWork.append( dateFmt.format( aIncTimeranges[i][1] ) );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%ExclusionDateRanges" ).getResource() );
    szbWork.append( "\n" );
    if ( aExcTimeranges != null ) {
      iLimit = aExcTimeranges.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        szbWork.append( dateFmt.format( aExcTimeranges[i][0] ) );
        szbWork.append( " - " );
        szbWork.append( dateFmt.format( aExcTimeranges[i][1] ) );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%InclusionHostnames" ).getResource() );
    szbWork.append( "\n" );
    if ( hmIncHostnames != null ) {
      Set<String> setWork;
      Iterator<String> itWork;
      // The keys come from a HashMap key set, so the printed order of hostnames is not fixed and
      // may differ from insertion order.
      setWork = hmIncHostnames.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%ExclusionHostnames" ).getResource() );
    szbWork.append( "\n" );
    if ( hmExcHostnames != null ) {
      Set<String> setWork;
      Iterator<String> itWork;
      setWork = hmExcHostnames.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%InclusionCategories" ).getResource() );
    szbWork.append( "\n" );
    if ( hmIncCategories != null ) {
      Set<String> setWork;
      Iterator<String> itWork;
      setWork = hmIncCategories.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%ExclusionCategories" ).getResource() );
    szbWork.append( "\n" );
    if ( hmExcCategories != null ) {
      Set<String> setWork;
      Iterator<String> itWork;
      setWork = hmExcCategories.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%InclusionPatterns" ).getResource() );
    szbWork.append( "\n" );
    if ( hmIncPatterns != null ) {
      Set<LogLogPattern> setWork;
      Iterator<LogLogPattern> itWork;
      setWork = hmIncPatterns.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        // append(Object) renders the pattern through LogLogPattern.toString, which is its
        // formatData output rather than a single token, so one pattern may take several lines.
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%ExclusionPatterns" ).getResource() );
    szbWork.append( "\n" );
    if ( hmExcPatterns != null ) {
      Set<LogLogPattern> setWork;
      Iterator<LogLogPattern> itWork;
      setWork = hmExcPatterns.keySet();
      itWork = setWork.iterator();
      while ( itWork.hasNext() ) {
        szbWork.append( "   " );
        szbWork.append( itWork.next() );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%MatchStrings" ).getResource() );
    szbWork.append( "\n" );
    if ( aszMatch != null ) {
      iLimit = aszMatch.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        // A null element is appended as the text "null" rather than being skipped.
        szbWork.append( aszMatch[i] );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    szbWork.append( FmtRes.locateResource( "%NoMatchStrings" ).getResource() );
    szbWork.append( "\n" );
    if ( aszNoMatch != null ) {
      iLimit = aszNoMatch.length;
      for ( int i = 0; i < iLimit; ++i ) {
        szbWork.append( "   " );
        szbWork.append( aszNoMatch[i] );
        szbWork.append( "\n" );
      }
    } else {
      szbWork.append( "   " );
      szbWork.append( FmtRes.locateResource( "%NoneParens" ).getResource() );
      szbWork.append( "\n" );
    }
    // The result is always built in full, with every heading present even when no criterion is
    // set.
    return szbWork.toString();
  }

}
