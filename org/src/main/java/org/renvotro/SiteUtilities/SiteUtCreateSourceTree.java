/*
 * Copies files whose names end in .java, .xml or .properties from one directory tree into a target
 * directory, keeping each file's path from its first "com" or "org" segment onward. main fills the
 * static hmTypes key set before the walk, and processDirectory needs that set to find the segment.
 * processDirectory lists one directory, recurses into subdirectories and copies matching files,
 * creating missing target directories on the way. Failures are printed to standard error instead
 * of thrown; one that escapes the per-entry handling ends the rest of that directory, while the
 * parent directory carries on.
 */
package org.renvotro.SiteUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.renvotro.format.FmtMisc;
import org.renvotro.io.IOIO;

/**
 * This class takes a given directory hierarchy (argv[1]) and copies its
 * files to a directory hierarchy under (argv[0]). The copy includes
 * any .java files, .xml files, or .properties files.
 *
 * usage: SiteUtCreateSourceTree <targetDirectory> <rootDirectory>
 */
public class SiteUtCreateSourceTree {
    /**
     * Used as a set: only keys are checked through containsKey, and the null values are never
     * read.
     */
    private static HashMap hmTypes = new HashMap();
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {
        hmTypes.put("com", null);
        hmTypes.put("org", null);
        // args[0] is the target root and args[1] the source root; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException before any work.
        processDirectory(args[0], args[1]);
    }

    public static void processDirectory(String szTargetDirectory, String szCurrentDirectory) throws IOException{
        File fileTemp = null;
        
        System.out.println("processDirectory() called for " + szCurrentDirectory);
        
        try{
            
            File fileDirectory = new File(szCurrentDirectory);
            // File.list returns null when the path is not a directory or cannot be read, so the
            // guard below turns that into zero iterations.
            String[] aszEntries = fileDirectory.list();

            // importantly, aszEntries can be null
            int iLimit = aszEntries == null ? 0 : aszEntries.length;
            
            for(int i = 0; i < iLimit; i++){
            
                String szEntry = aszEntries[i];
                System.out.println("    processing " + szEntry);
                
                String szAbsoluteEntry = szCurrentDirectory + File.separator + szEntry;

                try{
                    
                    fileTemp = new File(szAbsoluteEntry);
                }
                catch(Exception eE){
                    
                    System.err.println("Materialization failed for " + szAbsoluteEntry + 
                        "\n" + FmtMisc.formatExceptionText(eE));
                    continue;
                }
                
                // Recursion passes the same target root; the nested output layout comes from the
                // path trimming below, not from recursion depth.
                if(fileTemp.isDirectory()){
                    
                    processDirectory(szTargetDirectory, szAbsoluteEntry);
                    continue;
                }

                if(szEntry.endsWith(".java") ||
                    szEntry.endsWith(".xml") ||
                    szEntry.endsWith(".properties")){

                    // Splitting on the separator gives the path segments, and StringTokenizer
                    // drops the empty ones from leading or doubled separators.
                    StringTokenizer st = new StringTokenizer(szAbsoluteEntry, File.separator);
                    String szToken = null;

                    while(st.hasMoreTokens()){

                        szToken = st.nextToken();
                        if(hmTypes.containsKey(szToken)){
                            break;
                        }
                        else{
                            // Reset so that ending the loop without a match leaves szToken null
                            // for the test below.
                            szToken = null;
                        }
                    }

                    if(szToken == null){

                        System.out.println("    ...no known high-level qualifier found in "
                            + szAbsoluteEntry);
                    }
                    else{
                        
                        // Example: source "/src/main/java/org/x/A.java" with target "/out" matches
                        // "org", finds "/org/" at index 14, and writes "/out/org/x/A.java".
                        szToken = File.separator + szToken + File.separator;
                        int iTemp1 = szAbsoluteEntry.indexOf(szToken);
                        // This happens when the matched segment is the first one of a relative
                        // path, such as "org/x/A.java", which has no separator before it.
                        if(iTemp1 < 0){
                            
                            System.err.println("Couldn't find " + szToken 
                                + " in " + szAbsoluteEntry);
                            continue;
                        }
                        
                        String szFileName = szAbsoluteEntry.substring(iTemp1);
                        szFileName = szTargetDirectory + szFileName;
                        System.out.println("    creating " + szFileName);
                        
                        FileInputStream fis = new FileInputStream(fileTemp);
                        
                        File fileTemp2 = new File(szFileName);
                        File fileTemp3 = fileTemp2.getParentFile();
                        // The result of mkdirs is not checked; if the directory cannot be made,
                        // the FileOutputStream constructor throws and the outer catch ends this
                        // directory.
                        fileTemp3.mkdirs();
                        FileOutputStream fos = new FileOutputStream(fileTemp2);
                        BufferedInputStream bis = new BufferedInputStream(fis, (1024 * 64));
                        BufferedOutputStream bos = new BufferedOutputStream(fos, (1024 * 64));
                        
                        // copy whole file
                        IOIO.copyStream(bis, bos);
                    }
                }
            }
        }
        catch(Exception eE){
            
            String szErrorTrace = FmtMisc.formatExceptionText(eE);
            String szError = "Unexpected Exception in "
                + szCurrentDirectory + ":\n"
                + szErrorTrace;
            
            System.err.println(szError);
        }
    }
}
