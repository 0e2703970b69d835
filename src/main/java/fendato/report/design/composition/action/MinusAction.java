/*
 * Merges tables of the current worksheet using the minus type through CompositionUtil.mergeTables.
 * The action is enabled only when a current worksheet exists and
 * CompositionUtil.getMergeableTables gives a non-null result for it.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.CompositionUtil;

import java.awt.event.ActionEvent;

/**
 * Merge by minus.
 */
public class MinusAction extends AnalyzerAction {
   public MinusAction(AnalyzerContext context) {
      super("Minus", "/fendato/report/design/composition/images/minus.gif", ' ');

      this.context = context;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // 4608 is the minus merge type
      CompositionUtil.mergeTables(context, 4608);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();
      // When there is no current worksheet the conditional yields null, so the action reports
      // itself disabled.
      return ((ws == null) ? null : CompositionUtil.getMergeableTables(ws)) != null;
   }

   private AnalyzerContext context = null;
}
