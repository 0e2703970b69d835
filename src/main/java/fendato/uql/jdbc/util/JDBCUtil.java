package fendato.uql.jdbc.util;

import fendato.uql.*;
import fendato.uql.erm.*;
import fendato.uql.jdbc.*;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import java.util.*;

/**
 * Helpers of the JDBC query panes: table columns from the meta data (cached), the fields a
 * query's tables offer, and keeping a query's columns, aliases and conditions in step with its
 * tables.
 */
public class JDBCUtil {
   /**
    * Forget the cached table columns.
    */
   public static synchronized void clearTableMeta() {
      tableMeta.clear();
   }

   /**
    * The columns of a table (the type tree whose children are the columns).
    */
   public static XTypeNode getTableColumns(XNode table, XRepository repository, Object session,
                                           XDataSource ds) throws Exception
   {
      String key = ds.getName() + ":" + table.getAttribute("catalog") + ":" +
         table.getAttribute("schema") + ":" + table.getName();
      XTypeNode cols;

      synchronized(JDBCUtil.class) {
         cols = tableMeta.get(key);
      }

      if(cols == null) {
         XNode node = (XNode) table.clone();
         node.setAttribute("type", "TABLE");
         XNode meta = repository.getMetaData(session, ds, node);
         cols = (XTypeNode) meta.getNode("this.Result");

         synchronized(JDBCUtil.class) {
            tableMeta.put(key, cols);
         }
      }

      return cols;
   }

   /**
    * Fill the fields of the query's tables: a field for each column of each table (by its
    * alias), for each column of a sub-query and for each selected expression. Selected columns
    * get their types.
    */
   public static void fixUniformSQLInfo(UniformSQL sql, XRepository repository, Object session,
                                        JDBCDataSource ds) throws Exception
   {
      for(SelectTable table : sql.getSelectTable()) {
         String alias = table.getAlias();
         Object name = table.getName();

         if(name instanceof UniformSQL) {
            XSelection sub = ((UniformSQL) name).getSelection();

            for(int i = 0; i < sub.getColumnCount(); i++) {
               String col = sub.getName(i);
               col = col.substring(col.lastIndexOf('.') + 1);
               addField(sql, new XField(null, col, alias, sub.getType(sub.getColumn(i))));
            }

            continue;
         }

         XNode node = SQLTypes.getSQLTypes(ds).getQualifiedTableNode(String.valueOf(name),
            true, true, ".", ds, table.getCatalog(), table.getSchema());
         XTypeNode cols = getTableColumns(node, repository, session, ds);

         for(int i = 0; cols != null && i < cols.getChildCount(); i++) {
            XTypeNode col = (XTypeNode) cols.getChild(i);
            addField(sql, new XField(null, col.getName(), alias, col.getType()));
         }
      }

      XSelection sel = sql.getSelection();

      for(int i = 0; i < sel.getColumnCount(); i++) {
         XField field = sql.getFieldByPath(sel.getColumn(i));

         // a selected expression (an aggregate of a column, say) is a field of no table
         if(field == null && !fendato.uql.util.XUtil.isQualifiedName(sel.getColumn(i))) {
            field = new XField(sel.getAlias(i), sel.getColumn(i), "", "string");
            sql.addField(field);
         }

         if(field != null && sel.getType(sel.getColumn(i)) == null) {
            sel.setType(sel.getColumn(i), field.getType());
         }
      }
   }

   private static void addField(UniformSQL sql, XField field) {
      if(sql.getFieldByPath(field.getPath()) == null) {
         sql.addField(field);
      }
   }

   /**
    * Keep the selected columns of a changed query in step with its tables, and give them the
    * formats and types they had in the query before the change.
    */
   public static void fixUniformSQLSelection(SQLDefinition nsql, SQLDefinition osql) {
      if(!(nsql instanceof UniformSQL)) {
         return;
      }

      UniformSQL sql = (UniformSQL) nsql;
      XSelection sel = sql.getSelection();

      for(int i = sel.getColumnCount() - 1; i >= 0; i--) {
         String col = sel.getColumn(i);
         int dot = col.lastIndexOf('.');

         if(sql.getTableCount() > 0 && sql.getFieldByPath(col) == null && dot > 0 &&
            sql.getTableIndex(col.substring(0, dot)) < 0)
         {
            sel.removeColumn(i);
         }
      }

      if(osql == null) {
         return;
      }

      XSelection osel = osql.getSelection();

      for(int i = 0; i < sel.getColumnCount(); i++) {
         int idx = osel.indexOf(sel.getColumn(i));

         if(idx >= 0) {
            if(sel.getXMetaInfo(i) == null) {
               sel.setXMetaInfo(i, osel.getXMetaInfo(idx));
            }

            if(sel.getType(sel.getColumn(i)) == null) {
               sel.setType(sel.getColumn(i), osel.getType(osel.getColumn(idx)));
            }
         }
      }
   }

   /**
    * Rename table aliases (old alias to new) in a query.
    */
   public static void replaceTableAlias(UniformSQL sql, Hashtable aliases) {
      sql.syncTableAlias(aliases);
      replace(sql.getWhere(), aliases);
      replace(sql.getHaving(), aliases);
   }

   private static void replace(XNode node, Hashtable aliases) {
      if(node == null) {
         return;
      }

      for(XExpression expr : expressions(node)) {
         if(XExpression.FIELD.equals(expr.getType())) {
            String path = String.valueOf(expr.getValue());
            int dot = path.lastIndexOf('.');

            if(dot > 0 && aliases.get(path.substring(0, dot)) != null) {
               expr.setValue(aliases.get(path.substring(0, dot)) + path.substring(dot),
                  XExpression.FIELD);
            }
         }
      }
   }

   /**
    * Check if a condition uses a column of the table (alias).
    */
   public static boolean useTable(XFilterNode cond, String table, boolean alias) {
      if(cond == null) {
         return false;
      }

      for(XExpression expr : expressions(cond)) {
         String val = String.valueOf(expr.getValue());

         if(XExpression.FIELD.equals(expr.getType()) && val.startsWith(table + ".") ||
            XExpression.EXPRESSION.equals(expr.getType()) && val.contains(table + "."))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * The operands of the condition nodes of a tree.
    */
   private static List<XExpression> expressions(XNode node) {
      List<XExpression> list = new ArrayList<>();

      if(node instanceof XUnaryCondition) {
         list.add(((XUnaryCondition) node).getExpression1());
      }
      else if(node instanceof XBinaryCondition) {
         list.add(((XBinaryCondition) node).getExpression1());
         list.add(((XBinaryCondition) node).getExpression2());
      }
      else if(node instanceof XTrinaryCondition) {
         list.add(((XTrinaryCondition) node).getExpression1());
         list.add(((XTrinaryCondition) node).getExpression2());
         list.add(((XTrinaryCondition) node).getExpression3());
      }

      for(int i = 0; i < node.getChildCount(); i++) {
         list.addAll(expressions(node.getChild(i)));
      }

      return list;
   }

   /**
    * A tree of the query's selected columns, named by their aliases where they have them.
    */
   public static XNode createFieldAliasTree(UniformSQL sql) {
      XNode root = new XNode("Selected Fields");
      XSelection sel = sql.getSelection();

      for(int i = 0; i < sel.getColumnCount(); i++) {
         root.addChild(new XNode(sel.getName(i)));
      }

      return root;
   }

   /**
    * The node a tree node stands for in the query: a column named by its alias where the
    * query gives it one.
    */
   public static XNode translateNode(XNode node, UniformSQL sql, JDBCDataSource ds) {
      String path = node.getParent() != null && node.getParent().getParent() != null &&
         !"Selected Fields".equals(node.getParent().getName()) ?
         node.getParent().getName() + "." + node.getName() : node.getName();
      XSelection sel = sql.getSelection();
      int idx = sel.indexOf(path);
      XNode result = new XNode(idx >= 0 ? sel.getName(idx) : path);
      result.setValue(node.getValue());
      return result;
   }

   /**
    * The physical view of a data model that has all the tables.
    */
   public static XPartition findPartitionContaining(XDataModel model, String[] tables) {
      for(Enumeration<XPartition> e = model.getPartitions(); e.hasMoreElements();) {
         XPartition partition = e.nextElement();
         boolean all = true;

         for(String table : tables) {
            all &= partition.containsTable(table);
         }

         if(all) {
            return partition;
         }
      }

      return null;
   }

   private static final Map<String, XTypeNode> tableMeta = new HashMap<>();
}
