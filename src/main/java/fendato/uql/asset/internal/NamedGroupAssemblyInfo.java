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

   /**
    * Get the query whose column the grouping is only for, null for a
    * grouping of a data type.
    */
   public fendato.uql.asset.SourceInfo getSource() {
      return source;
   }

   public fendato.uql.erm.DataRef getAttribute() {
      return attribute;
   }

   public void setAttribute(fendato.uql.asset.SourceInfo source,
                            fendato.uql.erm.DataRef attribute)
   {
      this.source = source;
      this.attribute = attribute;
   }

   private String dataType;
   private NamedGroupInfo ginfo;
   private fendato.uql.asset.SourceInfo source;
   private fendato.uql.erm.DataRef attribute;
}
