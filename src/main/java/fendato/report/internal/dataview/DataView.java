package fendato.report.internal.dataview;

import fendato.report.internal.binding.SourceAttr;

import java.util.Vector;

/**
 * A data view of a report: a source with named column views (each with summary and aggregate
 * views) and named condition views. Elements bind to a data view through a DataViewAttr.
 */
public class DataView extends AbstractView {
   public DataView(String name) {
      super(name);
   }

   public SourceAttr getSourceAttr() {
      return source;
   }

   public void setSourceAttr(SourceAttr source) {
      this.source = source;
   }

   public int getColumnViewCount() {
      return columns.size();
   }

   public ColumnView getColumnView(int idx) {
      return (ColumnView) columns.elementAt(idx);
   }

   public ColumnView getColumnView(String name) {
      return (ColumnView) find(columns, name);
   }

   /**
    * Set the view at a position; the views grow to hold it.
    */
   public void setColumnView(ColumnView view, int idx) {
      columns.setSize(Math.max(idx + 1, columns.size()));
      columns.setElementAt(view, idx);
   }

   public void addColumnView(ColumnView view) {
      columns.addElement(view);
   }

   public int getConditionViewCount() {
      return conds.size();
   }

   public ConditionView getConditionView(int idx) {
      return (ConditionView) conds.elementAt(idx);
   }

   public ConditionView getConditionView(String name) {
      return (ConditionView) find(conds, name);
   }

   /**
    * Set the view at a position; the views grow to hold it.
    */
   public void setConditionView(ConditionView view, int idx) {
      conds.setSize(Math.max(idx + 1, conds.size()));
      conds.setElementAt(view, idx);
   }

   public void addConditionView(ConditionView view) {
      conds.addElement(view);
   }

   /**
    * Remove the column and condition views.
    */
   public void clear() {
      columns.removeAllElements();
      conds.removeAllElements();
   }

   public Object clone() {
      DataView view = (DataView) super.clone();
      view.source = source == null ? null : (SourceAttr) source.clone();
      view.columns = cloneAll(columns);
      view.conds = cloneAll(conds);
      return view;
   }

   static AbstractView find(Vector views, String name) {
      for(int i = 0; i < views.size(); i++) {
         AbstractView view = (AbstractView) views.elementAt(i);

         if(view != null && view.getName().equals(name)) {
            return view;
         }
      }

      return null;
   }

   static Vector cloneAll(Vector views) {
      Vector res = new Vector();

      for(int i = 0; i < views.size(); i++) {
         AbstractView view = (AbstractView) views.elementAt(i);
         res.addElement(view == null ? null : view.clone());
      }

      return res;
   }

   private SourceAttr source = new SourceAttr();
   private Vector columns = new Vector();
   private Vector conds = new Vector();
}
