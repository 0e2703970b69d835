/*
 * Holds a column selection with ordered lists of summary views and aggregate views, looked up by
 * position or by name. Clearing drops only those views and keeps the selection, and cloning copies
 * the selection and every view.
 */
package fendato.report.internal.dataview;

import fendato.report.internal.binding.ColumnSelectionAttr;

import java.util.Vector;

/**
 * A named column selection of a data view, with its summary and aggregate views.
 */
public class ColumnView extends AbstractView {
   public ColumnView(String name) {
      super(name);
   }

   public ColumnSelectionAttr getColumnSelectionAttr() {
      return columns;
   }

   public void setColumnSelectionAttr(ColumnSelectionAttr columns) {
      this.columns = columns;
   }

   public int getSummaryViewCount() {
      return sums.size();
   }

   public SummaryView getSummaryView(int idx) {
      return (SummaryView) sums.elementAt(idx);
   }

   public SummaryView getSummaryView(String name) {
      // Returns the first view whose name equals the given one, skipping null entries, or null if
      // none does.
      return (SummaryView) DataView.find(sums, name);
   }

   public void addSummaryView(SummaryView view) {
      sums.addElement(view);
   }

   public int getAggregateFieldsViewCount() {
      return aggs.size();
   }

   public AggregateFieldsView getAggregateFieldsView(int idx) {
      return (AggregateFieldsView) aggs.elementAt(idx);
   }

   public AggregateFieldsView getAggregateFieldsView(String name) {
      return (AggregateFieldsView) DataView.find(aggs, name);
   }

   public void addAggregateFieldsView(AggregateFieldsView view) {
      aggs.addElement(view);
   }

   /**
    * Remove the summary and aggregate views.
    */
   public void clear() {
      // The column selection stays.
      sums.removeAllElements();
      aggs.removeAllElements();
   }

   public Object clone() {
      ColumnView view = (ColumnView) super.clone();
      view.columns = (ColumnSelectionAttr) columns.clone();
      // Each view is cloned in turn and null entries stay null, so the copy shares no view with
      // this one.
      view.sums = DataView.cloneAll(sums);
      view.aggs = DataView.cloneAll(aggs);
      return view;
   }

   private ColumnSelectionAttr columns = new ColumnSelectionAttr();
   private Vector sums = new Vector();
   private Vector aggs = new Vector();
}
