package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * The action of importing the table data from a CSV file.
 */
public class ImportCSVAction extends AnalyzerAction {
   /**
    * Construct an action to import the table data.
    */
   public ImportCSVAction(WSContext context) {
      super("Import CSV Data", null, ' ');

      this.context = context;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      String dtable = null;
      List selected = context.getSelectedObjects();

      // Acts only when exactly one object is selected. Any other selection returns silently.
      if(selected.size() == 1) {
         WSObject obj = (WSObject) selected.get(0);

         // type 4 is a data table
         if(obj.getType() == 4) {
            dtable = obj.getName();
         }
      }

      // isEnabled always returns true, so an unsuitable selection is filtered here instead of
      // disabling the action.
      if(dtable == null) {
         return;
      }

      WSDataTable etable = (WSDataTable) context.getObject(dtable);

      // Passes the name read back from the table object, not the selection name.
      context.showImportCSVDialog(etable.getName());
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   private WSContext context;
}
