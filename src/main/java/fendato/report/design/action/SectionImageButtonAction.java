package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with an image button in it.
 *
 */
public class SectionImageButtonAction extends DesignAction {
   public SectionImageButtonAction() {
	super("Image Button", "/fendato/report/design/images/ibutton.gif", 'I');
	setDialog(true);
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.ibutton";
   }

   public void actionPerformed(ActionEvent event) {
      // Inserts into the current section. isEnabled ensures that the section is a section
      // definition.
      designview.insertImageButton(true);
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited or when the selection is not a section
      // definition.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
