package org.renvotro.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies streams to the end.
 */
public class IOIO {

  /**
   * Copies the reader to the writer, then closes both.
   */
  public static void copyReader (Reader rdr, Writer wtr) throws IOException {
    copyReader (rdr, wtr, true);
  }

  /**
   * Copies the reader to the writer and closes the reader. The writer is closed when bClose is
   * true, else only flushed so that the caller can go on writing to it.
   */
  public static void copyReader (Reader rdr, Writer wtr, boolean bClose) throws IOException {
    char[] aChars = new char[8192];
    int iCount;
    while ((iCount = rdr.read (aChars)) != -1) {
      wtr.write (aChars, 0, iCount);
    }
    rdr.close();
    if (bClose) {
      wtr.close();
    } else {
      wtr.flush();
    }
  }

  /**
   * Copies the input to the output, then closes both.
   */
  public static void copyStream (InputStream is, OutputStream os) throws IOException {
    byte[] aBytes = new byte[8192];
    int iCount;
    while ((iCount = is.read (aBytes)) != -1) {
      os.write (aBytes, 0, iCount);
    }
    is.close();
    os.close();
  }
}
