package fendato.uql.asset.internal;

import fendato.uql.asset.SourceInfo;

/**
 * A table assembly whose rows come from a source: a query of a data source.
 */
public class BoundTableAssemblyInfo extends TableAssemblyInfo {
   public BoundTableAssemblyInfo(String name, SourceInfo source) {
      super("fendato.uql.asset.BoundTableAssembly", name);
      this.source = source;
   }

   public SourceInfo getSourceInfo() {
      return source;
   }

   public void setSourceInfo(SourceInfo source) {
      this.source = source;
   }

   private SourceInfo source;
}
