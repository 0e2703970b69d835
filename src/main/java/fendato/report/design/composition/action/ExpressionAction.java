/*
 * Prompts for a new expression name and fires a NewExpressionEvent for the table named at
 * construction, passing this action as the observer. When the outcome comes back through notify as
 * a "__result__" of false, the prompt is shown again. That retry prompt is pre-filled with the
 * last name typed, because exprname persists between calls and only actionPerformed clears it.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.NewExpressionEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.event.ActionEvent;

/**
 * Create a new expression.
 */

public class ExpressionAction extends AnalyzerAction
   implements WSObserver
{
   public ExpressionAction(WSContext context, String name) {
      super("Expression", "/fendato/report/design/composition/images/formula.gif", ' ');

      this.context = context;
      this.name = name;
   }

   /**
    * Perform the action.
    */
   public void actionPerformed(ActionEvent evt) {
      WSDataTable etable = (WSDataTable) context.getObject(name);

      // stopEditing is only called when the table is an embedded one, and it happens before any
      // dialog opens.
      if(etable instanceof WSEmbeddedTable) {
         ((WSEmbeddedTable) etable).stopEditing();
      }

      // Clearing the field makes a fresh invocation start with an empty prompt, while retries from
      // notify keep the previous text as the default.
      exprname = null;
      newExpression();
   }

   private void newExpression() {
      // The loop ends only on cancel, which returns null, or on a name accepted by isValidName. A
      // rejected name simply reopens the dialog showing that same text.
      while(true) {
         exprname = GuiTool.showInputDialog(
            catalog.getString("Expression Name") + ":", exprname);

         if(exprname == null) {
            break;
         }

         if(context.isValidName(exprname, false)) {
            NewExpressionEvent evt = new NewExpressionEvent(name, exprname);
            context.getAnalyzerContext().fireAssetEvent(evt, this);
            break;
         }
      }
   }

   /**
    * Notify the observer that a property of the observable has changed.
    */
   public void notify(String name, Object val) {
      // Only the "__result__" property is acted on. Its value must be a Boolean, and true ends the
      // cycle.
      if("__result__".equals(name) && !((Boolean) val).booleanValue()) {
         newExpression();
      }
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   private Catalog catalog = Catalog.getCatalog();
   private WSContext context = null;
   private String exprname = null;
   private String name = null;
}
