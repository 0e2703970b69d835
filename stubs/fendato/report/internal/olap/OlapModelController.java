package fendato.report.internal.olap;

import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.internal.DesignSession;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.info.CubeElementInfo;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.ConditionList;
import fendato.uql.VariableTable;
import fendato.uql.XCubeMember;
import fendato.uql.XDimension;
import fendato.uql.XDomain;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.ERMCubeMember;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XMeasure;
import fendato.uql.util.LevelValue;
import fendato.uql.util.OlapMessage;
import fendato.util.Catalog;

import java.util.*;

/**
 * Stand-in for the OLAP engine's model controller: the OLAP server can't be had, so this
 * computes the pivot itself from the rows of the binding's query (run through the design
 * session; with no query set, the first query on the domain's data source). The cube's
 * dimensions and measures are the domain's cube (its first logical model with dimensions or
 * measures: a level or measure names a column of the rows by its name or attribute); without
 * a cube, each text column of the rows is a dimension of one level and each number column a
 * measure summed. Each operation changes the binding and answers the new state.
 */
public class OlapModelController {
   public OlapModelController(CubeBindingAttr attr, CubeElementInfo info, Catalog catalog,
                              Object base, Object parent)
   {
      this.model = attr;
      this.info = info;
      this.catalog = catalog;
   }

   public CubeBindingAttr getModel() {
      return model;
   }

   public void setModel(CubeBindingAttr attr) {
      this.model = attr;
      this.data = null;
      this.history.clear();
   }

   public CubeElementInfo getInfo() {
      return info;
   }

   public void setInfo(CubeElementInfo info) {
      this.info = info;
   }

   public VariableTable getVariableTable() {
      return vars;
   }

   public void setVariableTable(VariableTable vars) {
      this.vars = vars;
      this.data = null;
   }

   public Enumeration getUserVariables() {
      return Collections.enumeration(uvars);
   }

   public void setUserVariables(ArrayList list) {
      uvars = new ArrayList(list);
   }

   public void addUserVariables(ArrayList list) {
      uvars.addAll(list);
   }

   /**
    * Give the rows of the cube (a header row, then the data) instead of running the query.
    */
   public void setData(TableLens data) {
      this.data = data;
      this.given = data != null;
   }

   public OlapBindingState getBindingState() {
      if(state == null) {
         state = compute(true, true);
      }

      return state;
   }

   /**
    * Take back the last operation.
    */
   public OlapBindingState undo() {
      if(!history.isEmpty()) {
         model = history.remove(history.size() - 1);
      }

      return state = compute(true, true);
   }

   public OlapBindingState refreshParameters(Object obj) {
      if(!given) {
         data = null;
      }

      return state = compute(true, true);
   }

   public OlapBindingState setDataSource(String domain) {
      save();
      model = new CubeBindingAttr();
      model.setDataSource(domain);
      data = null;
      given = false;
      return state = compute(true, true);
   }

   public OlapBindingState addRowHeader(DimensionRef ref, int idx) {
      return addHeader(model.getRowHeaders(), ref, idx);
   }

   public OlapBindingState addColumnHeader(DimensionRef ref, int idx) {
      return addHeader(model.getColumnHeaders(), ref, idx);
   }

   public OlapBindingState removeRowHeader(DimensionRef ref) {
      save();
      model.getRowHeaders().remove(OlapBindingState.find(model.getRowHeaders(), ref));
      return state = compute(true, true);
   }

   public OlapBindingState removeColumnHeader(DimensionRef ref) {
      save();
      model.getColumnHeaders().remove(OlapBindingState.find(model.getColumnHeaders(), ref));
      return state = compute(true, true);
   }

   public OlapBindingState swapHeaders() {
      save();
      List<DimensionRef> rows = new ArrayList<>(model.getRowHeaders());
      model.getRowHeaders().clear();
      model.getRowHeaders().addAll(model.getColumnHeaders());
      model.getColumnHeaders().clear();
      model.getColumnHeaders().addAll(rows);
      return state = compute(false, false);
   }

   public OlapBindingState addMeasure(MeasureRef ref) {
      return insertMeasure(ref, -1);
   }

   /**
    * Put a measure at a place among the measures (at the end where the place is out of them).
    */
   public OlapBindingState insertMeasure(MeasureRef ref, int idx) {
      save();
      List<MeasureRef> list = model.getMeasures();
      int old = list.indexOf(ref);

      if(old >= 0) {
         list.remove(old);
         idx = old < idx ? idx - 1 : idx;
      }

      list.add(idx < 0 || idx > list.size() ? list.size() : idx, (MeasureRef) ref.clone());
      return state = compute(true, false);
   }

   public OlapBindingState removeMeasure(MeasureRef ref) {
      save();
      model.getMeasures().remove(ref);
      return state = compute(true, false);
   }

   /**
    * Drill into a member of a header: the dimension is filtered to the member and shown at
    * its next level.
    */
   public OlapBindingState drillDown(DimensionRef ref, Object member)
      throws InvalidDrillOperationException
   {
      List<DimensionRef> list = headersOf(ref);
      DimensionRef header = OlapBindingState.find(list, ref);
      DimensionRef next = header == null ? null : level(header.getEntity(), header.getScope() + 1);

      if(next == null) {
         throw new InvalidDrillOperationException(
            Catalog.getString("designer.bindingCube.cannotDrillDown"));
      }

      save();
      DimensionRef filter = (DimensionRef) header.clone();
      filter.setFilter(member instanceof LevelValue ? ((LevelValue) member).getValue() : member);
      setFilter(filter);
      list.set(list.indexOf(header), next);
      return state = compute(true, true);
   }

   /**
    * Show a header at the level above, and drop the filter the drill down set on it.
    */
   public OlapBindingState drillUp(DimensionRef ref) throws InvalidDrillOperationException {
      List<DimensionRef> list = headersOf(ref);
      DimensionRef header = OlapBindingState.find(list, ref);
      DimensionRef up = header == null ? null : level(header.getEntity(), header.getScope() - 1);

      if(up == null) {
         throw new InvalidDrillOperationException(
            Catalog.getString("designer.bindingCube.cannotDrillUpAny"));
      }

      save();
      list.set(list.indexOf(header), up);
      model.getFilters().removeIf(f -> f.equals(up));
      return state = compute(true, true);
   }

   /**
    * Put another dimension in the place of a header.
    */
   public OlapBindingState drillBy(DimensionRef ref, DimensionRef by) {
      save();
      List<DimensionRef> list = headersOf(ref);
      DimensionRef header = OlapBindingState.find(list, ref);

      if(header != null) {
         list.set(list.indexOf(header), (DimensionRef) by.clone());
      }

      return state = compute(true, true);
   }

   /**
    * Filter a dimension on no axis to a value (all values: DimensionFilter.ALL).
    */
   public OlapBindingState drillAcross(DimensionFilter filter, String value) {
      save();
      DimensionRef ref = (DimensionRef) filter.getDimension().clone();
      ref.setFilter(DimensionFilter.ALL.equals(value) ? null : value);
      setFilter(ref);
      return state = compute(false, true);
   }

   /**
    * A report with the rows behind a cell: the rows of the cube that have the dimensions'
    * filter values, with the measure's column.
    */
   public ReportSheet drillThrough(MeasureRef measure, DimensionRef[] refs) {
      TableLens rows = getRows();
      List<Object[]> list = new ArrayList<>();
      int ncol = rows.getColCount();
      Object[] header = new Object[ncol];

      for(int c = 0; c < ncol; c++) {
         header[c] = rows.getObject(0, c);
      }

      list.add(header);

      for(int r = 1; rows.moreRows(r); r++) {
         boolean ok = true;

         for(DimensionRef ref : refs) {
            int col = column(rows, ref.getAttribute());
            ok = ok && (col < 0 || ref.getFilter() == null ||
               String.valueOf(ref.getFilter()).equals(String.valueOf(rows.getObject(r, col))));
         }

         if(ok && passFilters(rows, r)) {
            Object[] row = new Object[ncol];

            for(int c = 0; c < ncol; c++) {
               row[c] = rows.getObject(r, c);
            }

            list.add(row);
         }
      }

      DefaultTableLens table = new DefaultTableLens(list.toArray(new Object[0][]));
      table.setHeaderRowCount(1);
      StyleSheet report = new StyleSheet();
      TableElementDef elem = new TableElementDef(report);
      elem.setTable(table);
      report.addElement(elem);
      return report;
   }

   public OlapBindingState applyEightyTwenty(MeasureRef ref, int code) {
      return option("eightyTwenty." + ref.getName(), code == 0 ? null : code);
   }

   /**
    * Sort a header's members (1 ascending, 2 descending, else as they come), or the rows by a
    * measure's row totals.
    */
   public OlapBindingState sortOn(DataRef ref, int code) {
      save();

      if(ref instanceof DimensionRef) {
         DimensionRef header = OlapBindingState.find(headersOf((DimensionRef) ref),
                                                     (DimensionRef) ref);

         if(header != null) {
            header.setOrder(code);
         }

         model.setOption("sortMeasure", null);
      }
      else {
         model.setOption("sortMeasure", code == 0 ? null : ref.getName() + ":" + code);
      }

      return state = compute(false, false);
   }

   public OlapBindingState setPercentOfTotal(MeasureRef ref, int code, boolean apply) {
      return option("percent." + ref.getName(), apply && code != 0 ? code : null);
   }

   public OlapBindingState setMeasureFormat(MeasureRef ref, String format, TableDataPath path) {
      return option("format." + path, format);
   }

   public OlapBindingState setShowRowGroupTotal(DimensionRef ref, boolean show) {
      return option("groupTotal." + ref.getEntity(), show ? Boolean.TRUE : null);
   }

   public OlapBindingState setShowColumnGroupTotal(DimensionRef ref, boolean show) {
      return option("groupTotal." + ref.getEntity(), show ? Boolean.TRUE : null);
   }

   public OlapBindingState setMeasureConditions(MeasureRef ref, ConditionList conds) {
      return option("conditions." + ref.getName(), conds);
   }

   public OlapBindingState clearMeasureConditions(MeasureRef ref) {
      return option("conditions." + ref.getName(), null);
   }

   public OlapBindingState createDerivedMeasure(DerivedMeasureRef ref) {
      save();
      model.getDerivedMeasures().add(ref);
      return state = compute(true, false);
   }

   public OlapBindingState updateDerivedMeasure(DerivedMeasureRef ref, String oldName) {
      save();
      replace(model.getDerivedMeasures(), ref, oldName);
      replace(model.getMeasures(), ref, oldName);
      return state = compute(true, false);
   }

   public OlapBindingState deleteDerivedMeasure(DerivedMeasureRef ref) {
      save();
      model.getDerivedMeasures().remove(ref);
      model.getMeasures().remove(ref);
      return state = compute(true, false);
   }

   public void setSummarizationFormula(String formula) {
      model.setOption("summarization", formula);
      state = null;
   }

   public void setSuppressRowGrandTotal(boolean suppress) {
      model.setOption("suppressRowGrandTotal", suppress ? Boolean.TRUE : null);
      state = null;
   }

   public void setSuppressColumnGrandTotal(boolean suppress) {
      model.setOption("suppressColumnGrandTotal", suppress ? Boolean.TRUE : null);
      state = null;
   }

   public void setPercentageDirection(int dir) {
      model.setOption("percentageDirection", dir);
      state = null;
   }

   /**
    * The value of a cell of the pivot; a header cell's value is a member of its level.
    */
   public Object getData(int row, int col) {
      DefaultTableLens table = getBindingState().getTable();

      if(table == null || row < 0 || col < 0 || row >= table.getRowCount() ||
         col >= table.getColCount())
      {
         return null;
      }

      Object val = table.getObject(row, col);
      int hrows = table.getHeaderRowCount(), hcols = table.getHeaderColCount();

      if(row >= hrows && col < hcols) {
         return new LevelValue(model.getRowHeaders().get(col).getName(), val);
      }

      if(row < hrows - 1 && col >= hcols) {
         return new LevelValue(model.getColumnHeaders().get(row).getName(), val);
      }

      return val;
   }

   // the pivot

   private OlapBindingState compute(boolean treeChanged, boolean filtersChanged) {
      TableLens rows;

      try {
         rows = getRows();
      }
      catch(OlapMessage ex) {
         throw ex;
      }
      catch(Exception ex) {
         throw new OlapMessage(ex.getMessage());
      }

      loadCube(rows);
      List<DimensionRef> rh = model.getRowHeaders(), ch = model.getColumnHeaders();
      List<MeasureRef> ms = model.getMeasures();
      List<Integer> sel = new ArrayList<>();

      for(int r = 1; rows != null && rows.moreRows(r); r++) {
         if(passFilters(rows, r)) {
            sel.add(r);
         }
      }

      DefaultTableLens table = null;

      if(rows != null && !ms.isEmpty()) {
         List<List<Object>> rkeys = keys(rows, sel, rh), ckeys = keys(rows, sel, ch);
         rkeys = eightyTwenty(rows, sel, rkeys, ckeys);
         rkeys.removeIf(rkey -> !meetsConditions(rows, sel, rkey));
         sortByMeasure(rows, sel, rkeys, ckeys);
         boolean rtotal = !rh.isEmpty() && model.getOption("suppressRowGrandTotal") == null;
         boolean ctotal = !ch.isEmpty() && model.getOption("suppressColumnGrandTotal") == null;
         List<List<Object>> cols = groupTotals(ckeys, ch, 0);

         if(ctotal) {
            cols.add(null);
         }

         List<List<Object>> rws = groupTotals(rkeys, rh, 0);

         if(rtotal) {
            rws.add(null);
         }

         int hrows = ch.size() + 1, hcols = rh.size();
         String formula = (String) model.getOption("summarization");
         Pivot pivot = new Pivot(hrows + rws.size(), hcols + cols.size() * ms.size());
         table = pivot;
         table.setHeaderRowCount(hrows);
         table.setHeaderColCount(hcols);

         for(int i = 0; i < hcols; i++) {
            table.setObject(hrows - 1, i, rh.get(i).getName());
         }

         for(int c = 0; c < cols.size(); c++) {
            for(int m = 0; m < ms.size(); m++) {
               int col = hcols + c * ms.size() + m;

               for(int i = 0; i < ch.size(); i++) {
                  table.setObject(i, col, label(cols.get(c), i));
                  pivot.total(i, col, cols.get(c), i);
               }

               table.setObject(hrows - 1, col, ms.get(m).getName());
            }
         }

         for(int r = 0; r < rws.size(); r++) {
            for(int i = 0; i < hcols; i++) {
               table.setObject(hrows + r, i, label(rws.get(r), i));
               pivot.total(hrows + r, i, rws.get(r), i);
            }

            for(int c = 0; c < cols.size(); c++) {
               for(int m = 0; m < ms.size(); m++) {
                  Object val = formula == null ||
                     rws.get(r) != null && rws.get(r).size() == rh.size() &&
                     cols.get(c) != null && cols.get(c).size() == ch.size() ?
                     cell(rows, sel, rws.get(r), cols.get(c), ms.get(m)) :
                     total(rows, sel, rws, rws.get(r), cols, cols.get(c), ms.get(m), formula);
                  int pct = model.getOption("percent." + ms.get(m).getName()) == null ? 0 :
                     (Integer) model.getOption("percent." + ms.get(m).getName());

                  if(pct != 0 && val instanceof Number) {
                     boolean byRow = pct == 1 && getBindingPercentDirection() == 1;
                     Object total = pct == 2 ? cell(rows, sel, null, null, ms.get(m)) :
                        byRow ? cell(rows, sel, rws.get(r), null, ms.get(m)) :
                        cell(rows, sel, null, cols.get(c), ms.get(m));
                     val = total instanceof Number && ((Number) total).doubleValue() != 0 ?
                        ((Number) val).doubleValue() / ((Number) total).doubleValue() : null;
                  }

                  table.setObject(hrows + r, hcols + c * ms.size() + m, val);
               }
            }
         }
      }

      state = new OlapBindingState(model, dims, measures, filters(rows), tree(), table,
                                   treeChanged, filtersChanged);
      return state;
   }

   /**
    * The pivot's table: the members in its header cells have the header path; a total's label
    * cells (and the data cells) have the detail path, which a drill refuses.
    */
   private static class Pivot extends DefaultTableLens {
      Pivot(int rows, int cols) {
         super(rows, cols);
      }

      /**
       * Mark a header cell at a header's index as a total's label (or the blank after it) where
       * the key of its row or column holds no value at the index.
       */
      void total(int r, int c, List<Object> key, int i) {
         if(key == null || i >= key.size()) {
            totals.add(new java.awt.Point(r, c));
         }
      }

      public fendato.report.TableDataDescriptor getDescriptor() {
         fendato.report.TableDataDescriptor desc = super.getDescriptor();

         return new fendato.report.TableDataDescriptor() {
            public TableDataPath getCellDataPath(int r, int c) {
               boolean header = (r < getHeaderRowCount() || c < getHeaderColCount()) &&
                  !totals.contains(new java.awt.Point(r, c));
               return new TableDataPath(-1, header ? TableDataPath.HEADER :
                  TableDataPath.DETAIL, desc.getCellDataPath(r, c).getPath());
            }

            public TableDataPath getRowDataPath(int r) {
               return desc.getRowDataPath(r);
            }

            public TableDataPath getColDataPath(int c) {
               return desc.getColDataPath(c);
            }
         };
      }

      private Set<java.awt.Point> totals = new HashSet<>();
   }

   /**
    * The text of a header cell: the key's value at a header, "Total" just after a group total's
    * (or the grand total's: a null key) values.
    */
   private Object label(List<Object> key, int i) {
      int n = key == null ? 0 : key.size();
      return i < n ? key.get(i) : i == n ? catalog.getString("Total") : null;
   }

   /**
    * The keys grouped by the headers' values, with a group total (the group's values alone)
    * after each group of a header that shows its group total.
    */
   private List<List<Object>> groupTotals(List<List<Object>> keys, List<DimensionRef> hdrs,
                                          int level)
   {
      boolean any = false;

      for(int i = level; i < hdrs.size() - 1; i++) {
         any = any || model.getOption("groupTotal." + hdrs.get(i).getEntity()) != null;
      }

      if(!any) {
         return new ArrayList<>(keys);
      }

      Map<Object, List<List<Object>>> groups = new LinkedHashMap<>();

      for(List<Object> key : keys) {
         groups.computeIfAbsent(key.get(level), k -> new ArrayList<>()).add(key);
      }

      List<List<Object>> list = new ArrayList<>();

      for(List<List<Object>> group : groups.values()) {
         list.addAll(groupTotals(group, hdrs, level + 1));

         if(model.getOption("groupTotal." + hdrs.get(level).getEntity()) != null) {
            list.add(new ArrayList<>(group.get(0).subList(0, level + 1)));
         }
      }

      return list;
   }

   private int getBindingPercentDirection() {
      Object dir = model.getOption("percentageDirection");
      return dir == null ? 1 : (Integer) dir;
   }

   /**
    * The distinct values of the headers' columns among the rows, in the headers' orders.
    */
   private List<List<Object>> keys(TableLens rows, List<Integer> sel, List<DimensionRef> hdrs) {
      LinkedHashSet<List<Object>> set = new LinkedHashSet<>();

      for(int r : sel) {
         List<Object> key = new ArrayList<>();

         for(DimensionRef ref : hdrs) {
            int col = column(rows, ref.getAttribute());
            key.add(col < 0 ? null : rows.getObject(r, col));
         }

         set.add(key);
      }

      List<List<Object>> list = new ArrayList<>(hdrs.isEmpty() ? Collections.singleton(
         new ArrayList<>()) : set);

      for(int i = hdrs.size() - 1; i >= 0; i--) {
         int order = hdrs.get(i).getOrder(), idx = i;

         if(order == DimensionRef.ASCENDING || order == DimensionRef.DESCENDING) {
            Comparator<List<Object>> comp = (a, b) -> compare(a.get(idx), b.get(idx));
            list.sort(order == DimensionRef.ASCENDING ? comp : comp.reversed());
         }
      }

      return list;
   }

   /**
    * The 80/20 rule: keep the top or bottom part of the row members, ranked by a measure.
    */
   private List<List<Object>> eightyTwenty(TableLens rows, List<Integer> sel,
                                           List<List<Object>> rkeys, List<List<Object>> ckeys)
   {
      for(MeasureRef ref : model.getMeasures()) {
         Object code = model.getOption("eightyTwenty." + ref.getName());

         if(code != null) {
            int rule = (Integer) code;
            List<List<Object>> ranked = new ArrayList<>(rkeys);
            ranked.sort((a, b) -> compare(cell(rows, sel, b, null, ref),
                                          cell(rows, sel, a, null, ref)));
            int n = (int) Math.ceil(ranked.size() * (rule == 1 || rule == 3 ? 0.8 : 0.2));
            Set<List<Object>> keep = new HashSet<>(rule <= 2 ? ranked.subList(0, n) :
               ranked.subList(ranked.size() - n, ranked.size()));
            rkeys = new ArrayList<>(rkeys);
            rkeys.retainAll(keep);
         }
      }

      return rkeys;
   }

   /**
    * Check if a row member's totals of the measures meet the measures' conditions.
    */
   private boolean meetsConditions(TableLens rows, List<Integer> sel, List<Object> rkey) {
      for(MeasureRef ref : model.getMeasures()) {
         ConditionList conds = (ConditionList) model.getOption("conditions." + ref.getName());

         if(conds == null || conds.getSize() == 0) {
            continue;
         }

         Object val = cell(rows, sel, rkey, null, ref);
         boolean or = false;
         Boolean and = null;

         for(int i = 0; i < conds.getSize(); i++) {
            fendato.uql.ConditionItem item = conds.getConditionItem(i);

            if(item != null) {
               boolean ok = item.getXCondition() == null || item.getXCondition().evaluate(val);
               and = and == null ? ok : and && ok;
            }
            else if(conds.getJunctionOperator(i) != null &&
               conds.getJunctionOperator(i).getJunction() == fendato.uql.JunctionOperator.OR)
            {
               or = or || and == null || and;
               and = null;
            }
         }

         if(!(or || and == null || and)) {
            return false;
         }
      }

      return true;
   }

   private void sortByMeasure(TableLens rows, List<Integer> sel, List<List<Object>> rkeys,
                              List<List<Object>> ckeys)
   {
      String sort = (String) model.getOption("sortMeasure");

      if(sort != null) {
         String name = sort.substring(0, sort.lastIndexOf(':'));
         boolean asc = sort.endsWith(":1");

         for(MeasureRef ref : model.getMeasures()) {
            if(ref.getName().equals(name)) {
               Comparator<List<Object>> comp = (a, b) ->
                  compare(cell(rows, sel, a, null, ref), cell(rows, sel, b, null, ref));
               rkeys.sort(asc ? comp : comp.reversed());
            }
         }
      }
   }

   /**
    * The value of a measure over the rows of a row key and a column key (null: all).
    */
   private Object cell(TableLens rows, List<Integer> sel, List<Object> rkey, List<Object> ckey,
                       MeasureRef ref)
   {
      if(ref instanceof DerivedMeasureRef) {
         return derived(rows, sel, rkey, ckey, (DerivedMeasureRef) ref);
      }

      int col = column(rows, ref.getAttribute());
      List<Object> vals = new ArrayList<>();

      for(int r : sel) {
         if(col >= 0 && match(rows, r, model.getRowHeaders(), rkey) &&
            match(rows, r, model.getColumnHeaders(), ckey))
         {
            vals.add(rows.getObject(r, col));
         }
      }

      return summarize(ref.getFormula(), vals);
   }

   /**
    * A total cell by the summarization formula: the formula over the cells of the members that
    * the total's row and column cover.
    */
   private Object total(TableLens rows, List<Integer> sel, List<List<Object>> rws,
                        List<Object> rkey, List<List<Object>> cols, List<Object> ckey,
                        MeasureRef ref, String formula)
   {
      List<Object> vals = new ArrayList<>();

      for(List<Object> rk : members(rws, rkey, model.getRowHeaders().size())) {
         for(List<Object> ck : members(cols, ckey, model.getColumnHeaders().size())) {
            vals.add(cell(rows, sel, rk, ck, ref));
         }
      }

      return summarize(formula, vals);
   }

   /**
    * The member keys (of all n headers) under a key: the key itself, else those it begins
    * (all for the grand total's null key).
    */
   private static List<List<Object>> members(List<List<Object>> keys, List<Object> key, int n) {
      List<List<Object>> list = new ArrayList<>();

      for(List<Object> k : keys) {
         if(k != null && k.size() == n &&
            (key == null || k.subList(0, key.size()).equals(key)))
         {
            list.add(k);
         }
      }

      return list;
   }

   /**
    * A formula (Sum when none) over values; the formulas but Count, DistinctCount, First and
    * Last take the numbers.
    */
   static Object summarize(String formula, List<Object> vals) {
      List<Object> all = new ArrayList<>();
      List<Double> nums = new ArrayList<>();
      double sum = 0, product = 1, sq = 0;

      for(Object val : vals) {
         if(val != null) {
            all.add(val);
         }

         if(val instanceof Number) {
            nums.add(((Number) val).doubleValue());
            sum += ((Number) val).doubleValue();
            product *= ((Number) val).doubleValue();
         }
      }

      int n = nums.size();

      for(double d : nums) {
         sq += (d - sum / n) * (d - sum / n);
      }

      List<Double> sorted = new ArrayList<>(nums);
      Collections.sort(sorted);

      switch(formula == null ? "Sum" : formula) {
      case "Count":
         return all.size();
      case "DistinctCount":
         return new HashSet<>(all).size();
      case "First":
         return all.isEmpty() ? null : all.get(0);
      case "Last":
         return all.isEmpty() ? null : all.get(all.size() - 1);
      }

      if(n == 0) {
         return null;
      }

      switch(formula == null ? "Sum" : formula) {
      case "Average":
         return sum / n;
      case "Max":
         return sorted.get(n - 1);
      case "Min":
         return sorted.get(0);
      case "Median":
         return (sorted.get((n - 1) / 2) + sorted.get(n / 2)) / 2;
      case "Mode":
         return nums.stream().max(Comparator.comparingInt(d -> Collections.frequency(nums, d)))
            .get();
      case "Variance":
         return n < 2 ? null : sq / (n - 1);
      case "StandardDeviation":
         return n < 2 ? null : Math.sqrt(sq / (n - 1));
      case "PopulationVariance":
         return sq / n;
      case "PopulationStandardDeviation":
         return Math.sqrt(sq / n);
      case "Product":
         return product;
      default:
         return sum;
      }
   }

   /**
    * A derived measure: its expression with field['name'] the value of each measure in the
    * same cell, run as a script.
    */
   private Object derived(TableLens rows, List<Integer> sel, List<Object> rkey,
                          List<Object> ckey, DerivedMeasureRef ref)
   {
      org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();

      try {
         org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
         org.mozilla.javascript.Scriptable field = cx.newObject(scope);

         for(MeasureRef m : measures) {
            Object val = cell(rows, sel, rkey, ckey, m);
            field.put(m.getName(), field, val == null ? 0 : val);
         }

         scope.put("field", scope, field);
         Object val = cx.evaluateString(scope, ref.getExpression(), ref.getName(), 1, null);
         double d = org.mozilla.javascript.Context.toNumber(val);
         return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
      }
      catch(Exception ex) {
         throw new OlapMessage(ref.getName() + ": " + ex.getMessage());
      }
      finally {
         org.mozilla.javascript.Context.exit();
      }
   }

   private boolean match(TableLens rows, int r, List<DimensionRef> hdrs, List<Object> key) {
      for(int i = 0; key != null && i < hdrs.size() && i < key.size(); i++) {
         int col = column(rows, hdrs.get(i).getAttribute());

         if(col >= 0 && !Objects.equals(rows.getObject(r, col), key.get(i))) {
            return false;
         }
      }

      return true;
   }

   private boolean passFilters(TableLens rows, int r) {
      for(DimensionRef ref : model.getFilters()) {
         int col = column(rows, ref.getAttribute());

         if(col >= 0 && ref.getFilter() != null &&
            !String.valueOf(ref.getFilter()).equals(String.valueOf(rows.getObject(r, col))))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * A filter for each dimension on no axis, at the level it is filtered on (else its top
    * level), with the values of that level among the rows.
    */
   private List<DimensionFilter> filters(TableLens rows) {
      List<DimensionFilter> list = new ArrayList<>();

      for(String dim : dimensionNames()) {
         DimensionRef top = level(dim, 0);

         if(OlapBindingState.find(model.getRowHeaders(), top) != null ||
            OlapBindingState.find(model.getColumnHeaders(), top) != null)
         {
            continue;
         }

         DimensionRef ref = top;

         for(DimensionRef f : model.getFilters()) {
            if(dim.equals(f.getEntity()) && f.getFilter() != null) {
               ref = f;
            }
         }

         int col = rows == null ? -1 : column(rows, ref.getAttribute());
         TreeSet<String> values = new TreeSet<>();

         for(int r = 1; col >= 0 && rows.moreRows(r); r++) {
            values.add(String.valueOf(rows.getObject(r, col)));
         }

         List<String> vals = new ArrayList<>();
         vals.add(DimensionFilter.ALL);
         vals.addAll(values);
         list.add(new DimensionFilter(ref, vals, ref.getFilter() == null ? null :
                                      String.valueOf(ref.getFilter())));
      }

      return list;
   }

   /**
    * The cube's tree: its dimensions with their levels, and its measures.
    */
   private OlapTreeNode tree() {
      OlapTreeNode root = new OlapTreeNode(cube == null ? String.valueOf(model.getDataSource()) :
                                           cube, null, null);
      OlapTreeNode dnode = new OlapTreeNode(catalog.getString("Dimensions"), null, null);
      OlapTreeNode mnode = new OlapTreeNode(catalog.getString("Measures"), null, null);
      root.addChild(dnode);
      root.addChild(mnode);

      for(String dim : dimensionNames()) {
         OlapTreeNode node = new OlapTreeNode(dim, null, null);

         for(DimensionRef ref : dims) {
            if(dim.equals(ref.getEntity())) {
               node.addChild(new OlapTreeNode(ref.getName(), ref, null));
            }
         }

         dnode.addChild(node);
      }

      for(MeasureRef ref : measures) {
         mnode.addChild(new OlapTreeNode(ref.getName(), ref, null));
      }

      for(MeasureRef ref : model.getDerivedMeasures()) {
         OlapTreeNode node = new OlapTreeNode(ref.getName(), ref, null);
         node.setTooltip(((DerivedMeasureRef) ref).getExpression());
         mnode.addChild(node);
      }

      return root;
   }

   private List<String> dimensionNames() {
      List<String> names = new ArrayList<>();

      for(DimensionRef ref : dims) {
         if(!names.contains(ref.getEntity())) {
            names.add(ref.getEntity());
         }
      }

      return names;
   }

   /**
    * The rows of the cube: the given rows, else the rows of the binding's query.
    */
   private TableLens getRows() {
      if(data != null) {
         return data;
      }

      try {
         SourceAttr source = model.getSourceAttr();

         if((source == null || source.isBlank()) && model.getDataSource() != null) {
            String[] names = XFactory.getRepository().getQueryNames(model.getDataSource());

            if(names.length > 0) {
               model.setSourceAttr(new SourceAttr(SourceAttr.QUERY, null, names[0]));
            }
         }

         ReportSheet report = info == null || info.getElement() == null ? null :
            info.getElement().getReport();
         DesignSession session = DesignSession.getDesignSession();
         source = model.getSourceAttr();
         XQuery query = source == null || source.isBlank() ? null :
            session.getQuery(source.getSource(), report, source.getType());

         if(query != null) {
            model.setVariables(Arrays.asList(XFactory.getRepository().getQueryParameters(
               session.getSession(), query, true)));
         }

         data = session.getData(model, report, vars);
      }
      catch(Exception ex) {
         throw new OlapMessage(ex.getMessage());
      }

      return data;
   }

   /**
    * The dimensions (each level a ref) and measures of the domain's cube, else of the rows.
    */
   private void loadCube(TableLens rows) {
      dims = new ArrayList<>();
      measures = new ArrayList<>();
      cube = null;
      XDomain domain = model.getDataSource() == null ? null :
         XFactory.getRepository().getDomain(model.getDataSource());

      for(Enumeration e = domain == null ? Collections.emptyEnumeration() : domain.getCubes();
          e.hasMoreElements() && cube == null;)
      {
         XLogicalModel lm = (XLogicalModel) e.nextElement();
         cube = lm.getName();

         for(Enumeration<XDimension> de = lm.getDimensions(); de.hasMoreElements();) {
            XDimension dim = de.nextElement();

            for(int i = 0; i < dim.getLevelCount(); i++) {
               XCubeMember level = dim.getLevelAt(i);
               DataRef ref = level instanceof ERMCubeMember ?
                  ((ERMCubeMember) level).getDataRef() : null;
               DimensionRef dref = new DimensionRef(dim.getName(),
                  ref != null && ref.getAttribute() != null ? ref.getAttribute() :
                  level.getName());
               dref.setScope(i);
               dims.add(dref);
            }
         }

         for(Enumeration<XMeasure> me = lm.getMeasures(); me.hasMoreElements();) {
            XMeasure m = me.nextElement();
            measures.add(new MeasureRef(m.getName(), m.getDataRef() == null ? m.getName() :
               m.getDataRef().getAttribute(), m.getAggregate()));
         }
      }

      for(int c = 0; cube == null && rows != null && c < rows.getColCount(); c++) {
         String name = String.valueOf(rows.getObject(0, c));

         if(isNumber(rows, c)) {
            measures.add(new MeasureRef(name, name, "Sum"));
         }
         else {
            dims.add(new DimensionRef(name, name));
         }
      }
   }

   /**
    * The ref of a level of a dimension, or null.
    */
   private DimensionRef level(String dim, int scope) {
      for(DimensionRef ref : dims) {
         if(ref.getEntity().equals(dim) && ref.getScope() == scope) {
            return (DimensionRef) ref.clone();
         }
      }

      return null;
   }

   private List<DimensionRef> headersOf(DimensionRef ref) {
      return OlapBindingState.find(model.getRowHeaders(), ref) != null ?
         model.getRowHeaders() : model.getColumnHeaders();
   }

   private OlapBindingState addHeader(List<DimensionRef> list, DimensionRef ref, int idx) {
      save();
      model.getRowHeaders().remove(OlapBindingState.find(model.getRowHeaders(), ref));
      model.getColumnHeaders().remove(OlapBindingState.find(model.getColumnHeaders(), ref));
      model.getFilters().removeIf(f -> f.getEntity().equals(ref.getEntity()));
      DimensionRef header = (DimensionRef) ref.clone();
      header.setFilter(null);
      list.add(idx < 0 || idx > list.size() ? list.size() : idx, header);
      return state = compute(true, true);
   }

   private void setFilter(DimensionRef ref) {
      model.getFilters().removeIf(f -> f.getEntity().equals(ref.getEntity()));

      if(ref.getFilter() != null) {
         model.getFilters().add(ref);
      }
   }

   private OlapBindingState option(String name, Object value) {
      save();
      model.setOption(name, value);
      return state = compute(false, false);
   }

   private static void replace(List list, MeasureRef ref, String oldName) {
      for(int i = 0; i < list.size(); i++) {
         if(((MeasureRef) list.get(i)).getName().equals(oldName)) {
            list.set(i, ref);
         }
      }
   }

   private void save() {
      history.add((CubeBindingAttr) model.clone());
   }

   /**
    * Check if a column of the rows holds numbers (its first value is one).
    */
   private static boolean isNumber(TableLens rows, int c) {
      for(int r = 1; rows.moreRows(r); r++) {
         if(rows.getObject(r, c) != null) {
            return rows.getObject(r, c) instanceof Number;
         }
      }

      return false;
   }

   private static int column(TableLens rows, String name) {
      for(int c = 0; rows != null && c < rows.getColCount(); c++) {
         if(String.valueOf(rows.getObject(0, c)).equals(name)) {
            return c;
         }
      }

      return -1;
   }

   private static int compare(Object a, Object b) {
      if(a instanceof Number && b instanceof Number) {
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }

      return a == null ? (b == null ? 0 : -1) : b == null ? 1 :
         String.valueOf(a).compareTo(String.valueOf(b));
   }

   private CubeBindingAttr model;
   private CubeElementInfo info;
   private Catalog catalog;
   private VariableTable vars;
   private ArrayList uvars = new ArrayList();
   private TableLens data;
   private boolean given;
   private OlapBindingState state;
   private List<CubeBindingAttr> history = new ArrayList<>();
   private List<DimensionRef> dims = new ArrayList<>();
   private List<MeasureRef> measures = new ArrayList<>();
   private String cube;
}
