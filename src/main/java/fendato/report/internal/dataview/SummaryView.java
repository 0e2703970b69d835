package fendato.report.internal.dataview;

import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SummaryAttr;

/**
 * A named summary of a column view: a grouping or a crosstab.
 */
public class SummaryView extends AbstractView {
   /**
    * A grouping of a table or section.
    */
   public static final int GROUP = 1;
   /**
    * A crosstab.
    */
   public static final int CROSSTAB = 2;

   public SummaryView(String name) {
      super(name);
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public SummaryAttr getSummaryAttr() {
      return summary;
   }

   public void setSummaryAttr(SummaryAttr summary) {
      this.summary = summary;
      type = summary instanceof CrosstabAttr ? CROSSTAB : GROUP;
   }

   public Object clone() {
      SummaryView view = (SummaryView) super.clone();
      view.summary = summary == null ? null : (SummaryAttr) summary.clone();
      return view;
   }

   private int type = GROUP;
   private SummaryAttr summary = new GroupAttr();
}
