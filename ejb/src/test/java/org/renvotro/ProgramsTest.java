/*
 * Exercises the project's command-line build and site utilities by calling their main methods, and
 * the interface-writing doclet through the JDK's documentation tool. Each test builds its inputs
 * under the temporary folder with write, runs a program, then checks the files it wrote and what
 * it printed. The out helper captures System.out for programs run in this JVM. The tool and child
 * helpers start separate processes from the running JDK and return the exit code on the first
 * line, followed by the merged output, so tests can compare exact strings such as "0\n". Child
 * JVMs are used where a program needs a class path of its own, for instance to find a
 * /resources.file or to fail to load a class.
 */
package org.renvotro;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import javax.tools.DocumentationTool;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvotro.BuildUtilities.*;
import org.renvotro.SiteUtilities.SiteUtCreateCompositeJBossJAR;
import org.renvotro.SiteUtilities.SiteUtCreateSourceTree;
import org.renvotro.Utilities.UtApplyXSLTransform;
import org.renvotro.Utilities.UtDisplaySystemProperties;
import org.renvotro.demo.FmtResProbe;

/**
 * The command-line programs through their main, and the doclet through javadoc.
 */
public class ProgramsTest {

  /**
   * JUnit gives each test a fresh root folder and deletes it afterwards. That is why several tests
   * can each call newFolder("tgt"), which would fail if the folder already existed.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Creates the missing parent folders first, because the paths given carry package folders such
   * as org/renvotro/x. It returns the file so callers can chain setLastModified on it.
   */
  private File write(File fileDir, String szPath, String szText) throws Exception {
    File file = new File(fileDir, szPath);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), szText.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  /**
   * Reads the whole file and decodes it as UTF-8, the same charset write uses.
   */
  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * The generated descriptors are fragments: an assembly file, for example, holds several sibling
   * elements and has no single root. Wrapping the text in <root> lets the DOM parser check that it
   * is well formed, and a parse error fails the test with a SAXException.
   */
  private static void assertWellFormedFragment(File file) throws Exception {
    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
        new org.xml.sax.InputSource(new StringReader("<root>" + read(file) + "</root>")));
  }

  /** Runs a main, giving what it printed. */
  private interface Main { void run() throws Exception; }
  /**
   * Swaps System.out for a UTF-8 stream that flushes automatically into a buffer. The finally
   * block puts the original stream back even when main throws, so later tests still print
   * normally. Only System.out is captured; anything written to System.err is not in the result.
   */
  private static String out(Main main) throws Exception {
    PrintStream psSave = System.out;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bos, true, "UTF-8"));
    try {
      main.run();
    } finally {
      System.setOut(psSave);
    }
    // Decodes with the same charset the PrintStream was created with, so non-ASCII output survives
    // the round trip.
    return bos.toString("UTF-8");
  }

  /**
   * Gives the class path entry, either a folder or a jar, that a class was loaded from. Tests join
   * these entries to give a child JVM exactly the classes it needs and nothing more.
   */
  private static String where(Class<?> cl) throws Exception {
    return new File(cl.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
  }

  /** Runs a JDK tool in fileDir (null: here), giving its exit code then its output. */
  private static String tool(File fileDir, String szTool, String... aszArgs) throws Exception {
    List<String> al = new java.util.ArrayList<String>();
    // Takes the executable from java.home's bin folder, so the java or jar tool that runs belongs
    // to the same runtime as the test.
    al.add(new File(System.getProperty("java.home"), "bin/" + szTool).getPath());
    al.addAll(Arrays.asList(aszArgs));
    // Merging stderr into stdout puts stack traces, such as a ClassNotFoundException, into the
    // returned text. A null directory runs the tool in the test's own working directory.
    Process prc = new ProcessBuilder(al).directory(fileDir).redirectErrorStream(true).start();
    // The output is read to its end before waitFor. A child that writes more than the pipe can
    // hold would otherwise block, and waitFor would never return.
    String szOut = new String(prc.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // A run that exits with 0 and prints nothing gives "0\n", which is the string jar and the key
    // checker are compared against.
    return prc.waitFor() + "\n" + szOut;
  }

  /** Runs a main in a child JVM with this class path. */
  private static String child(String szClassPath, Class<?> clMain, String... aszArgs) throws Exception {
    // The -cp option replaces the class path entirely, so the child sees only the entries the test
    // lists, in that order.
    List<String> al = new java.util.ArrayList<String>(Arrays.asList("-cp", szClassPath, clMain.getName()));
    al.addAll(Arrays.asList(aszArgs));
    return tool(null, "java", al.toArray(new String[0]));
  }

  @Test
  public void systemPropertiesAndTransform() throws Exception {
    // The property lister is expected to print name=value lines, and java.version is always set by
    // the runtime.
    assertTrue(out(() -> UtDisplaySystemProperties.main(new String[0])).contains("java.version="));
    File fileIn = write(tmp.getRoot(), "in.xml", "<items><item>a</item><item>b</item></items>");
    // The stylesheet writes each item's text followed by the value of the sep parameter, using the
    // text output method so no XML declaration is added.
    File fileXSL = write(tmp.getRoot(), "style.xsl",
        "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:param name=\"sep\"/><xsl:output method=\"text\"/>"
      + "<xsl:template match=\"/\"><xsl:for-each select=\"items/item\"><xsl:value-of select=\".\"/>"
      + "<xsl:value-of select=\"$sep\"/></xsl:for-each></xsl:template></xsl:stylesheet>");
    File fileOut = new File(tmp.getRoot(), "out.txt");
    // The arguments are the input, the stylesheet and the output, followed by parameter name/value
    // pairs. Here sep is ";", so items a and b give "a;b;".
    UtApplyXSLTransform.main(new String[] {fileIn.getPath(), fileXSL.getPath(), fileOut.getPath(), "sep", ";"});
    assertEquals("a;b;", read(fileOut));
  }

  @Test
  public void resourcesFileMergeAndCompositeLookup() throws Exception {
    File fileA = tmp.newFolder("a");
    File fileB = tmp.newFolder("b");
    // Root a holds a default and a French Messages file, and root b holds YMessages plus
    // other.properties. Both a and b define Shared, with different values.
    write(fileA, "org/renvotro/x/Messages.properties", "KeyA=Alpha\nShared=from a\n");
    write(fileA, "org/renvotro/x/Messages_fr.properties", "KeyA=Alpha fr\n");
    write(fileB, "org/renvotro/y/YMessages.properties", "KeyB=Beta\nShared=from b\n");
    write(fileB, "org/renvotro/y/other.properties", "NotAMessage=1\n");
    File fileRes = tmp.newFolder("res");
    // The arguments are the roots as one class path (a before b), the output folder, and the path
    // prefix for the composite files. The test expects one composite file per locale, for example
    // CompositeMessages_fr.properties.
    BldUtMergeProperties.main(new String[] {fileA + File.pathSeparator + fileB, fileRes.getPath(),
                                            fileRes.getPath() + File.separator + "Composite"});
    assertTrue(new File(fileRes, "CompositeMessages_fr.properties").exists());
    List<String> alLines = Files.readAllLines(new File(fileRes, "resources.file").toPath());
    // The resources.file is expected to list the composite file by its bare name, and the original
    // resources as absolute paths with a leading slash. That includes other.properties, whose name
    // does not end in Messages. The check uses containsAll, so further lines are allowed.
    assertTrue(alLines.toString(), alLines.containsAll(Arrays.asList("CompositeMessages.properties",
        "/org/renvotro/x/Messages.properties", "/org/renvotro/y/other.properties")));

    // The res folder comes first on the child's class path, so FmtRes finds the generated
    // /resources.file. The probe then looks each key up and reports whether centralized resources
    // are in use.
    String szOut = child(fileRes + File.pathSeparator + where(FmtResProbe.class) + File.pathSeparator
        + where(BldUtMergeProperties.class), FmtResProbe.class, "KeyA", "KeyB", "Shared");
    // KeyA comes from root a and KeyB from root b. Shared resolves to a's value because a was
    // listed before b in the merge. The first line, 0, is the child's exit code.
    assertEquals("0\nKeyA=Alpha\nKeyB=Beta\nShared=from a\ncomposite=true\n", szOut);

    // Regenerating resources.file from the folder alone leaves only the two composite files in the
    // list. The original resource paths from the merge are no longer listed.
    BldUtGenerateResourcesFile.main(new String[] {fileRes.getPath()});
    alLines = Files.readAllLines(new File(fileRes, "resources.file").toPath());
    // Sorted because the listing order of files in a folder is not fixed.
    java.util.Collections.sort(alLines);
    assertEquals(Arrays.asList("CompositeMessages.properties", "CompositeMessages_fr.properties"), alLines);
  }

  @Test
  public void messageKeysCheckedAcrossRoots() throws Exception {
    String szLib = where(BldUtCheckMessageKeys.class);
    // With no package.files on its class path, the checker is expected to print nothing and exit
    // with 0.
    assertEquals("0\n", child(szLib, BldUtCheckMessageKeys.class));
    File fileCP = tmp.newFolder("cp");
    // The package.files lists the message files to check, as paths relative to the class path
    // root.
    write(fileCP, "org/renvotro/package.files",
          "org/renvotro/a/AMessages.properties\norg/renvotro/a/AMessages_de.properties\norg/renvotro/b/BMessages.properties\n");
    write(fileCP, "org/renvotro/a/AMessages.properties", "One=1\nTwo=2\n");
    write(fileCP, "org/renvotro/a/AMessages_de.properties", "One=eins\n");
    write(fileCP, "org/renvotro/b/BMessages.properties", "Two=zwei\n");
    // Key Two appears under two root names, AMessages and BMessages, so the checker reports it and
    // exits with 1. Key One appears in AMessages and AMessages_de, which share the root name
    // AMessages, so it is not reported.
    String szOut = child(fileCP + File.pathSeparator + szLib, BldUtCheckMessageKeys.class);
    assertEquals("1\n*** Key Two exists in message files using the following root names:\n"
               + "        AMessages\n        BMessages\n", szOut);
  }

  /**
   * Places three placeholder sources in the log package, with a modification time far in the past
   * so every file a generator writes later is newer. Their contents are never compiled; generators
   * that load classes take them from the class path.
   */
  private File logTree() throws Exception {
    File fileRoot = new File(tmp.getRoot(), "src/org");
    write(fileRoot, "renvotro/ejb/log/EJBLogSessionBeanImpl.java", "// placeholder").setLastModified(1000000L);
    write(fileRoot, "renvotro/ejb/log/EJBLogEntityBean.java", "// placeholder").setLastModified(1000000L);
    write(fileRoot, "renvotro/ejb/log/EJBLogEntryEntityBean.java", "// placeholder").setLastModified(1000000L);
    return fileRoot;
  }

  @Test
  public void sessionDescriptorsDefaultsAndUpToDate() throws Exception {
    // Uses the module's real source tree, resolved against the working directory. The test
    // therefore expects to run from the ejb module's folder.
    File fileRoot = new File("src/main/java/org").getAbsoluteFile();
    File fileTgt = tmp.newFolder("tgt");
    String szOut = out(() -> BldUtGenerateSessionDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()}));
    // Counts the "creating" lines. For example, "creating x\ncreating y\n".split("creating") gives
    // three parts, and three minus one is two.
    assertEquals(2, szOut.split("creating").length - 1);
    File fileSession = new File(fileTgt, "ejb-jar.session.EJBLogSessionBean.xml");
    String szSession = read(fileSession);
    // The default description splits the bean name into words: EJBLogSessionBean becomes "EJB Log
    // Session Bean". The local business interface is the bean name with Local appended.
    assertTrue(szSession, szSession.startsWith("<session>\n  <description>EJB Log Session Bean</description>\n"
        + "  <ejb-name>EJBLogSessionBean</ejb-name>\n"
        + "  <business-local>org.renvotro.ejb.log.EJBLogSessionBeanLocal</business-local>\n"));
    assertTrue(szSession.contains("<session-type>Stateless</session-type>"));
    String szAssembly = read(new File(fileTgt, "ejb-jar.session-assembly.EJBLogSessionBean.xml"));
    // By default the assembly grants every method to the everyone role and uses the Required
    // transaction attribute.
    assertTrue(szAssembly, szAssembly.startsWith("  <method-permission>\n    <role-name>everyone</role-name>\n"));
    assertTrue(szAssembly, szAssembly.endsWith("<trans-attribute>Required</trans-attribute>\n  </container-transaction>"));
    assertWellFormedFragment(fileSession);
    // up to date: nothing is written again
    assertEquals("", out(() -> BldUtGenerateSessionDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()})));
  }

  @Test
  public void sessionDescriptorsWithAdditionsAndOverride() throws Exception {
    File fileRoot = logTree();
    File fileDir = new File(fileRoot, "renvotro/ejb/log");
    // Additions replace the default elements of the same name. An empty element, such as
    // business-remote here, leaves no element of that name in the output. Elements that have no
    // default, such as env-entry, are appended at the end.
    write(fileDir, "ejb-jar.session-additions.EJBLogSessionBean.xml",
        "<session>\n  <description>Logs</description>\n  <business-remote></business-remote>\n"
      + "  <session-type>Stateful</session-type>\n"
      + "  <env-entry>\n    <env-entry-name>maxPageSize</env-entry-name>\n  </env-entry>\n</session>\n");
    // Besides the two method permissions, the assembly additions contain a container-transaction
    // with an empty trans-attribute and an exclude-list.
    write(fileDir, "ejb-jar.session-assembly-additions.EJBLogSessionBean.xml",
        "<method-permission>\n  <role-name>admin</role-name>\n"
      + "  <method>\n    <ejb-name>EJBLogSessionBean</ejb-name>\n    <method-name>*</method-name>\n  </method>\n</method-permission>\n"
      + "<method-permission>\n  <unchecked/>\n"
      + "  <method>\n    <ejb-name>EJBLogSessionBean</ejb-name>\n    <method-name>formatLog</method-name>\n  </method>\n</method-permission>\n"
      + "<container-transaction>\n"
      + "  <method>\n    <ejb-name>EJBLogSessionBean</ejb-name>\n    <method-name>*</method-name>\n  </method>\n"
      + "  <trans-attribute></trans-attribute>\n</container-transaction>\n"
      + "<exclude-list>\n  <method>\n    <ejb-name>EJBLogSessionBean</ejb-name>\n    <method-name>deleteLog</method-name>\n  </method>\n</exclude-list>\n");
    File fileTgt = tmp.newFolder("tgt");
    out(() -> BldUtGenerateSessionDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()}));
    File fileSession = new File(fileTgt, "ejb-jar.session.EJBLogSessionBean.xml");
    // the elements that the additions do not name keep their defaults
    assertEquals("<session>\n  <description>Logs</description>\n  <ejb-name>EJBLogSessionBean</ejb-name>\n"
      + "  <business-local>org.renvotro.ejb.log.EJBLogSessionBeanLocal</business-local>\n"
      + "  <ejb-class>org.renvotro.ejb.log.EJBLogSessionBeanImpl</ejb-class>\n"
      + "  <session-type>Stateful</session-type>\n"
      + "  <persistence-context-ref>\n    <persistence-context-ref-name>persistence/GlobalEM</persistence-context-ref-name>\n"
      + "    <persistence-unit-name>GlobalEM</persistence-unit-name>\n  </persistence-context-ref>\n"
      + "  <security-identity>\n    <use-caller-identity/>\n  </security-identity>\n"
      + "  <env-entry>\n    <env-entry-name>maxPageSize</env-entry-name>\n  </env-entry>\n</session>\n", read(fileSession));
    File fileAssembly = new File(fileTgt, "ejb-jar.session-assembly.EJBLogSessionBean.xml");
    String szAssembly = read(fileAssembly);
    assertWellFormedFragment(fileSession);
    assertWellFormedFragment(fileAssembly);
    // The expected assembly keeps neither the default everyone permission nor any
    // container-transaction, since the additions' trans-attribute is empty. It lists the unchecked
    // permission before the admin one, whatever order the additions give, and indents every
    // element by two more spaces.
    assertEquals("  <method-permission>\n    <unchecked/>\n    <method>\n      <ejb-name>EJBLogSessionBean</ejb-name>\n"
               + "      <method-name>formatLog</method-name>\n    </method>\n  </method-permission>\n"
               + "  <method-permission>\n    <role-name>admin</role-name>\n    <method>\n"
               + "      <ejb-name>EJBLogSessionBean</ejb-name>\n      <method-name>*</method-name>\n    </method>\n"
               + "  </method-permission>\n"
               + "  <exclude-list>\n    <method>\n      <ejb-name>EJBLogSessionBean</ejb-name>\n"
               + "      <method-name>deleteLog</method-name>\n    </method>\n  </exclude-list>", szAssembly);

    // Complete descriptors placed beside the sources take the place of generated ones and are
    // copied to the target unchanged, as the next run shows.
    write(fileDir, "ejb-jar.session.EJBLogSessionBean.xml", "<session><ejb-name>Mine</ejb-name></session>\n");
    write(fileDir, "ejb-jar.session-assembly.EJBLogSessionBean.xml", "<exclude-list/>\n");
    out(() -> BldUtGenerateSessionDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()}));
    assertEquals("<session><ejb-name>Mine</ejb-name></session>\n", read(fileSession));
    assertEquals("<exclude-list/>\n", read(fileAssembly));
  }

  @Test
  public void entityMappingsGeneratedOrOverridden() throws Exception {
    File fileRoot = logTree();
    // A hand-written mapping for EJBLogEntityBean is expected to be copied to the target as it
    // stands.
    write(new File(fileRoot, "renvotro/ejb/log"), "orm.entity.EJBLogEntityBean.xml", "<entity class=\"x.Mine\"/>\n");
    // a class that cannot be loaded is reported, the others get their mappings, and the exit code is 1
    write(new File(fileRoot, "renvotro/ejb/log"), "NoClassEntityBean.java", "// no class");
    File fileTgt = tmp.newFolder("tgt");
    // The child's class path holds the generator, the javax.persistence annotations and the
    // compiled log beans. It does not hold NoClassEntityBean, so loading that class fails.
    String szOut = child(where(BldUtGenerateEntityMappings.class) + File.pathSeparator + where(javax.persistence.Entity.class)
        + File.pathSeparator + where(org.renvotro.ejb.log.EJBLogEntityBean.class), BldUtGenerateEntityMappings.class,
        fileRoot.getPath(), fileTgt.getPath());
    // The failed load is reported and turns the exit code into 1, but the other sources still get
    // their mappings.
    assertTrue(szOut, szOut.startsWith("1\n") && szOut.contains("ClassNotFoundException: org.renvotro.ejb.log.NoClassEntityBean"));
    assertEquals("<entity class=\"x.Mine\"/>\n", read(new File(fileTgt, "orm.entity.EJBLogEntityBean.xml")));
    File fileMapping = new File(fileTgt, "orm.entity.EJBLogEntryEntityBean.xml");
    // A generated mapping names the entity's class in full and uses property access.
    assertTrue(read(fileMapping).startsWith("  <entity class=\"org.renvotro.ejb.log.EJBLogEntryEntityBean\"\n            access=\"PROPERTY\">"));
    assertWellFormedFragment(fileMapping);
  }

  @Test
  public void messageDescriptorsWithAndWithoutAdditions() throws Exception {
    File fileRoot = new File(tmp.getRoot(), "src/org");
    File fileDir = new File(fileRoot, "renvotro/demo");
    write(fileDir, "DemoMessageBean.java", "// placeholder").setLastModified(1000000L);
    File fileTgt = tmp.newFolder("tgt");
    BldUtGenerateMessageDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()});
    File fileMessage = new File(fileTgt, "ejb-jar.message.DemoMessageBean.xml");
    String szMessage = read(fileMessage);
    // With no additions, the description comes from the bean name split into words, and the class
    // is the bean's package and name.
    assertTrue(szMessage, szMessage.startsWith("<message-driven>\n  <description>Demo Message Bean</description>\n"
        + "  <ejb-name>DemoMessageBean</ejb-name>\n  <ejb-class>org.renvotro.demo.DemoMessageBean</ejb-class>\n"));
    assertTrue(szMessage.contains("<destination-type>javax.jms.Queue</destination-type>"));
    assertWellFormedFragment(fileMessage);

    // An empty message-driven-destination removes the default destination, so the javax.jms.Queue
    // destination-type seen above is absent from the expected output.
    write(fileDir, "ejb-jar.message-additions.DemoMessageBean.xml",
        "<message-driven>\n  <description>Mail</description>\n  <acknowledge-mode>dups-ok-acknowledge</acknowledge-mode>\n"
      + "  <message-driven-destination/>\n</message-driven>\n");
    write(fileDir, "ejb-jar.message-assembly-additions.DemoMessageBean.xml",
        "<container-transaction>\n  <method>\n    <ejb-name>DemoMessageBean</ejb-name>\n    <method-name>*</method-name>\n"
      + "  </method>\n  <trans-attribute>NotSupported</trans-attribute>\n</container-transaction>\n");
    BldUtGenerateMessageDescriptors.main(new String[] {fileRoot.getPath(), fileTgt.getPath()});
    // the elements that the additions do not name keep their defaults
    assertEquals("<message-driven>\n  <description>Mail</description>\n  <ejb-name>DemoMessageBean</ejb-name>\n"
      + "  <ejb-class>org.renvotro.demo.DemoMessageBean</ejb-class>\n  <acknowledge-mode>dups-ok-acknowledge</acknowledge-mode>\n"
      + "  <transaction-type>Container</transaction-type>\n"
      + "  <persistence-context-ref>\n    <persistence-context-ref-name>persistence/GlobalEM</persistence-context-ref-name>\n"
      + "    <persistence-unit-name>GlobalEM</persistence-unit-name>\n  </persistence-context-ref>\n"
      + "  <security-identity>\n    <run-as>everyone</run-as>\n  </security-identity>\n</message-driven>\n", read(fileMessage));
    // The assembly additions come out indented by two more spaces, with no default element kept
    // alongside them.
    assertEquals("  <container-transaction>\n    <method>\n      <ejb-name>DemoMessageBean</ejb-name>\n"
        + "      <method-name>*</method-name>\n    </method>\n    <trans-attribute>NotSupported</trans-attribute>\n"
        + "  </container-transaction>", read(new File(fileTgt, "ejb-jar.message-assembly.DemoMessageBean.xml")));
  }

  @Test
  public void sqlMappingsOfAnnotatedClasses() throws Exception {
    File fileRoot = new File(tmp.getRoot(), "src/org");
    // DemoSQLMapped carries the SQL mapping annotation and DemoMessageBean does not. NoClass has
    // no compiled class at all.
    write(fileRoot, "renvotro/demo/DemoSQLMapped.java", "// placeholder");
    write(fileRoot, "renvotro/demo/DemoMessageBean.java", "// placeholder");
    write(fileRoot, "renvotro/demo/NoClass.java", "// no class");
    File fileTgt = tmp.newFolder("tgt");
    String szOut = child(where(BldUtGenerateSQLMappings.class) + File.pathSeparator + where(org.renvotro.demo.DemoSQLMapped.class)
        + File.pathSeparator + where(org.renvotro.ejb.annotations.EJBAnnSQLMapping.class), BldUtGenerateSQLMappings.class,
        fileRoot.getPath(), fileTgt.getPath());
    // The class that fails to load is reported and sets the exit code to 1. Only the annotated
    // class gets a mapping file; the unannotated bean gets none.
    assertTrue(szOut, szOut.startsWith("1\n") && szOut.contains("ClassNotFoundException: org.renvotro.demo.NoClass"));
    assertEquals(Arrays.asList("orm.SQLMapping.DemoSQLMapped.xml"), Arrays.asList(fileTgt.list()));
    File fileMapping = new File(fileTgt, "orm.SQLMapping.DemoSQLMapped.xml");
    // The entity's class attribute holds the simple name DemoSQLMapped, not the full name.
    assertTrue(read(fileMapping).startsWith("    <entity class=\"DemoSQLMapped\"\n"));
    assertWellFormedFragment(fileMapping);
  }

  @Test
  public void docletWritesInterfacesThatCompile() throws Exception {
    File fileSrc = tmp.newFolder("dsrc");
    File fileTgt = tmp.newFolder("dtgt");
    // The implementation implements ShopSessionBeanIntf before that interface exists. javadoc is
    // therefore run with --ignore-source-errors, and its diagnostics are dropped by the empty
    // listener.
    File fileImpl = write(fileSrc, "demo/ShopSessionBeanImpl.java",
        "package demo;\n\nimport java.io.IOException;\nimport java.util.List;\n\n/** The shop.\n * @author me\n */\n"
      + "public class ShopSessionBeanImpl implements ShopSessionBeanIntf {\n"
      + "  /**\n   * Prices of items.\n   */\n"
      + "  public double[] prices(String[] aszItems, int iCount) throws IOException { return null; }\n"
      + "  public List<String> names() { return null; }\n"
      + "  public void setSessionContext(Object o) {}\n}\n");
    // An empty ShopSessionBeanRemote.none beside the source stops the doclet from writing a Remote
    // interface.
    write(fileSrc, "demo/ShopSessionBeanRemote.none", "");
    DocumentationTool dt = ToolProvider.getSystemDocumentationTool();
    // Runs the doclet through javadochost.LegacyDocletHost, with -ejbintfsrc naming the folder of
    // hand-written sources and -ejbintftgt naming the output folder.
    boolean bOK = dt.getTask(null, null, d -> { }, javadochost.LegacyDocletHost.class,
        Arrays.asList("--ignore-source-errors", "-ejbintfsrc", fileSrc.getPath(), "-ejbintftgt", fileTgt.getPath()),
        dt.getStandardFileManager(null, null, null).getJavaFileObjects(fileImpl)).call();
    assertTrue(bOK);
    File fileIntf = new File(fileTgt, "demo/ShopSessionBeanIntf.java");
    String szIntf = read(fileIntf);
    assertTrue(szIntf, szIntf.contains("public interface ShopSessionBeanIntf"));
    // In the generated method, the parameter types are fully qualified (String becomes
    // java.lang.String) and the names are aligned in a column. The throws clause is kept as
    // written.
    assertTrue(szIntf, szIntf.contains(" double[]\n prices( java.lang.String[]  aszItems,\n         int                 iCount )\n  throws IOException;"));
    // setSessionContext is left out of the generated interface.
    assertFalse(szIntf.contains("setSessionContext"));
    assertFalse(new File(fileTgt, "demo/ShopSessionBeanRemote.java").exists());
    File fileLocal = new File(fileTgt, "demo/ShopSessionBeanLocal.java");
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    // Compiling the implementation together with the generated Intf and Local shows that the
    // generated code is valid Java; javac returns 0 on success.
    assertEquals(0, jc.run(null, null, null, "-d", tmp.newFolder("dcls").getPath(),
                           fileImpl.getPath(), fileIntf.getPath(), fileLocal.getPath()));

    // a hand-written Local suppresses the generated one
    File fileTgt2 = tmp.newFolder("dtgt2");
    write(fileSrc, "demo/ShopSessionBeanLocal.java", "package demo;\npublic interface ShopSessionBeanLocal extends ShopSessionBeanIntf {}\n");
    dt.getTask(null, null, d -> { }, javadochost.LegacyDocletHost.class,
        Arrays.asList("--ignore-source-errors", "-ejbintfsrc", fileSrc.getPath(), "-ejbintftgt", fileTgt2.getPath()),
        dt.getStandardFileManager(null, null, null).getJavaFileObjects(fileImpl)).call();
    // Once a hand-written Local exists in the source folder, the doclet writes only the Intf file.
    assertEquals(Arrays.asList("ShopSessionBeanIntf.java"), Arrays.asList(new File(fileTgt2, "demo").list()));
  }

  @Test
  public void compositeJarAndSourceTree() throws Exception {
    File fileDir = tmp.newFolder("jars");
    File fileWork = tmp.newFolder("work");
    write(fileWork, "a/x/Same.txt", "from a");
    write(fileWork, "a/x/OnlyA.txt", "a");
    write(fileWork, "b/x/Same.txt", "from b");
    write(fileWork, "b/x/OnlyB.txt", "b");
    write(fileDir, "classes/x/Same.txt", "from classes");
    write(fileDir, "classes/y/OnlyC.txt", "c");
    // The manifest ends with a newline, because jar reads a manifest line only when it is
    // terminated. Its Class-Path names two jars and a folder, in that order.
    write(fileWork, "m/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nClass-Path: a.jar b.jar classes\n\n");
    // Running from the work folder with -C stores the entries as x/..., without the a or b prefix.
    jar(fileWork, "cf", new File(fileDir, "a.jar").getPath(), "-C", "a", "x");
    jar(fileWork, "cf", new File(fileDir, "b.jar").getPath(), "-C", "b", "x");
    // With the m flag, jar takes the manifest file as the argument after the jar name. The jar
    // itself holds nothing else.
    jar(fileWork, "cfm", new File(fileDir, "all.jar").getPath(), "m/META-INF/MANIFEST.MF");
    File fileOut = new File(tmp.getRoot(), "out.jar");
    // The tool follows the Class-Path of all.jar and merges every entry into one jar, including
    // files from the classes folder.
    out(() -> SiteUtCreateCompositeJBossJAR.main(new String[] {new File(fileDir, "all.jar").getPath(), fileOut.getPath()}));
    JarFile jf = new JarFile(fileOut);
    // Three sources carry x/Same.txt. The copy from a.jar, the first in Class-Path order, is the
    // one kept.
    assertEquals("from a", new String(jf.getInputStream(jf.getEntry("x/Same.txt")).readAllBytes(), "UTF-8"));
    assertNotNull(jf.getEntry("x/OnlyA.txt"));
    assertNotNull(jf.getEntry("x/OnlyB.txt"));
    assertNotNull(jf.getEntry("y/OnlyC.txt"));
    jf.close();

    File fileRoot = tmp.newFolder("tree");
    write(fileRoot, "src/org/x/A.java", "class A {}");
    write(fileRoot, "src/org/x/a.xml", "<a/>");
    write(fileRoot, "src/org/x/M.properties", "k=v");
    write(fileRoot, "src/org/x/skip.txt", "no");
    write(fileRoot, "src/loose/B.java", "class B {}");
    File fileTgt = tmp.newFolder("treeout");
    // The arguments are the target first, then the project root.
    out(() -> SiteUtCreateSourceTree.main(new String[] {fileTgt.getPath(), fileRoot.getPath()}));
    assertEquals("class A {}", read(new File(fileTgt, "org/x/A.java")));
    assertEquals("k=v", read(new File(fileTgt, "org/x/M.properties")));
    assertTrue(new File(fileTgt, "org/x/a.xml").exists());
    // Only the .java, .xml and .properties files under src/org are copied, placed below the target
    // without the src prefix. skip.txt is left out, and so is src/loose, which leaves org as the
    // only top-level entry.
    assertEquals(Arrays.asList("org"), Arrays.asList(fileTgt.list()));
    assertEquals(3, new File(fileTgt, "org/x").list().length);
  }

  /**
   * Fails the test unless the jar tool exits with 0 and prints nothing.
   */
  private static void jar(File fileDir, String... aszArgs) throws Exception {
    assertEquals("0\n", tool(fileDir, "jar", aszArgs));
  }
}
