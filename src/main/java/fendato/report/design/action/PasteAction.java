package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * The PasteAction is an action to paste a copy of a report element(s) into a
 * design view.
 */
public class PasteAction extends DesignAction {
   /**
    * Constructor.
    */
   public PasteAction() {
      super("Paste into Page", "/fendato/report/design/images/paste.gif", 'P');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.paste";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // No null check here; isEnabled requires a design view before this can run.
      designview.paste(false);
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Needs pasteable content in the view, and is off while editing layout.
      return designview != null && designview.isPasteable() &&
             !designview.isEditLayout();
   }
}
