/*
 * Fires a ShowExpressionEvent for the name given at construction, routed through the analyzer
 * context reached from the worksheet context.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.ShowExpressionEvent;

import java.awt.event.ActionEvent;

/**
 * Show expression action.
 */
public class ShowExpressionAction extends AnalyzerAction {
   public ShowExpressionAction(WSContext context, String name) {
      super("Show Expression", null, ' ');
      this.context = context;
      this.name = name;
   }

   public void actionPerformed(ActionEvent e) {
      ShowExpressionEvent event = new ShowExpressionEvent(name);
      context.getAnalyzerContext().fireAssetEvent(event);   
   }

   /**
    * The action is always enabled.
    * @return <tt>true</tt> if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      // No selection or state is checked, so this reports enabled in every context.
      return true;
   }

   // field
   private WSContext context = null;
   private String name;
}
