/*
 * Lets an object write itself, under a title and at a depth, into an FmtIndentedStringBuffer.
 */
package org.renvotro.format;

public interface FmtIndentIntf {
  public void formatData (FmtIndentedStringBuffer szbOut, String szTitle, int iDepth);
}
