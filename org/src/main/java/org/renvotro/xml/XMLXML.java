package org.renvotro.xml;

import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Shared XML factories and helpers for reading, writing and walking DOM trees.
 */
public class XMLXML {

  // ======================================== Factories
  public static final DocumentBuilderFactory DOCBUILDFACT = DocumentBuilderFactory.newInstance();
  public static final TransformerFactory TRANSFACT = TransformerFactory.newInstance();

  // ======================================== Conversion

  /**
   * Parses XML text into a Document. Text that is only white space beside child elements (the
   * indentation of the file) is dropped, so elements read the same as when built in memory.
   */
  public static Document convertXMLToDOM (Reader rdr) throws Exception {
    Document doc = DOCBUILDFACT.newDocumentBuilder().parse (new InputSource (rdr));
    removeIndentText (doc.getDocumentElement());
    return doc;
  }

  /**
   * Writes the document as indented XML without an XML declaration; the root element opens the
   * first line and closes the last.
   */
  public static String convertDOMToXML (Document doc) throws Exception {
    Transformer t = TRANSFACT.newTransformer();
    t.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
    t.setOutputProperty (OutputKeys.INDENT, "yes");
    t.setOutputProperty ("{http://xml.apache.org/xslt}indent-amount", "2");
    StringWriter sWtr = new StringWriter();
    t.transform (new DOMSource (doc), new StreamResult (sWtr));
    return sWtr.toString();
  }

  // ======================================== Navigation

  /**
   * The child elements of elem with the given tag name, "*" for all, in document order; an empty
   * array when there are none.
   */
  public static Element[] obtainSubElements (Element elem, String szName) {
    ArrayList<Element> alElements = new ArrayList<Element>();
    NodeList nl = elem.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item (i);
      if (n.getNodeType() == Node.ELEMENT_NODE
          && (szName.equals ("*") || n.getNodeName().equals (szName))) {
        alElements.add ((Element)n);
      }
    }
    return alElements.toArray (new Element[0]);
  }

  /**
   * The first child element of elem with the given tag name, or null.
   */
  public static Element obtainSubElement (Element elem, String szName) {
    Element[] aElem = obtainSubElements (elem, szName);
    return (aElem.length == 0) ? null : aElem[0];
  }

  /**
   * All the text inside elem, that of nested elements included, unchanged.
   */
  public static String obtainElementText (Element elem) {
    return elem.getTextContent();
  }

  // ======================================== Implementation

  /**
   * Drops the white-space-only text children of every element that has child elements.
   */
  static void removeIndentText (Element elem) {
    if (obtainSubElements (elem, "*").length == 0) {
      return;
    }
    NodeList nl = elem.getChildNodes();
    for (int i = nl.getLength() - 1; i >= 0; i--) {
      Node n = nl.item (i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        removeIndentText ((Element)n);
      } else if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
        elem.removeChild (n);
      }
    }
  }
}
