package org.renvotro.xml;

import org.w3c.dom.Document;

/**
 * Receives the groups of an XMLTwoStageParse, each as a small Document.
 */
public interface XMLTwoStageParseDOMHandler {

  /**
   * Processes one group: a copy of the input's root element holding some of its children.
   */
  public void processDOM (Document docGroup);

  /**
   * Releases what the handler holds once the parse is over.
   */
  public void close();
}
