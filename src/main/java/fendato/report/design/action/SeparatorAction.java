/*
 * Inserts a separator into the design view, into a section when the view's target is one, and
 * creates thin-line separator elements on request.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.internal.SeparatorElementDef;

import java.awt.event.ActionEvent;

/**
 * Separator action.
 *
 */
public class SeparatorAction extends ElementAction {
   /**
    * Create a separator action.
    */
   public SeparatorAction() {
      super("Separator", "/fendato/report/design/images/separator.gif", 'p');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.separator";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      // The new separator uses the thin-line style constant.
      return new SeparatorElementDef(getReport(), StyleConstants.THIN_LINE);
   }

   /**
    * Actionperformed.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // The view decides the placement: isSectionTarget selects section insertion.
      designview.insertSeparator(designview.isSectionTarget());
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
