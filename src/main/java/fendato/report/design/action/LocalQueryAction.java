package fendato.report.design.action;

import fendato.report.design.LocalQueryDialog;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Local Query Action.
 */
public class LocalQueryAction extends DesignAction {
   /**
    * Constructor.
    */
   public LocalQueryAction() {
      super("Local Query", "/fendato/report/design/images/qbuilder.gif", 
	    'L');
      setDialog(true);
   }

   /**
    * Get the button help ID.
    */
   public String getHelpID() {
      return "popup.button.localQuery";
   }

   /**
    * Actually perform the action in a deferred fashion. This utility
    * method is intended to be overriden in order to do something
    * useful when the action occurs.
    * @param e the action event.
    */
   public void actionPerformed(ActionEvent e) {
      // Does nothing until a design view is attached, the same test isEnabled uses.
      if(designview == null) {
	 return;
      }

      // The dialog is parented to the event source, so that source must be a Component or the cast
      // fails.
      LocalQueryDialog dlg = new LocalQueryDialog(
	 (Component)e.getSource(), designview.getReport());
      Tool.show(dlg);
   }

   /**
    * Test if this action is enabled.
    *
    * @return <tt>true</tt> if enabled and <tt>false</tt> otherwise.
    */
   public boolean isEnabled() {
      return designview != null;
   }
}
