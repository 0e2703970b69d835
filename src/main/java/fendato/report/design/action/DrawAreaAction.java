package fendato.report.design.action;

import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/**
 * 'Draw Area' action in design pane.
 *
 */
public class DrawAreaAction extends DesignAction {
   /**
    * Constructor.
    */
   public DrawAreaAction() {
      super("Draw Area", "/fendato/report/design/images/area.gif",
        'D');
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.drawarea";
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      JToggleButton areaB =
         (evt.getSource() instanceof JToggleButton) ?
         (JToggleButton) evt.getSource() : null;

      // With no toggle button, or with the button pressed, insertArea runs on its own thread so
      // this handler returns without waiting. The button is released once insertArea returns.
      if(areaB == null || areaB.isSelected()) {
         new GroupedThread() {
            @Override
            public void run() {
               designview.insertArea(true);
               if(areaB != null) {
                  areaB.setSelected(false);
               }
            }
         }.start();
      }
      else {
         // A deselected button passes false on the calling thread.
         designview.insertArea(false);
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      // Enabled only while the layout is being edited and areas are not being ordered.
      return designview != null && designview.isEditLayout() &&
         !designview.isOrderingArea();
   }
}
