package org.renvotro.format;

import java.util.ResourceBundle;

/**
 * This class represents a resource bundle (a resource .properties
 * file) as exposed to the library resource cache.
 */
public class FmtResourceBundle {

   /*-----------------------------------------------------------------*\
    *  Attributes                                                     *
   \*-----------------------------------------------------------------*/
   
   /**
    * The name of the resource bundle
    */
   private String szRBName;
   /**
    * The referenced resource bundle
    */
   private ResourceBundle rb;

   /*-----------------------------------------------------------------*\
    *  Constructors                                                   *
   \*-----------------------------------------------------------------*/
   /**
    * Basic empty constructor
    */
   public FmtResourceBundle() {
   }

   /**
    * Basic constructor using fields directly
    * @param szRBName As indicated
    * @param rb As indicated
    */
   public FmtResourceBundle(String szRBName, ResourceBundle rb) {
      // When built by createFRBArray, szRBName carries the locale suffix from the file name, while
      // rb was loaded by root name. The two can therefore differ.
      this.szRBName = szRBName;
      this.rb = rb;
   }

   /*-----------------------------------------------------------------*\
    *  Accessor methods                                               *
   \*-----------------------------------------------------------------*/
   /**
    * Getter for resource bundle name
    * @return As indicated
    */
   public String getRBName() {
      return szRBName;
   }

   /**
    * Setter for resource bundle name
    * @param szRBName As indicated
    */
   public void setRBName(String szRBName) {
      this.szRBName = szRBName;
   }

   /**
    * Getter for resource bundle if it exists
    * @return As indicated
    */
   public ResourceBundle getRB() {
      // This may be null. locateResource skips such entries when searching and marks them "(null)"
      // in its error text.
      return rb;
   }

   /**
    * Setter for resource bundle
    * @param rb As indicated
    */
   public void setRB(ResourceBundle rb) {
      this.rb = rb;
   }

} // public class FmtResourceBundle
