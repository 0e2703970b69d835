/*
 * Merges tables of the current worksheet using the merge join type through
 * CompositionUtil.mergeTables. The action is enabled only while a worksheet is open and
 * CompositionUtil.getMergeableTables returns non-null for it.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.CompositionUtil;

import java.awt.event.ActionEvent;

/**
 * Merge by join.
 */
public class MergeJoinAction extends AnalyzerAction {
   public MergeJoinAction(AnalyzerContext context) {
      super("Merge Join", "/fendato/report/design/composition/images/merge-joinpsd.gif", ' ');

      this.context = context;
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // 129 is the merge join type
      CompositionUtil.mergeTables(context, 129);
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      WSContext ws = context.getCurrentWSContext();
      // A missing worksheet makes the conditional produce null, which disables the action before
      // getMergeableTables is ever called.
      return ((ws == null) ? null : CompositionUtil.getMergeableTables(ws)) != null;
   }

   private AnalyzerContext context = null;
}
