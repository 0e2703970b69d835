/*
 * Adds table layout flags to a section's options and a per-group page break setting kept by group
 * field name; group columns show by default, the other flags start off.
 */
package fendato.report.internal.binding;

import java.util.HashMap;
import java.util.Map;

/**
 * The options of a grouped table: where the group headers go, merged group cells, repeated
 * headers, hidden subtotals and page breaks after groups.
 */
public class TableOption extends SectionOption {
   public boolean isInPlaceHeader() {
      return inPlaceHeader;
   }

   public void setInPlaceHeader(boolean inPlaceHeader) {
      this.inPlaceHeader = inPlaceHeader;
   }

   public boolean isKeepHierarchy() {
      return keepHierarchy;
   }

   public void setKeepHierarchy(boolean keepHierarchy) {
      this.keepHierarchy = keepHierarchy;
   }

   public boolean isMergeGroupCells() {
      return mergeGroupCells;
   }

   public void setMergeGroupCells(boolean mergeGroupCells) {
      this.mergeGroupCells = mergeGroupCells;
   }

   public boolean isRepeatGroupHeader() {
      return repeatGroupHeader;
   }

   public void setRepeatGroupHeader(boolean repeatGroupHeader) {
      this.repeatGroupHeader = repeatGroupHeader;
   }

   public boolean isShowGroupCols() {
      return showGroupCols;
   }

   public void setShowGroupCols(boolean showGroupCols) {
      this.showGroupCols = showGroupCols;
   }

   public boolean isSubTotalHidden() {
      return subTotalHidden;
   }

   public void setSubTotalHidden(boolean subTotalHidden) {
      this.subTotalHidden = subTotalHidden;
   }

   /**
    * Fields without an entry, or set to false, get no break.
    */
   public boolean isBreakAfterGroup(Field field) {
      return Boolean.TRUE.equals(breaks.get(field.getName()));
   }

   public void setBreakAfterGroup(Field field, boolean brk) {
      // Keyed by name, so two Field objects with the same name share one setting, and the last
      // call wins.
      breaks.put(field.getName(), Boolean.valueOf(brk));
   }

   public Object clone() {
      TableOption opt = (TableOption) super.clone();
      // The copy gets its own map, so setting breaks on it leaves this table's breaks as they
      // were; the Boolean values are immutable and safe to share.
      opt.breaks = new HashMap(breaks);
      return opt;
   }

   private boolean inPlaceHeader;
   private boolean keepHierarchy;
   private boolean mergeGroupCells;
   private boolean repeatGroupHeader;
   private boolean showGroupCols = true;
   private boolean subTotalHidden;
   private Map breaks = new HashMap();
}
