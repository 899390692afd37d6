package org;

/**
 *   <p>
 *   Company identification information, used to derive company name, 
 *   class naming prefixes, etc.
 *   </p>
 *   
 **/
public class Company
{
  /**
   * Package prefix ending in a dot, so class or path names can be appended directly.
   */
  public static final String  CLASS_PREFIX    = "org.renvotro.";

}
