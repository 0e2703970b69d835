/*
 * Maps sort-type labels to Integer codes through BasePropertyEditor's parallel-array mechanism.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for setting sort types.
 */
public class SortPropertyEditor extends BasePropertyEditor {
   /**
    * Construct the SortPropertyEditor.
    */
   public SortPropertyEditor() {
      super(styleNames, styleOptions);
   }
  
   static String[] styleNames = {
    Catalog.getCatalog().getString("Ascending sorting"),
    Catalog.getCatalog().getString("Dscending sorting"),
    Catalog.getCatalog().getString("No sorting"),
    Catalog.getCatalog().getString("Original sorting"),
    Catalog.getCatalog().getString("Specified sorting")
   };
   /**
    * The codes pair with styleNames by position: the third label, "No sorting", gives 0. The order
    * of the values is not ascending.
    */
   static Object[] styleOptions = {
       new Integer(1),
       new Integer(2), 
       new Integer(0),
       new Integer(4),
       new Integer(8)
   };
}
