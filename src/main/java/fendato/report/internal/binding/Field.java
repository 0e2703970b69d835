package fendato.report.internal.binding;

import fendato.uql.erm.DataRef;

/**
 * A column of a binding. A field may be made of several columns (CompositeField): a plain field
 * is made of itself.
 */
public interface Field extends DataRef, Cloneable {
   /**
    * Sort order of the column: none, ascending or descending (OrderInfo's values).
    */
   public int getOrder();

   public void setOrder(int order);

   public boolean isVisible();

   public void setVisible(boolean visible);

   /**
    * Check if the column is computed by a formula.
    */
   public boolean isExpression();

   public void setDataType(String dtype);

   /**
    * Get the text shown for the column.
    */
   public String toView();

   public int getFieldCount();

   public Field getField(int idx);

   /**
    * Get the field (this or one of its columns) that equals the given field, or null.
    */
   public Field contains(Field field);
}
