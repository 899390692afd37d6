package org.renvotro.format;

import java.util.Base64;

/**
 * Conversions between binary data and text.
 */
public class FmtCnv {

  public static String toBase64 (byte[] aBytes) {
    return Base64.getEncoder().encodeToString (aBytes);
  }

  /**
   * Line breaks and other characters outside the Base64 alphabet are skipped.
   */
  public static byte[] fromBase64 (String szData) {
    return Base64.getMimeDecoder().decode (szData);
  }
}
