package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.ImageElementDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

/**
 * Image action.
 *
 *
 */
public class ImageAction extends ElementAction {
   public ImageAction() {
      super("Image", "/fendato/report/design/images/image.gif", 'I');
   }

   public String getHelpID() {
      return "popup.button.image";
   }

   /**
    * Create a new report element according to the action.
    * @return the new report element.
    */
   @Override
   public ReportElement createElement() {
      return new ImageElementDef(getReport());
   }

   @Override
   public void actionPerformed(ActionEvent evt) {
      // A null source yields an empty array, so neither loop touches it.
      Component source = (Component) evt.getSource();

      // swing menu item's mouse listener continues to be triggered,
      // resulting in double menu item being created. temp fix, remove
      // mouse listener while insert image. this does not affect expected
      // behavior, since it's clicked from a menu.
      MouseListener[] listeners = source == null ? new MouseListener[0] :
         source.getListeners(MouseListener.class);

      // if it's not removed, another image is created causing it to be in
      // a weird editing state.
      for(int i = 0; i < listeners.length; i++) {
	 source.removeMouseListener(listeners[i]);
      }

      // The listeners stay removed during the insert whether or not a design view exists.
      if(designview != null) {
	 designview.insertImage(designview.isSectionTarget());
      }

      // swing menu item's mouse listener continues to be triggered,
      // resulting in double menu item being created. temp fix, remove
      // mouse listener while insert image. this does not affect expected
      // behavior, since it's clicked from a menu.
      for(int i = 0; i < listeners.length; i++) {
	 // The same listeners are added back in their original order.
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
}
