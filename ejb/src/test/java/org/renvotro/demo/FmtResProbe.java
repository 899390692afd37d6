package org.renvotro.demo;

import org.renvotro.format.FmtRes;

/**
 * Prints the resources that a class path with its own /resources.file gives for each key.
 */
public class FmtResProbe {
  public static void main(String[] aszArgs) {
    for (String szKey : aszArgs) {
      System.out.println(szKey + "=" + FmtRes.locateResource(szKey).getResource());
    }
    System.out.println("composite=" + FmtRes.bCentralizedResources);
  }
}
