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
import fendato.report.internal.binding.GroupAttr;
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
import fendato.uql.schema.XTypeNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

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
    * Get the columns of a source as a table of one header row: the columns' names; null if
    * the source is no query or logical model.
    */
   public TableLens getQueryMetaData(String source, ReportSheet report, int type,
                                     VariableTable vars) throws Exception
   {
      if(type != SourceAttr.QUERY && type != SourceAttr.LOCAL_QUERY &&
         type != SourceAttr.MODEL)
      {
         return null;
      }

      String[] names = getColumns(null, source, report, type, null);
      DefaultTableLens table = new DefaultTableLens(1, names.length);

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
      List types = new ArrayList();
      String[] names = getColumns(source.getPrefix(), source.getSource(), report,
         source.getType(), types);

      for(int i = 0; i < names.length; i++) {
         BaseField field = new BaseField(names[i]);
         field.setDataType((String) types.get(i));

         if(!columns.containsAttribute(field)) {
            columns.addAttribute(field);
         }
      }
   }

   private String[] getColumns(String prefix, String source, ReportSheet report, int type,
                               List types)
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
    * MAX_ROWS of them.
    */
   public void populateMetaData(BindableElement elem) throws Exception {
      TableLens table = getData(elem.getBindingAttr(), elem.getReport(),
         elem.getReport() == null ? null : elem.getReport().getVariableTable());

      if(table != null && elem instanceof TableGroupable) {
         ((TableGroupable) elem).setTable(table);
      }
      else if(table != null && elem instanceof ChartElementDef) {
         ((ChartElementDef) elem).setBaseTable(table);
         ((ChartElementDef) elem).setChart(createChart(table, elem.getBindingAttr()));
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
         getQuery(source.getSource(), report, source.getType());

      if(query == null) {
         return null;
      }

      XTableNode node = getRepository().execute(getSession(), query, vars);

      try {
         ColumnSelectionAttr sel = attr.getColumnSelectionAttr();
         int ncol = sel == null || sel.getFieldCount() == 0 ? node.getColCount() :
            sel.getFieldCount();
         int[] map = new int[ncol];
         String[] headers = new String[ncol];

         for(int i = 0; i < ncol; i++) {
            headers[i] = sel == null || sel.getFieldCount() == 0 ? node.getName(i) :
               sel.getField(i).getName();
            map[i] = indexOf(node, headers[i]);
         }

         ConditionAttr cond = attr.getConditionAttr();
         ConditionList conds = cond == null ? null : cond.getConditionList();
         List rows = new ArrayList();

         while(rows.size() < MAX_ROWS && node.next()) {
            if(conds != null && conds.getSize() > 0 && !evaluate(conds, node)) {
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
    * Make a chart's data from its rows: the points are the values of the first group (else of
    * the first column that is no number), a dataset for each aggregate (else each number
    * column), the rows of a point summed, counted, averaged, or their max or min taken.
    */
   static fendato.report.lens.DefaultChartLens createChart(TableLens table, BindingAttr attr) {
      int ncol = table.getColCount();
      SummaryAttr sum = attr == null ? null : attr.getSummaryAttr();
      Field group = sum instanceof GroupAttr && ((GroupAttr) sum).getGroupCount() > 0 ?
         ((GroupAttr) sum).getGroup(0) : null;
      int label = group == null ? -1 : column(table, group.getName());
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
         else if(number && sum != null && sum.getAggregateCount() == 0 && c != label) {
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

      fendato.report.lens.DefaultChartLens chart =
         new fendato.report.lens.DefaultChartLens(sets.size(), points.size());
      int idx = 0;

      for(Object key : points.keySet()) {
         chart.setLabel(idx, key);
         List rows = (List) points.get(key);

         for(int s = 0; s < sets.size(); s++) {
            int col = ((Integer) sets.get(s)).intValue();
            String formula = String.valueOf(formulas.get(s));
            double total = 0, max = Double.NEGATIVE_INFINITY, min = Double.POSITIVE_INFINITY;
            int count = 0;

            for(int i = 0; i < rows.size(); i++) {
               Object val = table.getObject(((Integer) rows.get(i)).intValue(), col);

               if(val instanceof Number) {
                  double v = ((Number) val).doubleValue();
                  total += v;
                  max = Math.max(max, v);
                  min = Math.min(min, v);
                  count++;
               }
            }

            double v = "Count".equals(formula) ? count : "Average".equals(formula) ?
               (count == 0 ? 0 : total / count) : "Max".equals(formula) ?
               (count == 0 ? 0 : max) : "Min".equals(formula) ? (count == 0 ? 0 : min) : total;
            chart.setData(s, idx, Double.valueOf(v));
            chart.setDatasetLabel(s, String.valueOf(table.getObject(0, col)));
         }

         idx++;
      }

      return chart;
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
    * Check a row against the conditions, from left to right, and before or.
    */
   private static boolean evaluate(ConditionList conds, XTableNode node) {
      Boolean result = null;
      boolean or = false;
      Boolean and = null;

      for(int i = 0; i < conds.getSize(); i++) {
         ConditionItem item = conds.getConditionItem(i);

         if(item != null) {
            int col = item.getAttribute() == null ? -1 :
               indexOf(node, item.getAttribute().getName());
            boolean val = item.getXCondition() == null ||
               item.getXCondition().evaluate(col < 0 ? null : node.getObject(col));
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
