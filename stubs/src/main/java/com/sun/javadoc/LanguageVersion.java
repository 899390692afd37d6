/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which no JDK here ships and no
 * registry serves: only the members that BldUtEJBIntfDoclet calls.
 */
package com.sun.javadoc;

/**
 * Language version a doclet asks the host for.
 */
public enum LanguageVersion {
  JAVA_1_5
}
