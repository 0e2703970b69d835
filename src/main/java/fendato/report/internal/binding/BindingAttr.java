package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.uql.asset.AssetRepository;

/**
 * The binding of an element to data: the source and the columns selected from it.
 */
public class BindingAttr implements java.io.Serializable, Cloneable {
   public BindingAttr() {
   }

   public SourceAttr getSourceAttr() {
      return source;
   }

   public void setSourceAttr(SourceAttr source) {
      this.source = source;
   }

   public ColumnSelectionAttr getColumnSelectionAttr() {
      return selection;
   }

   public void setColumnSelectionAttr(ColumnSelectionAttr selection) {
      this.selection = selection;
   }

   /**
    * Update what the binding holds of the repository's assets before the report is deployed.
    * The binding names its sources and keeps no copy of them, so nothing needs refreshing.
    */
   public void update(AssetRepository provider, ReportSheet report) {
   }

   private SourceAttr source = new SourceAttr();
   private ColumnSelectionAttr selection;
}
