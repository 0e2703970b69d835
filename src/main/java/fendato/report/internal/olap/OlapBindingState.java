package fendato.report.internal.olap;

import fendato.report.TableDataPath;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.ConditionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The state of a cube analysis after an operation: the binding (headers, measures, filters,
 * options), the cube's dimensions and measures, its tree, the filters on no axis and the pivot
 * computed from the data (header rows and columns, then a cell for each measure).
 */
public class OlapBindingState {
   public OlapBindingState(CubeBindingAttr attr, List<DimensionRef> dimensions,
                           List<MeasureRef> measures, List<DimensionFilter> filters,
                           OlapTreeNode tree, DefaultTableLens table, boolean treeChanged,
                           boolean filtersChanged)
   {
      this.attr = attr;
      this.dimensions = dimensions;
      this.measures = measures;
      this.filters = filters;
      this.tree = tree;
      this.table = table;
      this.treeChanged = treeChanged;
      this.filtersChanged = filtersChanged;
   }

   public CubeBindingAttr getBindingAttr() {
      return attr;
   }

   /**
    * The pivot, or null where there is none.
    */
   public DefaultTableLens getTable() {
      return table;
   }

   /**
    * Check if the pivot has a measure and could be computed.
    */
   public boolean isPreviewValid() {
      return table != null && !attr.getMeasures().isEmpty();
   }

   /**
    * Check if the binding has a cube (dimensions or measures).
    */
   public boolean isCubeSet() {
      return !dimensions.isEmpty() || !measures.isEmpty();
   }

   public Enumeration getRowHeaders() {
      return Collections.enumeration(attr.getRowHeaders());
   }

   public Enumeration getColumnHeaders() {
      return Collections.enumeration(attr.getColumnHeaders());
   }

   public Enumeration getMeasures() {
      return Collections.enumeration(attr.getMeasures());
   }

   public int getMeasureCount() {
      return attr.getMeasures().size();
   }

   /**
    * The cube's measures and the derived measures.
    */
   public Enumeration getAvailableMeasures() {
      List list = new ArrayList(measures);
      list.addAll(attr.getDerivedMeasures());
      return Collections.enumeration(list);
   }

   /**
    * The names of the cube's dimensions.
    */
   public String[] getDimensionsName() {
      List<String> names = new ArrayList<>();

      for(DimensionRef ref : dimensions) {
         if(!names.contains(ref.getEntity())) {
            names.add(ref.getEntity());
         }
      }

      return names.toArray(new String[0]);
   }

   public Enumeration getFilters() {
      return Collections.enumeration(filters);
   }

   public boolean isFiltersChanged() {
      return filtersChanged;
   }

   public boolean isTreeChanged() {
      return treeChanged;
   }

   public OlapTreeNode getTree() {
      return tree;
   }

   /**
    * Check if a dimension (at any level) is a row or column header.
    */
   public boolean isDimensionSelected(DimensionRef ref) {
      return find(attr.getRowHeaders(), ref) != null || find(attr.getColumnHeaders(), ref) != null;
   }

   public boolean isDimensionRowHeader(DimensionRef ref) {
      return find(attr.getRowHeaders(), ref) != null;
   }

   public boolean isMeasureSelected(MeasureRef ref) {
      return attr.getMeasures().contains(ref);
   }

   public ConditionList getMeasureConditions(MeasureRef ref) {
      return (ConditionList) attr.getOption("conditions." + ref.getName());
   }

   /**
    * The direction of percentages: 1 of the rows, 2 of the columns.
    */
   public int getPercentageDirection() {
      Object dir = attr.getOption("percentageDirection");
      return dir == null ? 1 : (Integer) dir;
   }

   public String getSummarizationFormula() {
      return (String) attr.getOption("summarization");
   }

   public boolean isSuppressRowGrandTotal() {
      return attr.getOption("suppressRowGrandTotal") != null;
   }

   public boolean isSuppressColumnGrandTotal() {
      return attr.getOption("suppressColumnGrandTotal") != null;
   }

   /**
    * The 80/20 rule applied to a measure: 0 none, 1 top 80, 2 top 20, 3 bottom 80, 4 bottom 20
    * (percent of the row members, ranked by the measure).
    */
   public int getEightyTwenty(MeasureRef ref) {
      Object val = attr.getOption("eightyTwenty." + ref.getName());
      return val == null ? 0 : (Integer) val;
   }

   public boolean isEightyTwentyApplied(MeasureRef ref) {
      return getEightyTwenty(ref) != 0;
   }

   /**
    * A measure shown as percent of a total: 0 no, 1 of its group total, 2 of the grand total.
    */
   public int getPercentOfTotal(MeasureRef ref) {
      Object val = attr.getOption("percent." + ref.getName());
      return val == null ? 0 : (Integer) val;
   }

   public boolean isShowGroupTotal(DimensionRef ref) {
      return attr.getOption("groupTotal." + ref.getEntity()) != null;
   }

   /**
    * The format of a cell of the pivot: the format of the measure in the cell's column.
    */
   public String getDataPathFormat(TableDataPath path) {
      return path == null ? null : (String) attr.getOption("format." + path);
   }

   /**
    * The header of the same dimension as the ref, in a list, or null.
    */
   static DimensionRef find(List<DimensionRef> list, DimensionRef ref) {
      for(DimensionRef ref2 : list) {
         if(ref2.getEntity() != null && ref2.getEntity().equals(ref.getEntity())) {
            return ref2;
         }
      }

      return null;
   }

   private CubeBindingAttr attr;
   private List<DimensionRef> dimensions;
   private List<MeasureRef> measures;
   private List<DimensionFilter> filters;
   private OlapTreeNode tree;
   private DefaultTableLens table;
   private boolean treeChanged, filtersChanged;
}
