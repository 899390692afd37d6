package org.renvotro.format;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.renvotro.errors.ErrWrappedException;
import org.renvotro.io.IOIO;

/**
 * This class provides the ability to isolate resource bundle
 * caching, cache like bundles and support dynamically located
 * resource bundles for libraries.
 */
public class FmtRes {
   /**
    * True if the state of the FRB resources has been determined
    */
   public static boolean bFRBStateDetermined = false;
   /**
    * True if resources have been centralized using the Composite
    * locator
    */
   public static boolean bCentralizedResources = false;
   /**
    * The content of the resources file listing the resource files
    */
   public static String szResourcesFile;
   /**
    * Caches FRB's created from previous calls using the locale as the key
    */
   public static HashMap<Locale, FmtResourceBundle[]> hmFRBCache = new HashMap<>();
   /**
    * This is the prefix to use for the path to the resource bundles
    */
   public static String szPathPrefix;

   /*-----------------------------------------------------------------*\
    *  Initialization                                                 *
   \*-----------------------------------------------------------------*/

   // Ensures that the FRB's associated with the default locale have been
   // cached.
   static {
      // Runs once at class load so the default-locale bundles are cached before first use. If
      // "/resources.file" is absent, the null stream makes the reader constructor throw, and class
      // initialization fails.
      createFRBArray(null);
   }

   /*-----------------------------------------------------------------*\
    *  Methods                                                        *
   \*-----------------------------------------------------------------*/

   /**
    * Cycles through the resource files listed in the resources file
    * of this library and obtains a ResourceBundle for the locale for
    * each Messages bundle found. If the resources file contains a
    * Composite entry, only the Composite entries are used.
    * <p>The results are cached using the Locale as the key.
    * @param locale The Locale to use, null for the JVM default Locale
    * @return An array of FmtResourceBundle's associated with the
    * specified locale. Bundles that cannot be located are skipped.
    * The caller is responsible for locating the resource in the array.
    */
   public static FmtResourceBundle[] createFRBArray(Locale locale) {
      HashMap<String, String> hmNames = new HashMap<>();
      ArrayList<FmtResourceBundle> alFRBs = new ArrayList<>();
      Exception eESave=null;
      FmtResourceBundle[] aFRB;

      String szLangVariant = "";
      String szLocaleLangVariant;

      // choose the default JVM locale if the user has not specified one
      Locale localeWork = locale;
      if (locale == null) {
         localeWork = Locale.getDefault();
         szLocaleLangVariant = "";
      } else {
            szLocaleLangVariant = "_" + localeWork.toString();
      }

      // use cached entry if it exists
      if ((aFRB = hmFRBCache.get(localeWork)) != null) {
         return aFRB;
      }

      // The resource files may be centralized into a central loactor file
      // check for this mode once
      try {
         

         // Collect all resources fiels, except if no properties extension.
         String szCompositePrefix = "Composite";
         // The resources file is read and scanned for Composite entries only on the first call.
         // Later calls reuse szResourcesFile and bCentralizedResources.
         if (!bFRBStateDetermined) {
            // capture the resouces file and check for composite
            InputStream is = FmtRes.class.getResourceAsStream("/resources.file");
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringWriter sw = new StringWriter();
            IOIO.copyReader(br, sw);
            szResourcesFile = sw.toString();

            // look for composite
            StringReader sr = new StringReader(szResourcesFile);
            br = new BufferedReader(sr);
            boolean bDone = false;

            while (!bDone) {
               String szFile;
               try {
                  szFile = br.readLine();
               }
               catch (IOException ioE) {
                  // don't think an error from this method is possible
                  bDone = true;
                  continue;
               }
               if (szFile == null) {
                  bDone = true;
                  continue;
               }
               szFile = szFile.trim(); // remove unneeded whitespace
               // A single line starting with "Composite" switches the whole library to centralized
               // mode. The scan stops at the first such line.
               if (szFile.startsWith(szCompositePrefix)) {
                  bCentralizedResources = true;
                  bDone = true;
               }
            }

            // close the reader if it still exists
            try {
               br.close();
            } catch (IOException ioE) {} // ignore

            // This is set only after a successful read. If reading throws, the exception escapes
            // before this line and the next call reads the file again.
            bFRBStateDetermined = true;
         } // if not yet determined FRB state

         // iterate over the resource files, capturing the bundle root
         // name and the resource bundle file name in the map
         StringReader sr = new StringReader(szResourcesFile);
         BufferedReader br = new BufferedReader(sr);
         boolean bDone = false;
         while (!bDone) {
            String szFile;
            try {
               szFile = br.readLine();
            }
            catch (IOException ioE) {
               // don't think an error from this method is possible
               bDone = true;
               continue;
            }
            if (szFile == null) {
               bDone = true;
               continue;
            }
            szFile = szFile.trim(); // remove unneeded whitespace
            // In centralized mode only Composite lines are used. Otherwise only lines ending in
            // ".properties" are used.
            if (bCentralizedResources) {
               if (!szFile.startsWith(szCompositePrefix)) continue;
            } else {
               if (!szFile.endsWith(".properties")) continue;
            }
            File fileWork = new File(szFile);
            String szFileName = fileWork.getName();
            int iWork = szFileName.length(); // used many times for multiplexing
            // Drops the last 11 characters, the length of ".properties". A centralized line is cut
            // the same way. A name shorter than 11 characters throws
            // StringIndexOutOfBoundsException, which is rethrown unchanged below.
            szFileName = szFileName.substring(0, iWork - 11); // skip .properties
            iWork = szFileName.indexOf('_') + 1; // include locale
            String szFileRoot;
            // When the name holds an underscore, the root runs up to and including the first
            // underscore, and szLangVariant keeps the text from the underscore onward.
            if (iWork > 0) {
               szFileRoot = szFileName.substring(0,iWork);
               szLangVariant  = szFileName.substring(iWork-1);
            } else {
               szFileRoot = szFileName; // no language/variant, just root
               szLangVariant = ""; // no language or variant
            }
            // Only roots ending in "Messages" are kept, for example "Messages.properties" gives
            // the root "Messages".
            if (!szFileRoot.endsWith("Messages")) continue;

            // construct the full bundle name by preceding the file name
            // with the parent drectory path, if any
            String szParentClass;
            // The directory part becomes a package prefix: "org/x/Messages.properties" gives the
            // key "org.x.Messages".
            if ((szParentClass = fileWork.getParent()) != null) {
               szParentClass = szParentClass.replace(File.separatorChar,'.') +
                  ".";
            } else {
               szParentClass = "";
            }

            // The map is keyed on the bundle root, so duplicate roots collapse to the last line
            // read. The value keeps any locale suffix and is used only as the display name.
            hmNames.put(szParentClass + szFileRoot, szParentClass + szFileName);
         } // for each input resources file

         // capture all the resource bundles based on locale
         // the resource bundle names map is unordered
         Set<Map.Entry<String,String>> setWork = hmNames.entrySet();
         // HashMap order is unspecified, so the array order, and with it the search order in
         // locateResource, need not follow the resources file.
         Iterator<Map.Entry<String,String>> itWork = setWork.iterator();
         while (itWork.hasNext()) {
             Map.Entry<String,String> meWork = itWork.next();
             String szClassRoot = meWork.getKey();
             String szClassName = meWork.getValue();
             try{
                ResourceBundle rbWork;
                 // getBundle applies its normal locale fallback. A bundle that cannot be found is
                 // skipped, not reported.
                 rbWork = ResourceBundle.getBundle(szClassRoot, localeWork);
                 FmtResourceBundle frb = new FmtResourceBundle(szClassName,
                                                        rbWork);
                 alFRBs.add(frb);
             }
             catch (MissingResourceException mrE) {
                 // skip this file
             }
         } // for each file name to scan
      } catch (Exception eE) {
          // Any failure is held here so that nothing is cached. Runtime exceptions are rethrown as
          // is; checked ones are wrapped.
          eESave = eE;
      }

      if (eESave != null) {
         if (eESave instanceof RuntimeException) {
            throw (RuntimeException)eESave;
         } else {
            ErrWrappedException wrpE = new ErrWrappedException();
            wrpE.setWrappedException(eESave);
            throw wrpE;
         }
      }

      int iWork = alFRBs.size();
      aFRB = new FmtResourceBundle[iWork];
      aFRB = alFRBs.toArray(aFRB);
      // invarant aFRB now contains the FRB's for the locale, if any
      // cache if determined no errors
      hmFRBCache.put(localeWork, aFRB);
      return aFRB;
   } // method create FRBs array

   /**
    * Locates the specified resource using default FRB information.
    * <p>If not found, the default locale is used to get the
    * resource
    * <p>Note that if this overloaded instance is used, no custom
    * resource bundles are considered. To include the
    * custom resources method calls requiring the custom bundles should
    * provide the bundles while generating the message
    * @param szKey The property resource key, without any wild cards
    * @return The associated FmtResource. If no errors occurred
    * the resource contains the value associated with the token as found
    * in one of the resource bundle files
    * @throws MissingResourceException if the resource cannot be located
    */
   public static FmtResource locateResource(String szKey) {
      // Only the default-locale bundles are searched here.
      return locateResource(szKey, null);
   } // public String locateResource(String szKey)

   /**
    * Locates the specified resource
    * <p>The following resources are searched in order:<br>
    * <pre>
    *   Caller supplied resource bundles
    *   Default locale resource bundles
    * </pre>
    * If not found, a MissingResourceException is thrown with the
    * resource bundle not found message, listing the resource bundles
    * checked. If that message is itself not found, a built-in
    * message is used.
    * @param szKey The property resource key, without any wild cards
    * @param aResources Resource bundles provided from the caller for
    * this specia call
    * @return The associated FmtResource. If no errors occurred
    * the resource contains the value associated with the token as found
    * in one of the resource bundle files
    * @throws MissingResourceException if the resource cannot be located
    */
   public static FmtResource locateResource(String szKey, 
                                          FmtResourceBundle[] aResources) {
      // prepare buffered arrays of the FRBs
      FmtResourceBundle[] aFRB = null;
      FmtResourceBundle frb = null;
      String szSkeleton = null;

      // look for the resource in the passed resources first
      if (aResources != null) {
         int iLimit = aResources.length;
         for (int i = 0; i < iLimit; i++) {
            try {
               ResourceBundle rb; // for work
               // Entries without a loaded bundle are skipped.
               if ((rb = aResources[i].getRB()) == null) continue;
               // The first bundle holding the key wins, in array order.
               szSkeleton = rb.getString(szKey);
            }
            catch (MissingResourceException mrE ) {
               continue;
            }
            // found a resource bundle
            frb = aResources[i];
            break;
         }
      }

      // if not yet found, look for the resource in the default locale next
      if (frb == null) {   
         // The search always uses the default locale, never a caller locale. The first search for
         // that locale builds and caches its array here.
         aFRB = getFRBsForLocale(Locale.getDefault());
         int iLimit = aFRB.length;
         for (int i = 0; i < iLimit; i++) {
            try {
               ResourceBundle rb; // for work
               if ((rb = aFRB[i].getRB()) == null) continue;
               szSkeleton = rb.getString(szKey);
            }
            catch (MissingResourceException mrE ) {
               continue;
            }
            // found a resource bundle
            frb = aFRB[i];
            break;
         }
      }

      if (frb != null) {
         // found the resource bundle, copy to output object
         FmtResource fr = new FmtResource(frb, szSkeleton);
         return fr;
      }

      // invariant, resource bundle was not found

      // chain together FRBs for reporting message purposes
      // FRBs without a resource bundle are marked with (null)
      String szClass = "(null)";
      // Builds a comma-separated list of bundle names for the report. A name whose bundle is null
      // is followed by "(null)", for example "a.Messages,b.Messages(null)".
      StringBuilder szb = new StringBuilder();
      int iIndex = 0;
      int iSize = 0;
      if (aResources != null) {
         iSize += aResources.length;
      }
      if (aFRB != null) {
         iSize += aFRB.length;
      }
      FmtResourceBundle[] aFRBWork = new FmtResourceBundle[iSize];
      if (aResources != null) {
         System.arraycopy(aResources,0,aFRBWork,iIndex, aResources.length);
         iIndex += aResources.length;
      }
      if (aFRB != null) {
         System.arraycopy(aFRB,0,aFRBWork,iIndex, aFRB.length);
         iIndex += aFRB.length;
      }
      if (iSize != 0) {
         int iLimit = iIndex; // used in multiplexing
         for (int i = 0; i < iLimit; i++) {
            if (i > 0) szb.append(",");
            szb.append(aFRBWork[i].getRBName());
            ResourceBundle rb; // for work
            if ((rb = aFRBWork[i].getRB()) == null) szb.append("(null)");
         }
      }
      
      String[] aStringError = {szKey, szb.toString()};

      // get the report for the missing resource; when the report is missing too, the built-in
      // text reports szKey
      if (!szKey.equals("ErResourceBundleNotFound")) {
         try {
            szSkeleton = locateResource(
                             "ErResourceBundleNotFound") 
                                .getResource();
         }
         catch (MissingResourceException mrE) {
            szSkeleton = null;
         }
      }
      if (szSkeleton == null) {
         szSkeleton = "Resource {0} cannot be found in ResourceBundles: {1}";
      }
      // For example, this gives "Resource Foo cannot be found in ResourceBundles: a.Messages" with
      // the built-in text.
      String szResult = MessageFormat.format(szSkeleton, 
                                            (Object[]) aStringError);
      // The class name passed to the exception is always "(null)".
      throw new MissingResourceException(szResult, szClass, szKey);
   } // public String locateResource(String szKey)

   /**
    * Checks the raw cache for FRB's associated with the Locale.
    * <p>The cache is centralized, so base on a given Locale, the
    * first request creates the cache entry. All subsequent calls using
    * that Locale retrieve the FRB's from the cache
    * @param locale Locale for which caller likely wants some FRB's
    * @return As indicated
    */
   public static FmtResourceBundle[] getFRBsForLocale(Locale locale) {

      // choose the default JVM locale if the user has not specified one
      Locale localeWork = locale;
      if (locale == null) {
         localeWork = Locale.getDefault();
      }

      // use cached entry if it exists
      FmtResourceBundle[] aFRB;
      // This is the same cache createFRBArray fills, so both methods agree on null meaning the
      // default locale.
      if ((aFRB = hmFRBCache.get(localeWork)) != null) {
         return aFRB;
      }

      // cache miss, load up the cache for the requested Locale
      aFRB = createFRBArray(localeWork);

      return aFRB;
   }

   /**
    * Obtains a resource bundle without the need for try blocks
    * @param szBundleName Full package qualified path to the property
    * bundle to obtain (see ResourceBundle.getBundle(*)
    * @return null if there is an exception, the ResourceBundle 
    * otherwise
    */
   public static ResourceBundle obtainResourceBundle(String szBundleName) {

      ResourceBundle rb = null;

      try {
         // This uses the default locale. Every Throwable, including Errors, is turned into a null
         // return.
         rb = ResourceBundle.getBundle(szBundleName);
      }
      catch (Throwable tE) {
         // return null if the bundle cannot be obtained
      }
      return rb;
   }

} // public class FmtRes
