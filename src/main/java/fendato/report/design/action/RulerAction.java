/*
 * Toggles the design view's ruler from the selection state of the button that fired the event, and
 * is enabled only while a design view is set.
 */
package fendato.report.design.action;

import fendato.util.gui.DesignEnv;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * Ruler visibility toggle.
 *
 */
public class RulerAction extends DesignAction {
   public RulerAction() {
	super("Ruler", null, 'R');
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent event) {
      AbstractButton button = (AbstractButton) event.getSource();

      // Stored as the string true or false.
      DesignEnv.setProperty("show.ruler", button.isSelected() + "");
      designview.setShowRuler(button.isSelected());
   }

   public boolean isEnabled() {
      return designview != null;
   }
}
