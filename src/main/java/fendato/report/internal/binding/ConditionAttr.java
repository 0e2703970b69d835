/*
 * Holds the ConditionList a binding filters with, treats a null list as empty, finds a condition
 * by column name, and copies the list on clone.
 */
package fendato.report.internal.binding;

import fendato.uql.ConditionList;

/**
 * The conditions a binding filters its rows with.
 */
public class ConditionAttr implements java.io.Serializable, Cloneable {
   public ConditionAttr() {
      this(new ConditionList());
   }

   public ConditionAttr(ConditionList conds) {
      this.conds = conds;
   }

   public ConditionList getConditionList() {
      return conds;
   }

   public void setConditionList(ConditionList conds) {
      this.conds = conds;
   }

   /**
    * Get the column of a condition on the field, or null.
    */
   public Field contains(Field field) {
      for(int i = 0; conds != null && i < conds.getSize(); i++) {
         fendato.uql.erm.DataRef ref = conds.getAttribute(i);

         // Matches by name only and skips entries with no column; when the stored ref is not a
         // Field, the given field is returned so callers still get a Field.
         if(ref != null && ref.getName().equals(field.getName())) {
            return ref instanceof Field ? (Field) ref : field;
         }
      }

      return null;
   }

   public boolean isEmpty() {
      return conds == null || conds.getSize() == 0;
   }

   public Object clone() {
      try {
         ConditionAttr attr = (ConditionAttr) super.clone();
         // The list is cloned so edits on the copy leave the original's conditions alone.
         attr.conds = conds == null ? null : (ConditionList) conds.clone();
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private ConditionList conds;
}
