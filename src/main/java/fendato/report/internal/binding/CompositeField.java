/*
 * Groups several Field columns in one Vector and answers the name queries (entity, attribute,
 * name, data type) from the first column, so the composite is found and keyed like that column. An
 * empty composite reports null names and falls back to BaseField's data type. contains searches
 * the columns by equals, and toView joins their views with commas.
 */
package fendato.report.internal.binding;

import java.util.Vector;

/**
 * A field made of several columns, e.g. a group on more than one column. It is named by its
 * first column.
 */
public class CompositeField extends BaseField {
   public CompositeField() {
   }

   /**
    * The composite then takes its name, entity and type from this field.
    */
   public CompositeField(Field field) {
      addField(field);
   }

   public String getEntity() {
      return fields.size() == 0 ? null : getField(0).getEntity();
   }

   public String getAttribute() {
      return fields.size() == 0 ? null : getField(0).getAttribute();
   }

   public String getName() {
      return fields.size() == 0 ? null : getField(0).getName();
   }

   public String getDataType() {
      return fields.size() == 0 ? super.getDataType() : getField(0).getDataType();
   }

   public int getFieldCount() {
      return fields.size();
   }

   public Field getField(int idx) {
      return (Field) fields.elementAt(idx);
   }

   /**
    * Replaces in place; idx must be within 0 to getFieldCount()-1 or the Vector throws.
    */
   public void setField(int idx, Field field) {
      fields.setElementAt(field, idx);
   }

   public void addField(Field field) {
      fields.addElement(field);
   }

   public Field contains(Field field) {
      for(int i = 0; i < fields.size(); i++) {
         // Matches by equals, not by name, and returns the stored column rather than the argument.
         if(getField(i).equals(field)) {
            return getField(i);
         }
      }

      return null;
   }

   public String toView() {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < fields.size(); i++) {
         // Columns viewed as "Region" and "City" give "Region, City"; no columns give "".
         buf.append(i > 0 ? ", " : "").append(getField(i).toView());
      }

      return buf.toString();
   }

   public Object clone() {
      CompositeField field = (CompositeField) super.clone();
      // The Vector is copied so adding columns to the clone leaves the original alone; the columns
      // themselves are shared.
      field.fields = (Vector) fields.clone();
      return field;
   }

   private Vector fields = new Vector();
}
