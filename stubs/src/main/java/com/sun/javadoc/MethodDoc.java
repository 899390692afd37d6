/*
 * Stand-in for the old javadoc doclet API (com.sun.javadoc), which no JDK here ships and no
 * registry serves: only the members that BldUtEJBIntfDoclet calls.
 */
package com.sun.javadoc;

/**
 * A method of a documented class.
 */
public interface MethodDoc {
  String name();
  String getRawCommentText();
  Type returnType();
  Parameter[] parameters();
  ClassDoc[] thrownExceptions();
}
