package fendato.report.design.action;

import fendato.util.gui.DesignEnv;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Action to snap elements to grid.
 */
public class SnapGridAction extends DesignAction {
   /**
    * Create a snap grid action.
    */
   public SnapGridAction() {
      super("Snap to Grid", null, 'S');
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // The source must be a toggle button. Its selected state drives both the stored setting and
      // the view.
      AbstractButton cb = (AbstractButton) e.getSource();

      // Stored under snap.grid as the string "true" or "false".
      DesignEnv.setProperty("snap.grid", cb.isSelected() + "");
      designview.setSnapToGrid(cb.isSelected());
   }


   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null;
   }
}
