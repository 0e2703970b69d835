package fendato.report.lens;

import fendato.report.FormLens;

import java.util.Vector;

/**
 * A form of labels kept in the lens itself.
 */
public class DefaultFormLens implements FormLens {
   public int getFieldCount() {
      return labels.size();
   }

   public Object getLabel(int idx) {
      return labels.get(idx);
   }

   private Vector labels = new Vector();
}
