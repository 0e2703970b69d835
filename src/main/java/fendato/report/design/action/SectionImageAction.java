package fendato.report.design.action;

import fendato.report.internal.SectionElementDef;

import java.awt.event.ActionEvent;

/**
 * Action to create a section element with an image in it.
 *
 */
public class SectionImageAction extends DesignAction {
   public SectionImageAction() {
	super("Image", "/fendato/report/design/images/image.gif", 'I');
   }

   /**
    * Get context help item. This may be overriden by subclasses.
    * @return id of the context help item.
    */
   public String getHelpID() {
      return "popup.button.image";
   }

   public void actionPerformed(ActionEvent event) {
      // Inserts into the current section. isEnabled ensures that the section is a section
      // definition.
      designview.insertImage(true);
   }

   public boolean isEnabled() {
      // Disabled while the layout is being edited or when the selection is not a section
      // definition.
      return designview != null && !designview.isEditLayout() &&
         designview.getCurrent() instanceof SectionElementDef;
   }
}
