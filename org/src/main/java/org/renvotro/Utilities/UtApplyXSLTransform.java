package org.renvotro.Utilities;

import java.io.FileReader;
import java.io.FileWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.renvotro.xml.XMLXML;

/**
 * This class is just a very simple interface to javax.xml.transform
 * to facilitate the use of stylesheets in batch build files.
 */

public class UtApplyXSLTransform{

  public static void main(String[] aszArgs)
    throws Exception
  {
    FileReader fRdrIn;
    StreamSource strIn;
    FileReader fRdrXSL;
    StreamSource strXSL;
    FileWriter fWtrOut;
    Transformer t;
    StreamResult strOut;

    fRdrIn = new FileReader(aszArgs[0]);
    strIn = new StreamSource(fRdrIn);

    // A Reader uses the platform default charset and gives the transformer no file location.
    fRdrXSL = new FileReader(aszArgs[1]);
    strXSL = new StreamSource(fRdrXSL);

    fWtrOut = new FileWriter(aszArgs[2]);
    strOut = new StreamResult(fWtrOut);

    t = XMLXML.TRANSFACT.newTransformer(strXSL);

    // Arguments after the output file are name/value pairs; an odd count fails on the last name.
    for( int i=3; i<aszArgs.length; i+=2 )  /*  stylesheet parameters as name/value pairs   */
    {
      t.setParameter(aszArgs[i], aszArgs[i+1]);
    }

    t.transform(strIn, strOut);
    fRdrIn.close();
    fRdrXSL.close();
    fWtrOut.close();
  }
}
