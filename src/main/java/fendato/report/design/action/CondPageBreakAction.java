package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.design.ParameterDesignView;
import fendato.report.internal.CondPageBreakElementDef;

import java.awt.event.ActionEvent;

/**
 * Action for adding a conditional page break.
 *
 */
public class CondPageBreakAction extends ElementAction {
   /**
    * Constructor.
    */
   public CondPageBreakAction() {
      super("Conditional Page Break", null, 'C');
   }

   /**
    * Create a element to be added to report.
    */
   @Override
   public ReportElement createElement() {
      // The break is created with a fixed value of 0.0.
      return new CondPageBreakElementDef(getReport(), 0.0);
   }

   /**
    * Called when a button control is clicked.
    * @param evt the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Always inserts outside a section, because the section flag is fixed to false.
      designview.insertCondPageBreak(false);
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while editing the layout and in parameter design views.
      return designview != null && !designview.isEditLayout() &&
         !(designview instanceof ParameterDesignView);
   }
}
