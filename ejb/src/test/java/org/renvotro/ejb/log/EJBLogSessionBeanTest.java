/*
 * Deploys the log session bean in the embeddable container once for the whole class and checks
 * each bean method through the local view, plus one round trip through the remote view. Tests
 * share the container and database, so each test creates its own logs and checks only entries from
 * those logs. Entries are built by the nested Entries class, and results are reduced to sorted
 * entry IDs by ids. storedEntries counts rows in the database directly, to confirm that clearing
 * and deleting really removed them.
 */
package org.renvotro.ejb.log;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.log.LogLog;
import org.renvotro.log.LogLogEntry;
import org.renvotro.log.LogLogEntrySelector;
import org.renvotro.log.LogLogPattern;

/**
 * The log session bean deployed in OpenEJB's embeddable container (OpenJPA on an
 * in-memory HSQLDB), through its local and remote views.
 */
public class EJBLogSessionBeanTest {

  static final String JNDI = EJBLogExample.JNDI;

  /**
   * Shared by every test and set only by start, which runs before the first test.
   */
  private static EJBContainer container;
  private static EJBLogSessionBeanLocal bean;

  @BeforeClass
  public static void start() throws Exception {
    container = EJBLogExample.startContainer();
    bean = (EJBLogSessionBeanLocal) container.getContext().lookup(JNDI + "Local");
  }

  @AfterClass
  public static void stop() {
    // The null check lets stop run without error when start failed before creating the container.
    if (container != null) {
      container.close();
    }
  }

  /**
   * Builds the entries. A class of its own, loaded once the container runs: the container must
   * see LogLogEntry load first to enhance it, which this test class's verification would spoil.
   */
  static class Entries {
    /**
     * Reads the arguments in groups of six: entry ID, timestamp in milliseconds, host, category,
     * top pattern and substitution array. An empty array is stored as null. For example, (7,
     * 1000L, "alpha", ERROR, "\"Disk {0} full\"", {"C"}) gives one entry.
     */
    static ArrayList<LogLogEntry> list(Object... aO) {
      ArrayList<LogLogEntry> al = new ArrayList<LogLogEntry>();
      for (int i = 0; i < aO.length; i += 6) {
        Object[] aOSubs = (Object[]) aO[i + 5];
        al.add(new LogLogEntry((Integer) aO[i], new Date((Long) aO[i + 1]), (String) aO[i + 2], (String) aO[i + 3], null, 1,
                               new LogLogPattern((String) aO[i + 4], aOSubs.length == 0 ? null : aOSubs)));
      }
      return al;
    }
  }

  /**
   * Keeps a group's substitutions as a single Object[] element inside the outer varargs. A bare
   * "C" would reach the cast in Entries.list as a String and fail.
   */
  private static Object[] subs(Object... aO) {
    return aO;
  }

  /** A log of three entries. */
  private static long threeEntryLog() {
    long lID = bean.makeLog("three", "owner", true);
    bean.addLogEntries(lID, Entries.list(
        1, 1000L, "alpha", LogLog.ERROR, "\"Disk {0} full\"", subs("C"),
        2, 2000L, "beta", LogLog.WARNING, "\"Low memory\"", subs(),
        3, 3000L, "alpha", LogLog.INFORMATION, "\"Disk {0} full\"", subs("D")));
    return lID;
  }

  private static String ids(long lID, LogLogEntrySelector les) {
    return ids(bean.retrieveLogEntries(lID, les, null, true, true, false, false));
  }

  /**
   * Joins the entry IDs and sorts their characters, so the retrieval order does not matter: IDs 3
   * and 1 give "13". This works only while every ID is a single digit.
   */
  private static String ids(List<EJBLogEntryEntityBean> al) {
    StringBuilder szb = new StringBuilder();
    for (EJBLogEntryEntityBean le : al) {
      szb.append(le.getEntryID());
    }
    char[] ac = szb.toString().toCharArray();
    Arrays.sort(ac);
    return new String(ac);
  }

  private static int storedEntries(long lID) throws Exception {
    // the container's default database, in this JVM's memory
    Connection conn = DriverManager.getConnection("jdbc:hsqldb:mem:hsqldb", "sa", "");
    PreparedStatement pstmt = conn.prepareStatement("SELECT COUNT(*) FROM EJBLogEntryEntityBean WHERE idOwner = ?");
    pstmt.setLong(1, lID);
    ResultSet rs = pstmt.executeQuery();
    rs.next();
    int iCount = rs.getInt(1);
    conn.close();
    return iCount;
  }

  @Test
  public void makeAddFormatAndRetrieve() {
    long lID1 = bean.makeLog("first", "owner1", true);
    long lID2 = bean.makeLog("second", 42, false);
    assertNotEquals(lID1, lID2);
    String szLog = bean.formatLog(lID2, new FmtIndentedStringBuffer(), ">", 1).toString();
    // A prefix of ">" at indent 1 puts two spaces between the prefix and each field. The remote
    // test's prefix of two spaces at indent 1 gives four.
    assertTrue(szLog, szLog.startsWith(">  ID: " + lID2 + "\n>  Name: second\n>  Creation date: "));
    assertTrue(szLog, szLog.endsWith(">  Owner ID: 42\n>  Log enabled: false\n"));

    bean.addLogEntries(lID1, Entries.list(7, 1000L, "alpha", LogLog.ERROR, "\"Disk {0} full\"", subs("C")));
    List<EJBLogEntryEntityBean> al = bean.retrieveLogEntries(lID1, new LogLogEntrySelector(), null, true, true, false, false);
    assertEquals(1, al.size());
    EJBLogEntryEntityBean le = al.get(0);
    assertEquals(lID1, le.getIdOwner());
    assertEquals("alpha", le.getHost());
    assertEquals(new Date(1000), le.getTimestamp());
    assertEquals("\"Disk {0} full\"", le.getTopPattern());
    assertArrayEquals(new Object[] {"C"}, le.getPattern().getSubstitutions());
    assertTrue(le.toString(), le.toString().startsWith("  ID: " + le.getId() + "\n  Owner log ID: " + lID1 + "\n  Entry ID: 7\n"));
    // The second log has no entries, so the selection comes back empty.
    assertEquals("", ids(lID2, new LogLogEntrySelector()));
  }

  @Test
  public void addErrorsAndEmptyList() {
    try {
      // Adding entries to a log that does not exist fails, with an IllegalArgumentException
      // wrapped in an EJBException.
      bean.addLogEntries(-5L, Entries.list(1, 0L, "h", "c", "\"x\"", subs()));
      fail();
    } catch (EJBException ejbE) {
      assertTrue(String.valueOf(ejbE.getCause()), ejbE.getCause() instanceof IllegalArgumentException);
    }
    // An empty list for the same missing log is expected to pass without error.
    bean.addLogEntries(-5L, new ArrayList<Object>());
    try {
      bean.formatLog(-5L, new FmtIndentedStringBuffer(), null, 0);
      fail();
    } catch (EJBException ejbE) {
      assertTrue(ejbE.getCause() instanceof IllegalArgumentException);
    }
  }

  @Test
  public void idTimeHostAndCategoryRules() {
    long lID = threeEntryLog();
    LogLogEntrySelector les = new LogLogEntrySelector();
    // ID ranges include both ends: {1, 1} selects 1 and {3, 9} selects 3, which gives "13".
    les.setIncEntryIDs(new long[][] {{1, 1}, {3, 9}});
    assertEquals("13", ids(lID, les));
    les = new LogLogEntrySelector();
    les.setExcEntryIDs(new long[][] {{2, 2}});
    assertEquals("13", ids(lID, les));

    les = new LogLogEntrySelector();
    // Time ranges also include both ends: 500–1000 takes entry 1 at 1000, and 2500–3000 takes
    // entry 3 at 3000.
    les.setIncTimeranges(new Date[][] {{new Date(500), new Date(1000)}, {new Date(2500), new Date(3000)}});
    assertEquals("13", ids(lID, les));
    les = new LogLogEntrySelector();
    // Excluding 1000–2000 drops entries 1 and 2 and leaves only 3.
    les.setExcTimeranges(new Date[][] {{new Date(1000), new Date(2000)}});
    assertEquals("3", ids(lID, les));

    HashMap<String, Object> hmAlpha = new HashMap<String, Object>();
    hmAlpha.put("alpha", null);
    HashMap<String, Object> hmInfo = new HashMap<String, Object>();
    hmInfo.put(LogLog.INFORMATION, null);
    les = new LogLogEntrySelector();
    les.setIncHostnames(hmAlpha);
    les.setExcCategories(hmInfo);
    // Host alpha keeps entries 1 and 3. Excluding INFORMATION then drops 3, which leaves 1.
    assertEquals("1", ids(lID, les));
    les = new LogLogEntrySelector();
    les.setExcHostnames(hmAlpha);
    assertEquals("2", ids(lID, les));
    les = new LogLogEntrySelector();
    les.setIncCategories(hmInfo);
    assertEquals("3", ids(lID, les));
  }

  @Test
  public void patternRules() {
    long lID = threeEntryLog();
    HashMap<LogLogPattern, Object> hm = new HashMap<LogLogPattern, Object>();
    // The pattern key has null substitutions, yet it matches entries 1 and 3, whose substitutions
    // are C and D. Selection therefore goes by the top pattern alone.
    hm.put(new LogLogPattern("\"Disk {0} full\"", null), null);
    LogLogEntrySelector les = new LogLogEntrySelector();
    les.setIncPatterns(hm);
    assertEquals("13", ids(lID, les));
    les = new LogLogEntrySelector();
    les.setExcPatterns(hm);
    assertEquals("2", ids(lID, les));
  }

  @Test
  public void matchRulesPageThroughLargeLogs() {
    long lID = bean.makeLog("big", "owner", true);
    ArrayList<Object> al = new ArrayList<Object>();
    for (int i = 0; i < 250; i++) {
      // The entry with ID i has timestamp i, and its first substitution is "Ten" when i is a
      // multiple of 10, so 25 of the 250 entries qualify (0, 10, …, 240).
      al.addAll(Arrays.asList(i, (long) i, "h", "c", "\"Item {0} of {1}\"", subs(i % 10 == 0 ? "Ten" : "other", 250)));
    }
    bean.addLogEntries(lID, Entries.list(al.toArray()));
    LogLogEntrySelector les = new LogLogEntrySelector();
    les.setMatch(new String[] {"item ten"});
    // "item ten" matches the substituted text "Item Ten of 250" when the fifth argument is false.
    // With it true, as on the next line, nothing matches, so that argument decides whether case
    // counts.
    assertEquals(25, bean.retrieveLogEntries(lID, les, null, true, false, false, false).size());
    assertEquals(0, bean.retrieveLogEntries(lID, les, null, true, true, false, false).size());
    les.setMatch(new String[] {"Ten"});
    assertEquals(25, bean.retrieveLogEntries(lID, les, null, false, true, false, false).size());
    les = new LogLogEntrySelector();
    les.setNoMatch(new String[] {"other"});
    List<EJBLogEntryEntityBean> alOut = bean.retrieveLogEntries(lID, les, null, true, true, false, false);
    // Excluding "other" leaves the same 25 entries. The set size confirms that no entry is
    // returned twice across the 250 rows.
    assertEquals(25, alOut.size());
    java.util.HashSet<Integer> hs = new java.util.HashSet<Integer>();
    for (EJBLogEntryEntityBean le : alOut) {
      assertEquals(0, le.getEntryID() % 10);
      hs.add(le.getEntryID());
    }
    assertEquals(25, hs.size());
  }

  @Test
  public void emptyAndDisableAfterRetrieval() throws Exception {
    long lID = threeEntryLog();
    // With the last two arguments true, retrieval still returns all three entries. Afterwards no
    // rows remain, and the log reports itself disabled.
    assertEquals("123", ids(bean.retrieveLogEntries(lID, new LogLogEntrySelector(), null, true, true, true, true)));
    assertEquals(0, storedEntries(lID));
    assertTrue(bean.formatLog(lID, new FmtIndentedStringBuffer(), null, 0).toString().contains("Log enabled: false"));
  }

  @Test
  public void clearAndDelete() throws Exception {
    long lID = threeEntryLog();
    bean.clearLog(lID);
    assertEquals(0, storedEntries(lID));
    assertEquals("", ids(lID, new LogLogEntrySelector()));

    lID = threeEntryLog();
    // Clearing also works through an entity that carries only the log's ID.
    EJBLogEntityBean log = new EJBLogEntityBean();
    log.setId(lID);
    bean.clearLog(log);
    assertEquals(0, storedEntries(lID));

    lID = threeEntryLog();
    bean.deleteLog(lID);
    assertEquals(0, storedEntries(lID));
    try {
      ids(lID, new LogLogEntrySelector());
      fail();
    } catch (EJBException ejbE) {
      assertTrue(ejbE.getCause() instanceof IllegalArgumentException);
    }
    // Deleting a log that is already gone is expected not to throw.
    bean.deleteLog(lID);
  }

  @Test
  public void remoteView() throws Exception {
    EJBLogSessionBeanRemote beanRemote = (EJBLogSessionBeanRemote) container.getContext().lookup(JNDI + "Remote");
    long lID = beanRemote.makeLog("remote", "owner", true);
    beanRemote.addLogEntries(lID, Entries.list(5, 0L, "h", "c", "\"x\"", subs()));
    assertEquals("5", ids(beanRemote.retrieveLogEntries(lID, new LogLogEntrySelector(), null, true, true, false, false)));
    String szLog = beanRemote.formatLog(lID, new FmtIndentedStringBuffer(), "  ", 1).toString();
    // Prefix "  " at indent 1 gives four spaces before each field, the same layout as the local
    // view.
    assertTrue(szLog, szLog.startsWith("    ID: " + lID + "\n    Name: remote\n"));
  }
}
