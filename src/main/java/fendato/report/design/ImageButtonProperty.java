package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.ImageButtonElementDef;
import fendato.util.Catalog;
import fendato.util.gui.JTextField2;

import javax.help.CSH;
import javax.swing.JTextField;

/**
 * Image button property sheet is used to configure the properties
 * of an image button element.
 *
 */
class ImageButtonProperty extends FieldProperty {
   /**
    * Create a default image button property sheet.
    */
   public ImageButtonProperty(DesignView container) {
      // The sheet title and the tab below share one catalog key.
      super(container, Catalog.getCatalog().getString("ImageButton"));

      pane.add(Catalog.getCatalog().getString("ImageButton"), new Object [][] {
         {Catalog.getCatalog().getString("Image Resource") + ":", resTF, resB}
      });

      // The browse button writes its choice into resTF, and it can select resources as well as
      // directories under "image.dir".
      resB.setDirectoryProperty("image.dir");
      resB.setTextField(resTF);
      resB.setBrowseResource(true);

      // Help IDs are only registered when context help is active.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(resTF, "popup.ibutton.resource");
         CSH.setHelpIDString(resB, "popup.ibutton.resource");
         CSH.setHelpIDString(enableCB, "popup.ibutton.enable");
      }
   }

   /**
    * Check if support submitting on changing state.
    */
   protected boolean isSupportSubmitOnChange() {
      return false;
   }

   /**
    * Set the element contained in this property sheet.
    */
   public void setElement(ReportElement elem) {
      super.setElement(elem);
      // This cast requires an image button element. Any other element throws ClassCastException.
      this.elem = (ImageButtonElementDef) elem;

      resTF.setText(this.elem.getResource());
   }

   /**
    * Update the element with the data in this property sheet.
    */
   public boolean populateElement() {
      // The resource is written only after the inherited fields populate successfully.
      if(!super.populateElement()) {
         return false;
      }

      elem.setResource(resTF.getText());
      return true;
   }

   ImageButtonElementDef elem;
   JTextField resTF = new JTextField2(25);
   BrowseButton resB = new BrowseButton();
}
