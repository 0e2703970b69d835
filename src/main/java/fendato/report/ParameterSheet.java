package fendato.report;

/**
 * A parameter sheet: a grid form that asks the report's parameters, kept in the library.
 */
public class ParameterSheet extends TabularSheet {
   public String getReportType() {
      return "Parameter";
   }

   /**
    * True if every element of the sheet has an ID (the parameter it asks), and the IDs are
    * distinct.
    */
   public boolean isValid() {
      java.util.HashSet ids = new java.util.HashSet();

      for(int i = 0; i < getElementCount(); i++) {
         String id = getElement(i).getID();

         if(id == null || !ids.add(id)) {
            return false;
         }
      }

      return true;
   }
}
