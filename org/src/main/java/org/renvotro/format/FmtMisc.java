package org.renvotro.format;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Formatting of messages, exceptions and objects as indented text.
 */
public class FmtMisc {

  // ======================================== Messages

  /**
   * Fills the {n} arguments of a resource text with MessageFormat, in the default locale.
   */
  public static String formatMessage (FmtResource fr, Object[] aOParms) {
    return formatMessage (fr.getResource(), aOParms);
  }

  public static String formatMessage (String szPattern, Object[] aOParms) {
    return new MessageFormat (szPattern, Locale.getDefault()).format (aOParms);
  }

  // ======================================== Exceptions

  /**
   * The full text of a throwable as printStackTrace writes it: the exception line, then one line
   * per stack frame, then any causes.
   */
  public static String formatExceptionText (Throwable tE) {
    StringWriter sWtr = new StringWriter();
    PrintWriter pWtr = new PrintWriter (sWtr);
    tE.printStackTrace (pWtr);
    pWtr.close();
    return sWtr.toString();
  }

  // ======================================== Objects

  public static void formatObject (Object oValue, FmtIndentedStringBuffer szb,
                                   String szIndent, int iIndent) {
    formatObject (null, null, 0, oValue, szb, szIndent, iIndent);
  }

  /**
   * Writes "title: value" into szb under the pushed indent, with no trailing line break. A null
   * title writes the value alone. Arrays, collections and maps are written item by item on the
   * following lines ("[i]: item", "key: value"), one indent deeper when there is a title. A value
   * whose class has formatData (see FmtIndentedStringBuffer.isIndentIntf) writes its own lines
   * below the title. Dates are written in the MEDIUM style of locale (null for the default).
   */
  public static void formatObject (String szTitle, Locale locale, int iDepth, Object oValue,
                                   FmtIndentedStringBuffer szb, String szIndent, int iIndent) {
    szb.pushIndentEntry (szIndent, iIndent);
    String szLead = (szTitle == null) ? "" : szTitle + ":";
    Object[] aOItems = null;
    if (oValue != null && oValue.getClass().isArray()) {
      aOItems = new Object[Array.getLength (oValue)];
      for (int i = 0; i < aOItems.length; i++) {
        aOItems[i] = Array.get (oValue, i);
      }
    } else if (oValue instanceof Collection) {
      aOItems = ((Collection<?>)oValue).toArray();
    } else if (oValue instanceof Map) {
      aOItems = ((Map<?,?>)oValue).entrySet().toArray();
    }

    if (aOItems != null) {
      szb.append (szLead);
      for (int i = 0; i < aOItems.length; i++) {
        if (szTitle != null || i > 0) {
          szb.appendNoIndent ("\n");
        }
        Object oItem = aOItems[i];
        String szItem = "[" + i + "]";
        if (oItem instanceof Map.Entry) {
          szItem = String.valueOf (((Map.Entry<?,?>)oItem).getKey());
          oItem = ((Map.Entry<?,?>)oItem).getValue();
        }
        formatObject (szItem, locale, iDepth + 1, oItem, szb, "  ", (szTitle == null) ? 0 : 1);
      }
    } else if (oValue != null && FmtIndentedStringBuffer.isIndentIntf (oValue.getClass())) {
      // The value writes into a buffer that carries the same indents, so its lines can follow
      // the title without the line break that formatData leaves at its end.
      FmtIndentedStringBuffer szbWork = new FmtIndentedStringBuffer();
      szbWork.setIndentStrings (new ArrayList<String> (szb.getIndentStrings()));
      szbWork.setIndentCounts (new ArrayList<Integer> (szb.getIndentCounts()));
      try {
        Method meth = oValue.getClass().getMethod ("formatData", FmtIndentedStringBuffer.class,
                                                   String.class, int.class);
        meth.invoke (oValue, szbWork, "  ", 1);
      } catch (Exception eE) {
        throw new RuntimeException (eE);
      }
      String szWork = szbWork.toString();
      if (szWork.endsWith ("\n")) {
        szWork = szWork.substring (0, szWork.length() - 1);
      }
      if (szTitle != null) {
        szb.append (szLead);
        szb.appendNoIndent ("\n");
      }
      szb.appendNoIndent (szWork);
    } else {
      String szWork;
      if (oValue instanceof Date) {
        szWork = DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.MEDIUM,
                   (locale == null) ? Locale.getDefault() : locale).format ((Date)oValue);
      } else {
        szWork = String.valueOf (oValue);
      }
      szb.append ((szTitle == null) ? szWork : szLead + " " + szWork);
    }
    szb.popIndentEntry();
  }
}
