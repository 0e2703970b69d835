package fendato.report.design.action;

import fendato.report.FieldElement;
import fendato.report.ReportElement;
import fendato.report.internal.ImageButtonElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Image button action.
 *
 *
 */
public class ImageButtonAction extends ElementAction {
   public ImageButtonAction() {
      super("Image Button", "/fendato/report/design/images/ibutton.gif", 'I');
   }

   public ImageButtonAction(boolean section) {
      this();
      // True forces section insertion whatever the design view target is.
      this.section = section;
   }

   public String getHelpID() {
      return "popup.button.ibutton";
   }

   /**
    * Create a new report element according to the action.
    * @return the new report element.
    */
   @Override
   public ReportElement createElement() {
      ImageButtonElementDef ibutton =
         new ImageButtonElementDef(getReport(), "Form", "Submit");
      ((FieldElement)ibutton).setName(((FieldElement)ibutton).getID());
      return ibutton;
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      Component source = (Component) evt.getSource();

      // swing menu item's mouse listener continues to be triggered,
      // resulting in double menu item being created. temp fix, remove
      // mouse listener while insert image button. this does not affect
      // expected behavior, since it's clicked from a menu.
      MouseListener[] listeners = source == null ? new MouseListener[0] :
         source.getListeners(MouseListener.class);

      // if it's not removed, another image button is created causing it to
      // be in a weird editing state.
      for(int i = 0; i < listeners.length; i++) {
	 // The listeners stay off only for the duration of the insert below.
	 source.removeMouseListener(listeners[i]);
      }

      if(designview != null) {
         // Either the flag set at construction or the current target can make this a section
         // insert.
         designview.insertImageButton(section ||
                                      designview.isSectionTarget());
      }

      // restore the mouse listeners removed above
      for(int i = 0; i < listeners.length; i++) {
	 // A null source gives an empty array, so this loop is skipped.
	 source.addMouseListener(listeners[i]);
      }
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   /**
    * Set only by the boolean constructor; false otherwise.
    */
   boolean section;
}
