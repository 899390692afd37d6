package org.renvotro.log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.format.FmtMisc;
import org.renvotro.format.FmtRes;
import org.renvotro.format.FmtResourceBundle;

/**
 * Static helpers for copying, printing, expanding and filtering log entries.
 */
public class LogLog {

  //
  // LogLogEntry categories.
  //

  public static final String INFORMATION = "Information";
  public static final String WARNING = "Warning";
  public static final String ERROR = "Error";
  public static final String CRITICAL = "Critical";
  public static final String DEBUGGING = "Debugging";
  public static final String TRANSIENT = "Transient";

  // 
  // Constants used by appendLogEntries().
  //
  
  public static final boolean EMPTY_LOG = true;
  public static final boolean DONT_EMPTY_LOG = false;

  /**
   * HashMap of ResourceBundles that we have already loaded. Keys are as
   * follows:<br>
   * bundle name plus locale: used for path-based resource bundles<br>
   * URL: used for URL-based resource bundles.<br>
   */
  
  private static HashMap<String, ResourceBundle> hmBundles = 
                                      new HashMap<String, ResourceBundle>(); 

  /**
   * Appends the log entries for the subject passed in as
   * <code>oHasLogIntfSrc</code> to the log of the target specified as
   * <code>oHasLogIntfTgt</code> or to the list of log entries passed as
   * <code>alTgt</code> depending on which form you use. If caller wants to
   * empty the source log, then it can specify EMPTY_LOG as third
   * parameter. The following forms are available:<br>
   * <code>(LogHasLogIntf, LogHasLogIntf, boolean)</code><br>
   * <code>(LogHasLogIntf, ArrayList&lt;LogLogEntry&gt;, boolean)</code>
   * 
   * @param  oHasLogIntfSrc         The subject whose log we will append to
   *                                the log for <code>oHasLogIntfTgt</code> or
   *                                append to the log whose array list is
   *                                specified by <code>alTgt</code>.
   * @param  oHasLogIntfTgt         The subject whose log we will append to.
   * @param  alTgt                  The ArrayList of log entries we will
   *                                append to.
   * @param  bEmptySrcLog           EMPTY_LOG means log of <code>
   *                                oHasLogIntfSrc</code> is emptied after its
   *                                log entries are appended.<br>
   *                                DONT_EMPTY_LOG means it is not.
   */
  
  public static void appendLogEntries(LogHasLogIntf oHasLogIntfSrc,
                                      LogHasLogIntf oHasLogIntfTgt,
                                      boolean bEmptySrcLog) {
    appendLogEntries(oHasLogIntfSrc, oHasLogIntfTgt.getLogEntries(),
                     bEmptySrcLog);
  }

  public static void appendLogEntries(LogHasLogIntf oHasLogIntfSrc,
                                      ArrayList<LogLogEntry> alTgt,
                                      boolean bEmptySrcLog) {

    // Entries are added by reference, so the same LogLogEntry objects end up in both lists.
    ArrayList<LogLogEntry> alSrc = oHasLogIntfSrc.getLogEntries();

    // The size is read once, so appending a log to itself copies each entry once instead of
    // looping as the list grows.
    int iLimit = alSrc.size();
    for (int i = 0; i < iLimit; i++)
      alTgt.add(alSrc.get(i));    

    // The source gets a new list rather than being cleared, so the entries already added to alTgt
    // stay there even when alTgt is the source's own list.
    if (bEmptySrcLog)
      oHasLogIntfSrc.setLogEntries(new ArrayList<LogLogEntry>());

  }

  /**
   * This is a convenience method which just calls another printLog() method.
   * 
   * @param  oHasLogIntf            The subject whose log we will print.
   */

  public static String printLog(LogHasLogIntf oHasLogIntf) {
    return (printLog(oHasLogIntf.getLogEntries()));
  }
  
  /**
   * This is a convenience method which just calls another printLog() method.
   * 
   * @param  listEntries            The List&lt;LogLogEntry&gt; of log
   *                                entries we will print.
   */

  public static String printLog(List<? extends LogLogEntry> listEntries) {
    // The nulls select the default locale, a MEDIUM date and time format, and a tab field
    // separator.
    return (printLog(listEntries, null, null, null));
  }

  /**
   * This method returns the formatted contents of the log entries passed.
   * The format of the list is documented in
   * <code>printIndentedLog()</code>.
   * 
   * @param  listEntries            The List&lt;LogLogEntry&gt; of log entries
   *                                we will print.
   * @param  oLocale                Locale we will use for formatting numbers
   *                                and such. If you specify null, then we use
   *                                <code>Locale.getDefault()</code> method.
   * @param  oDateFormat            An instance of <code>DateFormat</code>
   *                                (note <code>SimpleDateFormat</code> is
   *                                a subclass of <code>DateFormat</code>) to
   *                                convert the timestamps to strings. If you
   *                                specify <code>null</code>, then we use
   *                                <code>MEDIUM</code> as date style type,
   *                                <code>MEDIUM</code> as time style type, and
   *                                use the locale passed in the parameter
   *                                <code>oLocale</code> to return a
   *                                <code>DateFormat</code> instance. The
   *                                returned DateFormat instance is used to
   *                                format timestamps into text.
   * @param  oCFieldSeparator       The character used to separate the various
   *                                fields in each output record. If you
   *                                specify null, then we use Character['\t'],
   *                                the TAB character.
   * 
   * @return The log record(s) in the specified log in fully formatted form,
   *         one record per line.
   */

  public static String printLog(List<? extends LogLogEntry> listEntries,
                                Locale oLocale,
                                DateFormat oDateFormat,
                                Character oCFieldSeparator) {

    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();

    printIndentedLog(listEntries, oLocale, oDateFormat, oCFieldSeparator,
                     szb, null, 0);

    return (szb.toString());

  }
  
  /**
   * Prints the log entries as HTML, using a paragraph tag between entries.
   * 
   * @param  listEntries            The log entries we will print.
   * @param  oLocale                Locale used for formatting; null means
   *                                the default locale.
   * @param  oDateFormat            Format for the timestamps; null means a
   *                                default date/time format for the locale.
   * 
   * @return The formatted log entries.
   */
  
  public static String printLogAsHTML(List<? extends LogLogEntry> listEntries,
                                      Locale oLocale,
                                      DateFormat oDateFormat) {

    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();

    szb.append("<html>");

    // "<p>" is passed as the record separator, so paragraph tags fall only between entries. The
    // field separator stays the default tab.
    printIndentedLog(listEntries, oLocale, oDateFormat, null,
                     "<p>", szb, null, 0);

    return (szb.toString());

  }

  /**
   * This is a convenience method which just calls another printIndentedLog()
   * method using a newline as the record separator.
   * 
   * @param  listEntries            The List&lt;LogLogEntry&gt; of log
   *                                entries we will print.
   * @param  oLocale                Locale we will use for formatting numbers
   *                                and such. If you specify null, then we use
   *                                <code>Locale.getDefault()</code> method.
   * @param  oDateFormat            An instance of <code>DateFormat</code>
   *                                (note <code>SimpleDateFormat</code> is
   *                                a subclass of <code>DateFormat</code>) to
   *                                convert the timestamps to strings. If you
   *                                specify <code>null</code>, then we use
   *                                <code>MEDIUM</code> as date style type,
   *                                <code>MEDIUM</code> as time style type, and
   *                                use the locale passed in the parameter
   *                                <code>oLocale</code> to return a
   *                                <code>DateFormat</code> instance. The
   *                                returned DateFormat instance is used to
   *                                format timestamps into text.
   * @param  oCFieldSeparator       The character used to separate the various
   *                                fields in each output record. If you
   *                                specify null, then we use Character['\t'],
   *                                the TAB character.
   * @param  szb                    The StringBuffer into which we will append
   *                                the formatted indented object.
   * @param  szIndent               Text to use to indent object.
   * @param  iIndent                Count of number of times to use indent
   *                                string specified in parameter list.
   */

  public static void printIndentedLog(List<? extends LogLogEntry> listEntries,
                                      Locale oLocale,
                                      DateFormat oDateFormat,
                                      Character oCFieldSeparator,
                                      FmtIndentedStringBuffer szb,
                                      String szIndent,
                                      int iIndent) {

    printIndentedLog(listEntries, oLocale, oDateFormat, oCFieldSeparator,
                     "\n", szb, szIndent, iIndent);

  }

  /**
   * This method accepts a List&lt;LogLogEntry&gt; containing the
   * entries for a subject and appends the log entries into an
   * FmtIndentedStringBuffer using the following format:
   * 
   *   [ entry_ID ] field_separator
   *   date_time_text field_separator
   *   host_name field_separator category field_separator
   *   ( occurrence_count_text field_separator )
   *   expanded_pattern_text line_separator
   * 
   * No line separator follows the last entry.
   * 
   * @param  listEntries            The List&lt;LogLogEntry&gt; of log
   *                                entries we will print.
   * @param  oLocale                Locale we will use for formatting numbers
   *                                and such. If you specify null, then we use
   *                                <code>Locale.getDefault()</code> method.
   * @param  oDateFormat            An instance of <code>DateFormat</code>
   *                                (note <code>SimpleDateFormat</code> is
   *                                a subclass of <code>DateFormat</code>) to
   *                                convert the timestamps to strings. If you
   *                                specify <code>null</code>, then we use
   *                                <code>MEDIUM</code> as date style type,
   *                                <code>MEDIUM</code> as time style type, and
   *                                use the locale passed in the parameter
   *                                <code>oLocale</code> to return a
   *                                <code>DateFormat</code> instance. The
   *                                returned DateFormat instance is used to
   *                                format timestamps into text.
   * @param  oCFieldSeparator       The character used to separate the various
   *                                fields in each output record. If you
   *                                specify null, then we use Character['\t'],
   *                                the TAB character.
   * @param  szLineSeparator        The string used to separate the records
   *                                in the list. If you specify null, then we
   *                                use &quot;\n&quot;.
   * @param  szb                    The StringBuffer into which we will append
   *                                the formatted indented object.
   * @param  szIndent               Text to use to indent object.
   * @param  iIndent                Count of number of times to use indent
   *                                string specified in parameter list.
   */

  @SuppressWarnings("unused")
  public static void printIndentedLog(List<? extends LogLogEntry> listEntries,
                                      Locale oLocale,
                                      DateFormat oDateFormat,
                                      Character oCFieldSeparator,
                                      String szLineSeparator,
                                      FmtIndentedStringBuffer szb,
                                      String szIndent,
                                      int iIndent) {

    Iterator<? extends LogLogEntry> itWork;
    LogLogEntry logEntry;
    Locale oLocaleSave;
    Locale oLocaleWork;
    DateFormat oDateFormatWork;
    String szWork;
    String szSep;
    String szLineSeparatorActual = "\n";
    char cFieldSeparator = '\t';
    int iWork;

    // Nothing to print for a null or empty list.

    if (listEntries == null || listEntries.isEmpty())
      return;

    // This call comes after the empty check, so an empty list leaves the buffer's indent state
    // untouched.
    szb.pushIndentEntry(szIndent, iIndent);

    if (oLocale == null)
      oLocaleWork = Locale.getDefault();
    else
      oLocaleWork = oLocale;

    if (oDateFormat == null)
      oDateFormatWork = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                       DateFormat.MEDIUM,
                                                       oLocaleWork);
    else
      oDateFormatWork = oDateFormat;

    // if the field separator or line separator were not specified, then
    // use the default values.

    if (oCFieldSeparator != null)
      cFieldSeparator = oCFieldSeparator.charValue();

    szSep = new String(new char[] { cFieldSeparator });

    if (szLineSeparator != null)
      szLineSeparatorActual = szLineSeparator;

    itWork = listEntries.iterator();
    while (itWork.hasNext()) {

      logEntry = itWork.next();

      // Assemble the prefix, starting with the log entry number.

      szb.append("[");
      // Only the opening bracket goes through append, so the indent is applied once at the start
      // of each record and the remaining fields follow on the same line.
      szb.appendNoIndent(Integer.toString(logEntry.getEntryID()));
      szb.appendNoIndent("]");

      // append item separator character

      szb.appendNoIndent(szSep);
      szb.appendNoIndent(oDateFormatWork.format(logEntry.getTimestamp()));

      // append item separator character

      szb.appendNoIndent(szSep);
      szb.appendNoIndent(logEntry.getHost());

      // append item separator character

      szb.appendNoIndent(szSep);
      szb.appendNoIndent(logEntry.getCategory());
      
      // append item separator character

      szb.appendNoIndent(szSep);
      
      // See if we have to format the message occurrence count. The message
      // is formatted with the requested locale temporarily set as default.

      if ((iWork = logEntry.getExcludeKeyCount()) > 1) {

        // The count appears only when it is greater than one, so a single occurrence adds neither
        // a field nor an extra separator.
        szWork = FmtRes.locateResource("InfMessageOccursNTimes").
                                                           getResource();
        
        // Locale.setDefault changes the default for the whole JVM, so the saved value is put back
        // right after the one message that needs it.
        oLocaleSave = Locale.getDefault();
        Locale.setDefault(oLocaleWork);
        szb.appendNoIndent(FmtMisc.formatMessage(szWork, new Object[] {
                              new Integer(logEntry.getExcludeKeyCount()) } ));
        Locale.setDefault(oLocaleSave);

        // append item separator character

        szb.appendNoIndent(szSep);
        
      }

      // Expansion can throw IllegalArgumentException. That ends the printing, with the records
      // before it already in szb.
      szb.appendNoIndent(expandPattern(logEntry.getPattern(), oLocaleWork));

      // The separator goes only between records, so a single entry produces no separator at all.
      if (itWork.hasNext())

        // we are between log entries.

        szb.appendNoIndent(szLineSeparatorActual);

    }

    szb.popIndentEntry();

  }

  /**
   * Dump the log in the object passed as a String. A header line naming the
   * class of the object is followed by the formatted log entries.
   * 
   * @param  oHasLog                The subject whose log we will dump.
   * @return Returns the formatted entries.
   */

  public static String dumpLog(LogHasLogIntf oHasLog) {

    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    String szWork;

    szWork = FmtRes.locateResource("%LogOf").getResource();
    szb.append(szWork + " " + oHasLog.getClass().getName() + "\n");

    FmtMisc.formatObject(null, null, 0, oHasLog.getLogEntries(), szb,
                         "  ", 1);

    // trailing newline after the last entry.

    szb.appendNoIndent("\n");

    return(szb.toString());

  }

  /**
   * Expands a pattern and its substitutions into text. The pattern is one
   * of the following:<br>
   * immediate text enclosed in double quotes;<br>
   * <code>/bundle/key</code>: a key in a named resource bundle;<br>
   * <code>url?name=key</code>: a key in a properties file read from a URL;
   * <br>
   * otherwise a key in the installed resource bundles.<br>
   * Substitutions which are themselves LogLogPatterns are expanded
   * recursively, and the pattern text is then formatted with the
   * substitutions using MessageFormat.
   * 
   * @param  logPattern             The LogLogPattern containing the pattern
   *                                plus substitutions for same (the method
   *                                itself gets the substitutions from the
   *                                LogLogPattern).
   * @param  locale                 Locale we use to load resource bundles.
   * 
   * @return The formatted message.
   * @throws IllegalArgumentException Thrown if no pattern text could be
   *                                resolved.
   */

  public static String expandPattern(LogLogPattern logPattern, Locale locale) {

    InputStream isTemp = null;
    String szActualPattern = null;
    String szKey = null;
    ResourceBundle rbTemp = null;
    String szFileTemp = null;
    String szURLTemp = null;
    Object[] aOSubs;
    
    boolean bIsDifferentLocale;
    boolean bKeyIsURL;
    boolean bKeyIsImmediate;
    boolean bKeyHasExplicitFile;
    int iPatternLen;
    String szPattern = "";

    // A null LogLogPattern or null substitutions are treated as no
    // substitutions.

    if (logPattern == null || (aOSubs = logPattern.getSubstitutions()) ==
                                   null)
      aOSubs = new Object[0];

    if (logPattern != null && logPattern.getPattern() != null)
      szPattern = logPattern.getPattern();

    // below are used for the logic that follows.

    bIsDifferentLocale = (locale != null) &&
                         !locale.equals(Locale.getDefault());
    // Each stage below runs only while szActualPattern and szKey are both still null, so the first
    // stage that sets either one decides how the pattern is resolved. Any colon anywhere in the
    // pattern marks it as a URL.
    bKeyIsURL = szPattern.indexOf(':') != -1;
    // Immediate text is tested first, so a quoted pattern is taken as text even if it contains a
    // colon or starts with a slash inside the quotes.
    bKeyIsImmediate = szPattern.startsWith("\"") &&
                      szPattern.endsWith("\"");
    bKeyHasExplicitFile = szPattern.startsWith("/");

    //
    // Immediate text: the pattern without its enclosing quotes.
    //

    if (szActualPattern == null && szKey == null && bKeyIsImmediate) {

      // Drops the enclosing quotes. A quoted pattern Disk full has length 11 with its quotes, so
      // nine characters are taken starting at index 1.
      iPatternLen = szPattern.length() - 2;
      szActualPattern = szPattern.substring(1, 1 + iPatternLen);

    }

    //
    // If using path syntax, or specifying a locale which is different from
    // the default locale for a non-URL key, then we must get a
    // Locale-specific resource bundle.
    //

    if (szActualPattern == null && szKey == null &&
        (bKeyHasExplicitFile || 
         (!bKeyIsURL && bIsDifferentLocale))) {

      //
      // Path syntax: the bundle name lies between the leading slash and the
      // next slash; the key is the rest of the pattern.
      //

      if (bKeyHasExplicitFile) {

        // Path syntax needs a second slash after the first character. For "/msgs/Hello" that slash
        // is at index 5, so the bundle name is "msgs" and the key is "Hello".
        int iTemp = szPattern.indexOf('/', 1);
        szFileTemp = szPattern.substring(1, iTemp);

        szKey = szPattern.substring(iTemp + 1);

        // see if we have already loaded this bundle/locale. If we
        // have, then rbTemp will be non-null.

        String szFilePlusLocale;
        if (locale == null) {
          szFilePlusLocale = szFileTemp;
        } else {
          szFilePlusLocale = szFileTemp + locale.toString();
        }
        
        if ((rbTemp = hmBundles.get(szFilePlusLocale)) == null) {

          try {
            
            if (locale == null) {
              rbTemp = ResourceBundle.getBundle(szFileTemp);
            } else {
              rbTemp = ResourceBundle.getBundle(szFileTemp, locale);
            }
          }

          catch (MissingResourceException mrE) {

            szActualPattern = FmtRes.locateResource("ErBadRBFile").
                                                           getResource();

            StringBuffer szbWork = new StringBuffer();

            for (int j = 0, jLimit = aOSubs.length; j < jLimit; j++) {

              if (j != 0)
                szbWork.append(" | ");

              szbWork.append(aOSubs[j].toString());
            }

            // The original substitutions are folded into one " | "-joined argument after the
            // bundle name, locale and key. Because szActualPattern is now set, every later stage
            // is skipped and this error text is what gets formatted.
            aOSubs = new Object[] {
                szFileTemp,
                locale == null ?
                  "(default, = " + Locale.getDefault() + ")" :
                  locale.toString(),
                  szKey,
                  szbWork.toString()
            };

            szbWork = null;
            
          }
          
        }

        // A failed load stores null, which the lookup above treats as absent, so the load is tried
        // again on the next call. The cache key is the bundle name with the locale appended:
        // "msgs" with fr_FR gives "msgsfr_FR". A null locale uses the name alone.
        hmBundles.put(szFilePlusLocale, rbTemp);

      } else {

        // Get text from a resource bundle set created for the requested
        // locale.

        FmtResourceBundle[] aFRBTemp;

        if (bIsDifferentLocale)
          aFRBTemp = FmtRes.createFRBArray(locale);
        else
          aFRBTemp = FmtRes.createFRBArray(null);

        szKey = szPattern;

        rbTemp = FmtRes.locateResource(szKey, aFRBTemp).getFRB().
                                                              getRB();

      }

    }

    //
    // If we have a URL and no ResourceBundle instance, then we load a
    // PropertyResourceBundle from the URL in front of the '?'. The key is
    // the text after the first '=' that follows the '?'.
    //

    if (szActualPattern == null && szKey == null && rbTemp == null &&
        bKeyIsURL) {

      int iTemp = szPattern.indexOf('?');

      // with no '?' the whole pattern is the URL, and no key follows it.
      szURLTemp = (iTemp == -1) ? szPattern : szPattern.substring(0, iTemp); // host and path
      iTemp = (iTemp == -1) ? -1 : szPattern.indexOf('=', iTemp + 1);

      // no '=' after the '?' means no key was given.

      if (iTemp == -1) {

        // Without a key, the installed message ErNoKeyFoundInURL becomes the key. The final lookup
        // stage then formats it with the URL and the joined original substitutions.
        szKey = "ErNoKeyFoundInURL";
        rbTemp = FmtRes.locateResource(szKey).getFRB().getRB();

        StringBuffer szbWork = new StringBuffer();

        for (int j = 0, jLimit = aOSubs.length; j < jLimit; j++) {

          if (j != 0)
            szbWork.append(" | ");

          szbWork.append(aOSubs[j].toString());
        }

        aOSubs = new Object[] {
            szURLTemp,
            szbWork.toString()
        };

      } else {
        
        // The cache is keyed by the URL alone, so every key read from the same URL shares one
        // loaded bundle.
        szKey = szPattern.substring(iTemp + 1);

        // see if we have already loaded this URL. If we have, then
        // rbTemp will be non-null.

        if ((rbTemp = hmBundles.get(szURLTemp)) == null) {

          URL urlTemp = null;

          try {

            urlTemp = new URL(szURLTemp);
            isTemp = urlTemp.openStream();

            rbTemp = new PropertyResourceBundle(isTemp);

          }

          catch (IOException ioE) {

            // the message reflects the step that failed.

            if (rbTemp == null)
              szActualPattern = FmtRes.locateResource("ErPropertiesURLFmt").
                                                                   getResource();

            // This check and the next one override the message chosen just above. rbTemp is always
            // null at that first check because it is assigned only when the load succeeds. The
            // last true check wins, so the message names the earliest step that failed: a null URL
            // means it could not be built, a null stream means it could not be opened, and
            // otherwise the properties text could not be read.
            if (isTemp == null)
              szActualPattern = FmtRes.locateResource("ErPropertiesURLErr").
                                                                   getResource();

            if (urlTemp == null)
              szActualPattern = FmtRes.locateResource("ErBadPropertiesURL").
                                                                   getResource();

            StringBuffer szbWork = new StringBuffer();

            for (int j = 0, jLimit = aOSubs.length; j < jLimit; j++) {

              if (j != 0)
                szbWork.append(" | ");

              szbWork.append(aOSubs[j].toString());
            }

            aOSubs = new Object[] {
                szURLTemp,
                szKey,
                szbWork.toString()
            };

            szbWork = null;
            
          }

          // the stream is closed whether its properties were read or not.

          finally {

            if (isTemp != null) {
              try {
                isTemp.close();
              }
              catch (IOException ioE) {
              }
            }

          }

          // store the PropertyResourceBundle instance.
          
          hmBundles.put(szURLTemp, rbTemp);

        }
        
      }
      
    }

    //
    // If no pattern key was defined in the above processing and we are
    // using the default locale, then the pattern key is assumed to be
    // in the set of installed resource bundles.
    //

    if (szActualPattern == null && szKey == null && rbTemp == null &&
        !bIsDifferentLocale) {

      // This stage is reached only in the default locale, because with a different locale every
      // non-URL pattern was handled by the locale-specific stage above. An empty pattern, such as
      // the one used for a null LogLogPattern, looks up "%NoneParens" instead.
      szKey = szPattern;

      // an empty key is shown as the installed key &quot;%NoneParens&quot;.

      if (szPattern == null || szKey.length() == 0)
        szKey = "%NoneParens";

      rbTemp = FmtRes.locateResource(szKey).getFRB().getRB();

    }

    //
    // Having possibly set a key, we now use the key and the resource
    // bundle found above to get the pattern text.
    //

    if (szActualPattern == null && szKey != null && rbTemp != null) {

      try {
        szActualPattern = rbTemp.getString(szKey);
      }

      catch (MissingResourceException mrE) {

        szActualPattern = FmtRes.locateResource("ErInvalidKey").getResource();

        StringBuffer szbWork = new StringBuffer();

        for (int j = 0, jLimit = aOSubs.length; j < jLimit; j++) {

          if (j != 0)
            szbWork.append(" | ");

          szbWork.append(aOSubs[j].toString());
        }

        aOSubs = new Object[] {
            null,
            szKey,
            szbWork.toString()
        };

        if (szFileTemp != null)
          aOSubs[0] = szFileTemp;

        // A URL source takes precedence over a bundle name. When neither is set, the installed
        // text for "%Default" names the source.
        if (szURLTemp != null)
          aOSubs[0] = szURLTemp;

        if (aOSubs[0] == null)
          aOSubs[0] = FmtRes.locateResource("%Default").getResource();

        szbWork = null;

      }

    }

    // no pattern text could be resolved.

    if (szActualPattern == null) {

      // This point is reached when no stage produced both pattern text and a bundle to read it
      // from.
      String[] aszParms = new String[] { szPattern };
      String szError = FmtMisc.formatMessage(FmtRes.
          locateResource("ErPatternUnresolved"), aszParms);

      throw (new IllegalArgumentException(szError));
    }

    // Pass at least ten arguments to MessageFormat; missing or null
    // substitutions become empty text and nested patterns are expanded.

    int iLimit = aOSubs.length;
    // At least ten arguments are always passed, so placeholders with no substitution print as
    // empty text instead of as their literal braces. For example, three substitutions give an
    // array of ten in which indexes 3 through 9 hold "", so a {5} in the pattern renders as
    // nothing.
    int jLimit = iLimit <= 10 ? 10 : iLimit;

    Object[] aOActualSubs = new Object[jLimit];
    for (int i = 0; i < jLimit; i++) {
      if (i < iLimit && aOSubs[i] != null) {
        if (!(aOSubs[i] instanceof LogLogPattern)) {
          aOActualSubs[i] = aOSubs[i];
        } else {
          // Nested patterns are expanded with the same locale before they are passed to
          // MessageFormat.
          aOActualSubs[i] = expandPattern((LogLogPattern)aOSubs[i], locale);
        }
      } else {
        aOActualSubs[i] = "";
      }
    }

    // Every resolved text goes through MessageFormat, including immediate quoted text, so
    // apostrophes and braces in it follow MessageFormat quoting rules.
    String szResult = MessageFormat.format(szActualPattern, aOActualSubs);
    
    return (szResult);
    
  }
  
  /**
   * This method retrieves the log entries matching a selector into a new
   * list which is returned to the caller.
   * 
   * @param  alEntries              The list of log entries.
   * @param  leSelector             The description of the set of entries you
   *                                want retrieved for the list of entries
   *                                passed.
   * @param  locale                 The Locale used during expansion of the
   *                                patterns.
   * @param  bExpandPatterns        true if the match/no-match lists are
   *                                compared with the expanded patterns;
   *                                false if they are compared with the
   *                                patterns and substitutions concatenated
   *                                with the character 0xffff between them.
   * @param  bCaseSensitive         true if the
   *                                <code>match</code>/<code>nomatch</code>
   *                                processing is case-sensitive; false if it
   *                                is not. If <code>bCaseSensitive</code> is
   *                                false, then we compare upper-case copies,
   *                                and the filter text remains unchanged
   *                                within <code>leSelector</code>.
   * 
   * @return The list of entries retrieved using the <code>leSelector</code>
   *         parameter.
   * @throws IllegalArgumentException Thrown if a timestamp range is not a
   *                                pair, has both bounds null, or has a min
   *                                timestamp after its max timestamp.
   */

  public static List<LogLogEntry> retrieveLogEntries(
                                      List<? extends LogLogEntry> alEntries,
                                      LogLogEntrySelector leSelector,
                                      Locale locale,
                                      boolean bExpandPatterns,
                                      boolean bCaseSensitive) {

    ArrayList<LogLogEntry> alResult = new ArrayList<LogLogEntry>();
    LogLogEntry logEntry;
    long lEntryID;
    Date dateMin;
    Date dateMax;
    Date dateEntry;
    boolean bGotID;
    boolean bGotRange;
    int iIncTimerangesLength = -1;
    int iExcTimerangesLength = -1;
    String szResult = null;
    String szResultUC = null;
    String szResultToUse;
    String[] aszMatchToUse;
    String[] aszNoMatchToUse;
    String[] aszMatch = null;
    String[] aszMatchUC = null;
    String[] aszNoMatch = null;
    String[] aszNoMatchUC = null;
    boolean bKeepEntry;
    Date[][][] aDateArrays;
    String[] aszType;

    long[][] aIncEntryIDs = leSelector.getIncEntryIDs();
    long[][] aExcEntryIDs = leSelector.getExcEntryIDs();
    Date[][] aIncTimeranges = leSelector.getIncTimeranges();
    Date[][] aExcTimeranges = leSelector.getExcTimeranges();
    HashMap<String, Object> hmIncHostnames =  leSelector.getIncHostnames();
    HashMap<String, Object> hmExcHostnames = leSelector.getExcHostnames();
    HashMap<String, Object> hmIncCategories = leSelector.getIncCategories();
    HashMap<String, Object> hmExcCategories = leSelector.getExcCategories();
    HashMap<LogLogPattern, Object> hmIncPatterns =
                                     leSelector.getIncPatterns();
    HashMap<LogLogPattern, Object> hmExcPatterns =
                                     leSelector.getExcPatterns();

    aszMatch = leSelector.getMatch();
    aszNoMatch = leSelector.getNoMatch();

    //
    // Check the min/max timestamp arrays for proper values.
    //

    aDateArrays = new Date[2][][];
    aDateArrays[0] = aIncTimeranges;
    aDateArrays[1] = aExcTimeranges;

    aszType = new String[]{
        FmtRes.locateResource("%inclusion").getResource(),
        FmtRes.locateResource("%exclusion").getResource()
    };

    // Both range lists are checked before any entry is looked at, so a malformed selector throws
    // even when the entry list is empty.
    for (int i = 0; i < 2; i++) {

      Date[][] aTimeranges;
      Date[] aTimerange;

      if ((aTimeranges = aDateArrays[i]) != null) {

        for (int j = 0; j < aTimeranges.length; j++) {

          aTimerange = aTimeranges[j];

          if (aTimerange.length != 2) {

            String[] aszParms = new String[] { Integer.toString(j),
                                               aszType[i] };
            
            String szError = FmtMisc.
                formatMessage(FmtRes.
                    locateResource("ErrMinMaxTimestampArrayNot2"), aszParms);
            
            throw (new IllegalArgumentException(szError));
            
          }

          if ((aTimerange[0] == null) && (aTimerange[1] == null)) {

            // The arguments here are the type and then the index, the reverse of the order used by
            // the other two checks.
            String[] aszParms = new String[] { aszType[i],
                                               Integer.toString(j) };
            
            String szError = FmtMisc.
                formatMessage(FmtRes.
                    locateResource("ErrMinMaxTimestampNull"), aszParms);
            
            throw (new IllegalArgumentException(szError));
            
          }

          // Equal bounds are allowed and form a range of a single instant.
          if ((aTimerange[0] != null) && (aTimerange[1] != null) &&
              aTimerange[0].after(aTimerange[1])) {
            
            String[] aszParms = new String[] { Integer.toString(j),
                                               aszType[i] };
            
            String szError = FmtMisc.
                formatMessage(FmtRes.
                    locateResource("ErrMinTimestampGTMax"), aszParms);
            
            throw (new IllegalArgumentException(szError));
            
          }

        }

      }

    }
    
    iIncTimerangesLength = aIncTimeranges == null ? -1 :
                                                    aIncTimeranges.length;
    iExcTimerangesLength = aExcTimeranges == null ? -1 :
                                                    aExcTimeranges.length;

    //
    // Convert the match lists to uppercase if the matching is not
    // case-sensitive.
    //
    
    if (!bCaseSensitive) {
      // The filter strings are upper-cased once here rather than once per entry. toUpperCase uses
      // the default locale, as does the per-entry upper-casing below. Null elements stay null and
      // are skipped during matching.
      if (aszMatch == null) {
        aszMatchUC = null;
      } else {
        int iLimit = aszMatch.length;
        aszMatchUC = new String[iLimit];
        for (int i = 0; i < iLimit; i++) {
          if (aszMatch[i] != null) {
            aszMatchUC[i] = aszMatch[i].toUpperCase();
          } else {
           aszMatchUC[i] = null;
          }
        }
      }
      
      if (aszNoMatch == null) {
        aszNoMatchUC = null;
      } else {
        int iLimit = aszNoMatch.length;
        aszNoMatchUC = new String[iLimit];
        for (int i = 0; i < iLimit; i++) {
          if (aszNoMatch[i] != null) {
            aszNoMatchUC[i] = aszNoMatch[i].toUpperCase();
          } else {
            aszNoMatchUC[i] = null;
          }
        }
      }
    }

    //
    // We process the log entries using a number of filters on a per-entry
    // basis.
    //

    nextEntry:
    for (int i = 0, iLimitInt = alEntries.size(); i < iLimitInt; i++) {

      logEntry = alEntries.get(i);

      //
      // If caller specified entry ID ranges to include, the entry ID must
      // lie within one of them.
      //

      if (aIncEntryIDs != null) {

        bGotID = false;
        lEntryID = logEntry.getEntryID();

        for (int j = 0, jLimitInt = aIncEntryIDs.length; j < jLimitInt; j++) {

          // Bounds are inclusive, so a range of {5, 10} keeps IDs 5 through 10. A null array skips
          // this filter, but a non-null empty array keeps no entry.
          if ((aIncEntryIDs[j][0] <= lEntryID) &&
              (aIncEntryIDs[j][1] >= lEntryID)) {

            bGotID = true;
            break;
            
          }

        }

        if (!bGotID)
          continue;

      }

      // if caller specified entry ID ranges to exclude, the entry ID must
      // not lie within any of them.

      lEntryID = logEntry.getEntryID();
      
      if (aExcEntryIDs != null) {

        for (int j = 0, jLimitInt = aExcEntryIDs.length; j < jLimitInt; j++) {

          if ((aExcEntryIDs[j][0] <= lEntryID) &&
              (aExcEntryIDs[j][1] >= lEntryID)) {

            // The labelled continue is needed to leave the inner loop and skip the whole entry.
            continue nextEntry;
            
          }

        }

      }

      //
      // If caller specified timestamp ranges to include, the timestamp
      // must lie within one of them. A null bound is open.
      //

      dateEntry = logEntry.getTimestamp();

      if (aIncTimeranges != null) {

        bGotRange = false;

        for (int j = 0; j < iIncTimerangesLength; j++) {

          dateMin = aIncTimeranges[j][0];
          dateMax = aIncTimeranges[j][1];

          // Both bounds are inclusive and a null bound is open, so {null, t} admits every
          // timestamp up to and including t. A non-null empty array of ranges rejects every entry.
          if ((dateMin == null || !dateEntry.before(dateMin)) &&
              (dateMax == null || !dateEntry.after(dateMax))) {

            bGotRange = true;
            break;
          }

        }

        if (!bGotRange)
          continue;

      }
      
      dateEntry = logEntry.getTimestamp();

      if (aExcTimeranges != null) {

        for (int j = 0; j < iExcTimerangesLength; j++) {

          dateMin = aExcTimeranges[j][0];
          dateMax = aExcTimeranges[j][1];

          if ((dateMin == null || !dateEntry.before(dateMin)) &&
              (dateMax == null || !dateEntry.after(dateMax))) {

            continue nextEntry;
            
          }

        }

      }

      // An entry must pass every one of these filters. Host and category are matched by exact map
      // key and ignore bCaseSensitive. A null map skips its filter, while an empty include map
      // rejects every entry.
      if ((hmIncHostnames == null || hmIncHostnames.containsKey(
                                               logEntry.getHost())) &&
          (hmExcHostnames == null || !hmExcHostnames.containsKey(
                                                logEntry.getHost())) &&
          (hmIncCategories == null || hmIncCategories.containsKey(logEntry.
                                                      getCategory())) &&
          (hmExcCategories == null || !hmExcCategories.containsKey(logEntry.
                                                       getCategory())) &&
          (hmIncPatterns == null || patternKeyed(hmIncPatterns, logEntry.
                                                       getPattern().
                                                          getPattern())) &&
          (hmExcPatterns == null || !patternKeyed(hmExcPatterns, logEntry.
                                                       getPattern().
                                                             getPattern()))) {

        //
        // Match against the fully expanded pattern, or against the
        // patterns and substitutions concatenated together.
        //

        if (bExpandPatterns) {

          szResult = expandPattern(logEntry.getPattern(), locale);

          // Up-case the expanded log entry or leave it as is, depending
          // on bCaseSensitive.

          if (!bCaseSensitive) {
            szResultUC = szResult.toUpperCase();
            szResultToUse = szResultUC;
            aszMatchToUse = aszMatchUC;
            aszNoMatchToUse = aszNoMatchUC;
          } else {
            szResultToUse = szResult;
            aszMatchToUse = aszMatch;
            aszNoMatchToUse = aszNoMatch;
          }

          // Keep the entry if it contains any match string (or there is no
          // match list) and contains no no-match string.

          if (aszMatchToUse != null) {
            // Matching is by substring. A null match list keeps the entry, but a non-null empty
            // list keeps none. A no-match hit rejects the entry even after a match hit.
            bKeepEntry = false;
            for (int j = 0, jLimitInt = aszMatchToUse.length; j < jLimitInt;
                                                                    j++) {
              if (aszMatchToUse[j] != null &&
                  szResultToUse.indexOf(aszMatchToUse[j]) != -1) {
                bKeepEntry = true;
                break;
              }
            }
          } else {
            bKeepEntry = true;
          }

          if (bKeepEntry) {
            if (aszNoMatchToUse != null) {
              for (int j = 0, jLimitInt = aszNoMatchToUse.length;
                                                 j < jLimitInt; j++) {
                if (aszNoMatchToUse[j] != null &&
                    szResultToUse.indexOf(aszNoMatchToUse[j]) != -1) {
                  bKeepEntry = false;
                  break;
                }
              }
            }
            if (bKeepEntry)
              alResult.add(logEntry);
          }

        } else {

          // In this mode a filter string must fall within the pattern or within a single
          // substitution. Text spanning two of them matches only if it includes the 0xffff
          // separator.
          szResult = concatPatsAndSubs(logEntry.getPattern());

          // Up-case the concatenated pattern plus substitutions text or
          // leave it as is, depending on bCaseSensitive.

          if (!bCaseSensitive) {
            szResultUC = szResult.toUpperCase();
            szResultToUse = szResultUC;
            aszMatchToUse = aszMatchUC;
            aszNoMatchToUse = aszNoMatchUC;
          } else {
            szResultToUse = szResult;
            aszMatchToUse = aszMatch;
            aszNoMatchToUse = aszNoMatch;
          }

          // See comments above re deciding to keep or reject a result.

          bKeepEntry = false;
          if (aszMatchToUse != null) {
            for (int j = 0, jLimitInt = aszMatchToUse.length; j < jLimitInt;
                                                                    j++) {
              if (aszMatchToUse[j] != null &&
                  szResultToUse.indexOf(aszMatchToUse[j]) != -1) {
                bKeepEntry = true;
                break;
              }
            }
          } else {
            bKeepEntry = true;
          }

          if (bKeepEntry) {
            if (aszNoMatchToUse != null) {
              for (int j = 0, jLimitInt = aszNoMatchToUse.length;
                                                 j < jLimitInt; j++) {
                if (aszNoMatchToUse[j] != null &&
                    szResultToUse.indexOf(aszNoMatchToUse[j]) != -1) {
                  bKeepEntry = false;
                  break;
                }
              }
            }
            if (bKeepEntry)
              alResult.add(logEntry);
          }
          
        }
        
      }
      
    }

    return(alResult);

  }

  /**
   * This method checks whether the pattern text of one of the keys of
   * <code>hmPatterns</code> equals <code>szPattern</code>.
   *
   * @param  hmPatterns             The map whose LogLogPattern keys we check.
   * @param  szPattern              The pattern text of a log entry.
   *
   * @return true if a key has that pattern text; false otherwise.
   */

  private static boolean patternKeyed(HashMap<LogLogPattern, Object> hmPatterns,
                                      String szPattern) {

    for (LogLogPattern logPattern : hmPatterns.keySet()) {
      if (logPattern.getPattern() == null ? szPattern == null :
                                     logPattern.getPattern().equals(szPattern))
        return(true);
    }

    return(false);

  }

  /**
   *  This method returns a String that is made up as follows. Main pattern
   *  followed by each non-null substitution in index order, each preceded
   *  by the character 0xffff; nested patterns are concatenated
   *  recursively.
   *
   * @param  logPattern             The pattern and substitutions we want
   *                                made into a String.
   *
   * @return String containing the main pattern followed by the
   *         substitutions. See above.
   */

  private static String concatPatsAndSubs(LogLogPattern logPattern) {

    StringBuffer szbWork = new StringBuffer();
    Object[] aOSubs;
    Object o;

    // A null pattern yields an empty string; null substitutions add nothing.
    if (logPattern == null)
      return(szbWork.toString());

    szbWork.append(logPattern.getPattern());

    aOSubs = logPattern.getSubstitutions();
    for (int i = 0, iLimit = aOSubs == null ? 0 : aOSubs.length; i < iLimit; i++) {

      o = aOSubs[i];
      if (o == null)
        continue;

      if (o instanceof LogLogPattern) {
        // For example, pattern P with substitutions {"a", null, 7} gives P, 0xffff, a, 0xffff, 7
        // in sequence. Null substitutions are dropped without a marker, so their positions are
        // lost. A nested pattern adds its own pattern and substitutions at its place.
        szbWork.append("\uffff");
        szbWork.append(concatPatsAndSubs((LogLogPattern) o));
      } else {
        szbWork.append("\uffff");
        szbWork.append(o.toString());
      }

    }

    return(szbWork.toString());

  }

  /**
   * This method checks whether the pattern or any nested pattern in its
   * substitutions is one of the patterns passed.
   *
   * @param  logPattern             The pattern and substitutions we will
   *                                investigate.
   * @param  aszPatterns            The array of patterns we will look for.
   *
   * @return true if <code>logPattern</code> used one or more of the patterns
   *         in <code>aszPatterns</code>; false if it did not.
   */

  @SuppressWarnings("unused")
  private boolean patternUsed(LogLogPattern logPattern,
      String[] aszPatterns) {

    Object[] aOSubs;
    Object o;

    // The top pattern is checked first, then the substitutions depth first, stopping at the first
    // hit.
    if (stringMatches(aszPatterns, logPattern.getPattern()))
      return(true);

    aOSubs = logPattern.getSubstitutions();
    for (int i = 0, iLimit = aOSubs.length; i < iLimit; i++) {
      o = aOSubs[i];
      if (o instanceof LogLogPattern &&
          patternUsed((LogLogPattern) o, aszPatterns))
        return(true);

    }

    // nothing of interest found.
    
    return (false);

  }

  /**
   * This method compares <code>szValue</code> with the strings in the array
   * passed and returns true if one or more matches occur; false otherwise.
   *
   * @param  aszValues              The array of strings which we will search
   *                                with <code>szValue</code>, returning true
   *                                if one or more matches, and false if no
   *                                matches.
   * @param  szValue                The string we intend to match.
   *
   * @return true if one or more matches against strings in
   *         <code>aszValues</code>; false otherwise.
   */

  private boolean stringMatches(String[] aszValues, String szValue) {

    for (int i = 0, iLimit = aszValues.length; i < iLimit; i++) {

      // The comparison is exact and case-sensitive. A null element never matches a non-null value.
      if (szValue.equals(aszValues[i]))
        return(true);

    }

    return(false);

  }

}
