/*
 * Exercises the format package: indented buffers, lookup in the shipped message bundle, message
 * and exception text, the indented text of nested objects, and the DOM and Base64 round trips of
 * values. The roundTrip helper writes a value into an element of a fresh Document and reads it
 * straight back. Each assert on its result therefore checks writing and reading together.
 */
package org.renvotro;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.renvotro.format.*;
import org.renvotro.log.LogLogPattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Indented text, resource lookup, message and object formatting, object and DOM.
 */
public class FormatTest {

  @Test
  public void indentedBuffersPrefixEveryLine() {
    // Pushed indents stack: two "  " and one "-" give every line of "a\nb" the prefix "    -".
    // After the pop, the line break is added without an indent, so "c" gets only the remaining "
    // ".
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    szb.pushIndentEntry("  ", 2);
    szb.pushIndentEntry("-", 1);
    szb.append("a\nb");
    szb.popIndentEntry();
    szb.appendNoIndent("\n");
    szb.append("c");
    assertEquals("    -a\n    -b\n    c", szb.toString());

    FmtIndentedStringBuilder szbOld = new FmtIndentedStringBuilder();
    szbOld.pushIndentEntry("  ", 2);
    szbOld.append("a\nb");
    assertEquals("    a\n    b", szbOld.toString());
    // LogLogPattern counts as a class that writes its own indented text, and the formatObject test
    // below depends on this; String does not.
    assertTrue(FmtIndentedStringBuffer.isIndentIntf(LogLogPattern.class));
    assertFalse(FmtIndentedStringBuffer.isIndentIntf(String.class));
  }

  @Test
  public void resourcesFromTheShippedBundle() {
    // A key with a leading % is looked up in the shipped bundle, and the returned FmtResource
    // records which bundle answered.
    FmtResource fr = FmtRes.locateResource("%NmPrint");
    assertEquals("Print", fr.getResource());
    assertEquals("org.renvotro.Messages", fr.getFRB().getRBName());
    FmtResourceBundle[] aFRB = FmtRes.createFRBArray(null);
    assertEquals(1, aFRB.length);
    // A null locale gives the very same bundle array as the default locale, not just an equal one.
    assertSame(FmtRes.getFRBsForLocale(Locale.getDefault()), FmtRes.getFRBsForLocale(null));
    assertNotNull(FmtRes.obtainResourceBundle("org.renvotro.Messages"));
    assertNull(FmtRes.obtainResourceBundle("no.such.Bundle"));
    try {
      // The missing-key message lists the bundles that were searched: the given one first, then
      // the shipped bundle.
      FmtRes.locateResource("NoSuchKey", new FmtResourceBundle[] {new FmtResourceBundle("mine", null)});
      fail();
    } catch (MissingResourceException mrE) {
      assertEquals("Resource NoSuchKey cannot be found in ResourceBundles: mine(null),org.renvotro.Messages",
                   mrE.getMessage());
    }
  }

  @Test
  public void messagesObjectsAndExceptions() {
    // The resource text takes the user as {0} and the database as {1}.
    assertEquals("Enter the password of user bob for database jdbc:x",
                 FmtMisc.formatMessage(FmtRes.locateResource("%JDBCEnterPassWord"), new String[] {"bob", "jdbc:x"}));
    String szText = FmtMisc.formatExceptionText(new IllegalStateException("broken"));
    // The text opens with the exception line, followed by a frame in this test method.
    assertTrue(szText.startsWith("java.lang.IllegalStateException: broken\n\tat org.renvotro.FormatTest."));

    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    HashMap<String, Object> hm = new HashMap<String, Object>();
    hm.put("k", new LogLogPattern("\"p\"", new Object[] {1}));
    // With a title and one "  " indent, the title sits at two spaces and the array items one level
    // deeper at four. The map entry k sits at six, and the pattern writes its own Pattern and
    // Substitutions lines below "k:". No line break follows the last line.
    FmtMisc.formatObject("Title", null, 0, new Object[] {"x", hm}, szb, "  ", 1);
    assertEquals("  Title:\n"
               + "    [0]: x\n"
               + "    [1]:\n"
               + "      k:\n"
               + "          Pattern: \"p\"\n"
               + "          Substitutions:\n"
               + "            [0]: 1", szb.toString());
    szb = new FmtIndentedStringBuffer();
    // Without a title, the items stay at the pushed indent and no line break comes before the
    // first one.
    FmtMisc.formatObject(new ArrayList<String>(Arrays.asList("jar", "cf")), szb, "  ", 1);
    assertEquals("  [0]: jar\n  [1]: cf", szb.toString());
  }

  /** A bean for the DOM round trip. */
  public static class Bean implements FmtDOMBeanIntf {
    private String szName;
    private int iCount;
    public String getName() { return szName; }
    public void setName(String szName) { this.szName = szName; }
    public int getCount() { return iCount; }
    public void setCount(int iCount) { this.iCount = iCount; }
  }

  private static Object roundTrip(Object o) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element elem = FmtDOM.formatObjectAsDOMElement(o, doc, true);
    return FmtDOM.extractObjectFromDOMElement(elem, null);
  }

  @Test
  public void domRoundTrips() throws Exception {
    assertEquals("text", roundTrip("text"));
    assertEquals(42L, roundTrip(42L));
    assertEquals('c', roundTrip('c'));
    assertEquals(Locale.US, roundTrip(Locale.US));
    assertEquals(new Locale("fr"), roundTrip(new Locale("fr")));
    Date date = new Date(1700000000123L);
    assertEquals(date, roundTrip(date));
    assertNull(roundTrip(null));
    // Primitive arrays come back as arrays of their boxed type, and null elements survive in
    // arrays and lists alike.
    assertArrayEquals(new Integer[] {1, 2}, (Object[]) roundTrip(new int[] {1, 2}));
    assertArrayEquals(new Character[] {'a', 'b'}, (Object[]) roundTrip(new char[] {'a', 'b'}));
    assertArrayEquals(new String[] {"x", null}, (Object[]) roundTrip(new String[] {"x", null}));
    assertArrayEquals(new String[][] {{"a", "b"}, {"c"}}, (Object[]) roundTrip(new String[][] {{"a", "b"}, {"c"}}));
    assertEquals(new ArrayList<Object>(Arrays.asList("a", null, 2)), roundTrip(new ArrayList<Object>(Arrays.asList("a", null, 2))));
    HashMap<String, Integer> hm = new HashMap<String, Integer>();
    hm.put("one", 1);
    hm.put("two", 2);
    assertEquals(hm, roundTrip(hm));
    TreeSet<String> ts = new TreeSet<String>(Arrays.asList("b", "a"));
    assertEquals(ts, roundTrip(ts));
    Bean bean = new Bean();
    bean.setName("n");
    bean.setCount(3);
    // The bean comes back as a new Bean whose name and count match those written.
    Bean beanBack = (Bean) roundTrip(bean);
    assertEquals("n", beanBack.getName());
    assertEquals(3, beanBack.getCount());
    // no canonical form: serialized as base64
    StringBuilder szb = (StringBuilder) roundTrip(new StringBuilder("sb"));
    assertEquals("sb", szb.toString());
    // base64 data reads back only the class it names and the platform's and the library's classes
    try {
      // The rejection surfaces as a RuntimeException whose message starts with the text of the
      // InvalidClassException that a serialization filter raises.
      roundTrip(new java.util.concurrent.atomic.AtomicReference<Object>(new javax.print.attribute.standard.Copies(2)));
      fail();
    } catch (RuntimeException rtE) {
      assertTrue(rtE.getMessage(), rtE.getMessage().startsWith("java.io.InvalidClassException: filter status: REJECTED"));
    }
    // The MIME decoder behind fromBase64 skips the line break inside "AQ\nID".
    assertEquals("AQID", FmtCnv.toBase64(new byte[] {1, 2, 3}));
    assertArrayEquals(new byte[] {1, 2, 3}, FmtCnv.fromBase64("AQ\nID"));
  }

  @Test
  public void patternDomRoundTrip() throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    LogLogPattern lp = new LogLogPattern("\"Disk {0} full\"", new Object[] {"C", 7});
    // formatDOMElement names its element with SZGROUPINGTAG, and extractDOMObject fills a pattern
    // made by the no-argument constructor. The generic roundTrip must also give back an equal
    // pattern.
    Element elem = lp.formatDOMElement(doc, true);
    assertEquals(LogLogPattern.SZGROUPINGTAG, elem.getTagName());
    LogLogPattern lpBack = new LogLogPattern();
    lpBack.extractDOMObject(elem);
    assertTrue(lp.equals(lpBack));
    assertTrue(lp.equals((LogLogPattern) roundTrip(lp)));
  }
}
