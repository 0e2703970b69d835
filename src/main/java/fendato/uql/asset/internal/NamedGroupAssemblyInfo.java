package fendato.uql.asset.internal;

import fendato.uql.asset.NamedGroupInfo;

/**
 * A grouping of a worksheet: named groups of the values of a data type.
 */
public class NamedGroupAssemblyInfo extends WSAssemblyInfo {
   public NamedGroupAssemblyInfo(String name, String dataType,
                                 NamedGroupInfo ginfo)
   {
      super("fendato.uql.asset.NamedGroupAssembly", name);
      this.dataType = dataType;
      this.ginfo = ginfo;
      setSize(new java.awt.Dimension(1, 1));
   }

   public String getDataType() {
      return dataType;
   }

   public void setDataType(String dataType) {
      this.dataType = dataType;
   }

   public NamedGroupInfo getNamedGroupInfo() {
      return ginfo;
   }

   public void setNamedGroupInfo(NamedGroupInfo ginfo) {
      this.ginfo = ginfo;
   }

   private String dataType;
   private NamedGroupInfo ginfo;
}
