package org.renvotro.BuildUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.nio.charset.StandardCharsets;

import org.renvotro.ejb.EJBCommon;
import org.renvotro.format.FmtMisc;
import org.renvotro.io.IOIO;

public class BldUtGenerateEntityMappings {
  private static String      szRoot;
  private static String      szParent;
  private static String      szTarget;
  private static ClassLoader cll;

  private static String szXMLPrefix = "  <entity class=\"";
  private static String szXMLSuffix = "\"\n            access=\"PROPERTY\">\n    <attributes>\n      <id name=\"id\">\n        <generated-value strategy=\"AUTO\"/>\n      </id>\n    </attributes>\n  </entity>\n";

  private static int iRootPrefixLength;
  // Set when an entry or a directory fails, so that main exits with 1.
  private static boolean bFailed = false;

  private static String szAnnotation = "javax.persistence.Entity";

  @SuppressWarnings("unchecked")
  private static Class< ? extends Annotation> clAnnotation;

  static {
    cll = Thread.currentThread().getContextClassLoader();
  }

  public static void main(String[] args) throws Exception {
    File   fileRoot;
    //
    //  <root>  <target>
    //
    // The absolute path has a parent even when args[0] is a bare directory name.
    fileRoot = new File(args[0]).getAbsoluteFile();
    szRoot = fileRoot.getName();
    szParent = fileRoot.getParent();
    int iPrefixLength = szParent.length();
    if (!szParent.endsWith(File.separator)) {
      iPrefixLength += 1;
    }
    // The root's own name stays as the first package segment, so args[0] must be the top package
    // directory. For /src/org the parent /src gives 4+1-1 = 4, and substring(5) of
    // /src/org/x/AbcBean.java yields org/x/AbcBean. A parent that ends in a separator, such as /,
    // gives 1-1 = 0.
    iPrefixLength -= 1;
    iRootPrefixLength = iPrefixLength;   // strip leading separator, too
    try {
      // Looks up the annotation class through the context loader first and falls back to this
      // class's own loader.
      clAnnotation = Class.forName(szAnnotation, true, cll).asSubclass(Annotation.class);
    }
    catch (ClassNotFoundException cnfE) {
      clAnnotation = Class.forName(szAnnotation).asSubclass(Annotation.class);
    }
    szTarget = args[1];
    processDirectory(fileRoot.getPath());
    if (bFailed) {
      System.exit(1);
    }
  }

  public static void processDirectory(String szCurrentDirectory) throws IOException {
    int          i, iLimit, iEntryLength;
    String       szEntry;
    File         fileDirectory;
    String[]     aszEntries;
    File         fileTemp;
    StringBuilder                   szb = new StringBuilder();
    AnnotatedElement                aeEntry;
    String                          szBean, szClassName, szOverride;
    boolean                         bClassLoaderIdentified = false;
    boolean                         bUseContextClassLoader = false;
    boolean                         bFound;

    // An exception in an entry ends work on that entry only, and one outside the entries ends work
    // on this directory only. Each recursive call has its own handler, so a failing subdirectory
    // does not stop its parent.
    try {
      fileDirectory = new File(szCurrentDirectory);
      aszEntries = fileDirectory.list();
      if (aszEntries == null) {
        iLimit = 0;
      }
      else {
        iLimit = aszEntries.length;
      }
      for (i=0; i<iLimit; i++) {
        szEntry = aszEntries[i];
        String szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;
        try {
          fileTemp = new File(szAbsoluteEntry);
        }
        catch (Exception eE) {
          System.err.println("Materialization failed for " + szAbsoluteEntry + "\n" + FmtMisc.formatExceptionText(eE));
          continue;
        }
        if (fileTemp.isDirectory()) {
          processDirectory (szAbsoluteEntry);
        }
        else {
          // A failure on one entry is reported and the other entries go on; main then exits
          // with 1.
          try {
            //
            //    Only process a .java file of an entity bean that lacks an @Entity annotation...
            //
            if (szEntry.endsWith(".java")) {
              szBean = szEntry.substring(0, szEntry.length()-5);
              if (EJBCommon. isEntityBean(szBean)) {
                iEntryLength = szAbsoluteEntry.length();
                szClassName = szAbsoluteEntry.substring(iRootPrefixLength+1, iEntryLength - 5);
                szClassName = szClassName.replace(File.separatorChar, '.');
                aeEntry = null;
                // Only the first bean in each directory call probes the loader. The choice then
                // holds for the rest of that directory, and each subdirectory probes again.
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
                // A failed load here goes to the entry's handler, which reports it and goes on with
                // the remaining entries of this directory.
                if (aeEntry == null) {
                  if (!bUseContextClassLoader) {
                    aeEntry = Class.forName(szClassName);
                  }
                  else {
                    aeEntry = Class.forName(szClassName, true, cll);
                  }
                }
                if (!aeEntry.isAnnotationPresent(clAnnotation)) {

                  szOverride = "orm.entity." + szBean + ".xml";
                  bFound = false;
                  int j = 0, jLimit = iLimit;
                  // The override must sit in the same directory as the bean source. When it is
                  // there, it is copied on every run with no timestamp check.
                  for (; j < jLimit; j++) {
                    if (aszEntries[j].equals(szOverride)) {
                      bFound = true;
                    }
                  }
                  String szMapping = szTarget + File.separator + "orm.entity." + szBean + ".xml";
                  if (bFound) {
                    szOverride = fileTemp.getParent() + File.separator + szOverride;
                    //
                    //       Simply copy the override...
                    //
                    FileReader fRdr = new FileReader(szOverride, StandardCharsets.UTF_8);
                    OutputStreamWriter osWtr = new OutputStreamWriter(new FileOutputStream(szMapping), "UTF-8");
                    IOIO.copyReader(fRdr, osWtr);
                  }
                  else {
                    iEntryLength = szAbsoluteEntry.length();
                    File fileMapping = new File(szMapping);
                    long lModifiedBean = fileTemp.lastModified();
                    long lModifiedTarget = fileMapping.lastModified();
                    // lastModified is 0 for a missing file, so an absent mapping is always written.
                    // An existing mapping is rewritten only when the bean source is newer.
                    if (lModifiedBean > lModifiedTarget) {
                      System.out.println("    creating " + szMapping);
                      OutputStreamWriter osWtr = new OutputStreamWriter(new FileOutputStream(szMapping), "UTF-8");
                      //
                      //  Construct and write <entity> element to file...
                      //
                      szb.setLength(0);
                      szb.append(szXMLPrefix);
                      szb.append(szClassName);
                      szb.append(szXMLSuffix);
                      String szXML = szb.toString();
                      osWtr.write(szXML);
                      osWtr.close();
                    }
                  }
                }
              }
            }
          }
          catch(Exception eE) {
            System.err.println("Unexpected Exception in " + szAbsoluteEntry + ":\n" + FmtMisc.formatExceptionText(eE));
            bFailed = true;
          }
        }
      }
    }
    catch(Exception eE) {
      String szErrorTrace = FmtMisc.formatExceptionText(eE);
      String szError = "Unexpected Exception in " + szCurrentDirectory + ":\n" + szErrorTrace;
      System.err.println(szError);
      bFailed = true;
    }
  }
}
