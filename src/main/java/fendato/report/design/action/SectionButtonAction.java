package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with a button inside.
 *
 */
public class SectionButtonAction extends DesignAction {
   public SectionButtonAction() {
	super("Button", "/fendato/report/design/images/button.gif", 'B');
	// Marked as opening a dialog, like most of the section insert actions.
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.button";
   }

   public void actionPerformed(ActionEvent event) {
      designview.insertButton(true);
   }

   public boolean isEnabled() {
      // actionPerformed relies on the current element being a section definition and on the layout
      // not being edited.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
