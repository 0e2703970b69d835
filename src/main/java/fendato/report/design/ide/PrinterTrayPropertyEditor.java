/*
 * Lets a designer pick a printer tray by name while the property stores an Integer. It works
 * through BasePropertyEditor with two parallel static arrays, pairing each name with the value at
 * the same index.
 */
package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for setting printer trays.
 */
public class PrinterTrayPropertyEditor extends BasePropertyEditor {
   /**
    * Construct the PrinterTrayPropertyEditor.
    */
   public PrinterTrayPropertyEditor() {
      // Both static arrays are built at class initialization, before this call can run.
      super(styleNames, styleOptions);
   }

   static String[] styleNames = {

   Catalog.getCatalog().getString("Upper"), 
   Catalog.getCatalog().getString("Onlyone"),
   Catalog.getCatalog().getString("Lower"), 
   Catalog.getCatalog().getString("Middle"), 
   Catalog.getCatalog().getString("Manual"),
   Catalog.getCatalog().getString("Envelope"), 
   Catalog.getCatalog().getString("Envmanual"), 
   Catalog.getCatalog().getString("Auto"), 
   Catalog.getCatalog().getString("Tractor"), 
   Catalog.getCatalog().getString("Smallfmt"),
   Catalog.getCatalog().getString("Largefmt"), 
   Catalog.getCatalog().getString("Largecapacity"),
   Catalog.getCatalog().getString("Cassette"), 
   Catalog.getCatalog().getString("Formsource")
   };

   /**
    * The values pair by position with styleNames, so they do not follow index + 1. "Upper" and
    * "Onlyone" both give 1, and the last two entries are 14 and 15. Because two labels share a
    * value, mapping a value back to a label cannot tell those two apart.
    */
   static Object[] styleOptions = {
      new Integer(1),
      new Integer(1),
      new Integer(2),
      new Integer(3),
      new Integer(4),
      new Integer(5),
      new Integer(6),
      new Integer(7),
      new Integer(8),
      new Integer(9),
      new Integer(10),
      new Integer(11),
      new Integer(14),
      new Integer(15)
   };
}
