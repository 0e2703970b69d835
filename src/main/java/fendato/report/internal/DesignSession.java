package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.JoinInfo;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.XTableNode;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XJoin;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XAgent;
import fendato.uql.util.XNamedGroupInfo;
import fendato.uql.util.XUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * The designer's session with the data: the columns a binding's source offers, and the data an
 * element bound to a query shows (its selected columns, the rows that meet its conditions).
 */
public class DesignSession extends XSessionManager {
   /**
    * The number of rows shown in a bound element at design time.
    */
   public static final int MAX_ROWS = 5000;

   /**
    * Get the designer's session.
    */
   public static synchronized DesignSession getDesignSession() {
      if(session == null) {
         session = new DesignSession();
      }

      return session;
   }

   /**
    * Drop the designer's session: the next getDesignSession makes a new one.
    */
   public static synchronized void restartDesignSession() {
      session = null;
   }

   public DesignSession() {
   }

   /**
    * A session on a data service (a repository) and a session of that service.
    */
   public DesignSession(Object service, Object session) {
      setDataService(service);
      setSession(session);
   }

   /**
    * Get the data service: the one set, else the registry's repository.
    */
   public Object getDataService() {
      Object service = super.getDataService();
      return service != null ? service : XFactory.getRepository();
   }

   private XRepository getRepository() {
      return (XRepository) getDataService();
   }

   /**
    * Get the query of a source: a registry query or a query of the report.
    */
   public XQuery getQuery(String source, ReportSheet report, int type) {
      if(type == SourceAttr.LOCAL_QUERY) {
         return report == null ? null : report.getQuery(source);
      }

      return type == SourceAttr.QUERY ? getRepository().getQuery(source) : null;
   }

   /**
    * Get the query of a binding's source: of a logical model, the query of its data model's
    * data source that selects each attribute of its entities (named entity.attribute) from the
    * tables of its physical view, joined as the view joins them.
    */
   private XQuery getQuery(SourceAttr source, ReportSheet report) {
      if(source.getType() != SourceAttr.MODEL) {
         return getQuery(source.getSource(), report, source.getType());
      }

      XRepository rep = getRepository();
      String[] models = source.getPrefix() != null ? new String[] {source.getPrefix()} :
         rep.getDataModelNames();

      for(int m = 0; m < models.length; m++) {
         XDataModel dm = rep.getDataModel(models[m]);
         XLogicalModel lm = dm == null ? null : dm.getLogicalModel(source.getSource());
         Object ds = lm == null ? null : rep.getDataSource(dm.getDataSource());

         if(!(ds instanceof JDBCDataSource)) {
            continue;
         }

         XPartition view = dm.getPartition(lm.getPartition());
         UniformSQL sql = new UniformSQL();
         sql.setDataSource((JDBCDataSource) ds);

         for(Enumeration e = lm.getEntities(); e.hasMoreElements();) {
            XEntity entity = (XEntity) e.nextElement();

            for(Enumeration a = entity.getAttributes(); a.hasMoreElements();) {
               XAttribute attr = (XAttribute) a.nextElement();

               if(!attr.isExpression() && attr.getTable() != null) {
                  sql.addTable(attr.getTable(), view == null ? attr.getTable() :
                     view.getAliasTable(attr.getTable(), true));
                  sql.setAlias(sql.getSelection().addColumn(attr.getTable() + "." +
                     attr.getColumn()), entity.getName() + "." + attr.getName());
               }
            }
         }

         for(Enumeration e = view == null ? null : view.getRelationships();
             e != null && e.hasMoreElements();)
         {
            XRelationship rel = (XRelationship) e.nextElement();

            if(sql.getTableIndex(rel.getIndependentTable()) >= 0 &&
               sql.getTableIndex(rel.getDependentTable()) >= 0)
            {
               sql.addJoin(new XJoin(new XExpression(rel.getIndependentTable() + "." +
                  rel.getIndependentColumn(), XExpression.FIELD), new XExpression(
                  rel.getDependentTable() + "." + rel.getDependentColumn(), XExpression.FIELD),
                  rel.getJoinType() == null ? "=" : rel.getJoinType()));
            }
         }

         JDBCQuery query = new JDBCQuery();
         query.setName(source.getSource());
         query.setDataSource((JDBCDataSource) ds);
         query.setSQLDefinition(sql);
         return query;
      }

      return null;
   }

   /**
    * Get the output columns of a registry query, or of the report's own query when local.
    */
   public XTypeNode getOutputType(String source, ReportSheet report, boolean local) {
      XQuery query = getQuery(source, report,
                              local ? SourceAttr.LOCAL_QUERY : SourceAttr.QUERY);
      return query == null ? null : query.getOutputType(getSession());
   }

   /**
    * Get the columns of a source as a table of one header row: the columns' names, each
    * column's type (getColType) the class of the source's output type; null if the source is
    * no query or logical model.
    */
   public TableLens getQueryMetaData(String source, ReportSheet report, int type,
                                     VariableTable vars) throws Exception
   {
      if(type != SourceAttr.QUERY && type != SourceAttr.LOCAL_QUERY &&
         type != SourceAttr.MODEL)
      {
         return null;
      }

      List types = new ArrayList();
      String[] names = getColumns(null, source, report, type, types, null);
      DefaultTableLens table = new DefaultTableLens(1, names.length) {
         public Class getColType(int c) {
            String type = (String) types.get(c);
            return XSchema.BOOLEAN.equals(type) ? Boolean.class :
               XSchema.TIME_INSTANT.equals(type) ? java.sql.Timestamp.class :
               XSchema.isDateType(type) ? java.util.Date.class :
               XSchema.isNumericType(type) ? (XSchema.INTEGER.equals(type) ||
               XSchema.SHORT.equals(type) || XSchema.LONG.equals(type) ? Integer.class :
               Double.class) : String.class;
         }
      };

      for(int i = 0; i < names.length; i++) {
         table.setObject(0, i, names[i]);
      }

      return table;
   }

   /**
    * Get the columns a binding's source (and the sources joined to it) offer.
    */
   public ColumnSelection createQueryColumnSelection(BindingAttr attr, ReportSheet report,
                                                     VariableTable vars) throws Exception
   {
      ColumnSelection columns = new ColumnSelection();
      SourceAttr source = attr.getSourceAttr();

      if(source == null || source.isBlank()) {
         return columns;
      }

      addColumns(columns, source, report);
      XQuery query = source.getType() == SourceAttr.QUERY ||
         source.getType() == SourceAttr.LOCAL_QUERY ? getQuery(source, report) : null;

      // then the columns of the query's tables, as the column tree offers them
      if(XUtil.isQueryMergeable(query)) {
         Map<String, String> tables = XAgent.getAgent(query).getRelatedTables(query);

         for(String table : tables.keySet()) {
            for(XTypeNode col : XAgent.getAgent(query).getColumns(tables.get(table), query,
               getSession()))
            {
               BaseField field = new BaseField(table, col.getName());
               field.setDataType(col.getType());
               columns.addAttribute(field, true);
            }
         }
      }

      for(int i = 0; i < source.getJoinSourceCount(); i++) {
         addColumns(columns, source.getJoinSource(i), report);
      }

      return columns;
   }

   /**
    * Get the columns a source offers.
    */
   public ColumnSelection createQueryColumnSelection(SourceAttr source, ReportSheet report,
                                                     VariableTable vars) throws Exception
   {
      BindingAttr attr = new BindingAttr();
      attr.setSourceAttr(source);
      return createQueryColumnSelection(attr, report, vars);
   }

   private void addColumns(ColumnSelection columns, SourceAttr source, ReportSheet report) {
      List types = new ArrayList(), entities = new ArrayList();
      String[] names = getColumns(source.getPrefix(), source.getSource(), report,
         source.getType(), types, entities);

      for(int i = 0; i < names.length; i++) {
         // a logical model's column is its entity's attribute, as the column tree holds it
         String entity = i < entities.size() ? (String) entities.get(i) : null;
         BaseField field = entity == null ? new BaseField(names[i]) :
            new BaseField(entity, names[i].substring(entity.length() + 1));
         field.setDataType((String) types.get(i));

         if(!columns.containsAttribute(field)) {
            columns.addAttribute(field);
         }
      }
   }

   private String[] getColumns(String prefix, String source, ReportSheet report, int type,
                               List types, List entities)
   {
      List names = new ArrayList();

      if(type == SourceAttr.MODEL) {
         XRepository rep = getRepository();
         String[] models = prefix != null ? new String[] {prefix} : rep.getDataModelNames();

         for(int m = 0; m < models.length && names.size() == 0; m++) {
            XDataModel dm = rep.getDataModel(models[m]);
            XLogicalModel lm = dm == null ? null : dm.getLogicalModel(source);

            for(Enumeration e = lm == null ? null : lm.getEntities();
                e != null && e.hasMoreElements();)
            {
               XEntity entity = (XEntity) e.nextElement();

               for(Enumeration a = entity.getAttributes(); a.hasMoreElements();) {
                  XAttribute attr = (XAttribute) a.nextElement();
                  names.add(entity.getName() + "." + attr.getName());

                  if(types != null) {
                     types.add(attr.getDataType());
                  }

                  if(entities != null) {
                     entities.add(entity.getName());
                  }
               }
            }
         }
      }
      else {
         XQuery query = getQuery(source, report, type);
         XTypeNode out = query == null ? null : query.getOutputType(getSession());

         for(int i = 0; out != null && i < out.getChildCount(); i++) {
            XTypeNode col = (XTypeNode) out.getChild(i);
            names.add(col.getName());

            if(types != null) {
               types.add(col.getType());
            }
         }
      }

      return (String[]) names.toArray(new String[names.size()]);
   }

   /**
    * Fill an element bound to a query or report query with its data: the selected columns (all
    * if none is selected) under a header row, the rows that meet the conditions, at most
    * MAX_ROWS of them. An element bound to a data view takes its binding from the view as it
    * is now.
    */
   public void populateMetaData(BindableElement elem) throws Exception {
      fendato.report.internal.dataview.DataViewAttr vattr = elem instanceof Groupable ?
         ((Groupable) elem).getDataViewAttr() : null;
      fendato.report.internal.dataview.DataView view = vattr == null ||
         elem.getReport() == null ? null : elem.getReport().getDataView(vattr.getDataViewName());

      if(view != null) {
         elem.setBindingAttr(vattr.createBindingAttr(view, elem.getClass(), 3));
      }

      TableLens table = getData(elem.getBindingAttr(), elem.getReport(),
         elem.getReport() == null ? null : elem.getReport().getVariableTable());

      SummaryAttr sum = elem.getBindingAttr() == null ? null :
         elem.getBindingAttr().getSummaryAttr();

      if(table != null && elem instanceof TableElementDef && sum instanceof CrosstabAttr) {
         table = crosstab(table, (CrosstabAttr) sum, elem.getBindingAttr().getBindingOption());
      }
      else if(table != null && (elem instanceof TableElementDef ||
         elem instanceof SectionElementDef) && sum instanceof GroupAttr &&
         ((GroupAttr) sum).getGroupCount() > 0)
      {
         table = group(table, (GroupAttr) sum, elem.getBindingAttr().getBindingOption());
      }

      if(table != null && elem instanceof TableGroupable) {
         ((TableGroupable) elem).setTable(table);
      }
      else if(table != null && elem instanceof MapElementDef) {
         ((MapElementDef) elem).setBaseTable(table);
      }
      else if(table != null && elem instanceof ChartElementDef) {
         ((ChartElementDef) elem).setBaseTable(table);
         ((ChartElementDef) elem).setChart(createChart(table, elem.getBindingAttr()));
      }
      else if(table != null && elem instanceof ChoiceElementDef) {
         fillChoices((ChoiceElementDef) elem, table);
      }
      else if(table != null && elem instanceof CubeElementDef &&
         elem.getBindingAttr() instanceof fendato.report.internal.binding.CubeBindingAttr)
      {
         CubeElementDef cube = (CubeElementDef) elem;
         fendato.report.internal.olap.OlapModelController pivot =
            new fendato.report.internal.olap.OlapModelController(
            (fendato.report.internal.binding.CubeBindingAttr) elem.getBindingAttr(),
            cube.getElementInfo(), fendato.util.Catalog.getCatalog(), null, null);
         pivot.setData(table);
         table = pivot.getBindingState().getTable();

         if(table != null) {
            ((TableElementDef) cube.getTableElement()).setTable(table);
            ((ChartElementDef) cube.getChartElement()).setBaseTable(table);
         }
      }
   }

   /**
    * The choices of a choice from its data: the values of the first column, each once, sending
    * those of the second column (else their own); added to the ones set by hand if merged.
    */
   private static void fillChoices(ChoiceElementDef choice, TableLens table) {
      List choices = new ArrayList(), values = new ArrayList();

      if(choice.isMerged() && choice.getChoices() != null) {
         choices.addAll(java.util.Arrays.asList(choice.getChoices()));
         values.addAll(java.util.Arrays.asList(choice.getValues() == null ?
            choice.getChoices() : choice.getValues()));
      }

      for(int r = 1; r < table.getRowCount() && table.getColCount() > 0; r++) {
         String label = String.valueOf(table.getObject(r, 0));

         if(table.getObject(r, 0) != null && !choices.contains(label)) {
            choices.add(label);
            values.add(String.valueOf(table.getObject(r, table.getColCount() > 1 ? 1 : 0)));
         }
      }

      choice.setChoices(choices.toArray());
      choice.setValues(values.toArray());
   }

   /**
    * Fill the report's bound elements with their data again (after a binding changed).
    */
   public static void syncReport(ReportSheet report) {
      for(Enumeration e = ElementIterator.elements(report); e.hasMoreElements();) {
         Object elem = e.nextElement();

         if(elem instanceof BindableElement && ((BindableElement) elem).getBindingAttr() != null)
         {
            try {
               getDesignSession().populateMetaData((BindableElement) elem);
            }
            catch(Exception ex) {
               fendato.report.ReportLog.print(ex, fendato.report.ReportLog.ERROR);
            }
         }
      }
   }

   /**
    * Get the data of a binding, or null if its source is no query.
    */
   public TableLens getData(BindingAttr attr, ReportSheet report, VariableTable vars)
      throws Exception
   {
      SourceAttr source = attr == null ? null : attr.getSourceAttr();
      XQuery query = source == null || source.isBlank() ? null :
         getQuery(source, report);

      if(query == null) {
         return null;
      }

      ConditionAttr cond = attr.getConditionAttr();
      ConditionList conds = cond == null ? null : cond.getConditionList();
      ColumnSelectionAttr sel = attr.getColumnSelectionAttr();
      SummaryAttr sum = attr.getSummaryAttr();
      // the fields a grouping, summary or crosstab names, if it groups, run after the picked ones
      List more = new ArrayList();

      for(Enumeration groups = sum == null ? null : sum.getGroupFields();
          groups != null && groups.hasMoreElements();)
      {
         more.add(((Field) groups.nextElement()).getName());
      }

      for(int i = 0; !more.isEmpty() && i < sum.getAggregateCount(); i++) {
         more.add(sum.getAggregate(i).getName());
      }

      // the result's columns are the ones the query selects, in order, each named by its path
      // or alias; a table column a condition names, that is picked or that a grouping, summary
      // or crosstab names and that the query doesn't select is added
      UniformSQL sql = query instanceof JDBCQuery && ((JDBCQuery) query).getSQLDefinition()
         instanceof UniformSQL ? (UniformSQL) ((JDBCQuery) query).getSQLDefinition() : null;
      int base = sql == null || sql.hasSQLString() ? 0 : sql.getSelection().getColumnCount();

      if(base > 0) {
         query = (XQuery) query.clone();
         sql = (UniformSQL) ((JDBCQuery) query).getSQLDefinition();

         List names = new ArrayList();

         for(int i = 0; conds != null && i < conds.getSize(); i++) {
            ConditionItem item = conds.getConditionItem(i);
            names.add(item == null || item.getAttribute() == null ? null :
               item.getAttribute().getName());
         }

         for(int i = 0; sel != null && i < sel.getFieldCount(); i++) {
            names.add(sel.getField(i).getName());
         }

         names.addAll(more);

         for(int i = 0; sql.getGroupBy() == null && i < names.size(); i++) {
            String name = (String) names.get(i);

            if(name != null && sql.getSelection().indexOf(name) < 0 && sql.isTableColumn(name)) {
               sql.getSelection().addColumn(name);
            }
         }
      }

      XSelection cols = base > 0 ? sql.getSelection() : null;
      int extra = base > 0 ? cols.getColumnCount() - base : 0;
      XTableNode node = getRepository().execute(getSession(), query, vars);

      try {
         for(int i = 0; i < source.getJoinSourceCount(); i++) {
            node = join(node, source, source.getJoinSource(i), report, vars);
         }

         boolean all = sel == null || sel.getFieldCount() == 0;
         int npick = all ? node.getColCount() - extra : sel.getFieldCount();
         List heads = new ArrayList();

         for(int i = 0; i < npick; i++) {
            heads.add(all ? node.getName(i < base ? i : i + extra) : sel.getField(i).getName());
         }

         for(Object name : more) {
            if(!heads.contains(name)) {
               heads.add(name);
            }
         }

         int ncol = heads.size();
         int[] map = new int[ncol];
         String[] headers = (String[]) heads.toArray(new String[ncol]);

         for(int i = 0; i < ncol; i++) {
            map[i] = all && i < npick ? (i < base ? i : i + extra) :
               indexOf(node, cols, headers[i]);
         }

         List rows = new ArrayList();

         while(rows.size() < MAX_ROWS && node.next()) {
            if(conds != null && conds.getSize() > 0 && !evaluate(conds, node, cols)) {
               continue;
            }

            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               row[i] = map[i] < 0 ? null : node.getObject(map[i]);
            }

            rows.add(row);
         }

         DefaultTableLens table = new DefaultTableLens(rows.size() + 1, ncol);
         table.setHeaderRowCount(1);

         for(int i = 0; i < ncol; i++) {
            table.setObject(0, i, headers[i]);
         }

         for(int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);

            for(int i = 0; i < ncol; i++) {
               table.setObject(r + 1, i, row[i]);
            }
         }

         return table;
      }
      finally {
         node.close();
      }
   }

   /**
    * The rows of a node joined to those of a source joined to the binding's source: each pair
    * of rows whose values of the fields of the join relations of that source are equal.
    */
   private XTableNode join(XTableNode left, SourceAttr source, SourceAttr joined,
                           ReportSheet report, VariableTable vars) throws Exception
   {
      XQuery query = getQuery(joined, report);

      if(query == null) {
         return left;
      }

      XTableNode right = getRepository().execute(getSession(), query, vars);

      try {
         int lc = left.getColCount(), rc = right.getColCount();
         String[] names = new String[lc + rc], types = new String[lc + rc];

         for(int i = 0; i < names.length; i++) {
            names[i] = i < lc ? left.getName(i) : right.getName(i - lc);
            types[i] = i < lc ? left.getType(i) : right.getType(i - lc);
         }

         List<Object[]> rrows = new ArrayList<>(), rows = new ArrayList<>();

         while(right.next()) {
            Object[] row = new Object[rc];

            for(int i = 0; i < rc; i++) {
               row[i] = right.getObject(i);
            }

            rrows.add(row);
         }

         while(left.next()) {
            for(Object[] rrow : rrows) {
               boolean match = true;

               for(int k = 0; k < source.getJoinRelationCount(); k++) {
                  JoinInfo info = source.getJoinRelation(k);
                  boolean second = joined.equals(info.getSource2());
                  Field rfield = second ? info.getField2() : joined.equals(info.getSource1()) ?
                     info.getField1() : null;
                  int rcol = rfield == null ? -1 : indexOf(right, rfield.getName());
                  int lcol = rfield == null ? -1 :
                     indexOf(left, (second ? info.getField1() : info.getField2()).getName());
                  match = match && (rfield == null || rcol >= 0 && lcol >= 0 &&
                     left.getObject(lcol) != null && rrow[rcol] != null &&
                     fendato.util.Tool.compare(left.getObject(lcol), rrow[rcol]) == 0);
               }

               if(match) {
                  Object[] row = new Object[lc + rc];

                  for(int i = 0; i < row.length; i++) {
                     row[i] = i < lc ? left.getObject(i) : rrow[i - lc];
                  }

                  rows.add(row);
               }
            }
         }

         left.close();
         return new XTableNode(names, types, rows);
      }
      finally {
         right.close();
      }
   }

   /**
    * Make a chart's data from its rows: the points are the values of the first group or
    * column header (else of the first column that is no number), a dataset for each aggregate
    * (else each number column) and each value of the row header, the rows of a point summed,
    * counted, averaged, or their max or min taken.
    */
   static fendato.report.lens.DefaultChartLens createChart(TableLens table, BindingAttr attr) {
      int ncol = table.getColCount();
      SummaryAttr sum = attr == null ? null : attr.getSummaryAttr();
      CrosstabAttr cross = sum instanceof CrosstabAttr ? (CrosstabAttr) sum : null;
      Field group = sum instanceof GroupAttr && ((GroupAttr) sum).getGroupCount() > 0 ?
         ((GroupAttr) sum).getGroup(0) : cross != null && cross.getColHeaderCount() > 0 ?
         cross.getColHeaders()[0] : null;
      int label = group == null ? -1 : column(table, group.getName());
      int scol = cross == null || cross.getRowHeaderCount() == 0 ? -1 :
         column(table, cross.getRowHeaders()[0].getName());
      List series = new ArrayList();

      for(int r = scol < 0 ? table.getRowCount() - 1 : 1; r < table.getRowCount(); r++) {
         Object val = scol < 0 ? null : table.getObject(r, scol);

         if(!series.contains(val)) {
            series.add(val);
         }
      }
      List sets = new ArrayList();
      List formulas = new ArrayList();

      for(int i = 0; sum != null && i < sum.getAggregateCount(); i++) {
         int col = column(table, sum.getAggregate(i).getName());

         if(col >= 0) {
            sets.add(Integer.valueOf(col));
            formulas.add(sum.getAggregate(i).getFormula());
         }
      }

      for(int c = 0; c < ncol; c++) {
         boolean number = table.getRowCount() > 1 && table.getObject(1, c) instanceof Number;

         if(label < 0 && !number) {
            label = c;
         }
         else if(number && (sum == null || sum.getAggregateCount() == 0) && c != label) {
            sets.add(Integer.valueOf(c));
            formulas.add("Sum");
         }
      }

      java.util.LinkedHashMap points = new java.util.LinkedHashMap();

      for(int r = 1; r < table.getRowCount(); r++) {
         Object key = label < 0 ? Integer.valueOf(r) : table.getObject(r, label);
         List rows = (List) points.get(key);

         if(rows == null) {
            points.put(key, rows = new ArrayList());
         }

         rows.add(Integer.valueOf(r));
      }

      fendato.report.lens.DefaultChartLens chart = new fendato.report.lens.DefaultChartLens(
         sets.size() * Math.max(1, series.size()), points.size());
      int idx = 0;

      for(Object key : points.keySet()) {
         chart.setLabel(idx, key);

         for(int s = 0; s < chart.getDatasetCount(); s++) {
            int col = ((Integer) sets.get(s % sets.size())).intValue();
            String formula = String.valueOf(formulas.get(s % sets.size()));
            Object value = series.isEmpty() ? null : series.get(s / sets.size());
            List rows = new ArrayList();

            for(Object row : (List) points.get(key)) {
               if(scol < 0 || java.util.Objects.equals(value,
                  table.getObject(((Integer) row).intValue(), scol)))
               {
                  rows.add(row);
               }
            }

            double v = aggregate(table, rows, col, formula);
            chart.setData(s, idx, Double.valueOf(v));
            chart.setDatasetLabel(s, scol < 0 ? String.valueOf(table.getObject(0, col)) :
               value + (sets.size() > 1 ? " " + table.getObject(0, col) : ""));
         }

         idx++;
      }

      return chart;
   }

   /**
    * Group a table's rows: sorted by the groups (as their orders say, else ascending; values
    * in their named groups, in the groups' order; the top N groups), a row of the aggregates after each group that
    * shows its summary (the group's value in its column), and a grand total row unless the
    * options hide it.
    */
   static TableLens group(TableLens table, GroupAttr attr,
                          fendato.report.internal.binding.BindingOption option)
   {
      Field[] groups = attr.getGroups();
      int[] gcols = new int[groups.length];

      for(int i = 0; i < groups.length; i++) {
         gcols[i] = column(table, groups[i].getName());
      }

      List rows = new ArrayList();
      DefaultTableLens data = new DefaultTableLens(table.getRowCount(), table.getColCount());

      for(int r = 0; r < table.getRowCount(); r++) {
         rows.add(Integer.valueOf(r));

         for(int c = 0; c < table.getColCount(); c++) {
            data.setObject(r, c, table.getObject(r, c));
         }
      }

      rows.remove(0);
      named(data, groups, gcols, attr);
      java.util.Comparator byGroups = (a, b) -> {
         for(int i = 0; i < gcols.length; i++) {
            fendato.report.internal.binding.OrderInfo order = attr.getGroupOrder(groups[i]);
            int dir = order != null && order.isDesc() ? -1 : order != null &&
               order.isOriginal() ? 0 : 1;
            Object va = gcols[i] < 0 ? null : data.getObject(((Integer) a).intValue(), gcols[i]);
            Object vb = gcols[i] < 0 ? null : data.getObject(((Integer) b).intValue(), gcols[i]);
            // named groups come in their order, then the other values
            List names = order == null || !order.isSpecific() ||
               order.getNamedGroupInfo() == null ? java.util.Collections.emptyList() :
               java.util.Arrays.asList(order.getNamedGroupInfo().getGroups());
            int ia = names.contains(va) ? names.indexOf(va) : names.size();
            int ib = names.contains(vb) ? names.indexOf(vb) : names.size();
            int res = ia != ib ? Integer.compare(ia, ib) : dir * fendato.util.Tool.compare(va, vb);

            if(res != 0) {
               return res;
            }
         }

         return 0;
      };
      rows.sort(byGroups);
      rows = topN(data, attr, groups, gcols, rows, 0, byGroups);
      table = data;
      List out = new ArrayList();
      boolean grand = !(option instanceof fendato.report.internal.binding.SectionOption) ||
         ((fendato.report.internal.binding.SectionOption) option).isGrandTotal();

      for(int i = 0; i < rows.size();) {
         int end = i;

         while(end < rows.size() && sameGroup(table, gcols, gcols.length,
            ((Integer) rows.get(i)).intValue(), ((Integer) rows.get(end)).intValue()))
         {
            end++;
         }

         for(int j = i; j < end; j++) {
            out.add(row(table, ((Integer) rows.get(j)).intValue()));
         }

         if(attr.isSummarize(groups[groups.length - 1])) {
            Object[] sum = summary(table, attr, rows.subList(i, end));

            for(int g = 0; g < gcols.length; g++) {
               if(gcols[g] >= 0) {
                  sum[gcols[g]] = table.getObject(((Integer) rows.get(i)).intValue(), gcols[g]);
               }
            }

            out.add(sum);
         }

         i = end;
      }

      if(grand && attr.getAggregateCount() > 0) {
         out.add(summary(table, attr, rows));
      }

      DefaultTableLens res = new DefaultTableLens(out.size() + 1, table.getColCount());
      res.setHeaderRowCount(1);

      for(int c = 0; c < table.getColCount(); c++) {
         res.setObject(0, c, table.getObject(0, c));
      }

      for(int r = 0; r < out.size(); r++) {
         Object[] vals = (Object[]) out.get(r);

         for(int c = 0; c < vals.length; c++) {
            res.setObject(r + 1, c, vals[c]);
         }
      }

      return res;
   }

   /**
    * Put the values of a group column with named groups in their groups: each value takes the
    * name of the first group whose conditions it meets, else Others (or stays, if the others
    * are left as they are).
    */
   private static void named(DefaultTableLens table, Field[] groups, int[] gcols,
                             GroupAttr attr)
   {
      for(int i = 0; i < groups.length; i++) {
         OrderInfo order = attr.getGroupOrder(groups[i]);
         XNamedGroupInfo info = order == null || !order.isSpecific() || gcols[i] < 0 ? null :
            order.getNamedGroupInfo();

         for(int r = 1; info != null && r < table.getRowCount(); r++) {
            int row = r;
            Object val = table.getObject(r, gcols[i]);
            Object name = order.getOthers() == OrderInfo.LEAVE_OTHERS ? val : "Others";

            for(String group : info.getGroups()) {
               if(evaluate(info.getGroupCondition(group), item -> {
                  int col = item.getAttribute() == null ? -1 :
                     column(table, item.getAttribute().getName());
                  return col < 0 ? val : table.getObject(row, col);
               }))
               {
                  name = group;
                  break;
               }
            }

            table.setObject(r, gcols[i], name);
         }
      }
   }

   /**
    * The sorted rows with the top N groups of each level (ranked by a summary, in the parent
    * group) kept in their rank, the rest dropped or put together as Others.
    */
   private static List topN(DefaultTableLens table, GroupAttr attr, Field[] groups,
                            int[] gcols, List rows, int level, java.util.Comparator order)
   {
      if(level >= groups.length) {
         return rows;
      }

      List<List> blocks = new ArrayList<>();

      for(int i = 0, end; i < rows.size(); i = end) {
         for(end = i; end < rows.size() && sameGroup(table, new int[] {gcols[level]}, 1,
            ((Integer) rows.get(i)).intValue(), ((Integer) rows.get(end)).intValue()); end++)
         {
         }

         blocks.add(new ArrayList(rows.subList(i, end)));
      }

      TopNInfo topN = attr.getTopN(groups[level]);
      int sum = topN == null ? -1 : topN.getTopNSummaryCol();
      int col = sum < 0 || sum >= attr.getAggregateCount() ? -1 :
         column(table, attr.getAggregate(sum).getName());

      if(col >= 0 && !topN.isBlank() && gcols[level] >= 0) {
         String formula = attr.getAggregate(sum).getFormula();
         java.util.Comparator<List> rank = java.util.Comparator.comparingDouble(
            block -> aggregate(table, block, col, formula));
         blocks.sort(topN.isTopNReverse() ? rank : rank.reversed());
         List others = new ArrayList();

         while(blocks.size() > topN.getTopN()) {
            others.addAll(blocks.remove(blocks.size() - 1));
         }

         for(int i = 0; topN.isOthers() && i < others.size(); i++) {
            table.setObject(((Integer) others.get(i)).intValue(), gcols[level], "Others");
         }

         if(topN.isOthers() && !others.isEmpty()) {
            others.sort(order);
            blocks.add(others);
         }
      }

      List list = new ArrayList();

      for(List block : blocks) {
         list.addAll(topN(table, attr, groups, gcols, block, level + 1, order));
      }

      return list;
   }

   /**
    * Pivot a table: a row for each value of the row headers, a column for each value of the
    * column headers, nested (each header's values, in its order, named groups or top N, within
    * each value of the header before it); the cells the aggregates of the rows of both values,
    * side by side (under a row of their names if the options show summary headers) if the
    * options say or there is no column header, else a row each; a total row and a total column
    * of all rows unless the grand totals are suppressed, first if the options say; a cell of no
    * rows is blank unless the options fill blanks with zero. An outer header's value is blank
    * where it repeats, unless the options repeat row labels. A percentage summary shows its share
    * of the grand total, its row's or its column's total, as its formula and the options say.
    */
   static TableLens crosstab(TableLens table, CrosstabAttr attr,
                             fendato.report.internal.binding.BindingOption option)
   {
      CrosstabOption copt = option instanceof CrosstabOption ? (CrosstabOption) option :
         new CrosstabOption();
      String total = copt.getTotalLabel() == null ? "Total" : copt.getTotalLabel();
      int nr = attr.getRowHeaderCount(), nc = attr.getColHeaderCount();
      int nagg = attr.getAggregateCount();

      if(nr == 0 || nagg == 0) {
         return table;
      }

      Object[][] vals = new Object[table.getRowCount()][];
      List all = new ArrayList();

      for(int r = 0; r < vals.length; r++) {
         vals[r] = row(table, r);
         all.add(Integer.valueOf(r));
      }

      all.remove(0);
      DefaultTableLens data = new DefaultTableLens(vals);
      Field[] headers = (Field[]) java.util.Collections.list(attr.getGroupFields())
         .toArray(new Field[0]);
      int[] hcols = new int[headers.length];

      for(int i = 0; i < headers.length; i++) {
         hcols[i] = column(data, headers[i].getName());
      }

      named(data, headers, hcols, attr.createGroupAttr());
      java.util.Map rvals = keys(data, attr, headers, hcols, 0, nr, new ArrayList(), all, false);
      java.util.Map cvals = keys(data, attr, headers, hcols, nr, nr + nc, new ArrayList(), all,
         true);
      boolean side = copt.isSummarySideBySide() || nc == 0;
      boolean labels = side && (copt.isShowSummaryHeaders() || nc == 0);
      int hrows = nc + (labels ? 1 : 0);
      List rkeys = new ArrayList(rvals.keySet()), ckeys = new ArrayList(cvals.keySet());

      if(!attr.isSuppressRowGrandTotal()) {
         rkeys.add(copt.isRowTotalOnTop() ? 0 : rkeys.size(), null);
      }

      if(nc > 0 && !attr.isSuppressColumnGrandTotal()) {
         ckeys.add(copt.isColumnTotalOnFirst() ? 0 : ckeys.size(), null);
      }

      List rows = new ArrayList(), cols = new ArrayList();

      for(Object key : rkeys) {
         rows.addAll(java.util.Collections.nCopies(side ? 1 : nagg, key));
      }

      for(Object key : ckeys) {
         cols.addAll(java.util.Collections.nCopies(side ? nagg : 1, key));
      }

      DefaultTableLens res = new DefaultTableLens(hrows + rows.size(), nr + cols.size());
      res.setHeaderRowCount(hrows);
      res.setHeaderColCount(nr);

      for(int i = 0; i < nr; i++) {
         res.setObject(hrows - 1, i, table.getObject(0, hcols[i]));
      }

      for(int c = 0; c < cols.size(); c++) {
         for(int l = 0; l < nc; l++) {
            res.setObject(l, nr + c, label(cols, c, l, false, total));
         }

         if(labels) {
            res.setObject(hrows - 1, nr + c,
               table.getObject(0, column(table, attr.getAggregate(c % nagg).getName())));
         }
      }

      for(int r = 0; r < rows.size(); r++) {
         for(int l = 0; l < nr; l++) {
            res.setObject(hrows + r, l, label(rows, r, l, copt.isRepeatRowLabels(), total));
         }

         for(int c = 0; c < cols.size(); c++) {
            List rlist = rows.get(r) == null ? all : (List) rvals.get(rows.get(r));
            List clist = cols.get(c) == null ? all : (List) cvals.get(cols.get(c));
            List cell = new ArrayList(rlist);
            cell.retainAll(new java.util.HashSet(clist));
            fendato.report.internal.binding.AggregateField agg =
               attr.getAggregate(side ? c % nagg : r % nagg);
            // a percentage formula (name<type>) shows its share of the grand total (type 2),
            // else (group, type 1) of its column's total by columns, of its row's by rows
            String[] form = String.valueOf(agg.getFormula()).split("[<>]");
            List base = form.length < 2 || "0".equals(form[1]) ? null : "2".equals(form[1]) ?
               all : copt.getPercentageDirection() == 1 ? clist : rlist;
            int col = column(data, agg.getName());
            double val = aggregate(data, cell, col, form[0]);

            res.setObject(hrows + r, nr + c, cell.isEmpty() && !copt.isFillBlankWithZero() ?
               null : Double.valueOf(base == null ? val : val / aggregate(data, base, col,
               form[0])));
         }
      }

      return res;
   }

   /**
    * The values of the headers from one to another with their rows, nested: each header's
    * values (in its order or top N) within each value of the header before it.
    */
   private static java.util.Map keys(TableLens table, CrosstabAttr attr, Field[] headers,
                                     int[] cols, int from, int to, List prefix, List rows,
                                     boolean asc)
   {
      java.util.Map res = new java.util.LinkedHashMap();
      int level = from + prefix.size();

      if(level == to) {
         res.put(prefix, rows);
         return res;
      }

      java.util.Map map = new java.util.LinkedHashMap();

      for(Object r : rows) {
         ((List) map.computeIfAbsent(table.getObject(((Integer) r).intValue(), cols[level]),
            k -> new ArrayList())).add(r);
      }

      map = header(table, map, attr, headers[level], asc);

      for(Object key : map.keySet()) {
         List next = new ArrayList(prefix);
         next.add(key);
         res.putAll(keys(table, attr, headers, cols, from, to, next, (List) map.get(key), asc));
      }

      return res;
   }

   /**
    * A header's value at a level of a row or column (the total's label at the first level),
    * blank where the one before has the same values up to the level, unless labels repeat.
    */
   private static Object label(List keys, int i, int level, boolean repeat, String total) {
      Object key = keys.get(i);
      Object prev = i == 0 ? "" : keys.get(i - 1);

      if(!repeat && (key == null ? prev == null : prev instanceof List &&
         ((List) prev).subList(0, level + 1).equals(((List) key).subList(0, level + 1))))
      {
         return null;
      }

      return key == null ? (level == 0 ? total : null) : ((List) key).get(level);
   }

   /**
    * A crosstab header's values with their rows: in the header's order, or its top N (ranked
    * by an aggregate of their rows) with the rest dropped or put together as Others.
    */
   private static java.util.Map header(TableLens table, java.util.Map map, CrosstabAttr attr,
                                       Field header, boolean asc)
   {
      List keys = new ArrayList(map.keySet());
      sort(keys, header == null ? null : attr.getHeaderOrder(header), asc);
      TopNInfo topN = header == null ? null : attr.getTopN(header);
      int sum = topN == null || topN.isBlank() ? -1 : topN.getTopNSummaryCol();
      int col = sum < 0 || sum >= attr.getAggregateCount() ? -1 :
         column(table, attr.getAggregate(sum).getName());
      java.util.Map res = new java.util.LinkedHashMap();

      if(col >= 0) {
         // ranked by the formula itself, without a percentage suffix (name<type>)
         String formula = String.valueOf(attr.getAggregate(sum).getFormula()).split("<")[0];
         java.util.Comparator rank = java.util.Comparator.comparingDouble(
            key -> aggregate(table, (List) map.get(key), col, formula));
         keys.sort(topN.isTopNReverse() ? rank : rank.reversed());
      }

      for(int i = 0; i < keys.size(); i++) {
         if(col < 0 || i < topN.getTopN()) {
            res.put(keys.get(i), map.get(keys.get(i)));
         }
         else if(topN.isOthers()) {
            ((List) res.computeIfAbsent("Others", k -> new ArrayList()))
               .addAll((List) map.get(keys.get(i)));
         }
      }

      return res;
   }

   /**
    * Sort a header's values as its order says (ascending, descending, or as they come), with
    * no order ascending or as they come.
    */
   private static void sort(List keys, OrderInfo order, boolean asc) {
      java.util.Comparator comp = (a, b) -> fendato.util.Tool.compare(a, b);

      if(order == null ? asc : order.isAsc()) {
         keys.sort(comp);
      }
      else if(order != null && order.isDesc()) {
         keys.sort(comp.reversed());
      }

      // named groups come in their order, then the other values
      List names = order == null || !order.isSpecific() || order.getNamedGroupInfo() == null ?
         java.util.Collections.emptyList() :
         java.util.Arrays.asList(order.getNamedGroupInfo().getGroups());
      keys.sort(java.util.Comparator.comparingInt(
         key -> names.contains(key) ? names.indexOf(key) : names.size()));
   }

   private static boolean sameGroup(TableLens table, int[] gcols, int n, int r1, int r2) {
      for(int i = 0; i < n; i++) {
         if(gcols[i] >= 0 && fendato.util.Tool.compare(table.getObject(r1, gcols[i]),
            table.getObject(r2, gcols[i])) != 0)
         {
            return false;
         }
      }

      return true;
   }

   private static Object[] row(TableLens table, int r) {
      Object[] vals = new Object[table.getColCount()];

      for(int c = 0; c < vals.length; c++) {
         vals[c] = table.getObject(r, c);
      }

      return vals;
   }

   private static Object[] summary(TableLens table, SummaryAttr attr, List rows) {
      Object[] vals = new Object[table.getColCount()];

      for(int i = 0; i < attr.getAggregateCount(); i++) {
         int col = column(table, attr.getAggregate(i).getName());

         if(col >= 0) {
            vals[col] = Double.valueOf(aggregate(table, rows, col,
               attr.getAggregate(i).getFormula()));
         }
      }

      return vals;
   }

   /**
    * Aggregate a column over rows: Count, Average, Max, Min, else Sum, of the numbers.
    */
   static double aggregate(TableLens table, List rows, int col, String formula) {
      double total = 0, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
      int count = 0;

      for(int i = 0; i < rows.size(); i++) {
         Object val = table.getObject(((Integer) rows.get(i)).intValue(), col);

         if("Count".equals(formula) && val != null) {
            count++;
         }
         else if(val instanceof Number) {
            double v = ((Number) val).doubleValue();
            total += v;
            max = Math.max(max, v);
            min = Math.min(min, v);
            count++;
         }
      }

      return "Count".equals(formula) ? count : "Average".equals(formula) ?
         (count == 0 ? 0 : total / count) : "Max".equals(formula) ? (count == 0 ? 0 : max) :
         "Min".equals(formula) ? (count == 0 ? 0 : min) : total;
   }

   private static int column(TableLens table, String name) {
      for(int c = 0; c < table.getColCount(); c++) {
         if(name.equals(String.valueOf(table.getObject(0, c)))) {
            return c;
         }
      }

      return -1;
   }

   private static int indexOf(XTableNode node, String name) {
      for(int i = 0; i < node.getColCount(); i++) {
         String col = node.getName(i);

         if(col.equalsIgnoreCase(name) || name.toLowerCase().endsWith("." + col.toLowerCase()))
         {
            return i;
         }
      }

      return -1;
   }

   /**
    * The column of a name: the selected column of that path or alias, else of that name.
    */
   private static int indexOf(XTableNode node, XSelection cols, String name) {
      int idx = cols == null ? -1 : cols.indexOf(name);
      return idx >= 0 ? idx : indexOf(node, name);
   }

   /**
    * Check a row against the conditions, from left to right, and before or.
    */
   private static boolean evaluate(ConditionList conds, XTableNode node, XSelection cols) {
      return evaluate(conds, item -> {
         int col = item.getAttribute() == null ? -1 :
            indexOf(node, cols, item.getAttribute().getName());
         return col < 0 ? null : node.getObject(col);
      });
   }

   /**
    * Check the values of the items (from left to right, and before or).
    */
   private static boolean evaluate(ConditionList conds,
                                   java.util.function.Function<ConditionItem, Object> value)
   {
      Boolean result = null;
      boolean or = false;
      Boolean and = null;

      for(int i = 0; i < conds.getSize(); i++) {
         ConditionItem item = conds.getConditionItem(i);

         if(item != null) {
            boolean val = item.getXCondition() == null ||
               item.getXCondition().evaluate(value.apply(item));
            and = and == null ? Boolean.valueOf(val) : Boolean.valueOf(and.booleanValue() && val);
         }
         else {
            JunctionOperator op = conds.getJunctionOperator(i);

            if(op != null && op.getJunction() == JunctionOperator.OR) {
               or = or || and == null || and.booleanValue();
               and = null;
            }
         }
      }

      return or || and == null || and.booleanValue();
   }

   /**
    * Fill the report's elements bound to queries with their data, then run the report.
    */
   public boolean execute(ReportSheet sheet) throws Exception {
      for(Enumeration e = ElementIterator.elements(sheet); e.hasMoreElements();) {
         ReportElement elem = (ReportElement) e.nextElement();

         if(elem instanceof BindableElement && ((BindableElement) elem).getBindingAttr() != null)
         {
            populateMetaData((BindableElement) elem);
         }
      }

      return super.execute(sheet);
   }

   private static DesignSession session;
}
