package org.renvotro.BuildUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;

import org.renvotro.format.FmtMisc;
import org.renvotro.io.IOIO;

/**
 * Scans a directory tree of entity source files for classes carrying the
 * EJBAnnSQLMapping annotation and writes an orm.SQLMapping.*.xml file for
 * each of them into a target directory. If an orm.SQLMapping.*.xml file
 * already sits next to the source, it is copied instead of being generated.
 *
 * Arguments: the entity source directory and the target directory.
 */

public class BldUtGenerateSQLMappings { // class BldUtGenerateSQLMappings

private static String szRoot;
private static String szParent;
private static String szTarget;
private static String szXMLPrefix = "    <entity class=\"";
private static String szXMLSuffix =
"\"\n            access=\"PROPERTY\">\n" +
"      <attributes>\n" +
"        <id name=\"id\"/>\n" +
"      </attributes>\n" +
"    </entity>";
private static String szAnnotation = "org.renvotro.ejb.annotations.EJBAnnSQLMapping";
private static Class<? extends Annotation> clAnnotation;
private static int iRootPrefixLength;
// Set when an entry or a directory fails, so that main exits with 1.
private static boolean bFailed = false;
private static ClassLoader cll = Thread.currentThread().getContextClassLoader();

public static void main(String[] args)
throws Exception {

  // The absolute path has a parent even when args[0] is a bare directory name.
  File fileRoot = new File(args[0]).getAbsoluteFile();
  szRoot = fileRoot.getName();
  szParent = fileRoot.getParent();

  // Example: parent "/src/main" gives 9 (10 after the increment, minus 1), so substring(10) below
  // skips "/src/main/"; parent "/" gives 0 and skips "/". Class names therefore start with the
  // root directory's own name.
  int iPrefixLength = szParent.length();
  if (szParent.endsWith(File.separator) == false) {
    iPrefixLength++;
  } // if
  iPrefixLength = iPrefixLength - 1;
  iRootPrefixLength = iPrefixLength;

  try {
    // The context loader is tried first; the fallback uses this class's own loader.
    clAnnotation = Class.forName(szAnnotation, true, cll).asSubclass(Annotation.class);
  } catch (ClassNotFoundException cnfE) {
    clAnnotation = Class.forName(szAnnotation).asSubclass(Annotation.class);
  } // try

  szTarget = args[1];

  processDirectory(fileRoot.getPath());
  if (bFailed) {
    System.exit(1);
  } // if

} // main

/**
 * Recurses into subdirectories; each call keeps its own loader choice and error handling.
 */
public static void processDirectory(String szCurrentDirectory)
throws IOException {

  File fileTemp = null;
  StringBuilder szb = new StringBuilder();

  boolean bClassLoaderIdentified = false;
  boolean bUseContextClassLoader = false;

  try {

    File fileDirectory = new File(szCurrentDirectory);
    String[] aszEntries = fileDirectory.list();

    int iLimit;
    if (aszEntries == null) {
        iLimit = 0;
    } else {
        iLimit = aszEntries.length;
    } // if

    for (int i = 0; i < iLimit; i++) {

        String szEntry = aszEntries[i];

        String szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;

        try {
          fileTemp = new File(szAbsoluteEntry);
        } catch (Exception eE) {
          System.err.println("Materialization failed for " +
            szAbsoluteEntry + "\n" +
            FmtMisc.formatExceptionText(eE));
          continue;
        } // try

        if (fileTemp.isDirectory()) {

          processDirectory(szAbsoluteEntry);

        } else if (szEntry.endsWith(".java")) {

          // A failure on one entry is reported and the other entries go on; main then exits
          // with 1.
          try {

            // class name is the path below the root's parent, without ".java"
            int iEntryLength = szAbsoluteEntry.length();
            // Subtracting 5 drops ".java"; "/src/main/org/x/Foo.java" yields "org.x.Foo".
            String szClassName = szAbsoluteEntry.substring(iRootPrefixLength + 1, iEntryLength - 5);
            szClassName = szClassName.replace(File.separatorChar,'.');

            AnnotatedElement aeEntry = null;

            // The first .java file of each directory decides the loader: if Class.forName fails, the
            // context loader serves the rest of this directory. Subdirectories decide afresh.
            if (!bClassLoaderIdentified) {

              bClassLoaderIdentified = true;
              bUseContextClassLoader = false;
              try {
                aeEntry = Class.forName(szClassName);
              } catch (ClassNotFoundException cnfE) {
                bUseContextClassLoader = true;
              } // try

            } // if

            if (aeEntry == null) {
              if (!bUseContextClassLoader) {
                aeEntry = Class.forName(szClassName);
              } else {
                aeEntry = Class.forName(szClassName, true, cll);
              } // if
            } // if

            if (aeEntry.isAnnotationPresent(clAnnotation)) {

              String szBean = szEntry.substring(0, szEntry.length() - 5);
              String szOverride = 
                  new StringBuilder().
                      append("orm.SQLMapping.").
                      append(szBean).
                      append(".xml").
                      toString();
              String szMapping = 
                  new StringBuilder().
                      append(szTarget).
                      append(File.separator).
                      append("orm.SQLMapping.").
                      append(szBean).
                      append(".xml").
                      toString();

              boolean bFound = false;
              int jLimit = iLimit;
              // The override must sit in the same directory as the source, and it is copied whatever
              // the timestamps.
              for (int j = 0; j < jLimit; j++) {
                if (aszEntries[j].equals(szOverride)) {
                  bFound = true;
                } // if
              } // for j

              if (bFound) {

                szOverride = fileTemp.getParent() + File.separator + szOverride;
                FileReader fRdr = new FileReader(szOverride, StandardCharsets.UTF_8);
                OutputStreamWriter osWtr =
                  new OutputStreamWriter(new FileOutputStream(szMapping), "UTF-8");
                IOIO.copyReader(fRdr, osWtr);

              } else {


	              File fileMapping = new File(szMapping);
	              long lModifiedBean = fileTemp.lastModified();
	              long lModifiedTarget = fileMapping.lastModified();
	
	              // lastModified is 0 for a missing target, so a missing mapping is always written;
	              // an existing one only when the source is newer.
	              if (lModifiedBean > lModifiedTarget) {
	
	                System.out.println("    creating " + szMapping);
	                OutputStreamWriter osWtr =
	                  new OutputStreamWriter(new FileOutputStream(szMapping), "UTF-8");
	                // Reset so the shared builder holds only this bean's XML.
	                szb.setLength(0);
	                szb.append(szXMLPrefix);
	                szb.append(szBean);
	                szb.append(szXMLSuffix);
	                String szXML = szb.toString();
	                osWtr.write(szXML);
	                osWtr.close();
	  
	              } // if

              } // if

            } // if

          } catch (Exception eE) {
            System.err.println("Unexpected Exception in " + szAbsoluteEntry + ":\n" +
              FmtMisc.formatExceptionText(eE));
            bFailed = true;
          } // try

        } // if

    } // for i

  } catch (Exception eE) {
    String szErrorTrace = FmtMisc.formatExceptionText(eE);
    String szError = 
        new StringBuilder().
          append("Unexpected Exception in ").append(szCurrentDirectory).append(":").
          append("\n").
          append(szErrorTrace).
          toString();
    System.err.println(szError);
    bFailed = true;
  } // try

} // processDirectory

} // class BldUtGenerateSQLMappings
