/*
 * Merges tables of the current worksheet using the intersect type through
 * CompositionUtil.mergeTables. The action is enabled only when a worksheet is open and
 * CompositionUtil.getMergeableTables returns a non-null result for it.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.CompositionUtil;

import java.awt.event.ActionEvent;

/**
 * Merge by intersect.
 */
public class IntersectAction extends AnalyzerAction {
   public IntersectAction(AnalyzerContext context) {
      super("Intersect", "/fendato/report/design/composition/images/intersect.gif", ' ');

      this.context = context;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // 2560 is the intersect merge type
      CompositionUtil.mergeTables(context, 2560);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();
      // With no current worksheet the conditional yields null, so the action is disabled without
      // calling getMergeableTables.
      return ((ws == null) ? null : CompositionUtil.getMergeableTables(ws)) != null;
   }

   private AnalyzerContext context = null;
}
