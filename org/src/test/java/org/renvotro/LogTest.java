/*
 * Exercises the log model through LogLog's static helpers: ENTRIES, built by entry(), is moved
 * between holders, printed as plain text, HTML and indented text, dumped, checked for equality,
 * and filtered by LogLogEntrySelector rules through retrieveLogEntries. Pattern expansion is
 * checked for quoted literals, message keys, bundle paths, nested patterns and properties URLs,
 * including the text returned or the exception thrown when a lookup fails. Further tests cover the
 * wrapped exception's cause and log, and the EJB name conversions. Tests read ENTRIES directly or
 * copy it first before handing it to code that moves entries out of a log.
 */
package org.renvotro;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.renvotro.ejb.EJBCommon;
import org.renvotro.errors.ErrWrappedException;
import org.renvotro.log.LogLog;
import org.renvotro.log.LogLogEntry;
import org.renvotro.log.LogLogEntrySelector;
import org.renvotro.log.LogLogPattern;

/**
 * The log model, the wrapped exception and the EJB naming helpers.
 */
public class LogTest {

  /**
   * The fifth constructor argument is always null here, and an empty substitution list becomes
   * null, so a pattern without placeholders carries null substitutions; the dump check and the
   * equality test against new LogLogPattern(text, null) depend on that.
   */
  private static LogLogEntry entry(int iID, long lTime, String szHost, String szCategory, int iCount,
                                   String szPattern, Object... aOSubs) {
    return new LogLogEntry(iID, new Date(lTime), szHost, szCategory, null, iCount,
                           new LogLogPattern(szPattern, aOSubs.length == 0 ? null : aOSubs));
  }

  /**
   * IDs ascend and times are one second apart; entries 1 and 3 share host and pattern text but
   * differ in category and substitution, and only entry 2 has a count above 1.
   */
  private static final List<LogLogEntry> ENTRIES = Arrays.asList(
      entry(1, 1000, "alpha", LogLog.ERROR, 1, "\"Disk {0} full\"", "C"),
      entry(2, 2000, "beta", LogLog.WARNING, 3, "\"Low memory\""),
      entry(3, 3000, "alpha", LogLog.INFORMATION, 1, "\"Disk {0} full\"", "D"));

  /**
   * IDs are joined with no separator, which is readable only because every ID here is one digit:
   * "13" means entries 1 and 3, and "" means none was selected.
   */
  private static String ids(List<LogLogEntry> al) {
    StringBuilder szb = new StringBuilder();
    for (LogLogEntry le : al) {
      szb.append(le.getEntryID());
    }
    return szb.toString();
  }

  /** A log holder, as a caller of LogLog would have. */
  static class Holder implements org.renvotro.log.LogHasLogIntf {
    /**
     * LogLog reads and replaces this list through the getter and setter, while the tests inspect
     * the field directly.
     */
    ArrayList<LogLogEntry> alLog = new ArrayList<LogLogEntry>();
    public ArrayList<LogLogEntry> getLogEntries() { return alLog; }
    public void setLogEntries(ArrayList<LogLogEntry> alLog) { this.alLog = alLog; }
  }

  @Test
  public void appendPrintAndDump() {
    Holder hSrc = new Holder();
    hSrc.alLog.addAll(ENTRIES);
    Holder hTgt = new Holder();
    // With EMPTY_LOG the three entries end up in the target and the source list is left empty.
    LogLog.appendLogEntries(hSrc, hTgt, LogLog.EMPTY_LOG);
    assertEquals(3, hTgt.alLog.size());
    assertEquals(0, hSrc.alLog.size());

    SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm:ss");
    // UTC makes 1000, 2000 and 3000 ms print as 00:00:01 to 00:00:03 on any machine.
    dateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    // Fields are joined by the separator and entries by newlines, with none after the last; a
    // count above 1 adds an "(occurs n times)" field before the expanded text, as entry 2 shows.
    String szLog = LogLog.printLog(hTgt.getLogEntries(), Locale.US, dateFmt, '|');
    assertEquals("[1]|00:00:01|alpha|Error|Disk C full\n"
               + "[2]|00:00:02|beta|Warning|(occurs 3 times)|Low memory\n"
               + "[3]|00:00:03|alpha|Information|Disk D full", szLog);
    // The HTML form starts with <html>, separates fields by tabs and entries by <p>.
    String szHTML = LogLog.printLogAsHTML(ENTRIES.subList(0, 2), Locale.US, dateFmt);
    assertEquals("<html>[1]\t00:00:01\talpha\tError\tDisk C full<p>[2]\t00:00:02\tbeta\tWarning\t(occurs 3 times)\tLow memory", szHTML);

    // The dump names the holder's class, numbers entries from 0, prints dates as raw milliseconds
    // and nests each pattern one level deeper.
    String szDump = LogLog.dumpLog(hTgt);
    assertTrue(szDump, szDump.startsWith("Log of org.renvotro.LogTest$Holder\n  [0]:\n      Entry ID: 1\n      Date: 1000\n      Host: alpha\n"));
    assertTrue(szDump, szDump.contains("          Pattern: \"Low memory\"\n          Substitutions: null\n  [2]:"));
    assertTrue(ENTRIES.get(0).toString().contains("  Category: Error\n"));
  }

  @Test
  public void equalEntriesAndPatternsAreFoundInCollections() {
    // A separately built entry with equal values must be equal and hash alike: List.contains uses
    // equals, and the HashSet keeps only one of the two.
    LogLogEntry leCopy = entry(1, 1000, "alpha", LogLog.ERROR, 1, "\"Disk {0} full\"", "C");
    assertTrue(ENTRIES.contains(leCopy));
    assertEquals(1, new HashSet<LogLogEntry>(Arrays.asList(ENTRIES.get(0), leCopy)).size());
    assertTrue(new HashSet<LogLogPattern>(Arrays.asList(ENTRIES.get(1).getPattern()))
               .contains(new LogLogPattern("\"Low memory\"", null)));
  }

  @Test
  public void printIndentedLogRestoresTheIndent() {
    SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm:ss");
    dateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    org.renvotro.format.FmtIndentedStringBuffer szb = new org.renvotro.format.FmtIndentedStringBuffer();
    szb.append("Log:\n");
    // The indent string "  " at level 2 puts four spaces before each entry; the indent must be
    // restored afterwards, so "End" after the newline gets none.
    LogLog.printIndentedLog(ENTRIES.subList(0, 2), Locale.US, dateFmt, ';', szb, "  ", 2);
    szb.append("\nEnd");
    assertEquals("Log:\n    [1];00:00:01;alpha;Error;Disk C full\n    [2];00:00:02;beta;Warning;(occurs 3 times);Low memory\nEnd",
                 szb.toString());
  }

  @Test
  public void expandPatternForms() throws Exception {
    // A quoted pattern is literal text whose {n} placeholders are filled from the substitutions.
    assertEquals("Disk C full", LogLog.expandPattern(new LogLogPattern("\"Disk {0} full\"", new Object[] {"C"}), null));
    // A leading % looks the key up in the default messages; /bundle/key names the bundle
    // explicitly, and the French locale still yields the same text for this key.
    assertEquals("Log of", LogLog.expandPattern(new LogLogPattern("%LogOf", null), null));
    assertEquals("Host", LogLog.expandPattern(new LogLogPattern("/org.renvotro.Messages/%Host", null), null));
    assertEquals("Host", LogLog.expandPattern(new LogLogPattern("%Host", null), Locale.FRENCH));
    // Both a null pattern and a pattern built with no arguments expand to "(none)".
    assertEquals("(none)", LogLog.expandPattern(null, null));
    assertEquals("(none)", LogLog.expandPattern(new LogLogPattern(), null));
    // A substitution that is itself a pattern is expanded before being placed: 7 fills the inner
    // text, which fills the outer.
    assertEquals("outer inner 7", LogLog.expandPattern(new LogLogPattern("\"outer {0}\"",
        new Object[] {new LogLogPattern("\"inner {0}\"", new Object[] {7})}), null));

    File file = File.createTempFile("msgs", ".properties");
    file.deleteOnExit();
    FileWriter fWtr = new FileWriter(file);
    fWtr.write("greet=Hello {0}\n");
    fWtr.close();
    String szURL = file.toURI().toString();
    // A URL followed by ?name=key reads that key from the properties file and fills its
    // placeholders.
    assertEquals("Hello Bob", LogLog.expandPattern(new LogLogPattern(szURL + "?name=greet", new Object[] {"Bob"}), null));
    // Lookup failures return a message instead of throwing; substitutions are joined by " | " and
    // shown empty when there are none.
    assertEquals("Key nokey is not in " + szURL + " (substitutions: Bob)",
        LogLog.expandPattern(new LogLogPattern(szURL + "?name=nokey", new Object[] {"Bob"}), null));
    assertEquals("No key follows the ?name= part of properties URL " + szURL + " (substitutions: a | b)",
        LogLog.expandPattern(new LogLogPattern(szURL + "?name", new Object[] {"a", "b"}), null));
    assertEquals("Properties URL file:/no/such.properties cannot be opened for key k (substitutions: )",
        LogLog.expandPattern(new LogLogPattern("file:/no/such.properties?name=k", null), null));
    assertEquals("Malformed properties URL bad:/x for key k (substitutions: )",
        LogLog.expandPattern(new LogLogPattern("bad:/x?name=k", null), null));
    // With a null locale the message names the default locale.
    assertEquals("Resource bundle no.Such for locale (default, = " + Locale.getDefault() + ") cannot be loaded for key k (substitutions: s)",
        LogLog.expandPattern(new LogLogPattern("/no.Such/k", new Object[] {"s"}), null));
    assertEquals("Key NoKey is not in org.renvotro.Messages (substitutions: )",
        LogLog.expandPattern(new LogLogPattern("/org.renvotro.Messages/NoKey", null), null));
  }

  @Test
  public void selectorRules() {
    LogLogEntrySelector les = new LogLogEntrySelector();
    // An empty selector passes every entry.
    assertEquals("123", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));
    les.setIncEntryIDs(new long[][] {{1, 1}, {3, 9}});
    les.setExcEntryIDs(new long[][] {{3, 3}});
    // Ranges include both ends: {1,1} selects 1 and {3,9} selects 3, then the exclusion {3,3}
    // removes 3, leaving "1".
    assertEquals("1", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));

    les = new LogLogEntrySelector();
    les.setIncTimeranges(new Date[][] {{null, new Date(2000)}});
    les.setExcTimeranges(new Date[][] {{new Date(500), new Date(1000)}});
    // A null start leaves the range open, so entries 1 and 2 qualify; the exclusion 500 to 1000
    // includes its end and removes entry 1 at 1000 ms.
    assertEquals("2", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));

    les = new LogLogEntrySelector();
    HashMap<String, Object> hm = new HashMap<String, Object>();
    hm.put("alpha", null);
    les.setIncHostnames(hm);
    HashMap<String, Object> hm2 = new HashMap<String, Object>();
    hm2.put(LogLog.INFORMATION, null);
    les.setExcCategories(hm2);
    // Only map keys matter. Host alpha selects 1 and 3, and excluding Information drops 3.
    assertEquals("1", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));
    les = new LogLogEntrySelector();
    les.setExcHostnames(hm);
    les.setIncCategories(hm2);
    // Excluding alpha leaves only entry 2, which is not Information, so nothing remains.
    assertEquals("", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));
  }

  @Test
  public void patternRulesCompareThePatternText() {
    List<LogLogEntry> al = Arrays.asList(
        entry(1, 0, "h", "c", 1, "\"Disk {0} full\"", "C"),
        entry(2, 0, "h", "c", 1, "\"Low memory\""));
    HashMap<LogLogPattern, Object> hm = new HashMap<LogLogPattern, Object>();
    hm.put(new LogLogPattern("\"Disk {0} full\"", null), null);
    LogLogEntrySelector les = new LogLogEntrySelector();
    les.setIncPatterns(hm);
    // Patterns compare by text alone: the key without substitutions matches entry 1, whose pattern
    // carries "C".
    assertEquals("1", ids(LogLog.retrieveLogEntries(al, les, null, true, true)));
    les = new LogLogEntrySelector();
    les.setExcPatterns(hm);
    assertEquals("2", ids(LogLog.retrieveLogEntries(al, les, null, true, true)));
  }

  @Test
  public void matchModesAndCase() {
    LogLogEntrySelector les = new LogLogEntrySelector();
    les.setMatch(new String[] {"disk c"});
    assertEquals("", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, true)));
    // The last argument makes matching case sensitive; "disk c" finds the expanded "Disk C full"
    // only when it is false.
    assertEquals("1", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, true, false)));
    // unexpanded: the pattern and each substitution, apart
    les.setMatch(new String[] {"{0}", "memory"});
    les.setNoMatch(new String[] {"\uffffD"});
    // Match strings act as alternatives: "{0}" hits the pattern text of 1 and 3, "memory" hits 2,
    // and the no-match string removes entry 3.
    assertEquals("12", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, false, true)));
    les.setMatch(new String[0]);
    // An empty match list selects nothing.
    assertEquals("", ids(LogLog.retrieveLogEntries(ENTRIES, les, null, false, true)));
  }

  @Test
  public void malformedTimeRangesAreReported() {
    LogLogEntrySelector les = new LogLogEntrySelector();
    String[] aszExpected = {
      "Time range 0 of the inclusion ranges is not a pair of dates",
      "The exclusion time range 0 has neither a start nor an end",
      "Time range 0 of the inclusion ranges starts after it ends"};
    // A one-element pair, a range with neither end, and a range that starts after it ends.
    Date[][][] aRanges = {{{new Date(1)}}, {{null, null}}, {{new Date(2), new Date(1)}}};
    for (int i = 0; i < 3; i++) {
      les.setIncTimeranges(i == 1 ? null : aRanges[i]);
      les.setExcTimeranges(i == 1 ? aRanges[i] : null);
      try {
        // The empty list shows the ranges are validated before any entry is looked at.
        LogLog.retrieveLogEntries(new ArrayList<LogLogEntry>(), les, null, true, true);
        fail();
      } catch (IllegalArgumentException iaE) {
        assertEquals(aszExpected[i], iaE.getMessage());
      }
    }
    try {
      // A bare key unknown to the default messages throws instead of returning a message as the
      // slash and URL forms do.
      LogLog.expandPattern(new LogLogPattern("NoSuchKey", null), Locale.FRENCH);
      fail();
    } catch (java.util.MissingResourceException mrE) {
      assertTrue(mrE.getMessage().startsWith("Resource NoSuchKey cannot be found"));
    }
  }

  @Test
  public void wrappedExceptionCarriesCauseAndLog() {
    ErrWrappedException wrpE = new ErrWrappedException();
    IllegalStateException isE = new IllegalStateException("inner");
    wrpE.setWrappedException(isE);
    assertSame(isE, wrpE.getWrappedException());
    // The wrapped exception is also reported as the cause.
    assertSame(isE, wrpE.getCause());
    ArrayList<LogLogEntry> alLog = new ArrayList<LogLogEntry>(ENTRIES);
    wrpE.setLogEntries(alLog);
    Holder h = new Holder();
    // Here the exception is the source and the holder's list the target; DONT_EMPTY_LOG copies the
    // three entries.
    LogLog.appendLogEntries(wrpE, h.getLogEntries(), LogLog.DONT_EMPTY_LOG);
    assertEquals(3, h.alLog.size());
    // With no message set the message is "", not null.
    assertEquals("", wrpE.getMessage());
  }

  @Test
  public void ejbNames() {
    assertTrue(EJBCommon.isImpl("OrderSessionBeanImpl"));
    // A trailing Impl alone does not make a name an Impl for isImpl.
    assertFalse(EJBCommon.isImpl("OrderEntityBeanImpl"));
    assertTrue(EJBCommon.isEntityBean("OrderEntityBean"));
    assertTrue(EJBCommon.isStatefulSessionBean("CartStatefulSessionBean"));
    assertTrue(EJBCommon.isMessageBean("MailMessageBean"));
    assertTrue(EJBCommon.isIntf("OrderSessionBeanIntf"));
    assertTrue(EJBCommon.isLocal("OrderSessionBeanLocal"));
    assertTrue(EJBCommon.isRemote("OrderSessionBeanRemote"));
    // Each to/from pair must round-trip the base name.
    assertEquals("OrderSession", EJBCommon.fromIntf(EJBCommon.toIntf("OrderSession")));
    assertEquals("OrderSession", EJBCommon.fromImpl(EJBCommon.toImpl("OrderSession")));
    assertEquals("OrderSession", EJBCommon.fromLocal(EJBCommon.toLocal("OrderSession")));
    assertEquals("OrderSession", EJBCommon.fromRemote(EJBCommon.toRemote("OrderSession")));
    try {
      // fromBean rejects a name it cannot strip, putting the name itself in the message.
      EJBCommon.fromBean("Order");
      fail();
    } catch (IllegalArgumentException iaE) {
      assertEquals("Order", iaE.getMessage());
    }
    try {
      EJBCommon.obtainJNDIContext().lookup("java:comp/env/x");
      fail();
    } catch (javax.naming.NamingException nE) {
      // no naming provider outside a container
    }
  }
}
