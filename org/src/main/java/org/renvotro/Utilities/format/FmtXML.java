/*
 * Declares an empty public class with no fields or methods.
 */
package org.renvotro.Utilities.format;

public class FmtXML {
}
