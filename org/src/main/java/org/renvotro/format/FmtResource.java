package org.renvotro.format;

/**
 * This class represents information obtained from a resource bundle.
 */
public class FmtResource {

   /*-----------------------------------------------------------------*\
    *  Attributes                                                     *
   \*-----------------------------------------------------------------*/
   
   /**
    * The value of the resource from a resource bundle
    */
   private String szResource;
   /**
    * Name and resource bundle hosting the resource bundle
    */
   private FmtResourceBundle frb;
   
   /*-----------------------------------------------------------------*\
    *  Constructors                                                   *
   \*-----------------------------------------------------------------*/
   /**
    * Basic constructor
    */
   public FmtResource() {
   }

   /**
    * Basic constructor using fields as input
    * @param frb As indicated
    * @param szResource As indicated
    */
   public FmtResource(FmtResourceBundle frb, String szResource) {
      // Neither argument is checked. locateResource always passes the bundle that held the key and
      // the raw value read from it.
      this.szResource = szResource;
      this.frb = frb;
   }

   /*-----------------------------------------------------------------*\
    *  Accessor methods                                               *
   \*-----------------------------------------------------------------*/
   /**
    * Getter for resource string
    * @return As indicated
    */
   public String getResource() {
      // This is the raw bundle text. Placeholders such as {0} are still unfilled and are applied
      // later by FmtMisc.formatMessage.
      return szResource;
   }

   /**
    * Setter for resource string
    * @param szResource As indicated
    */
   public void setResource(String szResource) {
      this.szResource = szResource;
   }

   /**
    * Getter for the hosting resource bundle
    * @return As indicated
    */
   public FmtResourceBundle getFRB() {
      return frb;
   }

   /**
    * Setter for the hosting resource bundle
    * @param frb As indicated
    */
   public void setFRB(FmtResourceBundle frb) {
      this.frb = frb;
   }

} // public class FmtResource
