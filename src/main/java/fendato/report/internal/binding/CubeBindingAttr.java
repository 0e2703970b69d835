package fendato.report.internal.binding;

import java.util.ArrayList;
import java.util.List;

/**
 * The binding of a cube element: the domain (data source) whose cube it analyzes, the source
 * of its rows (a query, as in other bindings), the pivot's row and column headers and measures,
 * derived measures, filters and the options of the analysis. Its summary is the pivot as a
 * crosstab.
 */
public class CubeBindingAttr extends BindingAttr {
   public String getDataSource() {
      return dataSource;
   }

   public void setDataSource(String dataSource) {
      this.dataSource = dataSource;
   }

   public List<DimensionRef> getRowHeaders() {
      return rows;
   }

   public List<DimensionRef> getColumnHeaders() {
      return cols;
   }

   /**
    * The measures in the pivot's cells, in their order.
    */
   public List<MeasureRef> getMeasures() {
      return measures;
   }

   /**
    * The derived measures defined for the cube.
    */
   public List<DerivedMeasureRef> getDerivedMeasures() {
      return derived;
   }

   /**
    * The dimensions filtered to one value (the dimension refs hold the value).
    */
   public List<DimensionRef> getFilters() {
      return filters;
   }

   /**
    * The variables of the binding's query (UserVariable).
    */
   public java.util.Enumeration getAllVariables() {
      return java.util.Collections.enumeration(variables);
   }

   public void setVariables(List variables) {
      this.variables = new ArrayList(variables);
   }

   /**
    * An option of the analysis (totals, percentages, formats, measure conditions ...), or null.
    */
   public Object getOption(String name) {
      return options.get(name);
   }

   public void setOption(String name, Object value) {
      if(value == null) {
         options.remove(name);
      }
      else {
         options.put(name, value);
      }
   }

   /**
    * The pivot as a crosstab: row headers, column headers and an aggregate for each measure.
    */
   public CrosstabAttr getCrosstabAttr() {
      CrosstabAttr crosstab = new CrosstabAttr();

      for(DimensionRef ref : rows) {
         crosstab.addRowHeader(new BaseField(ref));
      }

      for(DimensionRef ref : cols) {
         crosstab.addColHeader(new BaseField(ref));
      }

      for(MeasureRef ref : measures) {
         crosstab.addAggregate(new AggregateField(new BaseField(ref), ref.getFormula()));
      }

      setSummaryAttr(crosstab, false);
      return crosstab;
   }

   public Object clone() {
      CubeBindingAttr attr = (CubeBindingAttr) super.clone();
      attr.rows = copy(rows);
      attr.cols = copy(cols);
      attr.measures = copy(measures);
      attr.derived = copy(derived);
      attr.filters = copy(filters);
      attr.options = new java.util.HashMap<>(options);
      return attr;
   }

   private static <T extends fendato.uql.erm.DataRef> List<T> copy(List<T> list) {
      List<T> list2 = new ArrayList<>();

      for(T ref : list) {
         list2.add((T) ref.clone());
      }

      return list2;
   }

   private String dataSource;
   private List<DimensionRef> rows = new ArrayList<>();
   private List<DimensionRef> cols = new ArrayList<>();
   private List<MeasureRef> measures = new ArrayList<>();
   private List<DerivedMeasureRef> derived = new ArrayList<>();
   private List<DimensionRef> filters = new ArrayList<>();
   private List variables = new ArrayList();
   private java.util.Map<String, Object> options = new java.util.HashMap<>();
}
