/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which no JDK here ships and no
 * registry serves: only the members that BldUtEJBIntfDoclet calls.
 */
package com.sun.javadoc;

/**
 * A type; toString gives its name with its array dimension (java.lang.String[]), dimension gives
 * the dimension alone ("[]" and so on).
 */
public interface Type {
  String dimension();
}
