/*
 * Holds a table assembly's settings: an ordered column list, three condition lists (before
 * grouping, after grouping and ranking), aggregate and sort info, and flags and limits for rows
 * and display. The setters of the condition lists, aggregate and sort info turn null into a new
 * empty object, so those getters never return null. The column selections are rebuilt from the
 * column list on every call. clone copies each of these mutable members.
 */
package fendato.uql.asset.internal;

import fendato.uql.ColumnSelection;
import fendato.uql.ConditionList;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.SortInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A table assembly: its columns, the conditions on its rows, its grouping
 * and aggregates, and its sorting.
 */
public class TableAssemblyInfo extends WSAssemblyInfo {
   /**
    * Uses the base table class name and a null name.
    */
   public TableAssemblyInfo() {
      this("fendato.uql.asset.TableAssembly", null);
   }

   public TableAssemblyInfo(String className, String name) {
      super(className, name);
   }

   public ColumnInfo[] getColumnInfos() {
      // Returns a new array, so reordering it leaves the list alone; the ColumnInfo objects
      // themselves are shared.
      return (ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]);
   }

   /**
    * infos must not be null: the list is cleared before the array is read. The order of the array
    * becomes the column order.
    */
   public void setColumnInfos(ColumnInfo[] infos) {
      columns.clear();

      for(int i = 0; i < infos.length; i++) {
         columns.add(infos[i]);
      }
   }

   /**
    * Linear search on ColumnInfo.getName, which is the column ref's name; with duplicate names the
    * first match wins, and null comes back when none match.
    */
   public ColumnInfo getColumnInfo(String name) {
      for(int i = 0; i < columns.size(); i++) {
         ColumnInfo info = (ColumnInfo) columns.get(i);

         if(info.getName().equals(name)) {
            return info;
         }
      }

      return null;
   }

   /**
    * The conditions on the rows before grouping.
    */
   public ConditionList getPreConditionList() {
      return preconds;
   }

   public void setPreConditionList(ConditionList conds) {
      // Keeps preconds non-null, which clone and the callers rely on; the same rule holds for the
      // post and ranking lists.
      this.preconds = conds == null ? new ConditionList() : conds;
   }

   /**
    * The conditions on the grouped rows.
    */
   public ConditionList getPostConditionList() {
      return postconds;
   }

   public void setPostConditionList(ConditionList conds) {
      this.postconds = conds == null ? new ConditionList() : conds;
   }

   /**
    * The top and bottom N conditions on the (grouped) rows.
    */
   public ConditionList getRankingConditionList() {
      return rankings;
   }

   public void setRankingConditionList(ConditionList conds) {
      this.rankings = conds == null ? new ConditionList() : conds;
   }

   public AggregateInfo getAggregateInfo() {
      return ainfo;
   }

   public void setAggregateInfo(AggregateInfo ainfo) {
      // Never null, so isAggregateDefined can call ainfo.isEmpty without a check.
      this.ainfo = ainfo == null ? new AggregateInfo() : ainfo;
   }

   public boolean isAggregate() {
      // Stored apart from ainfo, so isAggregate can be true while isAggregateDefined is false, and
      // the reverse.
      return aggregate;
   }

   public void setAggregate(boolean aggregate) {
      this.aggregate = aggregate;
   }

   public boolean isAggregateDefined() {
      return !ainfo.isEmpty();
   }

   public SortInfo getSortInfo() {
      return sinfo;
   }

   public void setSortInfo(SortInfo sinfo) {
      // Null becomes an empty SortInfo, so clone can always copy sinfo.
      this.sinfo = sinfo == null ? new SortInfo() : sinfo;
   }

   /**
    * The number of rows kept, 0 for all.
    */
   public int getMaxRows() {
      return maxRows;
   }

   public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
   }

   public boolean isDistinct() {
      return distinct;
   }

   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * The number of rows the view of the table shows.
    */
   public int getMaxDisplayRows() {
      return maxDisplayRows;
   }

   public void setMaxDisplayRows(int rows) {
      this.maxDisplayRows = rows;
   }

   /**
    * Check if the view shows the rows (live data) or only the columns.
    */
   public boolean isLiveData() {
      return liveData;
   }

   public void setLiveData(boolean liveData) {
      this.liveData = liveData;
   }

   /**
    * Check if the table may be computed by the database in one query.
    */
   public boolean isSQLMergeable() {
      return sqlMergeable;
   }

   public void setSQLMergeable(boolean sqlMergeable) {
      this.sqlMergeable = sqlMergeable;
   }

   /**
    * Get the columns the table computes from, visible or not.
    */
   public ColumnSelection getPrivateColumnSelection() {
      // A new selection on each call, in list order with hidden columns included; adding or
      // removing entries in it leaves the column list unchanged.
      ColumnSelection sel = new ColumnSelection();

      for(int i = 0; i < columns.size(); i++) {
         sel.addAttribute(((ColumnInfo) columns.get(i)).getColumnRef());
      }

      return sel;
   }

   /**
    * Get the columns the table gives to others: the visible ones.
    */
   public ColumnSelection getPublicColumnSelection() {
      ColumnSelection sel = new ColumnSelection();

      for(int i = 0; i < columns.size(); i++) {
         ColumnInfo col = (ColumnInfo) columns.get(i);

         // Hidden columns are skipped; for example A (visible), B (hidden) and C (visible) give a
         // selection of A and C.
         if(col.isVisible()) {
            sel.addAttribute(col.getColumnRef());
         }
      }

      return sel;
   }

   public boolean isHierarchical() {
      return hierarchical;
   }

   public void setHierarchical(boolean hierarchical) {
      this.hierarchical = hierarchical;
   }

   public Object clone() {
      // super.clone gives a shallow copy, so each mutable member is replaced below; otherwise the
      // copy and the original would share columns, conditions, aggregate and sort info.
      TableAssemblyInfo info = (TableAssemblyInfo) super.clone();
      info.columns = new ArrayList();

      for(int i = 0; i < columns.size(); i++) {
         info.columns.add(((ColumnInfo) columns.get(i)).clone());
      }

      info.preconds = (ConditionList) preconds.clone();
      info.postconds = (ConditionList) postconds.clone();
      info.rankings = (ConditionList) rankings.clone();
      info.ainfo = (AggregateInfo) ainfo.clone();
      info.sinfo = (SortInfo) sinfo.clone();
      return info;
   }

   private List columns = new ArrayList();
   private ConditionList preconds = new ConditionList();
   private ConditionList postconds = new ConditionList();
   private ConditionList rankings = new ConditionList();
   private AggregateInfo ainfo = new AggregateInfo();
   private SortInfo sinfo = new SortInfo();
   private boolean aggregate;
   private boolean distinct;
   /**
    * hierarchical, liveData and sqlMergeable start true and maxDisplayRows starts at 100, while
    * maxRows 0 keeps all rows.
    */
   private boolean hierarchical = true;
   private int maxRows;
   private String description;
   private int maxDisplayRows = 100;
   private boolean liveData = true;
   private boolean sqlMergeable = true;
}
