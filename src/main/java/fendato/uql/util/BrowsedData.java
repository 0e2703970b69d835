package fendato.uql.util;

/**
 * Values of a field the user can browse to pick from.
 */
public interface BrowsedData {
   /**
    * The distinct values of the field.
    */
   Object[] getBrowsedData() throws Exception;

   /**
    * The full name of the field the values are of.
    */
   default String getFieldFullName() {
      return null;
   }
}
