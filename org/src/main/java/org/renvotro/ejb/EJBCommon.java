/*
 * Converts and classifies component names by their suffixes: a base name gets "Bean", and the
 * interface forms add "Intf", "Impl", "Local" or "Remote" after that. The to* methods append the
 * suffixes and the from* methods strip them, throwing IllegalArgumentException when a suffix, or
 * the inner "Bean", is missing. The is* methods return false in those cases instead. Each
 * interface check strips its own suffix and then requires the rest to name a session bean. A null
 * name fails with NullPointerException from endsWith. The class also creates a JNDI
 * InitialContext.
 */
package org.renvotro.ejb;

import javax.naming.InitialContext;

public class EJBCommon {

  public static InitialContext obtainJNDIContext () {
    InitialContext jndiContext = null;
    try {
      jndiContext = new InitialContext();
    } catch (Exception eE) {
      // A construction failure, such as the checked NamingException, is rethrown unchecked, so
      // callers need no throws clause and a null context is never returned.
      throw new RuntimeException (eE);
    }
    return jndiContext;
  }

  // ============================================== Type checking


  public static boolean isBean (String szBeanName) {
    if (!szBeanName.endsWith ("Bean")) { return false; }
    return true;
  }

  public static String toBean (String szBaseName) {
    return szBaseName + "Bean";
  }

  public static String fromBean (String szBeanName) {
    if (!szBeanName.endsWith ("Bean")) {
      throw new IllegalArgumentException (szBeanName);
    }
    // The 4 is the length of "Bean", so "OrderEntityBean" becomes "OrderEntity", and the name
    // "Bean" alone becomes "".
    return szBeanName.substring (0, szBeanName.length() - 4);
  }

  public static boolean isEntityBean (String szBeanName) {
    if (!isBean (szBeanName)) { return false; }
    if (!fromBean (szBeanName).endsWith ("Entity")) { return false; }
    return true;
  }

  public static boolean isSessionBean (String szBeanName) {
    if (!isBean (szBeanName)) { return false; }
    if (!fromBean (szBeanName).endsWith ("Session")) { return false; }
    return true;
  }

  public static boolean isStatefulSessionBean (String szBeanName) {
    if (!isBean (szBeanName)) { return false; }
    // Any name that passes this check also passes isSessionBean, since "StatefulSession" ends with
    // "Session": "CartStatefulSessionBean" is both.
    if (!fromBean (szBeanName).endsWith ("StatefulSession")) { return false; }
    return true;
  }

  public static boolean isMessageBean (String szBeanName) {
    if (!isBean (szBeanName)) { return false; }
    if (!fromBean (szBeanName).endsWith ("Message")) { return false; }
    return true;
  }

  public static boolean isIntf (String szIntfName) {
    if (!szIntfName.endsWith ("Intf")) { return false; }
    // "CartSessionBeanIntf" gives "CartSessionBean", which is true, while "OrderEntityBeanIntf" is
    // false because only session bean names qualify.
    return isSessionBean (szIntfName.substring (0, szIntfName.length() - 4));
  }

  public static String toIntf (String szBaseName) {
    return toBean (szBaseName) + "Intf";
  }

  public static String fromIntf (String szIntfName) {
    if (!szIntfName.endsWith ("Intf")) {
      throw new IllegalArgumentException (szIntfName);
    }
    // Strips both suffixes, so "CartSessionBeanIntf" becomes "CartSession", which undoes toIntf;
    // "CartIntf" throws from fromBean.
    return fromBean (szIntfName.substring (0, szIntfName.length() - 4));
  }

  public static boolean isImpl (String szImplName) {
    if (!szImplName.endsWith ("Impl")) { return false; }
    return isSessionBean (szImplName.substring (0, szImplName.length() - 4));
  }

  public static String toImpl (String szBaseName) {
    return toBean (szBaseName) + "Impl";
  }

  public static String fromImpl (String szImplName) {
    if (!szImplName.endsWith("Impl")) {
      throw new IllegalArgumentException (szImplName);
    }
    return fromBean (szImplName.substring (0, szImplName.length() - 4));
  }

  public static boolean isLocal (String szIntfName) {
    if (!szIntfName.endsWith ("Local")) { return false; }
    return isSessionBean (szIntfName.substring (0, szIntfName.length() - 5));
  }

  public static String toLocal (String szBaseName) {
    return toBean (szBaseName) + "Local";
  }

  public static String fromLocal (String szIntfName) {
    if (!szIntfName.endsWith("Local")) {
      throw new IllegalArgumentException (szIntfName);
    }
    return fromBean (szIntfName.substring (0, szIntfName.length() - 5));
  }

  public static boolean isRemote (String szIntfName) {
    if (!szIntfName.endsWith ("Remote")) { return false; }
    return isSessionBean (szIntfName.substring (0, szIntfName.length() - 6));
  }

  public static String toRemote (String szBaseName) {
    return toBean (szBaseName) + "Remote";
  }

  public static String fromRemote (String szIntfName) {
    if (!szIntfName.endsWith("Remote")) {
      throw new IllegalArgumentException (szIntfName);
    }
    return fromBean (szIntfName.substring (0, szIntfName.length() - 6));
  }
}
