package fendato.report.parameter;

import java.util.Vector;

/**
 * The parameter sheets a report asks its parameters with, in the order they are shown.
 */
public class ParameterSheetFlow implements java.io.Serializable, Cloneable {
   /**
    * Get the names of the parameter sheets.
    * @param embedded true to list the report's embedded parameter sheet too.
    */
   public String[] getParameterSheets(boolean embedded) {
      Vector names = new Vector();

      for(int i = 0; i < sheets.size(); i++) {
         if(embedded || !EMBEDDED.equals(sheets.elementAt(i))) {
            names.addElement(sheets.elementAt(i));
         }
      }

      return (String[]) names.toArray(new String[names.size()]);
   }

   /**
    * Add a parameter sheet at the end of the flow.
    */
   public void addParameterSheet(String name) {
      sheets.addElement(name);
   }

   /**
    * The name of a report's embedded parameter sheet.
    */
   public static final String EMBEDDED = "__EMBED_PARAMETER_SHEET__";
   private Vector sheets = new Vector();
}
