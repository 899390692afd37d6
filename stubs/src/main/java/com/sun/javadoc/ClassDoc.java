/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which no JDK here ships and no
 * registry serves: only the members that BldUtEJBIntfDoclet calls.
 */
package com.sun.javadoc;

/**
 * A class; toString gives its qualified name, name its simple name.
 */
public interface ClassDoc {
  String name();
  String getRawCommentText();
  MethodDoc[] methods();
  PackageDoc containingPackage();
}
