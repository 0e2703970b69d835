package fendato.report.internal.binding;

import java.util.Vector;

/**
 * The columns a binding selects.
 */
public class ColumnSelectionAttr implements java.io.Serializable, Cloneable {
   public int getFieldCount() {
      return fields.size();
   }

   public Field getField(int idx) {
      return (Field) fields.elementAt(idx);
   }

   public void addField(Field field) {
      fields.addElement(field);
   }

   private Vector fields = new Vector();
}
