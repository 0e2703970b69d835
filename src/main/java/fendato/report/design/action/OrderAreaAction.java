/*
 * Toggles automatic area ordering on a StyleDesignView while layout editing is on and no area is
 * being drawn; turning it on runs the ordering on a background thread and then releases the
 * button.
 */
package fendato.report.design.action;

import fendato.report.design.StyleDesignView;
import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/**
 * Order Area action sets the area order automatically.
 */
public class OrderAreaAction extends DesignAction {
   AbstractButton oldB;

   public OrderAreaAction() {
      super("Order Area", "/fendato/report/design/images/order.gif", 'O');
   }

   public String getHelpID() {
      return "popup.button.orderarea";
   }

   /**
    * Perform the action on the source.
    */
   public void actionPerformed(ActionEvent e) {
      if(!(e.getSource() instanceof AbstractButton)) {
	 return;
      }

      AbstractButton b = (AbstractButton) e.getSource();

      // While one button owns a running order, a press from any other button is undone and
      // ignored.
      if(oldB != null && b != oldB) {
         b.setSelected(false);
	 return;
      }

      oldB = b;

      // Plain buttons do not keep selection themselves, so it is flipped here to act as a toggle.
      if(!(oldB instanceof JToggleButton)) {
	 oldB.setSelected(!oldB.isSelected());
      }

      if(oldB.isSelected()) {
	 new GroupedThread() {
	    public void run() {
               ((StyleDesignView) designview).orderAreas(true);

               if(oldB != null) {
                  oldB.setSelected(false);
               }

               // Clearing oldB lets any button start the next ordering.
               oldB = null;
	    }
	 }.start();
      }
      else {
	 ((StyleDesignView) designview).orderAreas(false);
         oldB = null;
      }
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      return designview != null && designview.isEditLayout() &&
	 (designview instanceof StyleDesignView) && !designview.isDrawingArea();
   }
}
