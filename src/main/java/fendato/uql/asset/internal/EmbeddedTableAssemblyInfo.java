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

   public Object clone() {
      EmbeddedTableAssemblyInfo info = (EmbeddedTableAssemblyInfo) super.clone();
      info.data = (XEmbeddedTable) data.clone();
      return info;
   }

   private XEmbeddedTable data;
}
