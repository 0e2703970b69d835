/*
 * Opens the design view's script editor as a dialog action, enabled only when a design view exists
 * and layout editing is off.
 */
package fendato.report.design.action;

import java.awt.event.ActionEvent;

/**
 * Action to show script dialog.
 *
 */
public class ScriptAction extends DesignAction {
   public ScriptAction() {
	super("Script", null, 'S');
	setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
	designview.editScript();
   }

   public boolean isEnabled() {
	return designview != null && !designview.isEditLayout();
   }
}
