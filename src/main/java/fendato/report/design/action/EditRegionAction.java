package fendato.report.design.action;

import fendato.report.MetaReport;
import fendato.report.ReportElement;
import fendato.report.internal.EditRegionElementDef;

import java.awt.event.ActionEvent;

/**
 * Editable Region command.
 *
 */
public class EditRegionAction extends ElementAction {
   /**
    * Constructor.
    */
   public EditRegionAction() {
      super("Editable Region", "/fendato/report/design/images/editregion.gif", 'E');
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.editregion";
   }

   /**
    * Create a new instance of element.
    */
   @Override
   public ReportElement createElement() {
      // Built against the active report, which is null when no design view is active.
      return new EditRegionElementDef(getReport());
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(designview != null) {
        // The region goes into a section only when the design view reports a section target.
        designview.insertEditRegion(designview.isSectionTarget());
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      // Editable regions are offered only for meta reports, and never while the layout is being
      // edited.
      return designview != null && !designview.isEditLayout() &&
         designview.getReport() instanceof MetaReport;
   }
}
