package org.renvotro.BuildUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.Company;
import org.renvotro.format.FmtMisc;
import org.renvotro.text.TxtTxt;

/**
 *  <p>
 *  The program reviews the <code>.properties</code> files that define messages
 *  for all packages.  It checks the following:
 *  </p>
 *  
 *  <ul>
 *  <li>
 *  When the same key name is used in <b>different</b> message files, where
 *  the naming convention is:  <code>[BASE]Messages_[LNG].properties</code> or
 *  <code>[BASE]Messages.properties</code>, the check fails.
 *  </li>
 *  </ul>
 *  
 *  <p>
 *  The program terminates with a non-zero return code if a conflict exists;
 *  the return code is zero when no errors are found.  
 *  </p>
 *  
 **/
public class BldUtCheckMessageKeys
{
  /**
   * Exits with 1 if any key appears in message files with different root names, else 0, so a build
   * script can fail on the status.
   */
  public static void main(String args[])
    throws IOException
  {
    BufferedReader  br;
    boolean         bDone;
    boolean         bConflictFound = false;
    File            fileWork;
    HashMap<String, ArrayList<String>>     hmKeys = new HashMap<String, ArrayList<String>>();
    InputStream     is;
    InputStreamReader isr;
    int             iLimit;
    int             iWork;
    ArrayList<String>       al;
    ArrayList<String>       alConflict;
    String          szFile;
    String          szFileName;
    String          szFileRoot;   
    String          szKey;
    String          szResource;
    String          szRoot;       
    String          szWork;
    Exception       eESave;
    Iterator        itPKeys;
    Iterator<Map.Entry<String, ArrayList<String>>>        itKeys;
    Map.Entry<String, ArrayList<String>>       me;
    Properties      propMsg = null;
    
    //
    //  Read the list of package files
    //
    szWork = Company.CLASS_PREFIX;
    // Turns the prefix into a resource path, e.g. "org.renvotro." gives
    // "/org/renvotro/package.files".
    szWork = "/" + TxtTxt.replaceAll(szWork,".", "/") + "package.files";
    is = BldUtCheckMessageKeys.class.getResourceAsStream(szWork);
    isr = new InputStreamReader(is, "UTF-8");
    br = new BufferedReader(isr);
    
    bDone = false;
    while (!bDone)
    {
      try
      {
        // A read error ends the listing like end of input; the files read so far are still
        // checked.
        szFile = br.readLine();
      }
      catch (IOException ioE)
      {
        bDone = true;
        continue;
      }
      if (szFile==null)
      {
        bDone = true;
        continue;
      }
      
      szFile = szFile.trim();
      // Only .properties entries are considered; other lines are skipped.
      if (!szFile.endsWith(".properties"))
      { 
        continue;
      }
      
      //  Look for the target naming conventions
      fileWork = new File(szFile);
      szFileName = fileWork.getName();
      iWork = szFileName.length();
      // Drops the 11 characters of ".properties", e.g. "FooMessages_en.properties" gives
      // "FooMessages_en".
      szFileName = szFileName.substring(0, iWork-11);
      
      // The root is the text before the first underscore ("FooMessages_en" gives "FooMessages");
      // with no underscore the whole name is the root.
      iWork = szFileName.indexOf('_') + 1;
      if (iWork>0)
      { 
        szFileRoot = szFileName.substring(0,iWork-1);
      }
      else
      { 
        szFileRoot = szFileName;
      }
      // Only files whose root ends in "Messages" are checked.
      if (!szFileRoot.endsWith("Messages"))
      { 
        continue;
      }
      
      //
      //  Open the properties file; ensure it can be read
      //
      szResource = "/" + TxtTxt.replaceAll(szFile, "\\.", "/");
      iWork = szResource.length();
      // After the dot swap the name ends in "/properties" (11 chars); this restores ".properties",
      // e.g. "org.x.FooMessages.properties" gives "/org/x/FooMessages.properties".
      szResource = szResource.substring(0,iWork-11);
      szResource =  szResource + ".properties";
      
      // eESave only flags a failed load; the file is reported and skipped, and the run goes on.
      eESave = null;
      try (InputStream isMsg = BldUtCheckMessageKeys.class.getResourceAsStream(szResource))
      {
        // closed on success and on failure
        propMsg = new Properties();
        propMsg.load(isMsg);
      }
      catch (Exception eE)
      { 
        System.out.println("Caught exception reading " + 
                           szResource + 
                           "; skipping this file...\n" + 
                           FmtMisc.formatExceptionText(eE));
        eESave = eE;
      }
      if (eESave!=null)
      { 
        continue;
      }

      //
      //  Collect each key and its file(s)
      //
      itPKeys = propMsg.keySet().iterator();
      while (itPKeys.hasNext())
      { 
        szKey = (String)itPKeys.next();
        al = hmKeys.get(szKey);
        if (al==null)
        { 
          al = new ArrayList<String>();
        }
        // A key gets one entry per file, so repeats across language variants of one root are not
        // conflicts.
        al.add(szFile);
        hmKeys.put(szKey, al);
      }
    }
    
    //
    //  Check for collisions
    //
    itKeys = hmKeys.entrySet().iterator();
    
    alConflict = new ArrayList<String>();

    while (itKeys.hasNext())
    { 
      me = itKeys.next();
      szKey = me.getKey();
      al = me.getValue();
      iLimit = al.size();
      
      
      // The first file's root is the reference; each file with a different root adds its root, so
      // a root can be listed more than once.
      szRoot = null;
      alConflict.clear();
      for (int i=0; i<iLimit; i++)
      { 
        szFile = al.get(i);
        
        fileWork = new File(szFile);
        szFileName = fileWork.getName();
        iWork = szFileName.length();
        // Must derive the root the same way as the reading loop, or the roots compared will not
        // match.
        szFileName = szFileName.substring(0, iWork-11);
        
        iWork = szFileName.indexOf('_') + 1;
        if (iWork>0)
        { 
          szFileRoot = szFileName.substring(0,iWork-1);
        }
        else
        { 
          szFileRoot = szFileName;
        }
        
        if (szRoot==null)
        { 
          szRoot = szFileRoot;
        }
        else
        { 
          if (!szRoot.equals(szFileRoot))
          {
            if (alConflict.isEmpty())
            { 
              // The reference root is added only once, before the first mismatch.
              alConflict.add(szRoot);
            }
            alConflict.add(szFileRoot);
          }
        }
      }
      
      if (!alConflict.isEmpty())
      { 
        System.out.println("*** Key " + szKey + " exists in message files " + 
                           "using the following " +
                           "root names:"); 
        iLimit = alConflict.size();
        for (int i=0; i<iLimit; i++)
        { 
          System.out.println("        " + alConflict.get(i));
        }
        bConflictFound = true;
      }
                         
    }
    
    if (bConflictFound)
    { 
      System.exit(1);
    }
    else
    { 
      System.exit(0);
    }
  }
  
}
