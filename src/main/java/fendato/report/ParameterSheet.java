package fendato.report;

/**
 * A parameter sheet: a grid form that asks the report's parameters, kept in the library.
 */
public class ParameterSheet extends TabularSheet {
   public String getReportType() {
      return "Parameter";
   }

   /**
    * The stages the sheet asks its elements in.
    */
   public fendato.report.parameter.StagedParameterFlow[] getStagedParameterFlows() {
      return (fendato.report.parameter.StagedParameterFlow[]) sflows.toArray(
         new fendato.report.parameter.StagedParameterFlow[sflows.size()]);
   }

   public void addStagedParameterFlow(fendato.report.parameter.StagedParameterFlow flow) {
      sflows.addElement(flow);
   }

   public void removeAllStagedFlows() {
      sflows.removeAllElements();
   }

   public Object clone() {
      ParameterSheet sheet = (ParameterSheet) super.clone();
      sheet.sflows = new java.util.Vector();

      for(int i = 0; i < sflows.size(); i++) {
         sheet.sflows.addElement(
            ((fendato.report.parameter.StagedParameterFlow) sflows.elementAt(i)).clone());
      }

      return sheet;
   }

   private java.util.Vector sflows = new java.util.Vector();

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
