/*
 * Runs as a javadoc doclet that writes interface source files for each class javadoc hands it that
 * EJBCommon.isImpl accepts. Javadoc first calls optionLength to learn the two custom options, then
 * start, which wraps startLocal; startLocal calls readOptions to fill the static source and target
 * directories before it builds any path. For each accepted class it may write three files into the
 * target tree: an interface holding method signatures and comments taken from the class, plus
 * Local and Remote interfaces that only extend it. A file is skipped when a hand-written
 * counterpart, or for Local and Remote a .none marker, exists in the source tree. An existing
 * generated file is rewritten only when the implementation source is newer.
 */
package org.renvotro.BuildUtilities;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doclet;
import com.sun.javadoc.LanguageVersion;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Type;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.renvotro.ejb.EJBCommon;
import org.renvotro.text.TxtTxt;

/**
 *   <p>
 *   This is a Javadoc Doclet to read EJB classes and create 
 *   their Remote/Local interface files <b>if they don't exist</b>.
 *   </p>
 *   
 **/
public class BldUtEJBIntfDoclet
  extends Doclet
{
  /**
   *  <p>
   *  Identifiers for methods to ignore.  
   *  </p>
   *  
   **/
  private static HashMap<String, String>        hmIgnoredMethods = new HashMap<String, String>();
  
  /**
   * Only the keys matter: the map is tested with containsKey, so the null values are never read.
   * Methods are matched by name alone, so every overload of a listed name is left out of the
   * generated interface; the names are the container callbacks of the javax.ejb.SessionBean
   * contract.
   */
  static 
  { 
    hmIgnoredMethods.put("ejbActivate", null);
    hmIgnoredMethods.put("ejbPassivate", null);
    hmIgnoredMethods.put("ejbRemove", null);
    hmIgnoredMethods.put("setSessionContext", null);
  }
  
  
  /**
   *  <p>
   *  Source directory
   *  </p>
   **/
  private static String   szSourceDir;

  /**
   *  <p>
   *  Target directory
   *  </p>
   **/
  private static String   szTargetDir;

  /**
   * Javadoc calls this entry point with a fixed signature that declares no checked exceptions, so
   * any exception from startLocal is rethrown wrapped in a RuntimeException, which ends the run
   * instead of being lost.
   */
  public static boolean  start(RootDoc rootDoc)
  {
    try
    {
      return BldUtEJBIntfDoclet.startLocal(rootDoc);
    }
    catch (Exception eE)
    { 
      throw new RuntimeException(eE);
    }
  }

  /**
   * Returns true once every class is processed, and any I/O failure propagates to start. The only
   * state carried between files is szb, which is cleared before each file is assembled.
   */
  public static boolean  startLocal(RootDoc rootDoc)
    throws Exception
  {
    ClassDoc        oClassDocs[];
    FileReader      fRdr;
    FileWriter      fWtr;
    File            fileOrig;
    File            fileSrc;
    File            fileWork;
    int             iIndex;
    int             iLimit;
    int             iNameLen;
    int             iWork;
    int             kLimit;
    long            lModifiedOrig;
    Parameter       oParameters[];
    MethodDoc       oMethodDocs[];
    ClassDoc        oExcClassDocs[];
    StringBuilder   szb;
    StringTokenizer sTok;
    String          szBaseName;
    String          szBlanks;
    String          szClassName;
    String          szClassNameSimple;
    String          szComments;
    String          szIntf;
    String          szIntfJava;
    String          szImpl;
    String          szImplBase;
    String          szLine;
    String          szLocal;
    String          szLocalJava;
    String          szLocalNone;
    String          szNL;
    String          szOrig;
    String          szRemote;
    String          szRemoteJava;
    String          szRemoteNone;
    String          szStartDir;
    String          szWork;
    Type            typeWork;

    szb = new StringBuilder(8192);
    // Generated text uses the platform separator, and so does the tokenizing of raw comments
    // below; on Windows the tokenizer treats \r and \n each as a separate delimiter.
    szNL = System.getProperty("line.separator");
    
    // Must run before any path is built, since szSourceDir and szTargetDir are set only from the
    // -ejbintfsrc and -ejbintftgt options.
    readOptions(rootDoc.options());
    
    // Target paths are later formed as szTargetDir + szImplBase with nothing between them, whereas
    // source paths insert File.separator themselves, so only the target needs a trailing
    // separator.
    if (!szTargetDir.endsWith(File.separator))
    { 
      szTargetDir = szTargetDir + File.separator;
    }

    szStartDir = szSourceDir;
    
    oClassDocs = rootDoc.classes();
    iLimit = oClassDocs.length;
    for (int i=0; i<iLimit; i++)
    { 
      szClassName = oClassDocs[i].toString();
      // Classes that EJBCommon.isImpl rejects are ignored entirely, and nothing is written for
      // them.
      if (EJBCommon.isImpl(szClassName))
      { 
        //  Define implementation file name
        iIndex = szClassName.lastIndexOf(".");
        iIndex++;
        // Example: org.renvotro.x.Abc gives Abc; with no dot, lastIndexOf returns -1 and the
        // increment keeps the whole name.
        szClassNameSimple = szClassName.substring(iIndex,szClassName.length());
        szBaseName = EJBCommon.fromImpl(szClassNameSimple);
        // With source directory src and class org.renvotro.x.Abc this is
        // src/org/renvotro/x/Abc.java. File.lastModified returns 0 when the file is missing, so in
        // that case an existing generated file is never treated as stale.
        szOrig = szStartDir + File.separator + TxtTxt.replaceAll(szClassName,".", File.separator) + ".java";
        fileOrig = new File(szOrig);
        lModifiedOrig = fileOrig.lastModified();
        
        szImplBase = TxtTxt.replaceAll(szClassName,".", File.separator);
        szImpl = szSourceDir + File.separator + szImplBase;
        // These five paths point into the source tree and are only tested for existence: a
        // hand-written .java there stops generation, and a .none marker stops the Local or Remote
        // file.
        szIntfJava = EJBCommon.toIntf(EJBCommon.fromImpl(szImpl)) + ".java";
        szLocalJava = EJBCommon.toLocal(EJBCommon.fromImpl(szImpl)) + ".java";
        szLocalNone = EJBCommon.toLocal(EJBCommon.fromImpl(szImpl)) + ".none";
        szRemoteJava = EJBCommon.toRemote(EJBCommon.fromImpl(szImpl)) + ".java";
        szRemoteNone = EJBCommon.toRemote(EJBCommon.fromImpl(szImpl)) + ".none";

        // The same names, rebuilt under the target tree, are the files actually written.
        szImpl = szTargetDir + szImplBase;
        szIntf = EJBCommon.toIntf(EJBCommon.fromImpl(szImpl)) + ".java";
        szLocal = EJBCommon.toLocal(EJBCommon.fromImpl(szImpl)) + ".java";
        szRemote = EJBCommon.toRemote(EJBCommon.fromImpl(szImpl)) + ".java";
        
        // szImpl is reused a third time, now as the implementation source that step 1 reads.
        szImpl = szSourceDir + File.separator + szImplBase + ".java";
                
        //  Create the Interface file...
        fileWork = new File(szIntf);
        
        //  First ensure the target directory exists
        fileWork.getParentFile().mkdirs();
        
        //  Next, build the file unless a hand-written one exists...
        fileSrc = new File(szIntfJava);
        if (!fileSrc.exists())
        { 
          // createNewFile returns true only when it has just created an empty file, which then
          // must be filled. Otherwise, by short-circuit, the file is regenerated only when the
          // implementation source is newer than it.
          if (fileWork.createNewFile() || lModifiedOrig>fileWork.lastModified())
          { 
            System.out.println("Generating " + szIntf);

            //  We need to create the file...
            fRdr = new FileReader(szImpl);
            BufferedReader bRdr = new BufferedReader(fRdr);
            fWtr = new FileWriter(fileWork);
            BufferedWriter  bWtr = new BufferedWriter(fWtr);

            szb.setLength(0);

            //
            //  1.  Copy the lines ahead of the class comment (package, imports), or ahead of
            //      the class declaration and its annotations when there is no class comment
            //
            while(true)
            { 
              szLine = bRdr.readLine();
              // The matching line is dropped, along with the rest of the source. The class body is
              // rebuilt from javadoc data, not from the text. A null line ends the copy at end of
              // file.
              if (szLine==null || 
                  szLine.matches("^\\s*(/\\*\\*|@|public\\b|final\\b|abstract\\b|class\\b).*"))
              { 
                break;
              }
              bWtr.write(szLine, 0, szLine.length());
              bWtr.newLine();
            }
            // Only the reader is closed here; the writer stays open because the text from steps 2
            // to 4 is written to it in step 5.
            bRdr.close();

            //
            //  2.  Append the Interface document elements from the class...
            //
            szb.append("/**");
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szComments = oClassDocs[i].getRawCommentText();
            // StringTokenizer treats each character of the separator as a delimiter and returns no
            // empty tokens, so blank comment lines drop out of the copy.
            sTok = new StringTokenizer(szComments,szNL);
            while (sTok.hasMoreTokens())
            { 
              szLine = sTok.nextToken();
              // Block tags such as @see are left out of the interface's class comment, while the
              // method comments below keep theirs.
              if (szLine.matches("^\\s*@.*"))
              { 
                continue;
              }
              szb.append(" *");
              szb.append(szLine);
              szb.append(szNL);
            }
            szb.append(" *");
            szb.append(szNL);
            szb.append(" */");
            szb.append(szNL);
            szb.append(szNL);
            szb.append("public interface ");
            iIndex = szIntf.lastIndexOf(File.separator);  //  Strip off the directory prefix
            iIndex++;
            // Takes the file name without its directory and without the 5 characters of ".java",
            // e.g. tgt/x/Abc.java gives Abc. A public interface must match its file name to
            // compile.
            szWork = szIntf.substring(iIndex,szIntf.length() - 5);
            szb.append(szWork);
            szb.append(szNL);
            szb.append(" {");
            szb.append(szNL);


            //
            //  3.  Add method signatures
            //
            oMethodDocs = oClassDocs[i].methods();
            // Methods follow the order javadoc reports them in, and each kept one is emitted as a
            // bodiless declaration that ends in a semicolon.
            for (int j=0, jLimit=oMethodDocs.length; j<jLimit; j++)
            { 
              if (!hmIgnoredMethods.containsKey(oMethodDocs[j].name()))
              { 
                szb.append(szNL);
                szb.append(szNL);
                szb.append(szNL);
                
                //  Add method comments
                szb.append("/**");
                szb.append(szNL);
                szb.append(" *");
                szb.append(szNL);
                szComments = oMethodDocs[j].getRawCommentText();
                sTok = new StringTokenizer(szComments,szNL);
                while (sTok.hasMoreTokens())
                { 
                  szLine = sTok.nextToken();
                  szb.append(" *");
                  szb.append(szLine);
                  szb.append(szNL);
                }
                szb.append(" *");
                szb.append(szNL);
                szb.append(" */");
                szb.append(szNL);
                szb.append(szNL);
                //  Method modifiers
                szb.append("public");
                // Modifier, return type and name each go on their own line, and every line after
                // the first is indented by one space.
                szb.append(szNL);
                //  Method return type
                szb.append(' ');
                typeWork = oMethodDocs[j].returnType();
                szWork = typeWork.toString();
                // toString ends with the dimension (java.lang.String[]); it is cut here and added
                // below
                szWork = szWork.substring(0, szWork.length() - typeWork.dimension().length());
                szb.append(szWork);
                szWork = typeWork.dimension();
                if (szWork!=null && szWork.length()>0)
                { 
                  //  Add array definition
                  szb.append(szWork);
                }
                szb.append(szNL);
                //  Method identifier
                szb.append(' ');
                szWork = oMethodDocs[j].name();
                iNameLen = szWork.length();
                szb.append(szWork);
                szb.append('(');
                //  Iterate parameters
                oParameters = oMethodDocs[j].parameters();
                // The assignment keeps the parameter count in kLimit for both loops below; a
                // method with no parameters gets just ().
                if ((kLimit=oParameters.length)>0)
                { 
                  //  Get width of longest type
                  int       iMaxTypeLen;

                  // Starts below any real length, so the first type always sets the maximum.
                  iMaxTypeLen = -1;
                  for (int k=0; k<kLimit; k++)
                  { 
                    szWork = oParameters[k].typeName();
                    if ((iWork=szWork.length())>iMaxTypeLen)
                    { 
                      iMaxTypeLen = iWork;
                    }
                  }
                  
                  // Continuation lines are indented by the method name's length plus 2, e.g. find
                  // (4 characters) gives 6 blanks.
                  szBlanks = "                                                                                                                                                                                                                                                                ".substring(0,iNameLen + 2);
                  boolean         bNoComma;
                  
                  // bNoComma is true only for the first item, so separators go between items, with
                  // none before the first or after the last.
                  bNoComma = true;
                  for (int k=0; k<kLimit; k++)
                  { 
                    if (!bNoComma)
                    { 
                      szb.append(',');
                      szb.append(szNL);
                      szb.append(szBlanks);
                    }
                    else
                    { 
                      bNoComma = false;
                    }
                    szWork = oParameters[k].typeName();
                    iWork = szWork.length();
                    szb.append(' ');
                    szb.append(szWork);
                    // Pads every type to the longest width plus two spaces: with types String (6)
                    // and int (3), String gets 2 blanks and int gets 5, so the parameter names
                    // form a column.
                    iWork = iMaxTypeLen-iWork;
                    szWork = "                                                                                                                                                                                                                                                                ".substring(0,iWork+2);
                    szb.append(szWork);
                    szWork = oParameters[k].name();
                    szb.append(szWork);
                  }
                  // This blank before the closing parenthesis balances the one that comes before
                  // the first type.
                  szb.append(' ');
                }
                szb.append(')');
                
                //  Iterate exceptions
                oExcClassDocs = oMethodDocs[j].thrownExceptions();
                if ((kLimit=oExcClassDocs.length)>0)
                { 
                  szb.append(szNL);
                  // The throws clause starts on a new line. Later exception names line up under
                  // the first because the 9-blank continuation indent equals the width of "
                  // throws ".
                  szb.append("  throws ");
                  boolean         bNoComma;
                  
                  bNoComma = true;
                  for (int k=0; k<kLimit; k++)
                  { 
                    if (!bNoComma)
                    { 
                      szb.append(',');
                      szb.append(szNL);
                      szb.append("         ");
                    }
                    else
                    { 
                      bNoComma = false;
                    }
                    
                    szWork = oExcClassDocs[k].name();
                    // Keeps only the text after the last dot, e.g. Outer.Inner gives Inner. These
                    // short names resolve through the imports copied in step 1.
                    iIndex = szWork.lastIndexOf(".");
                    iIndex++;
                    szWork = szWork.substring(iIndex,szWork.length());
                    szb.append(szWork);
                  }
                }
                
                //  Method terminator
                szb.append(';');
              }
            }

            //
            //  4.  Close the interface class
            //
            szb.append(szNL);
            szb.append(" }");

            //
            //  5.  Save the interface file...
            //
            szWork = szb.toString();
            // The assembled declaration reaches bWtr only now, after the header lines already
            // copied in step 1; close flushes the buffer to disk.
            bWtr.write(szWork, 0, szWork.length());
            bWtr.close();
          }
        }
        
        //  Create the Local interface file... if there is no Local.none
        //  and no Local.java file
        fileSrc = new File(szLocalJava);
        fileWork = new File(szLocalNone);
        // Either a .none marker or a hand-written Local source in the source tree stops this file;
        // the Remote file below follows the same rule with its own names.
        if (!fileWork.exists() && 
            !fileSrc.exists())
        { 
          fileWork = new File(szLocal);
          // This uses the same staleness rule as the interface file: write when the file was just
          // created or when the implementation source is newer.
          if (fileWork.createNewFile() || lModifiedOrig>fileWork.lastModified())
          { 
            System.out.println("Generating " + szLocal);

            fWtr = new FileWriter(fileWork);
            BufferedWriter  bWtr = new BufferedWriter(fWtr);
            // szb still holds the interface text, so it must be cleared before it is reused.
            szb.setLength(0);
            
            // The package comes from javadoc rather than from the source header, and no imports
            // are written; the Local interface needs only its parent interface, which is named
            // without a package.
            szWork = oClassDocs[i].containingPackage().name();
            szb.append(szNL);
            szb.append("package ");
            szb.append(szWork);
            szb.append(';');
            szb.append(szNL);
            szb.append(szNL);
            szb.append(szNL);
            szb.append("/**");
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" *  <p>");
            szb.append(szNL);
            szb.append(" *  This is the EJB Local Interface for the");
            szb.append(szNL);
            szb.append(" *  ");
            szb.append(szBaseName);
            szb.append(szNL);
            szb.append(" *  EJB, as implemented by the class");
            szb.append(szNL);
            szb.append(" *  <b>");
            szb.append(szClassNameSimple);
            szb.append("</b>.");
            szb.append(szNL);
            szb.append(" *  </p>");
            szb.append(szNL);
            szb.append(" *  <p>");
            szb.append(szNL);
            szb.append(" *  The file was automatically generated by ");
            szb.append(szNL);
            szb.append(" *  the BldUtEJBIntfDoclet utility.");
            szb.append(szNL);
            szb.append(" *  </p>");
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" *  @see ");
            szb.append(szClassNameSimple);
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" */");
            szb.append(szNL);
            szb.append(szNL);
            szb.append("public interface ");
            // The declared name comes from EJBCommon.toLocal on the base name, while the file name
            // came from toLocal on the full path, so both follow the same naming rule.
            szb.append(EJBCommon.toLocal(szBaseName));
            szb.append(szNL);
            szb.append("       extends ");
            szb.append(EJBCommon.toIntf(szBaseName));
            szb.append(szNL);
            szb.append(" {}");
            
            //
            //  Save the interface file...
            //
            szWork = szb.toString();
            bWtr.write(szWork, 0, szWork.length());
            bWtr.close();
          }
        }

        //  Create the Remote interface file ... if there is no Remote.none
        //  and no Remote.java file
        fileSrc = new File(szRemoteJava);
        fileWork = new File(szRemoteNone);
        if (!fileWork.exists() && 
            !fileSrc.exists())
        { 
          fileWork = new File(szRemote);
          if (fileWork.createNewFile() || lModifiedOrig>fileWork.lastModified())
          { 
            System.out.println("Generating " + szRemote);

            fWtr = new FileWriter(fileWork);
            BufferedWriter  bWtr = new BufferedWriter(fWtr);
            szb.setLength(0);

            // This template is a separate copy of the Local one that differs only in wording and
            // in the name built by toRemote, so an edit to one must be repeated in the other to
            // keep them alike.
            szWork = oClassDocs[i].containingPackage().name();
            szb.append(szNL);
            szb.append("package ");
            szb.append(szWork);
            szb.append(';');
            szb.append(szNL);
            szb.append(szNL);
            szb.append(szNL);
            szb.append("/**");
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" *  <p>");
            szb.append(szNL);
            szb.append(" *  This is the EJB Remote Interface for the");
            szb.append(szNL);
            szb.append(" *  ");
            szb.append(szBaseName);
            szb.append(szNL);
            szb.append(" *  EJB, as implemented by the class");
            szb.append(szNL);
            szb.append(" *  <b>");
            szb.append(szClassNameSimple);
            szb.append("</b>.");
            szb.append(szNL);
            szb.append(" *  </p>");
            szb.append(szNL);
            szb.append(" *  <p>");
            szb.append(szNL);
            szb.append(" *  The file was automatically generated by ");
            szb.append(szNL);
            szb.append(" *  the BldUtEJBIntfDoclet utility.");
            szb.append(szNL);
            szb.append(" *  </p>");
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" *  @see ");
            szb.append(szClassNameSimple);
            szb.append(szNL);
            szb.append(" *");
            szb.append(szNL);
            szb.append(" */");
            szb.append(szNL);
            szb.append(szNL);
            szb.append("public interface ");
            szb.append(EJBCommon.toRemote(szBaseName));
            szb.append(szNL);
            szb.append("       extends ");
            szb.append(EJBCommon.toIntf(szBaseName));
            szb.append(szNL);
            szb.append(" {}");
            
            //
            //  Save the interface file...
            //
            szWork = szb.toString();
            bWtr.write(szWork, 0, szWork.length());
            bWtr.close();
          }
        }
      }
    }
    // Javadoc takes true as success; failures surface only as exceptions through start.
    return (true);
  }
  
  public static LanguageVersion  languageVersion()
  { 
    // Declaring Java 5 support makes javadoc describe generic types instead of erasing them, which
    // affects the type strings written into signatures.
    return (LanguageVersion.JAVA_1_5);
  }
  
  /**
   * Javadoc asks this for each command-line option: 2 counts the option plus its single value, and
   * 0 marks an option this doclet does not handle.
   */
  public static int optionLength(String szOption)
  { 
    if (szOption.equals("-ejbintfsrc")) 
    {
      return (2);
    }
    if (szOption.equals("-ejbintftgt")) 
    {
      return (2);
    }
    return(0);
  }
  
  public static void  readOptions(String[][] aszOptions)
  { 
    // Each entry holds the option name at [0] and its value at [1], as sized by optionLength. A
    // repeated option keeps its last value, and an option that is never given leaves its field
    // null.
    for (int i=0; i<aszOptions.length; i++)
    { 
      if (aszOptions[i][0].equals("-ejbintfsrc"))
      { 
        szSourceDir = aszOptions[i][1];
      }
      if (aszOptions[i][0].equals("-ejbintftgt"))
      { 
        szTargetDir = aszOptions[i][1];
      }
    }
  }
  
}
