/*
 * Walks a source tree from main and, for each Java source file whose basename EJBCommon.isImpl
 * accepts and whose loaded class carries neither the Stateless nor the Stateful annotation, writes
 * two XML descriptor fragments into the target directory: a session entry and a session-assembly
 * entry. main must run first, because processDirectory reads the static prefix length, target
 * directory and annotation classes that main sets. For each fragment, an override file beside the
 * source is copied verbatim; otherwise a default DOM is built, merged with an optional additions
 * file, and serialized. processDirectory recurses into subdirectories, and each call catches its
 * own exceptions, so a failure stops only the rest of that directory's entries.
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

/**
 * BldUtGenerateSessionDescriptors takes the supplied inputs and generates the
 * necessary session bean deployment descriptor files.
 * 
 */
public class BldUtGenerateSessionDescriptors {

  /** Root, name only */
  private static String szRoot;
  /** Parent directory */
  private static String szParent;
  /** Full directory name in which to write descriptors */
  private static String szTarget;
  /** Prefix length of root */
  private static int iRootPrefixLength;
  /** Stateless session bean annotation */
  private static String szAnnotation1 = "javax.ejb.Stateless";
  /**
   * Resolved in main from the name above; processDirectory skips any class that carries this
   * annotation.
   */
  private static Class<? extends Annotation> clAnnotation1;
  /** Alternative Annotation */
  private static String szAnnotation2 = "javax.ejb.Stateful";
  /**
   * Resolved in main like the first annotation class; a class carrying either one gets no
   * descriptors.
   */
  private static Class<? extends Annotation> clAnnotation2;
  /** Context ClassLoader, used when the default lookup fails */
  private static ClassLoader cll = Thread.currentThread().getContextClassLoader();

  /**
   * Main processing routine.
   * 
   * Invocation:
   * <ul>
   * <li>args[0] == root source directory
   * <li>args[1] == target directory
   * </ul>
   * 
   * @param args runtime parameters
   */
  public static void main(String[] args) throws Exception {

    // Analyze the root directory and establish special location values
    // The absolute path has a parent even when args[0] is a bare directory name.
    File fileRoot = new File(args[0]).getAbsoluteFile();
    // The root's own name stays in the derived class names, because only the parent prefix is
    // later skipped.
    szRoot = fileRoot.getName();
    szParent = fileRoot.getParent();
    int iPrefixLength = szParent.length();
    if (!szParent.endsWith(File.separator)) {
      iPrefixLength++;
    }
    // Back off one to remove the leading File.separator
    iPrefixLength--;
    // The value is the parent path length without any trailing separator, so skipping one more
    // character in processDirectory lands just past the separator before the root name. For parent
    // "/src" it is 4; for parent "/" it is 0.
    iRootPrefixLength = iPrefixLength;

    // Establish the annotations
    clAnnotation1 = Class.forName(szAnnotation1).asSubclass(Annotation.class);
    clAnnotation2 = Class.forName(szAnnotation2).asSubclass(Annotation.class);

    // Taken as given; every generated or copied file is written directly into this one flat
    // directory, whatever subdirectory its source came from.
    szTarget = args[1];

    // Process the directories
    processDirectory(fileRoot.getPath());
  }

  /**
   * Create the session descriptors for all applicable objects in the supplied
   * directory. Recursively call for nested directories.
   * 
   * @param szCurrentDirectory The current directory
   */
  public static void processDirectory(String szCurrentDirectory) throws IOException {

    File fileTemp = null;
    // Reused for each description so that one buffer serves the whole directory.
    StringBuilder szb = new StringBuilder();
    String szImpl = null;
    // These two flags are local to each call, so every directory probes the class loader again
    // with its first qualifying entry.
    boolean bClassLoaderIdentified = false;
    boolean bUseContextClassLoader = false;
    // Only the assembly output trimming uses this separator.
    String szNL = System.getProperty("line.separator");
    // Declared outside the loop and reassigned whenever an additions file is parsed; it is read
    // only while the matching "found" flag is true.
    Element rootAdd = null;

    try {
      // Loop over the entries in this directory - they will be a mix of
      // directories and files, given by name only.
      File fileDirectory = new File(szCurrentDirectory);
      String[] aszEntries = fileDirectory.list();
      // list() yields null when the path is not a readable directory, which here means zero
      // iterations rather than an exception.
      int iLimit = (aszEntries == null) ? 0 : aszEntries.length;
      for (int i = 0; i < iLimit; i++) {
        String szEntry = aszEntries[i];

        // Prepare a File object for this potential entry
        String szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;
        try {
          fileTemp = new File(szAbsoluteEntry);
        } catch (Exception eE) {
          System.err.println("Materialization failed for " + szAbsoluteEntry + "\n"
              + FmtMisc.formatExceptionText(eE));
          continue;
        }

        // Recurse for directory entries
        if (fileTemp.isDirectory()) {
          // Subdirectories are handled depth-first before later entries of this directory; the
          // nested call catches its own errors, so this loop continues after it.
          processDirectory(szAbsoluteEntry);
          continue;
        }

        // Filename must end in ".java"
        if (!szEntry.endsWith(".java")) {
          continue;
        }

        // Basename must identify an implementation class
        szImpl = szEntry.substring(0, szEntry.length() - 5);
        if (!EJBCommon.isImpl(szImpl)) {
          continue;
        }

        // We have a potential implementation - determine the object name
        String szBase = EJBCommon.fromImpl(szImpl);
        // szBean names all four companion files looked up below and supplies the default ejb-name
        // text.
        String szBean = EJBCommon.toBean(szBase);

        // Derive the fully qualified class name of the target object
        int iEntryLength = szAbsoluteEntry.length();
        // Turns the absolute path into a dotted class name. With parent "/src" (prefix 4),
        // "/src/app/x/FooImpl.java" becomes "app/x/FooImpl" and then "app.x.FooImpl".
        String szClassName = szAbsoluteEntry.substring(iRootPrefixLength + 1, iEntryLength - 5);
        szClassName = szClassName.replace(File.separatorChar, '.');

        // Skip objects already annotated as @Stateless or @Stateful
        AnnotatedElement aeEntry = null;
        // Only the first qualifying entry of a directory tries the default loader; if that throws
        // ClassNotFoundException, every later entry in the directory goes straight to the context
        // class loader.
        if (!bClassLoaderIdentified) {
          bClassLoaderIdentified = true;
          bUseContextClassLoader = false;
          try {
            aeEntry = Class.forName(szClassName);
          } catch (ClassNotFoundException cnfE) {
            bUseContextClassLoader = true;
          }
        }
        if (aeEntry == null) {
          if (!bUseContextClassLoader) {
            aeEntry = Class.forName(szClassName);
          } else {
            // If the context loader also fails, the exception reaches the outer catch and the rest
            // of this directory is abandoned.
            aeEntry = Class.forName(szClassName, true, cll);
          }
        }
        if (aeEntry.isAnnotationPresent(clAnnotation1)
            || aeEntry.isAnnotationPresent(clAnnotation2)) {
          continue;
        }
        // The class name after EJBCommon.fromImpl is the input for the default business-local and
        // business-remote interface names.
        String szClassNameBase = EJBCommon.fromImpl(szClassName);

        // Get the date of the source file
        long lModifiedBean = fileTemp.lastModified();

        // Prepare all possible filenames
        String szSessionOverride = "ejb-jar.session." + szBean + ".xml";
        String szSessionAdditions = "ejb-jar.session-additions." + szBean + ".xml";
        String szAssemblyOverride = "ejb-jar.session-assembly." + szBean + ".xml";
        String szAssemblyAdditions = "ejb-jar.session-assembly-additions." + szBean + ".xml";

        // Determine which of the desired files exist in the current directory
        boolean bSessionFound = false;
        boolean bSessionAdditionsFound = false;
        boolean bAssemblyFound = false;
        boolean bAssemblyAdditionsFound = false;
        // The companion files are found by exact name match against the full listing of this same
        // directory, so they must sit beside the source file.
        int jLimit = iLimit;
        for (int j = 0; j < jLimit; j++) {
          if (aszEntries[j].equals(szSessionOverride)) {
            bSessionFound = true;
          }
          if (aszEntries[j].equals(szSessionAdditions)) {
            bSessionAdditionsFound = true;
          }
          if (aszEntries[j].equals(szAssemblyOverride)) {
            bAssemblyFound = true;
          }
          if (aszEntries[j].equals(szAssemblyAdditions)) {
            bAssemblyAdditionsFound = true;
          }
        }

        // The result file in the target directory gets the basename of the
        // override file.
        String szSession = szTarget + File.separator + szSessionOverride;
        OutputStreamWriter osWtr;

        // ----- ejb-jar.session.*.xml -----
        if (bSessionFound) {
          // An override is copied unconditionally on every run, without any timestamp check.
          szSessionOverride = szCurrentDirectory + File.separator + szSessionOverride;
          System.out.println("    copying " + szSessionOverride);
          FileReader fRdr = new FileReader(szSessionOverride, StandardCharsets.UTF_8);
          osWtr = new OutputStreamWriter(new FileOutputStream(szSession), "UTF-8");
          IOIO.copyReader(fRdr, osWtr);
        } else {
          String szAdditions = szCurrentDirectory + File.separator + szSessionAdditions;
          long lModifiedAdditions;
          if (bSessionAdditionsFound) {
            fileTemp = new File(szAdditions);
            lModifiedAdditions = fileTemp.lastModified();
          } else {
            // With no additions file, zero makes this term pass whenever the generated file has a
            // nonzero timestamp.
            lModifiedAdditions = 0L;
          }
          fileTemp = new File(szSession);
          long lModifiedSession = fileTemp.lastModified();
          // Skips only when the target exists and is strictly newer than both the source and the
          // additions. For example, source 100, additions 0 and target 150 skip, while an equal
          // timestamp regenerates. This continue also skips the assembly step for this entry.
          if (fileTemp.exists() && (lModifiedBean < lModifiedSession)
              && (lModifiedAdditions < lModifiedSession)) {
            continue;
          }

          // We have not found the override file - construct the result from
          // the additions file, adding template items as necessary
          System.out.println("    creating " + szSession);

          if (bSessionAdditionsFound) {
            System.out.println("    applying " + szAdditions);
            FileReader fRdr = new FileReader(szAdditions, StandardCharsets.UTF_8);
            Document docAdd = XMLXML.convertXMLToDOM(fRdr);
            rootAdd = docAdd.getDocumentElement();
            // A wrong root element disables the additions file for this bean, so only the
            // generated defaults are written.
            if (!rootAdd.getNodeName().equals("session")) {
              System.out.println("    !!! root element (" + rootAdd.getNodeName()
                  + ") is not \"session\", ignoring " + "additions file");
              bSessionAdditionsFound = false;
            }
          }
          DocumentBuilder db = XMLXML.DOCBUILDFACT.newDocumentBuilder();
          Document doc = db.newDocument();
          Element rootElem = doc.createElement("session");
          doc.appendChild(rootElem);

          // Prepare collection for sub-element names that have been handled
          HashSet<String> hsNames = new HashSet<String>(10);

          // ----- description -----
          String[] aszWork = TxtTxt.tokenizeCamelCase(szBean);
          // The default description is the camel-case tokens of szBean joined by single spaces.
          // For example, tokens "Order" and "Entry" give "Order Entry".
          szb.setLength(0);
          jLimit = aszWork.length;
          for (int j = 0; j < jLimit; j++) {
            if (j > 0) {
              szb.append(' ');
            }
            szb.append(aszWork[j]);
          }
          Element elem = doc.createElement("description");
          elem.appendChild(doc.createTextNode(szb.toString()));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "description").length > 0) {
            // The first matching additions element replaces the generated default entirely,
            // children included. A default that the additions do not name is kept.
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "description");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of \"description\", " + "taking first");
            }
            elem = (Element) doc.importNode(aElem[0], true);
          }
          rootElem.appendChild(elem);
          hsNames.add("description");

          // ----- ejb-name -----
          elem = doc.createElement("ejb-name");
          // An additions ejb-name replaces this default in the same way as the description.
          elem.appendChild(doc.createTextNode(szBean));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "ejb-name").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "ejb-name");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of \"ejb-name\", " + "taking first");
            }
            elem = (Element) doc.importNode(aElem[0], true);
          }
          rootElem.appendChild(elem);
          hsNames.add("ejb-name");

          // ----- business-local -----
          elem = doc.createElement("business-local");
          elem.appendChild(doc.createTextNode(EJBCommon.toLocal(szClassNameBase)));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "business-local").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "business-local");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of " + "\"business-local\", " + "taking first");
            }
            // An additions element whose text is empty suppresses the business-local entry
            // altogether instead of replacing it.
            String szWork = XMLXML.obtainElementText(aElem[0]);
            if (szWork.length() == 0) {
              elem = null;
            } else {
              elem = (Element) doc.importNode(aElem[0], true);
            }
          }
          if (elem != null) {
            rootElem.appendChild(elem);
          }
          hsNames.add("business-local");

          // ----- business-remote -----
          elem = doc.createElement("business-remote");
          elem.appendChild(doc.createTextNode(EJBCommon.toRemote(szClassNameBase)));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "business-remote").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "business-remote");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of " + "\"business-remote\", " + "taking first");
            }
            // As with business-local, an empty additions element removes the remote entry from the
            // output.
            String szWork = XMLXML.obtainElementText(aElem[0]);
            if (szWork.length() == 0) {
              elem = null;
            } else {
              elem = (Element) doc.importNode(aElem[0], true);
            }
          }
          if (elem != null) {
            rootElem.appendChild(elem);
          }
          hsNames.add("business-remote");

          // ----- ejb-class -----
          elem = doc.createElement("ejb-class");
          // The default is the fully qualified implementation class name derived from the path.
          elem.appendChild(doc.createTextNode(szClassName));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "ejb-class").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "ejb-class");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of \"ejb-class\", " + "taking first");
            }
            elem = (Element) doc.importNode(aElem[0], true);
          }
          rootElem.appendChild(elem);
          hsNames.add("ejb-class");

          // ----- session-type -----
          elem = doc.createElement("session-type");
          // Chosen from the bean name alone; an additions session-type overrides it.
          String szWork = (EJBCommon.isStatefulSessionBean(szBean)) ? "Stateful" : "Stateless";
          elem.appendChild(doc.createTextNode(szWork));
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "session-type").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "session-type");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of \"session-type\", " + "taking first");
            }
            elem = (Element) doc.importNode(aElem[0], true);
          }
          rootElem.appendChild(elem);
          hsNames.add("session-type");

          // ----- persistence-context-ref -----
          elem = doc.createElement("persistence-context-ref");
          Element elem2 = doc.createElement("persistence-context-ref-name");
          elem2.appendChild(doc.createTextNode("persistence/GlobalEM"));
          elem.appendChild(elem2);
          elem2 = doc.createElement("persistence-unit-name");
          elem2.appendChild(doc.createTextNode("GlobalEM"));
          elem.appendChild(elem2);
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "persistence-context-ref").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "persistence-context-ref");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of " + "\"persistence-context-ref\", " + "taking first");
            }
            szWork = XMLXML.obtainElementText(aElem[0]);
            if (szWork.length() == 0) {
              elem = null;
            } else {
              elem = (Element) doc.importNode(aElem[0], true);
            }
          }
          if (elem != null) {
            rootElem.appendChild(elem);
          }
          hsNames.add("persistence-context-ref");

          // ----- security-identity -----
          elem = doc.createElement("security-identity");
          elem2 = doc.createElement("use-caller-identity");
          elem.appendChild(elem2);
          if (bSessionAdditionsFound && XMLXML.obtainSubElements(rootAdd, "security-identity").length > 0) {
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "security-identity");
            if (aElem.length > 1) {
              System.out.println("      !! multiple occurrences of \"security-identity\", " + "taking first");
            }
            elem = (Element) doc.importNode(aElem[0], true);
          }
          rootElem.appendChild(elem);
          hsNames.add("security-identity");

          // ----- additional sub-elements -----
          if (bSessionAdditionsFound) {
            // Every child of the additions root whose name was not handled above is appended in
            // document order. Second and later copies of the handled names are therefore dropped
            // rather than appended.
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "*");
            jLimit = aElem.length;
            for (int j = 0; j < jLimit; j++) {
              elem = aElem[j];
              if (!hsNames.contains(elem.getNodeName())) {
                elem = (Element) doc.importNode(elem, true);
                rootElem.appendChild(elem);
              }
            }
          }

          // Write the result file
          osWtr = new OutputStreamWriter(new FileOutputStream(szSession), "UTF-8");
          szWork = XMLXML.convertDOMToXML(doc);
          osWtr.write(szWork);
          osWtr.close();
        }

        // ----- ejb-jar.session-assembly.*.xml -----
        String szAssembly = szTarget + File.separator + szAssemblyOverride;
        if (bAssemblyFound) {
          szAssemblyOverride = szCurrentDirectory + File.separator + szAssemblyOverride;
          System.out.println("    copying " + szAssemblyOverride);
          FileReader fRdr = new FileReader(szAssemblyOverride, StandardCharsets.UTF_8);
          osWtr = new OutputStreamWriter(new FileOutputStream(szAssembly), "UTF-8");
          IOIO.copyReader(fRdr, osWtr);
        } else {

          // We have not found the override file - construct the result from
          // the additions file, adding template items as necessary
          String szAdditions = szCurrentDirectory + File.separator + szAssemblyAdditions;
          System.out.println("    creating " + szAssembly);

          if (bAssemblyAdditionsFound) {
            System.out.println("    applying " + szAdditions);
            FileReader fRdr = new FileReader(szAdditions, StandardCharsets.UTF_8);

            // Wrap the additions in an encompassing root so that multiple
            // top-level elements parse as a single document.
            StringWriter strWtr = new StringWriter();
            strWtr.write("<root>\n");
            IOIO.copyReader(fRdr, strWtr, false);
            strWtr.write("</root>");
            strWtr.close();
            StringReader strRdr = new StringReader(strWtr.toString());
            Document docAdd = XMLXML.convertXMLToDOM(strRdr);
            rootAdd = docAdd.getDocumentElement();
          }
          DocumentBuilder db = XMLXML.DOCBUILDFACT.newDocumentBuilder();
          Document doc = db.newDocument();
          // The output also uses a synthetic root so that it can hold several sibling elements
          // before the trimming step below.
          Element rootElem = doc.createElement("root");
          doc.appendChild(rootElem);

          // Prepare collection for sub-element names that have been handled
          HashSet<String> hsNames = new HashSet<String>(10);

          // ----- method-permission -----
          Element elem = doc.createElement("method-permission");
          Element elem2 = doc.createElement("role-name");
          elem2.appendChild(doc.createTextNode("everyone"));
          elem.appendChild(elem2);
          elem2 = doc.createElement("method");
          Element elem3 = doc.createElement("ejb-name");
          elem3.appendChild(doc.createTextNode(szBean));
          elem2.appendChild(elem3);
          elem3 = doc.createElement("method-name");
          elem3.appendChild(doc.createTextNode("*"));
          elem2.appendChild(elem3);
          // Holds the text of the default method element, which is taken before any additions are
          // read, as the key for matching additions entries.
          String szWork = XMLXML.obtainElementText(elem2);
          elem.appendChild(elem2);
          if (bAssemblyAdditionsFound) {
            // For each additions method-permission: with no method child it is skipped with a
            // warning; with different method text it is copied alongside; with matching text it
            // replaces the default, or removes it when role-name is missing or empty. If several
            // match, the last one decides.
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "method-permission");
            jLimit = aElem.length;
            for (int j = 0; j < jLimit; j++) {
              elem2 = aElem[j];
              elem3 = XMLXML.obtainSubElement(elem2, "method");
              if (elem3 == null) {
                System.out.println("      !! method-permission contains no \"method\" " + "child, ignoring...");
              } else if (!szWork.equals(XMLXML.obtainElementText(elem3))) {
                // An entry for another method is copied whole beside the default.
                elem3 = (Element) doc.importNode(elem2, true);
                rootElem.appendChild(elem3);
              } else {
                elem3 = XMLXML.obtainSubElement(elem2, "role-name");
                if ((elem3 == null) || (XMLXML.obtainElementText(elem3).length() == 0)) {
                  elem = null;
                } else {
                  // The matching entry replaces the default whole.
                  elem = (Element) doc.importNode(elem2, true);
                }
              }
            }
          }
          // The default, or its replacement, is appended after the loop, so it follows any entries
          // that were copied for other methods.
          if (elem != null) {
            rootElem.appendChild(elem);
          }
          hsNames.add("method-permission");

          // ----- container-transaction -----
          elem = doc.createElement("container-transaction");
          elem2 = doc.createElement("method");
          elem3 = doc.createElement("ejb-name");
          elem3.appendChild(doc.createTextNode(szBean));
          elem2.appendChild(elem3);
          elem3 = doc.createElement("method-name");
          elem3.appendChild(doc.createTextNode("*"));
          elem2.appendChild(elem3);
          elem.appendChild(elem2);
          // The match key is taken from the method element before trans-attribute is added, so it
          // covers only the ejb-name and method-name text.
          szWork = XMLXML.obtainElementText(elem2);
          elem2 = doc.createElement("trans-attribute");
          elem2.appendChild(doc.createTextNode("Required"));
          elem.appendChild(elem2);
          if (bAssemblyAdditionsFound) {
            // Uses the same merge rules as method-permission, with trans-attribute as the element
            // whose absence or empty text removes the default.
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "container-transaction");
            jLimit = aElem.length;
            for (int j = 0; j < jLimit; j++) {
              elem2 = aElem[j];
              elem3 = XMLXML.obtainSubElement(elem2, "method");
              if (elem3 == null) {
                System.out.println("      !! container-transaction contains no \"method\" " + "child, ignoring...");
              } else if (!szWork.equals(XMLXML.obtainElementText(elem3))) {
                // An entry for another method is copied whole beside the default.
                elem3 = (Element) doc.importNode(elem2, true);
                rootElem.appendChild(elem3);
              } else {
                elem3 = XMLXML.obtainSubElement(elem2, "trans-attribute");
                if ((elem3 == null) || (XMLXML.obtainElementText(elem3).length() == 0)) {
                  elem = null;
                } else {
                  // The matching entry replaces the default whole.
                  elem = (Element) doc.importNode(elem2, true);
                }
              }
            }
          }
          if (elem != null) {
            rootElem.appendChild(elem);
          }
          hsNames.add("container-transaction");

          // ----- additional sub-elements -----
          if (bAssemblyAdditionsFound) {
            // Copies every additions child other than the two merged kinds, so duplicates of those
            // kinds are handled only by the loops above.
            Element[] aElem = XMLXML.obtainSubElements(rootAdd, "*");
            jLimit = aElem.length;
            for (int j = 0; j < jLimit; j++) {
              elem = aElem[j];
              if (!hsNames.contains(elem.getNodeName())) {
                elem = (Element) doc.importNode(elem, true);
                rootElem.appendChild(elem);
              }
            }
          }

          // Write the result file, keeping only the lines between the first
          // and the last line separator
          osWtr = new OutputStreamWriter(new FileOutputStream(szAssembly), "UTF-8");
          szWork = XMLXML.convertDOMToXML(doc);
          // After one trailing separator is removed, only the text strictly between the first and
          // last separators is kept. For "A NL B NL C NL" the result is "B". With fewer than two
          // separators left, the substring bounds are invalid and the outer catch ends this
          // directory.
          if (szWork.endsWith(szNL)) {
            szWork = szWork.substring(0, szWork.length() - szNL.length());
          }
          int iIndex1 = szWork.indexOf(szNL);
          int iIndex2 = szWork.lastIndexOf(szNL);
          szWork = szWork.substring(iIndex1 + szNL.length(), iIndex2);
          osWtr.write(szWork);
          osWtr.close();
        }
      }

    } catch (Exception eE) {
      // Any exception lands here, so the remaining entries of this directory are skipped; the
      // method still returns normally, and a parent directory's loop continues with its next
      // entry.
      String szErrorTrace = FmtMisc.formatExceptionText(eE);
      String szError = "Unexpected Exception in " + szCurrentDirectory + ":\n" + szErrorTrace;
      System.err.println(szError);
    }
  }

}
