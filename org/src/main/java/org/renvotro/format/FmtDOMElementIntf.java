/*
 * Contract for objects that build a DOM Element inside a given Document, taking a bAttrOnly flag,
 * and that restore their state from an Element.
 */
package org.renvotro.format;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface FmtDOMElementIntf {

  // =============================================== Formatters
  public Element formatDOMElement (Document doc, boolean bAttrOnly);

  // =============================================== Extractors
  public void extractDOMObject (Element elm);
}
