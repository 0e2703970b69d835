package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.erm.*;
import fendato.uql.jdbc.*;
import java.util.*;

/**
 * The distinct values of a field the user can browse to pick from: a column of a table of a
 * query's data source, a column of a query's result, or an attribute of a logical model
 * ("model::datasource" and "entity::attribute").
 */
public class BrowsedData {
   /**
    * Values of a column of a table, read through a query's data source.
    * @param table the table (or a sub-query's alias).
    * @param qualified the table and column are names of the database.
    */
   public BrowsedData(XQuery query, String table, String column, String type,
                      VariableTable vars, Object session, boolean qualified)
   {
      this.query = query;
      this.table = table;
      this.column = column;
      this.type = type;
      this.vars = vars;
      this.session = session;
   }

   /**
    * Values of a field of a source: a query's column, or a logical model's attribute where the
    * source is "model::datasource" and the field "entity::attribute".
    */
   public BrowsedData(String source, String column, String type, VariableTable vars,
                      Object session, boolean qualified)
   {
      this.source = source;
      this.column = column;
      this.type = type;
      this.vars = vars;
      this.session = session;
   }

   protected BrowsedData() {
   }

   /**
    * The values (row 0) and the labels shown for them (row 1).
    */
   public String[][] getBrowsedData() {
      int idx = source == null ? -1 : source.indexOf("::");
      int cidx = column == null ? -1 : column.indexOf("::");
      ColumnCache cache = ColumnCache.getColumnCache();

      if(idx >= 0 && cidx >= 0) {
         String[][] data = cache.getModelData(source.substring(idx + 2),
            source.substring(0, idx), column.substring(0, cidx), column.substring(cidx + 2));

         if(data != null) {
            return data;
         }
      }

      List<String> values = new ArrayList<>();

      try {
         for(Object val : fetch()) {
            values.add(val == null ? "" : val.toString());
         }
      }
      catch(Exception ex) {
         XLog.print(ex);
         String[] arr = values.toArray(new String[0]);
         return new String[][] {arr, arr};
      }

      String[] arr = values.toArray(new String[0]);
      String[][] data = {arr, arr};

      if(idx >= 0 && cidx >= 0) {
         cache.putModelData(source.substring(idx + 2), source.substring(0, idx),
            column.substring(0, cidx), column.substring(cidx + 2), data);
      }

      return data;
   }

   /**
    * The name of the field the values are of.
    */
   public String getFieldFullName() {
      return table == null ? column : table + "." + column;
   }

   private Collection<Object> fetch() throws Exception {
      XRepository repository = XFactory.getRepository();

      if(query != null && table != null) {
         return distinct(query.getDataSource(), table, column);
      }

      if(source == null) {
         return Collections.emptyList();
      }

      int idx = source.indexOf("::");

      if(idx >= 0) {
         XDataModel model = repository.getDataModel(source.substring(idx + 2));
         XLogicalModel lm = model == null ? null :
            model.getLogicalModel(source.substring(0, idx));
         int cidx = column.indexOf("::");
         XEntity entity = lm == null || cidx < 0 ? null :
            lm.getEntity(column.substring(0, cidx));
         XAttribute attr = entity == null ? null : entity.getAttribute(column.substring(cidx + 2));

         if(attr == null || attr.getTable() == null) {
            return Collections.emptyList();
         }

         XPartition partition = model.getPartition(lm.getPartition());
         String table = partition == null ? attr.getTable() :
            partition.getAliasTable(attr.getTable(), true);
         return distinct(repository.getDataSource(model.getDataSource()), table,
            attr.getColumn());
      }

      XQuery q = repository.getQuery(source);

      if(q == null) {
         return Collections.emptyList();
      }

      XTableNode rows = repository.execute(session, q, vars);
      Set<Object> set = new TreeSet<>((a, b) -> Objects.toString(a, "").compareTo(
         Objects.toString(b, "")));
      int col = -1;

      for(int i = 0; i < rows.getColCount(); i++) {
         if(rows.getName(i).equalsIgnoreCase(column) ||
            column.endsWith("." + rows.getName(i)))
         {
            col = i;
         }
      }

      try {
         while(col >= 0 && rows.next() && set.size() < MAX) {
            set.add(rows.getObject(col));
         }
      }
      finally {
         rows.close();
      }

      return set;
   }

   /**
    * The distinct values of a column of a table (names are written as SQL names, no values).
    */
   private Collection<Object> distinct(XDataSource ds, String table, String column)
      throws Exception
   {
      if(!(ds instanceof JDBCDataSource)) {
         return Collections.emptyList();
      }

      SQLHelper helper = SQLHelper.getSQLHelper(ds);
      JDBCQuery q = new JDBCQuery();
      q.setDataSource(ds);
      q.setMaxRows(MAX);
      UniformSQL sql = new UniformSQL();
      sql.setSQLString("SELECT DISTINCT " + helper.quotePath(column) + " FROM " +
         helper.quotePath(table) + " ORDER BY 1");
      q.setSQLDefinition(sql);
      XTableNode rows = XFactory.getRepository().execute(session, q, vars);
      List<Object> list = new ArrayList<>();

      try {
         while(rows.next()) {
            list.add(rows.getObject(0));
         }
      }
      finally {
         rows.close();
      }

      return list;
   }

   private static final int MAX = 1000;
   private XQuery query;
   private String source;
   private String table;
   private String column;
   private String type;
   private VariableTable vars;
   private Object session;
}
