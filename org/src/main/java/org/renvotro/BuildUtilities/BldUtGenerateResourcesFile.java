/*
 * Writes a UTF-8 file named resources.file into the directory given as the first argument, listing
 * the trimmed names of that directory's entries that end in ".properties", one per line;
 * subdirectories are not searched.
 */
package org.renvotro.BuildUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class BldUtGenerateResourcesFile { // class BldUtGenerateResourcesFile

public static void main(String[] args)
throws IOException {

  StringBuilder szb = new StringBuilder();

  File fileDirectory = new File(args[0]);
  if (!fileDirectory.isDirectory()) {
      throw new IllegalArgumentException(args[0]);
  } // if

  String[] aszEntries = fileDirectory.list();
  File fileOut = new File(args[0] + File.separator + "resources.file");
  FileOutputStream fos = new FileOutputStream(fileOut);
  OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

  int iLimit;
  // File.list returns null on an I/O error, which here yields an empty output file instead of an
  // exception.
  if (aszEntries == null) {
      iLimit = 0;
  } else {
      iLimit = aszEntries.length;
  } // if

  for (int i = 0; i < iLimit; i++) {

      String szEntry = aszEntries[i];
      // Because trimming comes before the suffix test, "a.properties " matches and is written
      // without its trailing space.
      szEntry = szEntry.trim();
      if (szEntry.endsWith(".properties")) {
        osw.write(szEntry, 0, szEntry.length());
        osw.write('\n');
      } // if

  } // for i

  osw.close();

} // main

} // class BldUtGenerateResourcesFile
