/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which no JDK here ships and no
 * registry serves: only the members that BldUtEJBIntfDoclet calls.
 */
package com.sun.javadoc;

/**
 * The run as the host hands it to a doclet: its options and the classes to document.
 */
public interface RootDoc {
  String[][] options();
  ClassDoc[] classes();
}
