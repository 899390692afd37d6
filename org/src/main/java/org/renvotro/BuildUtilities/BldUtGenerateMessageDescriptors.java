/*
 * Walks a source tree and writes two XML descriptor fragments into the target directory for each
 * .java file whose base name EJBCommon.isMessageBean accepts and whose loaded class lacks the
 * javax.ejb.MessageDriven annotation. One fragment is a message-driven element and the other holds
 * container-transaction entries. main fixes the shared static state (prefix length, annotation
 * class, target path) before it calls processDirectory, which recurses into subdirectories and
 * reads that state. Each fragment is either copied from an override file next to the source or
 * built from defaults merged with an optional additions file from the same directory.
 */
package org.renvotro.BuildUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;

import org.renvotro.ejb.EJBCommon;
import org.renvotro.format.FmtMisc;
import org.renvotro.io.IOIO;
import org.renvotro.text.TxtTxt;
import org.renvotro.xml.XMLXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BldUtGenerateMessageDescriptors {
  private static String szRoot;
  private static String szParent;
  private static String szTarget;

  /**
   * Number of leading characters of an absolute entry path that precede the root directory's own
   * name, less one. processDirectory skips this many characters plus one, so the class name starts
   * with the root directory's name.
   */
  private static int iRootPrefixLength;

  /**
   * Annotation that marks a bean as already described by its annotation; beans carrying it get no
   * descriptor files.
   */
  private static String szAnnotation = "javax.ejb.MessageDriven";

  @SuppressWarnings("unchecked")
  private static Class< ? extends Annotation> clAnnotation;

  /**
   * Context class loader of the thread that initializes this class. It is used for bean classes
   * that Class.forName cannot find through this class's own loader.
   */
  private static ClassLoader cll = Thread.currentThread().getContextClassLoader();

  /**
   * Expects args[0] to be the root source directory and args[1] to be the directory that receives
   * the generated files. Neither argument is checked, so a missing one throws out of main.
   */
  public static void main(String[] args) throws Exception {
    File   fileRoot;
    //
    //  <root>  <target>
    //
    // The absolute path has a parent even when args[0] is a bare directory name.
    fileRoot = new File(args[0]).getAbsoluteFile();
    szRoot = fileRoot.getName();
    szParent = fileRoot.getParent();
    // Worked example: root /w/org has parent /w, so the length is 2, becomes 3 because the parent
    // lacks a trailing separator, and ends at 2. For /w/org/renvotro/XBean.java, substring(3) then
    // gives org/renvotro/XBean. For a root whose parent is /, the length stays 1 and ends at 0,
    // and substring(1) again starts at the root's name.
    int iPrefixLength = szParent.length();
    if (!szParent.endsWith(File.separator)) {
      iPrefixLength += 1;
    }
    iPrefixLength -= 1;
    iRootPrefixLength = iPrefixLength;   // strip leading separator, too
    // Unlike the bean classes, the annotation is loaded only through this class's loader. A
    // ClassNotFoundException here ends main before any directory is read.
    clAnnotation = Class.forName(szAnnotation).asSubclass(Annotation.class);
    szTarget = args[1];
    // Must run last, because processDirectory reads szTarget, iRootPrefixLength and clAnnotation
    // from the static fields set above.
    processDirectory(fileRoot.getPath());
  }

  /**
   * Handles one directory. It recurses into each subdirectory first when it meets one in the
   * listing and writes the descriptor files for each qualifying bean. The class-loader probe flags
   * are local, so every directory, including each subdirectory, probes again with its first
   * qualifying bean.
   */
  public static void processDirectory(String szCurrentDirectory) throws IOException {
    int          i, iLimit, iEntryLength;
    String       szEntry, szAbsoluteEntry;
    File         fileDirectory;
    String[]     aszEntries;
    File         fileTemp;
    Document     doc, docAdd;
    Element      rootAdd = null;
    DocumentBuilder db;
    long         lModifiedBean, lModifiedAdditions, lModifiedMessage;
    StringBuilder                   szb = new StringBuilder();
    OutputStreamWriter              osWtr;
    FileReader                      fRdr;
    StringWriter                    strWtr;
    StringReader                    strRdr;
    AnnotatedElement                aeEntry;
    String                          szBean, szClassName;
    String                          szMessageOverride, szMessageAdditions, szAssemblyOverride, szAssemblyAdditions, szMessage, szAssembly, szAdditions;
    boolean                         bClassLoaderIdentified = false;
    boolean                         bUseContextClassLoader = false;
    boolean                         bMessageFound, bMessageAdditionsFound, bAssemblyFound, bAssemblyAdditionsFound;

    // Platform line separator, used at the end to cut the first and last lines from the serialized
    // assembly document.
    String                          szNL = System.getProperty("line.separator");

    // Any exception below, including a failed class load or a failed XML parse, ends work on the
    // rest of this directory only. A subdirectory's failure is caught in its own call, so the
    // parent's loop goes on.
    try {
      fileDirectory = new File(szCurrentDirectory);
      // File.list returns null when the path is not a readable directory. iLimit is then 0 and the
      // directory is silently skipped.
      aszEntries = fileDirectory.list();
      if (aszEntries == null) {
        iLimit = 0;
      }
      else {
        iLimit = aszEntries.length;
      }
      for (i=0; i<iLimit; i++) {
        szEntry = aszEntries[i];
        szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;
        try {
          fileTemp = new File(szAbsoluteEntry);
        }
        catch (Exception eE) {
          System.err.println("Materialization failed for " + szAbsoluteEntry + "\n" + FmtMisc.formatExceptionText(eE));
          continue;
        }
        if (fileTemp.isDirectory()) {
          // Recursing here means a subdirectory is finished before the later entries of this
          // directory are handled.
          processDirectory (szAbsoluteEntry);
        }
        else {
          //
          //    Only process a .java file of a message bean that lacks a @MessageDriven annotation...
          //
          if (szEntry.endsWith(".java")) {
            szBean = szEntry.substring(0, szEntry.length()-5);
            if (EJBCommon. isMessageBean(szBean)) {
              EJBCommon.fromBean(szBean);
              iEntryLength = szAbsoluteEntry.length();
              // Cuts the root's parent prefix and the five-character .java suffix, then turns
              // separators into dots. With a root of /w/org, /w/org/renvotro/XBean.java becomes
              // org.renvotro.XBean.
              szClassName = szAbsoluteEntry.substring(iRootPrefixLength+1, iEntryLength - 5);
              szClassName = szClassName.replace(File.separatorChar, '.');
              aeEntry = null;
              // Only the first qualifying bean in this directory decides the loader. If
              // Class.forName finds it, that result is reused; otherwise every later bean here is
              // loaded through the context class loader.
              if (!bClassLoaderIdentified) {
                bClassLoaderIdentified = true;
                bUseContextClassLoader = false;
                //
                //   Check whether we need the ClassLoader from the current Thread
                //     by trying to load forthwith and catching if we fail...
                //
                try {
                  aeEntry = Class.forName(szClassName);
                }
                catch (ClassNotFoundException cnfE) {
                  bUseContextClassLoader = true;
                }
              }
              // aeEntry is still null for every bean after the first, and for the first bean when
              // the probe failed. It is then loaded with the chosen loader.
              if (aeEntry == null) {
                if (!bUseContextClassLoader) {
                  aeEntry = Class.forName(szClassName);
                }
                else {
                  aeEntry = Class.forName(szClassName, true, cll);
                }
              }
              if (!aeEntry.isAnnotationPresent(clAnnotation)) {

                EJBCommon.fromBean(szClassName);
                lModifiedBean = fileTemp.lastModified();
                // All four per-bean file names are looked up among the same directory's entries,
                // so overrides and additions must sit beside the .java file.
                szMessageOverride = "ejb-jar.message." + szBean + ".xml";
                szMessageAdditions = "ejb-jar.message-additions." + szBean + ".xml";
                szAssemblyOverride = "ejb-jar.message-assembly." + szBean + ".xml";
                szAssemblyAdditions = "ejb-jar.message-assembly-additions." + szBean + ".xml";
                bMessageFound = false;
                bMessageAdditionsFound = false;
                bAssemblyFound = false;
                bAssemblyAdditionsFound = false;
                // Scans the whole listing once for all four names. Exact string equality means the
                // names are case-sensitive and must match the bean's file name exactly.
                int j = 0, jLimit = iLimit;
                for (; j < jLimit; j++) {
                  if (aszEntries[j].equals(szMessageOverride)) {
                    bMessageFound = true;
                  }
                  if (aszEntries[j].equals(szMessageAdditions)) {
                    bMessageAdditionsFound = true;
                  }
                  if (aszEntries[j].equals(szAssemblyOverride)) {
                    bAssemblyFound = true;
                  }
                  if (aszEntries[j].equals(szAssemblyAdditions)) {
                    bAssemblyAdditionsFound = true;
                  }
                }
                szMessage = szTarget + File.separator + szMessageOverride;
                // An override is copied as is, with no merging and no timestamp check, so the
                // message descriptor is rewritten on every run.
                if (bMessageFound) {
                  szMessageOverride = szCurrentDirectory + File.separator + szMessageOverride;
                  System.out.println("    copying " + szMessageOverride);
                  //
                  //       Simply copy the override...
                  //
                  fRdr = new FileReader(szMessageOverride, StandardCharsets.UTF_8);
                  osWtr = new OutputStreamWriter(new FileOutputStream(szMessage), "UTF-8");
                  IOIO.copyReader(fRdr, osWtr);
                }
                else {
                  szAdditions = szCurrentDirectory + File.separator + szMessageAdditions;
                  if (bMessageAdditionsFound) {
                    fileTemp = new File(szAdditions);
                    lModifiedAdditions = fileTemp.lastModified();
                  }
                  else {
                    lModifiedAdditions = 0L;
                  }
                  fileTemp = new File(szMessage);
                  lModifiedMessage = fileTemp.lastModified();
                  // lastModified gives 0 for a missing file, and missing additions count as 0.
                  // Because the comparisons use >=, equal times also regenerate. Example: with the
                  // bean at 100, the descriptor at 200 and no additions, the descriptor is left
                  // alone.
                  if (!fileTemp.exists() || lModifiedBean >= lModifiedMessage || lModifiedAdditions >= lModifiedMessage) {
                    System.out.println("    creating " + szMessage);
                    if (bMessageAdditionsFound) {
                      System.out.println("    applying " + szAdditions);
                      fRdr = new FileReader(szAdditions, StandardCharsets.UTF_8);
                      docAdd = XMLXML.convertXMLToDOM(fRdr);
                      rootAdd = docAdd.getDocumentElement();
                      // An additions file with a different root element is not an error. Clearing
                      // the flag makes the rest of the build use only the defaults.
                      if (!rootAdd.getNodeName().equals("message-driven")) {
                        System.out.println("    !!! root element (" + rootAdd.getNodeName() + ") is not \"message-driven\", ignoring additions file");
                        bMessageAdditionsFound = false;
                      }
                    }
                    // Builds the descriptor from fixed defaults in a set order. Every name added
                    // to hsNames marks a child whose handling is finished, so the closing loop
                    // appends only additions elements with other names.
                    db = XMLXML.DOCBUILDFACT.newDocumentBuilder();
                    doc = db.newDocument();
                    Element rootElem = doc.createElement("message-driven");
                    doc.appendChild(rootElem);
                    HashSet<String> hsNames = new HashSet<String>(10);
                    // The default description is the bean name's camel-case tokens joined by
                    // single spaces, so tokens Order and Listener give "Order Listener".
                    String[] aszWork = TxtTxt.tokenizeCamelCase(szBean);
                    szb.setLength(0);
                    j = 0;
                    jLimit = aszWork.length;
                    for (; j < jLimit; j++) {
                      if (j > 0) {
                        szb.append(' ');
                      }
                      szb.append(aszWork[j]);
                    }
                    Element elem = doc.createElement("description");
                    elem.appendChild(doc.createTextNode(szb.toString()));
                    // For each default element, an additions element with the same name replaces
                    // it, and only its first occurrence is used. A default that the additions do
                    // not name is kept.
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "description").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "description");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"description\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    // The imported element, whatever it contains, replaces the default outright;
                    // its content is not merged with the default's.
                    rootElem.appendChild(elem);
                    hsNames.add("description");
                    elem = doc.createElement("ejb-name");
                    elem.appendChild(doc.createTextNode(szBean));
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "ejb-name").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "ejb-name");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"ejb-name\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    rootElem.appendChild(elem);
                    hsNames.add("ejb-name");
                    elem = doc.createElement("ejb-class");
                    elem.appendChild(doc.createTextNode(szClassName));
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "ejb-class").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "ejb-class");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"ejb-class\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    rootElem.appendChild(elem);
                    hsNames.add("ejb-class");
                    elem = doc.createElement("acknowledge-mode");
                    elem.appendChild(doc.createTextNode("auto-acknowledge"));
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "acknowledge-mode").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "acknowledge-mode");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"acknowledge-mode\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    rootElem.appendChild(elem);
                    hsNames.add("acknowledge-mode");
                    // The default destination type is javax.jms.Queue. An additions element with
                    // text replaces the whole message-driven-destination element, so it has to
                    // state its own destination-type.
                    elem = doc.createElement("message-driven-destination");
                    Element elem2 = doc.createElement("destination-type");
                    elem2.appendChild(doc.createTextNode("javax.jms.Queue"));
                    elem.appendChild(elem2);
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "message-driven-destination").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "message-driven-destination");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"message-driven-destination\", taking first");
                      }
                      String szWork = XMLXML. obtainElementText(aElem[0]);
                      if (szWork.length() == 0) {
                        elem = null;    // If "present but empty": get rid of it
                      }
                      else {
                        elem = (Element)doc.importNode(aElem[0], true);
                      }
                    }
                    if (elem != null) {
                      rootElem.appendChild(elem);
                    }
                    hsNames.add("message-driven-destination");
                    elem = doc.createElement("transaction-type");
                    elem.appendChild(doc.createTextNode("Container"));
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "transaction-type").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "transaction-type");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"transaction-type\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    rootElem.appendChild(elem);
                    hsNames.add("transaction-type");
                    // The default refers to the persistence unit GlobalEM under the name
                    // persistence/GlobalEM. As with the destination, an empty element in the
                    // additions file drops the reference entirely.
                    elem = doc.createElement("persistence-context-ref");
                    elem2 = doc.createElement("persistence-context-ref-name");
                    elem2.appendChild(doc.createTextNode("persistence/GlobalEM"));
                    elem.appendChild(elem2);
                    elem2 = doc.createElement("persistence-unit-name");
                    elem2.appendChild(doc.createTextNode("GlobalEM"));
                    elem.appendChild(elem2);
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "persistence-context-ref").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "persistence-context-ref");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"persistence-context-ref\", taking first");
                      }
                      String szWork = XMLXML. obtainElementText(aElem[0]);
                      if (szWork.length() == 0) {
                        elem = null;    // If "present but empty": get rid of it
                      }
                      else {
                        elem = (Element)doc.importNode(aElem[0], true);
                      }
                    }
                    if (elem != null) {
                      rootElem.appendChild(elem);
                    }
                    hsNames.add("persistence-context-ref");
                    // The default security identity runs as everyone; this element is always
                    // written, either as the default or as the first additions occurrence.
                    elem = doc.createElement("security-identity");
                    elem2 = doc.createElement("run-as");
                    elem2.appendChild(doc.createTextNode("everyone"));
                    elem.appendChild(elem2);
                    if (bMessageAdditionsFound && XMLXML. obtainSubElements(rootAdd, "security-identity").length > 0) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "security-identity");
                      if (aElem.length > 1) {
                        System.out.println("      !! multiple occurrences of \"security-identity\", taking first");
                      }
                      elem = (Element)doc.importNode(aElem[0], true);
                    }
                    rootElem.appendChild(elem);
                    hsNames.add("security-identity");
                    // Appends every remaining additions child in document order after the fixed
                    // elements. Repeated occurrences of the fixed names are skipped as well, since
                    // those names are already in hsNames.
                    if (bMessageAdditionsFound) {
                      Element[] aElem = XMLXML. obtainSubElements(rootAdd, "*");
                      j = 0;
                      jLimit = aElem.length;
                      for (; j < jLimit; j++) {
                        elem = aElem[j];
                        if (!hsNames.contains(elem.getNodeName())) {
                          elem = (Element)doc.importNode(elem, true);
                          rootElem.appendChild(elem);
                        }
                      }
                    }
                    // Serializes the whole message-driven document, unlike the assembly output
                    // below, which is trimmed before it is written.
                    osWtr = new OutputStreamWriter(new FileOutputStream(szMessage), "UTF-8");
                    String szWork = XMLXML. convertDOMToXML(doc);
                    osWtr.write(szWork);
                    osWtr.close();
                  }
                  else {
                    // When the message descriptor is current, the assembly fragment is skipped
                    // too, even if it or its additions file changed. Only an override of the
                    // message descriptor lets the assembly step run unconditionally.
                    continue;
                  }
                }
                szAssembly = szTarget + File.separator + szAssemblyOverride;
                if (bAssemblyFound) {
                  szAssemblyOverride = szCurrentDirectory + File.separator + szAssemblyOverride;
                  System.out.println("    copying " + szAssemblyOverride);
                  //
                  //       Simply copy the override...
                  //
                  fRdr = new FileReader(szAssemblyOverride, StandardCharsets.UTF_8);
                  osWtr = new OutputStreamWriter(new FileOutputStream(szAssembly), "UTF-8");
                  IOIO.copyReader(fRdr, osWtr);
                }
                else {
                  // The assembly fragment has no timestamp check: without an override it is
                  // rebuilt each time this point is reached.
                  szAdditions = szCurrentDirectory + File.separator + szAssemblyAdditions;
                  System.out.println("    creating " + szAssembly);
                  if (bAssemblyAdditionsFound) {
                    System.out.println("    applying " + szAdditions);
                    fRdr = new FileReader(szAdditions, StandardCharsets.UTF_8);
                    strWtr = new StringWriter();
                    // Wrapping in a root element lets the additions file hold several top-level
                    // elements and still parse as one document. The writer must stay open after
                    // the copy so that the closing tag can be appended.
                    strWtr.write("<root>\n");
                    IOIO.copyReader(fRdr, strWtr, false);
                    strWtr.write("</root>");
                    strWtr.close();
                    strRdr = new StringReader(strWtr.toString());
                    docAdd = XMLXML.convertXMLToDOM(strRdr);
                    rootAdd = docAdd.getDocumentElement();
                  }
                  db = XMLXML.DOCBUILDFACT.newDocumentBuilder();
                  doc = db.newDocument();
                  Element rootElem = doc.createElement("root");
                  doc.appendChild(rootElem);
                  HashSet<String> hsNames = new HashSet<String>(10);
                  // Default entry: every method of this bean (method-name *) gets trans-attribute
                  // Required.
                  Element elem = doc.createElement("container-transaction");
                  Element elem2 = doc.createElement("method");
                  Element elem3 = doc.createElement("ejb-name");
                  elem3.appendChild(doc.createTextNode(szBean));
                  elem2.appendChild(elem3);
                  elem3 = doc.createElement("method-name");
                  elem3.appendChild(doc.createTextNode("*"));
                  elem2.appendChild(elem3);
                  elem.appendChild(elem2);
                  // Text of the default method element, taken from its ejb-name and method-name
                  // children. Additions entries are compared against it to decide whether they
                  // replace the default or stand beside it.
                  String szWork = XMLXML. obtainElementText(elem2);
                  elem2 = doc.createElement("trans-attribute");
                  elem2.appendChild(doc.createTextNode("Required"));
                  elem.appendChild(elem2);
                  // Entries for other methods are appended as they are met, so they come before
                  // the default or its replacement in the output. When several entries match the
                  // default method, the last one decides.
                  if (bAssemblyAdditionsFound) {
                    Element[] aElem = XMLXML. obtainSubElements(rootAdd, "container-transaction");
                    j = 0;
                    jLimit = aElem.length;
                    for (; j < jLimit; j++) {
                      elem2 = aElem[j];
                      elem3 = XMLXML. obtainSubElement(elem2, "method");
                      if (elem3 == null) {
                        System.out.println("      !! container-transaction contains no \"method\" child, ignoring...");
                        continue;
                      }
                      if (!szWork.equals(XMLXML. obtainElementText(elem3))) {
                        // An entry for another method is copied whole beside the default.
                        elem3 = (Element)doc.importNode(elem2, true);
                        rootElem.appendChild(elem3);
                      }
                      else {
                        // An entry that matches the default method replaces the default whole. A
                        // missing or empty trans-attribute in it leaves the default
                        // container-transaction out.
                        elem3 = XMLXML. obtainSubElement(elem2, "trans-attribute");
                        // A later matching entry can set elem again, so a drop by one entry is
                        // undone by a following entry that has a non-empty trans-attribute.
                        if ((elem3 == null) || (XMLXML. obtainElementText(elem3).length() <= 0))
                          elem = null;    // If missing or empty: get rid of it
                        else {
                          elem = (Element)doc.importNode(elem2, true);
                        }
                      }
                    }
                  }
                  //
                  // Ensure no empty trans-attribute:
                  //
                  if (elem != null) {
                    rootElem.appendChild(elem);
                  }
                  // Marks container-transaction as handled, so the generic loop below copies only
                  // additions elements of other kinds.
                  hsNames.add("container-transaction");
                  if (bAssemblyAdditionsFound) {
                    Element[] aElem = XMLXML. obtainSubElements(rootAdd, "*");
                    j = 0;
                    jLimit = aElem.length;
                    for (; j < jLimit; j++) {
                      elem = aElem[j];
                      if (!hsNames.contains(elem.getNodeName())) {
                        elem = (Element)doc.importNode(elem, true);
                        rootElem.appendChild(elem);
                      }
                    }
                  }
                  // The written file is a fragment: the wrapping root element is cut away so that
                  // the remaining elements can be pasted into a larger descriptor.
                  osWtr = new OutputStreamWriter(new FileOutputStream(szAssembly), "UTF-8");
                  szWork = XMLXML. convertDOMToXML(doc);
                  if (szWork.endsWith (szNL)) {
                    szWork = szWork.substring(0, szWork.length() - szNL.length());
                  }
                  // Removes a trailing separator, then keeps only the text between the first and
                  // last separators. For lines <root>, <a/>, </root>, only <a/> remains. With
                  // fewer than two separators left, the substring bounds are invalid and the
                  // directory handler reports the exception.
                  int iIndex1 = szWork.indexOf(szNL);
                  int iIndex2 = szWork.lastIndexOf(szNL);
                  szWork = szWork.substring (iIndex1+szNL.length(), iIndex2);
                  osWtr.write(szWork);
                  osWtr.close();
                }
              }
            }
          }
        }
      }
    }
    catch(Exception eE) {
      String szErrorTrace = FmtMisc.formatExceptionText(eE);
      String szError = "Unexpected Exception in " + szCurrentDirectory + ":\n" + szErrorTrace;
      System.err.println(szError);
    }
  }
}
