package org.renvotro.format;

/**
 * Bean interface that a java bean must satisfy to have its DOM Elements properly
 * parsed and created.
 *
 */
public interface FmtDOMBeanIntf {
}
