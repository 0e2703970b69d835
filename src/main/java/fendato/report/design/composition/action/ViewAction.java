package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.SetTableViewModeEvent;

import java.awt.event.ActionEvent;

/**
 * This action sets the table view mode.
 */
public class ViewAction extends AnalyzerAction {
   /**
    * id is the table name sent with the event; name is only the display label.
    */
   public ViewAction(WSContext context, String id, String name, String icon) {
      super(name, icon, ' ');
		
      this.context = context;
      this.name = id;
   }

   /**
    * Perform the action.
    * @param evt the specified action event.
    */
   public void actionPerformed(ActionEvent evt) {
      SetTableViewModeEvent event = new SetTableViewModeEvent(name);
      context.fireAssetEvent(event);			
   }

   /**
    * Is this action enabled?
    * @return true if enabled, false otherwise.
    */
   public boolean isEnabled() {
      // Always enabled; the selection is not checked.
      return true;
   }

   private WSContext context = null;
   private String name = null;
}
