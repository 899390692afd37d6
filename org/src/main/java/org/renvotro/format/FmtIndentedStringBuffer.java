package org.renvotro.format;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Builds text where each new line gets every pushed indent, outermost first. The two lists are
 * parallel: index i pairs a string with its repeat count.
 */
public class FmtIndentedStringBuffer implements java.io.Serializable {

  // ======================================= Instance data
  private ArrayList<String> alIndentStrings = new ArrayList<String>();
  private ArrayList<Integer> alIndentCounts = new ArrayList<Integer>();
  private StringBuffer szb = new StringBuffer();

  // ====================================== Getters/Setters

  public ArrayList<String> getIndentStrings() {
    return alIndentStrings;
  }

  /**
   * Neither setter checks sizes; a mismatch surfaces at the next push, pop or append.
   */
  public void setIndentStrings (ArrayList<String> alIndentStrings) {
    this.alIndentStrings = alIndentStrings;
  }

  public ArrayList<Integer> getIndentCounts() {
    return alIndentCounts;
  }

  public void setIndentCounts(ArrayList<Integer> alIndentCounts) {
    this.alIndentCounts = alIndentCounts;
  }

  // ==================================== Indent stack handling

  /**
   * Add an indent.
   *
   * @param szIndent String to indent with (like "  ")
   * @param iIndent Number of times to repeat (like 4)
   */
  public void pushIndentEntry (String szIndent, int iIndent) {
    integrityCheck();
    alIndentStrings.add (szIndent);
    alIndentCounts.add (new Integer (iIndent));
  }

  public void popIndentEntry() {
    int iIndex = alIndentStrings.size() - 1;
    // Popping an empty stack does nothing.
    if (alIndentStrings.size() > 0) {
      iIndex = alIndentStrings.size() - 1;
      integrityCheck();
      alIndentStrings.remove (iIndex);
      alIndentCounts.remove (iIndex);
    }
  }

  /**
   * Append data to the string under construction.  The data is split into
   * lines, and every piece that begins a new line (directly after a \n in the
   * buffer, or at the very start) is prefixed with the current indentation.
   *
   * @param szData Data to append to the output stream
   */
  public void append (String szData) {
    int iLimit = alIndentStrings.size();

    // Break the data up into its lines
    StringTokenizer szT = new StringTokenizer (szData, "\n", true);
    integrityCheck();
    while (szT.hasMoreTokens()) {
      // A lone "\n" token at line start is prefixed too, so empty lines also carry the indent.
      boolean bAtLineStart =
        szb.length() == 0 || szb.charAt (szb.length() - 1) == '\n' ? true : false;

      // Get the next chunk of this data stream
      String szWork = szT.nextToken();

      // If the data is the beginning of the line, then indent it
      if (bAtLineStart) {
        // Example: entries ("  ", 2) then ("-", 1) prefix each line with "    -". A null string
        // adds nothing.
        for (int i = 0; i < iLimit; i++) {
          int jLimit = alIndentCounts.get(i).intValue();

          String szIndent = alIndentStrings.get(i);
          if (szIndent != null) {
            for (int j = 0; j < jLimit; j++) {
              szb.append (szIndent);
            }
          }
        }
      }

      // Now add the rest of the data
      szb.append (szWork);
    }
  }

  /**
   * Skips indentation, but a trailing "\n" still makes the next append indent.
   */
  public void appendNoIndent (String szData) {
    szb.append (szData);
  }

  /**
   * Also empties the indent stack, not just the text.
   */
  public void clear() {
    alIndentStrings.clear();
    alIndentCounts.clear();
    szb.setLength (0);
  }

  public int length() {
    return szb.length();
  }
  public String toString () {
    return szb.toString();
  }

  // ======================================== Statics
  public static boolean isIndentIntf (Class cl) {
    try {
      Class [] aClP = null;

      // Get the formatData parameters
      Class clRef = FmtIndentIntf.class;
      Method[] aMeth = clRef.getMethods();
      boolean bGotMethod = false;
      int iLimit = aMeth.length;
      for (int i = 0; i < iLimit; i++) {
        if (aMeth[i].getName().equals ("formatData")) {
          aClP = aMeth[i].getParameterTypes();
          bGotMethod = true;
          break;
        }
      }

      // See if the formatData method is present
      if (!bGotMethod) { return false; }
      else {
        // getMethod throws rather than returning null; that and any other failure give false. Only
        // name and parameter types must match, so cl need not implement FmtIndentIntf.
        if (cl.getMethod ("formatData", aClP) == null) { return false; }
      }
    } catch (Exception eE) { return false; }
    return true;
  }

  // ========================================= Implementation
  private void integrityCheck() {
    // Guards the parallel lists against differing lengths.
    int i = alIndentStrings.size();
    int j = alIndentCounts.size();
    if (i != j) { throw new IllegalStateException(); }
  }
}
