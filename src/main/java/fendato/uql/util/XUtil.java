package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.jdbc.*;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import java.awt.Component;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.*;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeModel;

/**
 * Helpers of the data layer and its panes.
 */
public class XUtil {
   /**
    * Finds the reports a drill link can point to.
    */
   public interface RepletFinder {
      TreeModel getLinkModel();
   }

   /**
    * The running designer as the finder of reports, or null.
    */
   public static RepletFinder getRepletFinder() {
      try {
         Object rt = call(null, "fendato.report.design.DesignRuntime", "getRuntime",
            new Class[0], new Object[0]);
         return rt instanceof RepletFinder ? (RepletFinder) rt : null;
      }
      catch(Exception ex) {
         return null;
      }
   }

   /**
    * Call a method by name on an object (or a static method where the object is null).
    */
   public static Object call(Object obj, String cls, String method, Class[] types,
                             Object[] args)
   {
      try {
         Method m = Class.forName(cls).getMethod(method, types);
         return m.invoke(obj, args);
      }
      catch(Exception ex) {
         XLog.print(ex);
         return null;
      }
   }

   public static String encodeHttp(String text) {
      try {
         return URLEncoder.encode(text, "UTF-8");
      }
      catch(Exception ex) {
         return text;
      }
   }

   /**
    * Check if a name is qualified by a table (table.column), not an expression such as an
    * aggregate of one.
    */
   public static boolean isQualifiedName(String name) {
      return name != null && name.indexOf('.') > 0 && !name.endsWith(".") &&
         name.indexOf('(') < 0;
   }

   /**
    * Check if a node is an ancestor of itself along the path to the root (a recursive type).
    */
   public static boolean isRecursive(XNode root, XNode node) {
      for(XNode p = node.getParent(); p != null && p != root; p = p.getParent()) {
         if(Objects.equals(p.getName(), node.getName()) && p.getClass() == node.getClass() &&
            node.getChildCount() > 0)
         {
            return true;
         }
      }

      return false;
   }

   public static String quoteName(String name, SQLHelper helper) {
      return helper.quotePath(name);
   }

   /**
    * Quote a field name for a condition text.
    * @param always quote even a plain name.
    */
   public static String quoteName(String name, boolean always, SQLHelper helper) {
      if(helper == null) {
         helper = new SQLHelper();
      }

      return always ? helper.getQuote() + name + helper.getQuote() : helper.quotePath(name);
   }

   public static String quoteAlias(String alias, SQLHelper helper) {
      return helper.quoteName(alias);
   }

   /**
    * The column of a sub-query a name stands for: the alias part of "alias.column".
    */
   public static String getSubQueryColumn(String name, UniformSQL sql, Object unused) {
      if(name == null) {
         return null;
      }

      XSelection sel = sql.getSelection();
      int idx = sel.indexOf(name);

      if(idx >= 0) {
         String col = sel.getName(idx);
         return col.substring(col.lastIndexOf('.') + 1);
      }

      return name.substring(name.lastIndexOf('.') + 1);
   }

   /**
    * Check a SQL expression can be read; tells the user where it can't.
    */
   public static boolean isSQLExpressionValid(String expr, Component parent) {
      UniformSQL sql = new UniformSQL("select " + expr + " from T");

      if(sql.getParseResult() == UniformSQL.PARSE_SUCCESS) {
         return true;
      }

      if(parent != null) {
         JOptionPane.showMessageDialog(parent, "Invalid expression: " + expr);
      }

      return false;
   }

   /**
    * Check if a query's conditions can be joined into the SQL of a report's query (a JDBC
    * query written from its model, whose SQL doesn't group, so its table columns can be added).
    */
   public static boolean isQueryMergeable(XQuery query) {
      return query instanceof JDBCQuery &&
         ((JDBCQuery) query).getSQLDefinition() instanceof UniformSQL &&
         ((UniformSQL) ((JDBCQuery) query).getSQLDefinition()).getParseResult() !=
         UniformSQL.PARSE_FAILED &&
         ((UniformSQL) ((JDBCQuery) query).getSQLDefinition()).getGroupBy() == null;
   }

   /**
    * Check if the values of a binding's source can be browsed: it is a JDBC query or a model.
    */
   public static boolean isQueryBrowsable(Object source, Object report) {
      if(!(source instanceof XSourceInfo)) {
         return false;
      }

      XSourceInfo info = (XSourceInfo) source;

      if(info.getType() == XSourceInfo.MODEL) {
         return true;
      }

      XQuery query = XFactory.getRepository().getQuery(info.getSource());
      return query != null && XDataSource.JDBC.equals(query.getType());
   }

   /**
    * The nodes of a tree (the root's children, depth first) whose "type" is one of the types.
    */
   public static Enumeration findNodeWithType(XNode root, String[] types) {
      List<XNode> list = new ArrayList<>();
      find(root, Arrays.asList(types), list);
      return Collections.enumeration(list);
   }

   private static void find(XNode node, List<String> types, List<XNode> list) {
      for(int i = 0; i < node.getChildCount(); i++) {
         XNode child = node.getChild(i);

         if(types.contains(child.getAttribute("type"))) {
            list.add(child);
         }

         find(child, types, list);
      }
   }

   /**
    * The tables whose names match a filter.
    * @param expr a name with * and ? (basic), a regular expression, or a SQL like pattern.
    * @param userOwned only the tables of the default schema.
    * @param type the table type (TABLE, VIEW), or null for all.
    */
   public static XNode[] filterTables(XNode[] tables, XDataSource ds, String expr,
                                      boolean basic, boolean regex, boolean userOwned,
                                      String type)
   {
      Pattern pattern = null;

      if(expr != null && expr.length() > 0) {
         String re = regex ? expr : basic ?
            toRegex(expr, '*', '?') :
            toRegex(expr, '%', '_');

         try {
            pattern = Pattern.compile(re, Pattern.CASE_INSENSITIVE);
         }
         catch(Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
         }
      }

      List<XNode> list = new ArrayList<>();

      for(XNode table : tables) {
         if(pattern != null && !pattern.matcher(table.getName()).matches() ||
            userOwned && !"true".equals(table.getAttribute("default")) ||
            type != null && type.length() > 0 && !type.equalsIgnoreCase("all") &&
            !type.equalsIgnoreCase(String.valueOf(table.getAttribute("type"))))
         {
            continue;
         }

         list.add(table);
      }

      return list.toArray(new XNode[0]);
   }

   /**
    * A regular expression for a wildcard pattern, other characters taken literally.
    */
   private static String toRegex(String expr, char many, char one) {
      StringBuilder sb = new StringBuilder();

      for(char c : expr.toCharArray()) {
         sb.append(c == many ? ".*" : c == one ? "." : Pattern.quote(String.valueOf(c)));
      }

      return sb.toString();
   }

   /**
    * Give a query's output type the columns of "*" in its SQL: the columns of the tables.
    */
   public static void expandSQLColumns(XRepository repository, XTypeNode node, XQuery query,
                                       XDataSource ds, Object session)
   {
      if(node.getChildCount() > 0 || !(query instanceof JDBCQuery)) {
         return;
      }

      try {
         XTypeNode out = ((JDBCQuery) query).getOutputTypeForNonParseableSQL(null, null,
            session);

         for(int i = 0; i < out.getChildCount(); i++) {
            node.addChild((XNode) out.getChild(i).clone());
         }
      }
      catch(Exception ex) {
         XLog.print(ex);
      }
   }

   /**
    * A query with the columns hidden from the user taken out. Hidden columns are for signed-in
    * users; the desktop tools run for none, so with no user the query is kept whole.
    */
   public static XQuery applyHiddenColumns(XQuery query, VariableTable vars, Principal user) {
      if(user == null || !(query instanceof JDBCQuery)) {
         return query;
      }

      fendato.uql.erm.XDataModel model = query.getDataSource() == null ? null :
         XFactory.getRepository().getDataModel(query.getDataSource().getName());

      if(model == null) {
         return query;
      }

      JDBCQuery copy = (JDBCQuery) query.clone();
      SQLDefinition def = copy.getSQLDefinition();
      XSelection sel = def.getSelection();
      XPrincipal principal = user instanceof XPrincipal ? (XPrincipal) user :
         new XPrincipal(user.getName());

      for(Enumeration<fendato.uql.erm.VirtualPrivateModel> e =
          model.getVirtualPrivateModels(); e.hasMoreElements();)
      {
         fendato.uql.erm.VirtualPrivateModel vpm = e.nextElement();

         if(vpm.getHiddenColumns() == null || !vpm.evaluate(null, null, vars, principal)) {
            continue;
         }

         for(String hidden : vpm.getHiddenColumns().evaluate(null, null, vars, principal)) {
            for(int i = sel.getColumnCount() - 1; i >= 0; i--) {
               if(sel.getColumn(i).equalsIgnoreCase(hidden)) {
                  sel.removeColumn(i);
               }
            }
         }
      }

      return copy;
   }

   public static String[] getUserRoles(XPrincipal user) {
      return user.getRoles();
   }

   public static String[] getUserGroups(XPrincipal user) {
      return user.getGroups();
   }
}
