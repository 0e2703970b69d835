package fendato.uql.jdbc;

import fendato.uql.*;
import fendato.uql.schema.*;
import java.sql.*;
import java.util.*;

/**
 * Connects to JDBC data sources, runs queries and reads the database meta data.
 */
public class JDBCHandler {
   /**
    * Open a connection; the variables "user" and "password" give the login where the data
    * source requires one.
    */
   public static Connection connect(JDBCDataSource ds, VariableTable vars) throws Exception {
      String driver = ds.getDriver();

      if(driver != null && driver.length() > 0) {
         Class.forName(driver);
      }

      String user = ds.getUser();
      String password = ds.getPassword();

      if(vars != null && vars.get("user") != null) {
         user = String.valueOf(vars.get("user"));
         password = vars.get("password") == null ? "" : String.valueOf(vars.get("password"));
      }

      return user == null ? DriverManager.getConnection(ds.getURL()) :
         DriverManager.getConnection(ds.getURL(), user, password == null ? "" : password);
   }

   /**
    * The SQL to run for a query, with "?" for its values; the values go in the list.
    */
   public static String getSQL(JDBCQuery query, List<Object> params) {
      SQLDefinition def = query.getSQLDefinition();

      if(def instanceof UniformSQL && !((UniformSQL) def).hasSQLString()) {
         UniformSQL sql = (UniformSQL) def;
         return sql.toSQL(SQLHelper.getSQLHelper(sql), params);
      }

      // given SQL text: its $(name) variables become parameters
      String text = def.getSQLString();
      StringBuilder buf = new StringBuilder();
      int idx = 0;

      for(int start; (start = text.indexOf("$(", idx)) >= 0;) {
         int end = text.indexOf(')', start);

         if(end < 0) {
            break;
         }

         buf.append(text, idx, start).append("?");
         params.add(new UserVariable(text.substring(start + 2, end)));
         idx = end + 1;
      }

      return buf.append(text.substring(idx)).toString();
   }

   /**
    * Set the parameters of a statement; variables take their values from the table.
    */
   public static void bind(PreparedStatement stmt, List<Object> params, VariableTable vars)
      throws SQLException
   {
      for(int i = 0; i < params.size(); i++) {
         Object val = params.get(i);

         if(val instanceof UserVariable) {
            String name = ((UserVariable) val).getName();
            val = vars == null ? null : vars.get(name);
         }

         stmt.setObject(i + 1, val);
      }
   }

   /**
    * Run a query: the rows as a table node.
    */
   public static XTableNode execute(JDBCQuery query, VariableTable vars) throws Exception {
      Connection conn = connect((JDBCDataSource) query.getDataSource(), vars);

      try {
         List<Object> params = new ArrayList<>();
         PreparedStatement stmt = conn.prepareStatement(getSQL(query, params));
         bind(stmt, params, vars);

         if(query.getMaxRows() > 0) {
            stmt.setMaxRows(query.getMaxRows());
         }

         return new JDBCTableNode(stmt.executeQuery(), conn);
      }
      catch(Exception ex) {
         conn.close();
         throw ex;
      }
   }

   /**
    * The user variables of a query ($(name) in its SQL or conditions).
    */
   public static UserVariable[] getQueryParameters(JDBCQuery query) {
      List<Object> params = new ArrayList<>();
      getSQL(query, params);
      Map<String, UserVariable> vars = new LinkedHashMap<>();

      for(Object param : params) {
         if(param instanceof UserVariable) {
            vars.putIfAbsent(((UserVariable) param).getName(), (UserVariable) param);
         }
      }

      return vars.values().toArray(new UserVariable[0]);
   }

   /**
    * Read the meta data. With no node: the tables and views (nodes named by table, with the
    * type, catalog and schema attributes). With a table node: its columns (the type tree
    * this.Result), or by the node's type attribute PRIMARYKEY its key columns (pkColumnName),
    * KEYRELATION the tables that refer to it (pkColumnName, fkTableName, fkColumnName).
    */
   public static XNode getMetaData(JDBCDataSource ds, XNode node, VariableTable vars)
      throws Exception
   {
      try(Connection conn = connect(ds, vars)) {
         DatabaseMetaData meta = conn.getMetaData();

         if(node == null) {
            return getTables(meta, ds);
         }

         String type = (String) node.getAttribute("type");
         String catalog = (String) node.getAttribute("catalog");
         String schema = (String) node.getAttribute("schema");
         String table = node.getName();
         int dot = table.lastIndexOf('.');

         if(schema == null && dot > 0) {
            schema = table.substring(0, dot);
         }

         table = table.substring(dot + 1);

         if("PRIMARYKEY".equals(type)) {
            XNode root = new XNode(table);

            try(ResultSet rs = meta.getPrimaryKeys(catalog, schema, table)) {
               while(rs.next()) {
                  XNode key = new XNode(rs.getString("COLUMN_NAME"));
                  key.setAttribute("pkColumnName", rs.getString("COLUMN_NAME"));
                  root.addChild(key);
               }
            }

            return root;
         }
         else if("KEYRELATION".equals(type) || "FOREIGNKEY".equals(type)) {
            XNode root = new XNode(table);

            try(ResultSet rs = "KEYRELATION".equals(type) ?
               meta.getExportedKeys(catalog, schema, table) :
               meta.getImportedKeys(catalog, schema, table))
            {
               while(rs.next()) {
                  XNode key = new XNode(rs.getString("FKCOLUMN_NAME"));
                  key.setAttribute("pkTableName", rs.getString("PKTABLE_NAME"));
                  key.setAttribute("pkColumnName", rs.getString("PKCOLUMN_NAME"));
                  key.setAttribute("fkTableName", rs.getString("FKTABLE_NAME"));
                  key.setAttribute("fkColumnName", rs.getString("FKCOLUMN_NAME"));
                  root.addChild(key);
               }
            }

            return root;
         }

         XTypeNode root = new XTypeNode("this");
         XTypeNode result = new XTypeNode("Result");
         result.setMaxOccurs(Integer.MAX_VALUE);
         root.addChild(result);

         try(ResultSet rs = meta.getColumns(catalog, schema, table, null)) {
            while(rs.next()) {
               XTypeNode col = XSchema.createPrimitiveType(rs.getInt("DATA_TYPE"));
               col.setName(rs.getString("COLUMN_NAME"));
               col.setAttribute("sqltype", rs.getString("TYPE_NAME"));
               result.addChild(col);
            }
         }

         return root;
      }
   }

   private static XNode getTables(DatabaseMetaData meta, JDBCDataSource ds) throws SQLException {
      XNode root = new XNode(ds.getName());
      String sep = meta.getCatalogSeparator();
      root.setAttribute("hasCatalog", "false");
      root.setAttribute("hasSchema", String.valueOf(meta.supportsSchemasInTableDefinitions()));
      root.setAttribute("catalogSep", sep == null || sep.length() == 0 ? "." : sep);
      root.setAttribute("supportCatalog", String.valueOf(meta.supportsCatalogsInDataManipulation()));
      String catalog = ds.getDefaultDatabase();
      String defSchema = null;

      try {
         defSchema = meta.getConnection().getSchema();
      }
      catch(Throwable ex) {
         // the driver does not tell
      }

      root.setAttribute("defaultSchema", defSchema);

      try(ResultSet rs = meta.getTables(catalog == null || catalog.length() == 0 ? null :
         catalog, null, "%", new String[] {"TABLE", "VIEW"}))
      {
         while(rs.next()) {
            String schema = rs.getString("TABLE_SCHEM");

            if(schema != null && (schema.equalsIgnoreCase("INFORMATION_SCHEMA") ||
               schema.equalsIgnoreCase("SYS") || schema.equalsIgnoreCase("pg_catalog")))
            {
               continue;
            }

            XNode table = new XNode(rs.getString("TABLE_NAME"));
            // some drivers (H2) call a table a base table
            table.setAttribute("type", "BASE TABLE".equals(rs.getString("TABLE_TYPE")) ?
               "TABLE" : rs.getString("TABLE_TYPE"));
            table.setAttribute("catalog", rs.getString("TABLE_CAT"));
            table.setAttribute("schema", schema);

            if(schema == null || schema.equalsIgnoreCase(defSchema)) {
               table.setAttribute("default", "true");
            }

            root.addChild(table);
         }
      }

      return root;
   }
}
