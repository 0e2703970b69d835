package fendato.uql.asset.internal;

import fendato.uql.util.XEmbeddedTable;

/**
 * A table assembly whose rows are held in the worksheet itself.
 */
public class EmbeddedTableAssemblyInfo extends TableAssemblyInfo {
   public EmbeddedTableAssemblyInfo(String name, XEmbeddedTable data) {
      super("fendato.uql.asset.EmbeddedTableAssembly", name);
      this.data = data;
   }

   public XEmbeddedTable getEmbeddedData() {
      return data;
   }

   public void setEmbeddedData(XEmbeddedTable data) {
      this.data = data;
   }

   /**
    * Get the number of data rows.
    */
   public int getRowCount() {
      return data.getRowCount() - 1;
   }

   /**
    * Set the number of data rows: empty rows are added, or the last rows
    * dropped.
    */
   public void setRowCount(int count) {
      while(data.getRowCount() - 1 < count) {
         data.addRow(new Object[data.getColCount()]);
      }

      while(data.getRowCount() - 1 > count) {
         data.removeRow(data.getRowCount() - 1);
      }
   }

   public Object clone() {
      EmbeddedTableAssemblyInfo info = (EmbeddedTableAssemblyInfo) super.clone();
      info.data = (XEmbeddedTable) data.clone();
      return info;
   }

   private XEmbeddedTable data;
}
