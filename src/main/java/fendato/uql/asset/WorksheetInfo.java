package fendato.uql.asset;

import java.io.Serializable;

/**
 * The properties of a worksheet.
 */
public class WorksheetInfo implements Serializable, Cloneable {
   /**
    * The number of rows a table computes at design time, 0 for all.
    */
   public int getDesignMaxRows() {
      return designMaxRows;
   }

   public void setDesignMaxRows(int rows) {
      this.designMaxRows = rows;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int designMaxRows;
}
