package fendato.report.design.action;

import fendato.report.PageLayout;
import fendato.util.GroupedThread;

import java.awt.event.ActionEvent;

import javax.swing.JToggleButton;

/**
 * 'Draw Line' action in design pane.
 *
 */
public class DrawLineAction extends DesignAction {
   /**
    * Constructor.
    */
   public DrawLineAction() {
      super("Draw Line", "/fendato/report/design/images/line.gif",
        'L');
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.line";
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      JToggleButton lineB =
         (evt.getSource() instanceof JToggleButton) ?
         (JToggleButton) evt.getSource() : null;

      // With no toggle button, or with the button pressed, the line is drawn on its own thread so
      // this handler returns without waiting. The button is released once drawShape returns.
      if(lineB == null || lineB.isSelected()) {
         new GroupedThread() {
            @Override
            public void run() {
               designview.drawShape(new PageLayout.Line(), false);
               if(lineB != null) {
                  lineB.setSelected(false);
               }
            }
         }.start();
      }
      else {
         // A deselected button passes a null shape on the calling thread.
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
