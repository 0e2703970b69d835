package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.uql.asset.AssetRepository;

/**
 * The binding of an element to data: the source and the columns selected from it.
 */
public class BindingAttr implements java.io.Serializable, Cloneable {
   public BindingAttr() {
   }

   /**
    * Create the binding of an element of the class.
    */
   public BindingAttr(Class elemClass) {
      this.elemClass = elemClass;
   }

   /**
    * Get the binding's kind: 1 plain (columns and aggregates), 3 grouped (groups or fields).
    */
   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   /**
    * Check if the binding names no source.
    */
   public boolean isBlank() {
      return source == null || source.isBlank();
   }

   public ConditionAttr getConditionAttr() {
      return cond;
   }

   /**
    * Set the conditions.
    * @return true (the binding takes the conditions).
    */
   public boolean setConditionAttr(ConditionAttr cond) {
      this.cond = cond;
      return true;
   }

   public SummaryAttr getSummaryAttr() {
      return summary;
   }

   /**
    * Set the summary. When it replaces a summary of another kind (grouping and crosstab) and
    * reset is set, the options of the old kind are dropped.
    * @return true (the binding takes the summary).
    */
   public boolean setSummaryAttr(SummaryAttr summary, boolean reset) {

      if(reset && this.summary != null && summary != null &&
         this.summary.getClass() != summary.getClass())
      {
         option = null;
      }

      this.summary = summary;
      return true;
   }

   public GroupAttr getGroupAttr() {
      return summary instanceof GroupAttr ? (GroupAttr) summary : null;
   }

   /**
    * Set the grouping.
    * @return true (the binding takes the grouping).
    */
   public boolean setGroupAttr(GroupAttr attr) {
      setSummaryAttr(attr, false);
      return true;
   }

   public BindingOption getBindingOption() {
      return option;
   }

   /**
    * Set the options.
    * @return true (the binding takes the options).
    */
   public boolean setBindingOption(BindingOption option) {
      this.option = option;
      return true;
   }

   /**
    * The binding the report computed at runtime (kept while it runs).
    */
   public BindingAttr getRuntimeBindingAttr() {
      return runtime;
   }

   public void setRuntimeBindingAttr(BindingAttr runtime) {
      this.runtime = runtime;
   }

   /**
    * The binding applied after the runtime one (kept while the report runs).
    */
   public BindingAttr getPostBindingAttr() {
      return post;
   }

   public void setPostBindingAttr(BindingAttr post) {
      this.post = post;
   }

   public Class getElementClass() {
      return elemClass;
   }

   public Object clone() {
      try {
         BindingAttr attr = (BindingAttr) super.clone();
         attr.source = source == null ? null : (SourceAttr) source.clone();
         attr.selection = selection == null ? null : (ColumnSelectionAttr) selection.clone();
         attr.cond = cond == null ? null : (ConditionAttr) cond.clone();
         attr.summary = summary == null ? null : (SummaryAttr) summary.clone();
         attr.option = option == null ? null : (BindingOption) option.clone();
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public SourceAttr getSourceAttr() {
      return source;
   }

   /**
    * Set the source.
    * @return true (the binding takes the source).
    */
   public boolean setSourceAttr(SourceAttr source) {
      this.source = source;
      return true;
   }

   public ColumnSelectionAttr getColumnSelectionAttr() {
      return selection;
   }

   /**
    * Set the columns.
    * @return true (the binding takes the columns).
    */
   public boolean setColumnSelectionAttr(ColumnSelectionAttr selection) {
      this.selection = selection;
      return true;
   }

   /**
    * Update what the binding holds of the repository's assets before the report is deployed.
    * The binding names its sources and keeps no copy of them, so nothing needs refreshing.
    */
   public void update(AssetRepository provider, ReportSheet report) {
   }

   private SourceAttr source = new SourceAttr();
   private ColumnSelectionAttr selection = new ColumnSelectionAttr();
   private Class elemClass;
   private int type = 1;
   private ConditionAttr cond = new ConditionAttr();
   private SummaryAttr summary = new GroupAttr();
   private BindingOption option;
   private transient BindingAttr runtime;
   private transient BindingAttr post;
}
