package fendato.uql.asset.internal;

import fendato.uql.asset.ColumnRef;

import java.io.Serializable;

/**
 * A column of a table assembly as the worksheet shows it.
 */
public class ColumnInfo implements Serializable, Cloneable {
   public ColumnInfo(ColumnRef ref) {
      this.ref = ref;
   }

   public ColumnRef getColumnRef() {
      return ref;
   }

   public void setColumnRef(ColumnRef ref) {
      this.ref = ref;
   }

   public String getName() {
      return ref.getName();
   }

   public boolean isVisible() {
      return visible;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Get the format the column's values are entered in, null for none.
    */
   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public Object clone() {
      ColumnInfo info = new ColumnInfo((ColumnRef) ref.clone());
      info.visible = visible;
      info.format = format;
      return info;
   }

   public String toString() {
      return getName();
   }

   private ColumnRef ref;
   private boolean visible = true;
   private String format;
}
