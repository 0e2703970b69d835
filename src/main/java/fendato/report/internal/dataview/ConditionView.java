/*
 * Wraps one condition under a view name; cloning copies that condition.
 */
package fendato.report.internal.dataview;

import fendato.report.internal.binding.ConditionAttr;

/**
 * A named condition of a data view.
 */
public class ConditionView extends AbstractView {
   public ConditionView(String name) {
      super(name);
   }

   public ConditionAttr getConditionAttr() {
      return cond;
   }

   public void setConditionAttr(ConditionAttr cond) {
      this.cond = cond;
   }

   public Object clone() {
      ConditionView view = (ConditionView) super.clone();
      view.cond = (ConditionAttr) cond.clone();
      return view;
   }

   private ConditionAttr cond = new ConditionAttr();
}
