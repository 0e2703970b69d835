package fendato.uql.jdbc;

import fendato.uql.XNode;
import fendato.uql.path.XSelection;
import java.awt.Point;
import java.util.*;

/**
 * The model of a SQL select: tables, the fields they offer, the selected columns, joins, where,
 * group by, having, order by and distinct. The SQL text is written from the model, or, for a
 * freeform SQL string, the string is kept and parsed back into the model where it is plain.
 */
public class UniformSQL implements SQLDefinition, java.io.Serializable {
   public static final int PARSE_INIT = -1;
   public static final int PARSE_SUCCESS = 0;
   public static final int PARSE_PARTIALLY = 1;
   public static final int PARSE_FAILED = 3;

   public UniformSQL() {
   }

   /**
    * A model of the SQL text, parsed where it is plain.
    */
   public UniformSQL(String sql) {
      setSQLString(sql);
   }

   /**
    * A copy of another definition's model, or of its SQL text.
    */
   public UniformSQL(SQLDefinition def) {
      if(def instanceof UniformSQL) {
         ((UniformSQL) def).copyTo(this);
      }
      else if(def != null) {
         setSQLString(def.getSQLString());
      }
   }

   public JDBCDataSource getDataSource() {
      return dataSource;
   }

   public void setDataSource(JDBCDataSource ds) {
      this.dataSource = ds;
   }

   // tables

   public SelectTable addTable(String alias, Object name) {
      return addTable(alias, name, null, null);
   }

   public SelectTable addTable(String alias, Object name, Point loc, Point scroll) {
      int idx = getTableIndex(alias);
      SelectTable table = new SelectTable(alias, name);
      table.setLocation(loc);
      table.setScrollLocation(scroll);

      if(idx >= 0) {
         tables.set(idx, table);
      }
      else {
         tables.add(table);
      }

      return table;
   }

   public void removeTable(String alias) {
      int idx = getTableIndex(alias);

      if(idx >= 0) {
         tables.remove(idx);
      }
   }

   public void removeAllTables() {
      tables.clear();
   }

   public int getTableCount() {
      return tables.size();
   }

   public String getTableAlias(int idx) {
      return tables.get(idx).getAlias();
   }

   public int getTableIndex(String alias) {
      for(int i = 0; i < tables.size(); i++) {
         if(tables.get(i).getAlias().equals(alias)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * The table name (or sub-query UniformSQL) of an alias.
    */
   public Object getTableName(String alias) {
      int idx = getTableIndex(alias);
      return idx < 0 ? null : tables.get(idx).getName();
   }

   public SelectTable[] getSelectTable() {
      return tables.toArray(new SelectTable[0]);
   }

   public SelectTable getSelectTable(int idx) {
      return tables.get(idx);
   }

   public Point getTableLocation(int idx) {
      return tables.get(idx).getLocation();
   }

   public Point getTableScrollLocation(int idx) {
      return tables.get(idx).getScrollLocation();
   }

   /**
    * Drop the fields, columns, joins and sort fields of tables the query no longer has.
    */
   public void syncTable() {
      fields.removeIf(f -> !f.isExpression() && getTableIndex(f.getTable()) < 0);
      joins.removeIf(j -> getTableIndex(j.getTable1()) < 0 || getTableIndex(j.getTable2()) < 0);

      for(int i = selection.getColumnCount() - 1; i >= 0; i--) {
         String col = selection.getColumn(i);
         int dot = col.lastIndexOf('.');

         if(getFieldByPath(col) == null && dot > 0 &&
            getTableIndex(col.substring(0, dot)) < 0)
         {
            selection.removeColumn(i);
         }
      }
   }

   /**
    * Rename table aliases (old alias to new alias) in the fields, columns and joins.
    */
   public void syncTableAlias(Hashtable aliases) {
      for(Object key : aliases.keySet()) {
         String from = (String) key;
         String to = (String) aliases.get(key);

         if(from.equals(to)) {
            continue;
         }

         for(XField f : fields) {
            if(f.getTable().equals(from)) {
               f.setTable(to);
            }
         }

         for(int i = 0; i < selection.getColumnCount(); i++) {
            if(selection.getColumn(i).startsWith(from + ".")) {
               selection.setColumn(i, to + selection.getColumn(i).substring(from.length()));
            }
         }

         for(XJoin j : joins) {
            renameTable(j.getExpression1(), from, to);
            renameTable(j.getExpression2(), from, to);
         }
      }
   }

   private static void renameTable(XExpression expr, String from, String to) {
      String val = String.valueOf(expr.getValue());

      if(val.startsWith(from + ".")) {
         expr.setValue(to + val.substring(from.length()), expr.getType());
      }
   }

   // fields

   public void addField(XField field) {
      fields.add(field);
   }

   public int getFieldCount() {
      return fields.size();
   }

   public XField getField(int idx) {
      return fields.get(idx);
   }

   /**
    * The fields the tables offer.
    * @param expressions include the expression fields too.
    */
   public XField[] getFieldList(boolean expressions) {
      List<XField> list = new ArrayList<>();

      for(XField f : fields) {
         if(expressions || !f.isExpression()) {
            list.add(f);
         }
      }

      return list.toArray(new XField[0]);
   }

   /**
    * The field of a name: its path, alias or column name.
    */
   public XField getField(String name) {
      XField f = getFieldByPath(name);

      for(int i = 0; f == null && i < fields.size(); i++) {
         if(name.equals(fields.get(i).getName()) || name.equals(fields.get(i).getAlias())) {
            f = fields.get(i);
         }
      }

      return f;
   }

   /**
    * The columns a freeform SQL string gives (read from the database where it can't be
    * parsed), or null.
    */
   public XField[] getColumnInfo() {
      return columnInfo;
   }

   public void setColumnInfo(XField[] columns) {
      this.columnInfo = columns;
   }

   /**
    * The database's meta data (tables), which parsing a freeform string may use.
    */
   public XNode getMetaDataNode() {
      return metaData;
   }

   public void setMetaDataNode(XNode meta) {
      this.metaData = meta;
   }

   /**
    * Make this model a copy of another.
    */
   public void read(UniformSQL sql) {
      sql.copyTo(this);
   }

   /**
    * The field of a path (table.column, an expression, or an alias).
    */
   public XField getFieldByPath(String path) {
      for(XField f : fields) {
         if(f.getPath().equals(path)) {
            return f;
         }
      }

      for(XField f : fields) {
         if(path.equals(f.getAlias()) && f.isExpression()) {
            return f;
         }
      }

      return null;
   }

   public void removeAllFields() {
      fields.clear();
   }

   /**
    * Check if the path is a column of one of the tables (not an expression).
    */
   public boolean isTableColumn(String path) {
      XField f = getFieldByPath(path);
      return f != null ? !f.isExpression() :
         path.lastIndexOf('.') > 0 && getTableIndex(path.substring(0, path.lastIndexOf('.'))) >= 0;
   }

   // joins and conditions

   /**
    * Add a join, unless the query holds it already.
    */
   public void addJoin(XJoin join) {
      for(XJoin j : joins) {
         if(j.equals(join) && j.getOp().equals(join.getOp())) {
            return;
         }
      }

      joins.add(join);
   }

   public XJoin[] getJoins() {
      return joins.toArray(new XJoin[0]);
   }

   public void removeJoin(XJoin join) {
      joins.remove(join);
   }

   public void removeAllJoins() {
      joins.clear();
   }

   public XFilterNode getWhere() {
      return where;
   }

   public void setWhere(XFilterNode where) {
      this.where = where;
   }

   public XFilterNode getHaving() {
      return having;
   }

   public void setHaving(XFilterNode having) {
      this.having = having;
   }

   public Object[] getGroupBy() {
      return groupBy;
   }

   public void setGroupBy(Object[] groupBy) {
      this.groupBy = groupBy == null || groupBy.length == 0 ? null : groupBy;
   }

   /**
    * The sort order of a field, "asc" or "desc", or null where it does not sort.
    */
   public String getOrderBy(Object field) {
      return orderBy.get(field);
   }

   public void setOrderBy(Object field, String order) {
      if(order == null) {
         orderBy.remove(field);
      }
      else {
         orderBy.put(field, order);
      }
   }

   public Object[] getOrderByFields() {
      return orderBy.keySet().toArray();
   }

   public void removeAllOrderByFields() {
      orderBy.clear();
   }

   public boolean isDistinct() {
      return distinct;
   }

   public void setDistinct(boolean distinct) {
      this.distinct = distinct;
   }

   public XSelection getSelection() {
      return selection;
   }

   /**
    * Set the alias of a selected column.
    */
   public void setAlias(int idx, String alias) {
      selection.setAlias(idx, alias);
   }

   public void setSelection(JDBCSelection selection) {
      this.selection = selection;
   }

   // SQL text

   /**
    * The SQL text: the freeform string where one is set, else the SQL written from the model.
    */
   public String getSQLString() {
      return sqlString != null ? sqlString : toSQL(SQLHelper.getSQLHelper(this), null);
   }

   public boolean hasSQLString() {
      return sqlString != null;
   }

   /**
    * Set a freeform SQL string (null to write the SQL from the model again); it is parsed into
    * the model where parsing is on.
    */
   public void setSQLString(String sql) {
      this.sqlString = sql;
      parseResult = PARSE_INIT;

      if(sql != null && parseSQL) {
         parse(sql);
      }
   }

   public boolean isParseSQL() {
      return parseSQL;
   }

   public void setParseSQL(boolean parse) {
      this.parseSQL = parse;
   }

   /**
    * The result of the last parse: -1 not parsed, 0 parsed, 1 partly, 3 failed. SQL written by
    * the model (no SQL string) counts as parsed.
    */
   public int getParseResult() {
      return sqlString == null ? PARSE_SUCCESS : parseResult;
   }

   /**
    * Parse the SQL text into the model; the model is left empty where it fails.
    */
   public void parse(String sql) {
      UniformSQL model = new UniformSQL();
      model.dataSource = dataSource;
      model.metaData = metaData;
      model.columnInfo = columnInfo;

      try {
         new SelectParser(sql, model).parseSelect();
         String text = sqlString;
         boolean flag = parseSQL;
         model.copyTo(this);
         sqlString = text;
         parseSQL = flag;
         parseResult = PARSE_SUCCESS;
      }
      catch(RuntimeException ex) {
         tables.clear();
         fields.clear();
         joins.clear();
         selection.clear();
         where = having = null;
         groupBy = null;
         orderBy.clear();
         parseResult = PARSE_FAILED;
      }
   }

   /**
    * Write the SQL of the model. With a parameter list, values are "?" markers that go in the
    * list (see XExpression.toSQL); without, they are literals.
    */
   public String toSQL(SQLHelper helper, List<Object> params) {
      List<String> aliases = new ArrayList<>();

      for(SelectTable table : tables) {
         if(!table.getAlias().equals(table.getName())) {
            aliases.add(table.getAlias());
         }
      }

      helper = helper.withAliases(aliases);
      StringBuilder buf = new StringBuilder("SELECT ");

      if(distinct) {
         buf.append("DISTINCT ");
      }

      if(selection.getColumnCount() == 0) {
         buf.append("*");
      }

      for(int i = 0; i < selection.getColumnCount(); i++) {
         String col = selection.getColumn(i);
         String alias = selection.getAlias(i);
         buf.append(i == 0 ? "" : ", ").append(columnSQL(col, helper));

         if(alias != null && !alias.equals(col) &&
            !alias.equals(col.substring(col.lastIndexOf('.') + 1)))
         {
            buf.append(" AS ").append(helper.quoteName(alias));
         }
      }

      buf.append(" FROM ").append(fromSQL(helper, params));
      List<String> conds = new ArrayList<>();

      if(!hasOuterJoin()) {
         for(XJoin join : joins) {
            conds.add(join.toSQL(helper, params));
         }
      }

      if(where != null) {
         String w = where.toSQL(helper, params);
         conds.add(conds.isEmpty() || !(where instanceof XSet) ? w : "(" + w + ")");
      }

      if(!conds.isEmpty()) {
         buf.append(" WHERE ").append(String.join(" AND ", conds));
      }

      if(groupBy != null) {
         buf.append(" GROUP BY ");

         for(int i = 0; i < groupBy.length; i++) {
            buf.append(i == 0 ? "" : ", ").append(columnSQL(groupBy[i].toString(), helper));
         }
      }

      if(having != null) {
         buf.append(" HAVING ").append(having.toSQL(helper, params));
      }

      if(!orderBy.isEmpty()) {
         buf.append(" ORDER BY ");
         int i = 0;

         for(Map.Entry<Object, String> e : orderBy.entrySet()) {
            buf.append(i++ == 0 ? "" : ", ").append(columnSQL(e.getKey().toString(), helper));

            if("desc".equalsIgnoreCase(e.getValue())) {
               buf.append(" DESC");
            }
         }
      }

      return buf.toString();
   }

   private String columnSQL(String col, SQLHelper helper) {
      XField f = getFieldByPath(col);

      if(f != null) {
         return f.toSQL(helper);
      }

      return helper.quotePath(col);
   }

   private boolean hasOuterJoin() {
      for(XJoin join : joins) {
         if(join.isOuterJoin()) {
            return true;
         }
      }

      return false;
   }

   private String tableSQL(SelectTable table, SQLHelper helper, List<Object> params) {
      Object name = table.getName();
      String alias = table.getAlias();

      if(name instanceof UniformSQL) {
         return "(" + ((UniformSQL) name).toSQL(helper, params) + ") " + helper.quoteName(alias);
      }

      String sql = helper.quotePath(String.valueOf(name));
      return alias == null || alias.equals(name) ? sql : sql + " " + helper.quoteName(alias);
   }

   private String fromSQL(SQLHelper helper, List<Object> params) {
      StringBuilder buf = new StringBuilder();

      if(!hasOuterJoin()) {
         for(SelectTable table : tables) {
            buf.append(buf.length() == 0 ? "" : ", ").append(tableSQL(table, helper, params));
         }

         return buf.toString();
      }

      // explicit joins: each table joins the tables before it that it has joins with
      Set<String> done = new HashSet<>();
      List<SelectTable> rest = new ArrayList<>(tables);
      List<XJoin> open = new ArrayList<>(joins);

      while(!rest.isEmpty()) {
         SelectTable next = null;
         List<XJoin> on = new ArrayList<>();

         for(SelectTable t : rest) {
            for(XJoin j : open) {
               String a = t.getAlias();

               if(a.equals(j.getTable1()) && done.contains(j.getTable2()) ||
                  a.equals(j.getTable2()) && done.contains(j.getTable1()))
               {
                  on.add(j);
               }
            }

            if(!on.isEmpty()) {
               next = t;
               break;
            }
         }

         if(next == null) {
            next = rest.get(0);
            buf.append(buf.length() == 0 ? "" : ", ").append(tableSQL(next, helper, params));
         }
         else {
            XJoin first = on.get(0);
            String type = first.getJoinType();

            // the operator names the first table's side; flip it when this table is that one
            if(next.getAlias().equals(first.getTable1())) {
               type = type.startsWith("LEFT") ? "RIGHT OUTER" :
                  type.startsWith("RIGHT") ? "LEFT OUTER" : type;
            }

            buf.append(" ").append(type).append(" JOIN ")
               .append(tableSQL(next, helper, params)).append(" ON ");

            for(int i = 0; i < on.size(); i++) {
               buf.append(i == 0 ? "" : " AND ").append(on.get(i).toSQL(helper, params));
            }

            open.removeAll(on);
         }

         done.add(next.getAlias());
         rest.remove(next);
      }

      return buf.toString();
   }

   private void copyTo(UniformSQL sql) {
      sql.dataSource = dataSource;
      sql.tables = new ArrayList<>();

      for(SelectTable t : tables) {
         sql.tables.add((SelectTable) t.clone());
      }

      sql.fields = new ArrayList<>();

      for(XField f : fields) {
         sql.fields.add((XField) f.clone());
      }

      sql.joins = new ArrayList<>();

      for(XJoin j : joins) {
         sql.joins.add((XJoin) j.clone());
      }

      sql.selection = (JDBCSelection) selection.clone();
      sql.where = where == null ? null : (XFilterNode) where.clone();
      sql.having = having == null ? null : (XFilterNode) having.clone();
      sql.groupBy = groupBy == null ? null : groupBy.clone();
      sql.orderBy = new LinkedHashMap<>(orderBy);
      sql.distinct = distinct;
      sql.sqlString = sqlString;
      sql.parseSQL = parseSQL;
      sql.parseResult = parseResult;
      sql.columnInfo = columnInfo == null ? null : columnInfo.clone();
      sql.metaData = metaData;
   }

   public Object clone() {
      UniformSQL sql = new UniformSQL();
      copyTo(sql);
      return sql;
   }

   public String toString() {
      return getSQLString();
   }

   private JDBCDataSource dataSource;
   private List<SelectTable> tables = new ArrayList<>();
   private List<XField> fields = new ArrayList<>();
   private List<XJoin> joins = new ArrayList<>();
   private JDBCSelection selection = new JDBCSelection();
   private XFilterNode where;
   private XFilterNode having;
   private Object[] groupBy;
   private LinkedHashMap<Object, String> orderBy = new LinkedHashMap<>();
   private boolean distinct;
   private String sqlString;
   private boolean parseSQL = true;
   private int parseResult = PARSE_INIT;
   private XField[] columnInfo;
   private transient XNode metaData;
}
