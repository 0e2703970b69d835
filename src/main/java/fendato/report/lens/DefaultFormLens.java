package fendato.report.lens;

import fendato.report.FormLens;

import java.util.Vector;

/**
 * A form of labels and field values kept in the lens itself.
 */
public class DefaultFormLens implements FormLens {
   public int getFieldCount() {
      return labels.size();
   }

   public Object getLabel(int idx) {
      return labels.get(idx);
   }

   public Object getField(int idx) {
      return idx < fields.size() ? fields.get(idx) : null;
   }

   /**
    * Add a field with its label.
    */
   public void addField(Object label, Object field) {
      labels.add(label);
      fields.add(field);
   }

   private Vector labels = new Vector();
   private Vector fields = new Vector();
}
