package fendato.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the user interface. A key found in the bundle gives the bundle's text; any other
 * key is itself the text. Parameters are filled in as by MessageFormat ({0}, {1} ...).
 */
public class Catalog {
   /**
    * The report catalog, as named by getCatalog(user, REPORT).
    */
   public static final int REPORT = 1;

   /**
    * Get the catalog.
    */
   public static Catalog getCatalog() {
      return getter != null ? getter.getCatalog() : catalog;
   }

   /**
    * Gives the catalog of a program.
    */
   public static interface CatalogGetter {
      public Catalog getCatalog();
   }

   /**
    * Set how the catalog is got, null for the default one.
    */
   public static void setCatalogGetter(CatalogGetter getter) {
      Catalog.getter = getter;
   }

   /**
    * Get the catalog of a user and kind. All users and kinds share the one bundle.
    */
   public static Catalog getCatalog(java.security.Principal user, int type) {
      return catalog;
   }

   /**
    * Get the text of a key, with the parameters filled in.
    */
   public static String getString(String key, Object... params) {
      if(key == null) {
         return null;
      }

      String text = key;

      try {
         text = bundle.getString(key);
      }
      catch(MissingResourceException ex) {
         // the key is the text
      }

      if(params == null || params.length == 0) {
         return text;
      }

      try {
         return MessageFormat.format(text.replace("'", "''"), params);
      }
      catch(IllegalArgumentException ex) {
         return text;
      }
   }

   private static final ResourceBundle bundle =
      ResourceBundle.getBundle("fendato.util.srinter");
   private static final Catalog catalog = new Catalog();
   private static CatalogGetter getter;
}
