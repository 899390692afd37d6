package org.renvotro.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a large XML input in two stages: a streaming parser reads it, and the children of its
 * root element are built into small Documents, at most iGroupSize children each under a copy of
 * the root, which are handed one by one to the handler. The whole input is never held at once.
 * <p>
 * The input is a File, a file name (String), a Reader, an InputStream or an InputSource.
 */
public class XMLTwoStageParse extends DefaultHandler {

  private Object oInput;
  private XMLTwoStageParseDOMHandler oDOMHandler;
  private XMLBufferedErrorListener oErrListener;
  private int iGroupSize;

  private DocumentBuilder db;
  private Element elemRootCopy;
  private Document docGroup;
  private Node nodeCurrent;
  private int iDepth;
  private int iInGroup;

  public XMLTwoStageParse (Object oInput, XMLTwoStageParseDOMHandler oDOMHandler,
                           XMLBufferedErrorListener oErrListener, int iGroupSize) {
    this.oInput = oInput;
    this.oDOMHandler = oDOMHandler;
    this.oErrListener = oErrListener;
    this.iGroupSize = iGroupSize;
  }

  public void parse() throws Exception {
    InputSource is;
    if (oInput instanceof InputSource) {
      is = (InputSource)oInput;
    } else if (oInput instanceof Reader) {
      is = new InputSource ((Reader)oInput);
    } else if (oInput instanceof InputStream) {
      is = new InputSource ((InputStream)oInput);
    } else if (oInput instanceof File) {
      is = new InputSource (((File)oInput).toURI().toString());
    } else {
      is = new InputSource (new File ((String)oInput).toURI().toString());
    }
    db = XMLXML.DOCBUILDFACT.newDocumentBuilder();
    XMLReader xRdr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    xRdr.setContentHandler (this);
    xRdr.setErrorHandler (oErrListener);
    iDepth = 0;
    xRdr.parse (is);
  }

  // ======================================== Content handler

  public void startElement (String szURI, String szLocalName, String szQName, Attributes attrs) {
    iDepth++;
    if (iDepth == 1) {
      // The root: kept as a template for every group
      elemRootCopy = db.newDocument().createElement (szQName);
      copyAttributes (elemRootCopy, attrs);
      startGroup();
      return;
    }
    Element elem = docGroup.createElement (szQName);
    copyAttributes (elem, attrs);
    nodeCurrent.appendChild (elem);
    nodeCurrent = elem;
  }

  public void endElement (String szURI, String szLocalName, String szQName) {
    iDepth--;
    if (iDepth == 0) {
      // End of the root: hand on the last, partial group
      if (iInGroup > 0) {
        oDOMHandler.processDOM (docGroup);
      }
      return;
    }
    XMLXML.removeIndentText ((Element)nodeCurrent);
    nodeCurrent = nodeCurrent.getParentNode();
    if (iDepth == 1 && ++iInGroup >= iGroupSize) {
      oDOMHandler.processDOM (docGroup);
      startGroup();
    }
  }

  public void characters (char[] aChars, int iStart, int iLength) {
    // Text directly under the root lies between the groups' children and is dropped.
    if (iDepth > 1) {
      nodeCurrent.appendChild (docGroup.createTextNode (new String (aChars, iStart, iLength)));
    }
  }

  // ======================================== Implementation

  private void startGroup() {
    docGroup = db.newDocument();
    nodeCurrent = docGroup.importNode (elemRootCopy, false);
    docGroup.appendChild (nodeCurrent);
    iInGroup = 0;
  }

  private static void copyAttributes (Element elem, Attributes attrs) {
    for (int i = 0; i < attrs.getLength(); i++) {
      elem.setAttribute (attrs.getQName (i), attrs.getValue (i));
    }
  }
}
