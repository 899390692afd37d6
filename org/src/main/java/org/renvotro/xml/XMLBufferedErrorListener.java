package org.renvotro.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Collects the parser's warnings and errors, one line each; toString gives them. A fatal error is
 * collected and then thrown on.
 */
public class XMLBufferedErrorListener implements ErrorHandler {

  private StringBuilder szb = new StringBuilder();

  public void warning (SAXParseException spE) {
    record ("Warning", spE);
  }

  public void error (SAXParseException spE) {
    record ("Error", spE);
  }

  public void fatalError (SAXParseException spE) throws SAXException {
    record ("Fatal error", spE);
    throw spE;
  }

  public String toString() {
    return szb.toString();
  }

  private void record (String szKind, SAXParseException spE) {
    szb.append (szKind + " at line " + spE.getLineNumber() + ", column " + spE.getColumnNumber()
                + ": " + spE.getMessage() + "\n");
  }
}
