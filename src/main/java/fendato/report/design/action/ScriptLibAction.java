/*
 * Shows the script library dialog anchored on the component that fired the event. Unlike the other
 * design actions here, it is always enabled, even without a design view.
 */
package fendato.report.design.action;

import fendato.report.design.ScriptLibDialog;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * <p>Show script library dialog.</p>
 *
 */
public class ScriptLibAction extends DesignAction  {
   public ScriptLibAction() {
      super("Script Library", null, 'L');
      setDialog(true);
   }

   public void actionPerformed(ActionEvent event) {
      Tool.show(new ScriptLibDialog((Component) event.getSource()));
   }

   public boolean isEnabled() {
      return true;
   }
}
