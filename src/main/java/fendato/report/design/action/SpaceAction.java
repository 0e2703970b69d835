package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.SpaceElementDef;

import java.awt.event.ActionEvent;

/**
 * Space action.
 *
 */
public class SpaceAction extends ElementAction {
   /**
    * Create a space action.
    */
   public SpaceAction() {
      super("Space", "/fendato/report/design/images/space.gif", 'S');
   }

   /**
    * Get the help ID.
    */
   public String getHelpID() {
      return "popup.button.space";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      return new SpaceElementDef(getReport(), 1);
   }

   /**
    * Actionperformed.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Always inserts outside a section, unlike the separator and tab actions, which follow
      // isSectionTarget.
      designview.insertSpace(false);
   }


   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      // Disabled while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
