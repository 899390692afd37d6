package org.renvotro;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.renvotro.text.TxtCloneableStringTokenizer;
import org.renvotro.text.TxtOptionParser;
import org.renvotro.text.TxtOptionSwitch;
import org.renvotro.text.TxtQuotedStringTokenizer;
import org.renvotro.text.TxtTxt;

/**
 * Text helpers, tokenizers and the option parser.
 */
public class TextTest {

  @Test
  public void replaceAndCamelCase() {
    assertEquals("a-b-c", TxtTxt.replaceAll("a::b::c", "::", "-"));
    assertEquals("ba", TxtTxt.replaceAll("aaa", "aa", "b"));
    assertEquals("a b c", TxtTxt.replaceAny("a,b;c", ",;", " "));
    assertArrayEquals(new String[] {"PDF", "Viewer"}, TxtTxt.tokenizeCamelCase("PDFViewer"));
    assertArrayEquals(new String[] {"IDE", "Debug", "Log"}, TxtTxt.tokenizeCamelCase("IDEDebugLog"));
    assertArrayEquals(new String[] {"Parse", "XML"}, TxtTxt.tokenizeCamelCase("parseXML"));
    assertEquals(0, TxtTxt.tokenizeCamelCase("").length);
  }

  @Test
  public void tokenizers() {
    TxtQuotedStringTokenizer qst = new TxtQuotedStringTokenizer("one \"two three\" \"open end");
    assertEquals("one", qst.nextToken());
    assertEquals("\"two three\"", qst.nextToken());
    assertEquals("open end", qst.nextToken());
    assertFalse(qst.hasMoreTokens());
    assertNull(qst.nextToken());

    TxtCloneableStringTokenizer st = new TxtCloneableStringTokenizer("a b c");
    st.nextToken();
    TxtCloneableStringTokenizer stClone = (TxtCloneableStringTokenizer) st.clone();
    assertEquals("b", stClone.nextToken());
    assertEquals("c", stClone.nextToken());
    assertEquals("b", st.nextToken());
  }

  @Test
  public void resourceBytesAndMaskRunAsWritten() {
    byte[] aBytes = TxtTxt.readBytes(TxtTxt.class, "/resources.file");
    assertEquals("org/renvotro/Messages.properties\n".length(), aBytes.length);
    try {
      TxtTxt.readBytes(TxtTxt.class, "/no/such/resource");
      fail();
    } catch (RuntimeException rtE) {
      assertTrue(rtE.getMessage(), rtE.getMessage().startsWith("Resource cannot be read: java.io.IOException: Resource /no/such/resource not found"));
    }
    StringBuffer szb = new StringBuffer("\u0001abcdefghij");
    TxtTxt.verifyString(szb);
    assertEquals(11, szb.length());
  }

  private static TxtOptionSwitch[] switches() {
    return new TxtOptionSwitch[] {
      new TxtOptionSwitch("a", 1, 0, 1),
      new TxtOptionSwitch("b", 2, 0, 1),
      new TxtOptionSwitch("bee", "b")
    };
  }

  @Test
  public void optionsFromTokenizerFollowAliasesAndLeaveTheRest() {
    TxtCloneableStringTokenizer st = new TxtCloneableStringTokenizer("-a 1 -bee 2 rest");
    TxtOptionSwitch[] aResults = new TxtOptionParser(switches(), st).parse();
    assertEquals(2, aResults.length);
    assertEquals(1, aResults[0].iCode);
    assertEquals("[1]", aResults[0].getArguments().toString());
    assertEquals(2, aResults[1].iCode);
    assertEquals("[2]", aResults[1].getArguments().toString());
    assertEquals("rest", st.nextToken());
  }

  @Test
  public void optionsFromArrayReportTheRemainder() {
    TxtOptionParser op = new TxtOptionParser(switches(), new String[] {"-a", "1", "-b", "2", "rest"});
    TxtOptionSwitch[] aResults = op.parse();
    assertEquals("[1]", aResults[0].getArguments().toString());
    assertEquals("[2]", aResults[1].getArguments().toString());
    assertEquals(4, op.getRemainderIndex());

    op = new TxtOptionParser(switches(), new String[] {"rest"});
    assertEquals(0, op.parse().length);
    assertEquals(0, op.getRemainderIndex());

    op = new TxtOptionParser(switches(), new String[] {"-a", "1"});
    op.parse();
    assertEquals(-1, op.getRemainderIndex());
  }

  @Test
  public void unknownSwitchQuotesAndEndMarker() {
    TxtOptionParser op = new TxtOptionParser(switches(),
        new String[] {"-x", "p", "\"New", "York\"", "-a", "-", "tail"});
    TxtOptionSwitch[] aResults = op.parse();
    assertEquals(2, aResults.length);
    assertEquals(-1, aResults[0].iCode);
    assertEquals("x", aResults[0].szKeyword);
    ArrayList<?> alArgs = aResults[0].getArguments();
    assertEquals("[p, NewYork]", alArgs.toString());
    assertEquals(0, aResults[1].getArguments().size());
    assertEquals(6, op.getRemainderIndex());

    // a quote closed in its own token is one word; a quote never closed takes what remains
    aResults = new TxtOptionParser(switches(), new String[] {"-x", "\"p\"", "-a", "\"open", "end"}).parse();
    assertEquals("[p]", aResults[0].getArguments().toString());
    assertEquals("[openend]", aResults[1].getArguments().toString());
  }
}
