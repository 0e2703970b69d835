package fendato.report.design.action;

import fendato.report.PageLayout;
import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/**
 * 'Draw Rectangle' action in design pane.
 *
 */
public class DrawRectangleAction extends DesignAction {
   /**
    * Constructor.
    */
   public DrawRectangleAction() {
      super("Draw Rectangle", "/fendato/report/design/images/rectangle.gif",
        'R');
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.rectangle";
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      JToggleButton rectangleB =
         (evt.getSource() instanceof JToggleButton) ?
         (JToggleButton) evt.getSource() : null;

      // With no toggle button, or with the button pressed, the rectangle is drawn on its own
      // thread so this handler returns without waiting. The button is released once drawShape
      // returns.
      if(rectangleB == null || rectangleB.isSelected()) {
         new GroupedThread() {
            @Override
            public void run() {
               designview.drawShape(new PageLayout.Rectangle(), false);
               if(rectangleB != null) {
                  rectangleB.setSelected(false);
               }
            }
         }.start();
      }
      else {
         // A deselected button passes a null shape on the calling thread, and no thread is
         // started.
         designview.drawShape(null, false);
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      // Enabled only while the layout is being edited.
      return designview != null && designview.isEditLayout();
   }
}
