package fendato.report.internal.dataview;

import fendato.report.internal.binding.AggregateField;

import java.util.Vector;

/**
 * A named set of aggregates of a column view (for elements that show aggregates without
 * groups).
 */
public class AggregateFieldsView extends AbstractView {
   public AggregateFieldsView(String name) {
      super(name);
   }

   public int getAggregateFieldCount() {
      return fields.size();
   }

   public AggregateField getAggregateField(int idx) {
      return (AggregateField) fields.elementAt(idx);
   }

   public void addAggregateField(AggregateField field) {
      fields.addElement(field);
   }

   public void clear() {
      fields.removeAllElements();
   }

   public Object clone() {
      AggregateFieldsView view = (AggregateFieldsView) super.clone();
      view.fields = (Vector) fields.clone();

      // the copy has aggregates of its own, so changing one leaves this view's as it was
      for(int i = 0; i < fields.size(); i++) {
         view.fields.setElementAt(getAggregateField(i).clone(), i);
      }

      return view;
   }

   private Vector fields = new Vector();
}
