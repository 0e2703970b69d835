/*
 * Queries a JDBC data source through a SQL definition, which starts as an empty UniformSQL model.
 * setSQLDefinition and setDataSource both hand a JDBC data source to a UniformSQL definition, so
 * the model and source end up linked whichever is called first. The output type comes from
 * preparing the SQL and reading its result meta data. If that fails, it falls back to the types
 * declared in the selection. writeContents and parseContents persist the SQL text, its parse flag,
 * table positions and per-column type and format overrides; parsing rebuilds a UniformSQL and
 * installs it last.
 */
package fendato.uql.jdbc;

import fendato.uql.*;
import fendato.uql.path.XSelection;
import fendato.uql.schema.*;
import java.awt.Point;
import java.io.PrintWriter;
import java.sql.*;
import org.w3c.dom.Element;

/**
 * A query on a JDBC data source, defined by a SQL model or SQL text.
 */
public class JDBCQuery extends XQuery {
   public JDBCQuery() {
   }

   public SQLDefinition getSQLDefinition() {
      return sql;
   }

   public void setSQLDefinition(SQLDefinition sql) {
      this.sql = sql;

      // Links only when the data source is already a JDBC one; otherwise a later setDataSource
      // makes the link.
      if(sql instanceof UniformSQL && getDataSource() instanceof JDBCDataSource) {
         ((UniformSQL) sql).setDataSource((JDBCDataSource) getDataSource());
      }
   }

   public void setDataSource(XDataSource ds) {
      super.setDataSource(ds);

      if(sql instanceof UniformSQL && ds instanceof JDBCDataSource) {
         ((UniformSQL) sql).setDataSource((JDBCDataSource) ds);
      }
   }

   /**
    * The output type: the selected columns with their types, read from the database's result
    * meta data where the columns don't name their types.
    */
   public XTypeNode getOutputType(Object session) {
      try {
         // Passing the selection lets its declared column types override the driver's types where
         // the column counts match.
         return getOutputTypeForNonParseableSQL(null, null, session,
                                                sql == null ? null : sql.getSelection());
      }
      catch(Exception ex) {
         XLog.print(ex);
         // This fallback needs no database: each column takes its declared type, or string when
         // none is declared.
         return outputFromSelection();
      }
   }

   private XTypeNode outputFromSelection() {
      XTypeNode root = new XTypeNode("table");
      root.setMaxOccurs(Integer.MAX_VALUE);
      XSelection sel = sql == null ? null : sql.getSelection();

      for(int i = 0; sel != null && i < sel.getColumnCount(); i++) {
         String type = sel.getType(sel.getColumn(i));
         XTypeNode col = XSchema.createPrimitiveType(type == null ? XSchema.STRING : type);
         col.setName(sel.getName(i));
         root.addChild(col);
      }

      return root;
   }

   /**
    * The output type read from the result set meta data of the query (with no rows fetched).
    * @param root the node to add the columns to, or null for a new table node.
    */
   public XTypeNode getOutputTypeForNonParseableSQL(XTypeNode root, VariableTable vars,
                                                    Object session) throws Exception
   {
      // With no selection, every column type comes from the driver.
      return getOutputTypeForNonParseableSQL(root, vars, session, null);
   }

   private XTypeNode getOutputTypeForNonParseableSQL(XTypeNode root, VariableTable vars,
                                                     Object session, XSelection sel)
      throws Exception
   {
      if(root == null) {
         root = new XTypeNode("table");
         root.setMaxOccurs(Integer.MAX_VALUE);
      }

      try(Connection conn = JDBCHandler.connect((JDBCDataSource) getDataSource(), vars)) {
         java.util.List<Object> params = new java.util.ArrayList<>();
         // getSQL fills params with literal values and UserVariable entries, which bind needs
         // later if the statement has to run.
         String text = JDBCHandler.getSQL(this, params);

         try(PreparedStatement stmt = conn.prepareStatement(text)) {
            ResultSetMetaData meta = stmt.getMetaData();

            // A driver may give no meta data before execution; the query then runs with its
            // variables bound and at most one row fetched, just to read the column types.
            if(meta == null) {
               JDBCHandler.bind(stmt, params, vars);
               stmt.setMaxRows(1);

               try(ResultSet rs = stmt.executeQuery()) {
                  meta = rs.getMetaData();
                  addColumns(root, meta, sel);
               }
            }
            else {
               addColumns(root, meta, sel);
            }
         }
      }

      return root;
   }

   private static void addColumns(XTypeNode root, ResultSetMetaData meta, XSelection sel)
      throws SQLException
   {
      for(int i = 1; i <= meta.getColumnCount(); i++) {
         // Declared types apply only when both counts agree, matched by position: JDBC columns are
         // 1-based, so with three columns and selection column 1 typed, result column 2 takes that
         // type.
         String type = sel == null || sel.getColumnCount() != meta.getColumnCount() ?
            null : sel.getType(sel.getColumn(i - 1));
         XTypeNode col = type == null ? XSchema.createPrimitiveType(meta.getColumnType(i)) :
            XSchema.createPrimitiveType(type);
         // The label is the column's alias where the SQL gives one.
         col.setName(meta.getColumnLabel(i));
         root.addChild(col);
      }
   }

   protected void writeContents(PrintWriter writer) {
      if(sql == null) {
         return;
      }

      // Any definition other than UniformSQL is written as parsed; a UniformSQL writes its own
      // parse flag.
      writer.print("<sql parse=\"" + (!(sql instanceof UniformSQL) ||
         ((UniformSQL) sql).isParseSQL()) + "\">");
      writer.print(XMLUtil.encode(sql.getSQLString()));
      writer.println("</sql>");

      if(sql instanceof UniformSQL) {
         UniformSQL usql = (UniformSQL) sql;

         for(int i = 0; i < usql.getTableCount(); i++) {
            Point loc = usql.getTableLocation(i);

            if(loc != null) {
               // Only tables that have a location are written, keyed by alias.
               writer.println("<table alias=\"" + XMLUtil.encode(usql.getTableAlias(i)) +
                  "\" x=\"" + loc.x + "\" y=\"" + loc.y + "\"/>");
            }
         }

         XSelection sel = usql.getSelection();

         for(int i = 0; i < sel.getColumnCount(); i++) {
            XMetaInfo meta = sel.getXMetaInfo(i);
            String type = sel.getType(sel.getColumn(i));

            // A column element is written only when the column has a type override or a non-empty
            // format, with its index being the selection position.
            if(type != null || meta != null && !meta.isXFormatInfoEmpty()) {
               XFormatInfo fmt = meta == null ? new XFormatInfo() : meta.getXFormatInfo();
               writer.println("<column index=\"" + i + "\"" +
                  (type == null ? "" : " type=\"" + type + "\"") +
                  (fmt.isEmpty() ? "" : " format=\"" + XMLUtil.encode(fmt.getFormat()) +
                  "\" spec=\"" + XMLUtil.encode(fmt.getFormatSpec()) + "\"") + "/>");
            }
         }
      }
   }

   protected void parseContents(Element elem) throws Exception {
      Element node = XMLUtil.getChild(elem, "sql");

      if(node == null) {
         return;
      }

      UniformSQL usql = new UniformSQL();
      // The SQL is parsed unless the attribute is exactly "false", so a missing attribute means
      // parse.
      usql.setParseSQL(!"false".equals(node.getAttribute("parse")));
      usql.setSQLString(node.getTextContent());

      // a parsed string is written from the model again
      if(usql.getParseResult() == UniformSQL.PARSE_SUCCESS) {
         usql.setSQLString(null);
      }

      for(Element t : XMLUtil.getChildren(elem, "table")) {
         // Aliases the rebuilt model doesn't know are skipped; a non-numeric x or y throws
         // NumberFormatException.
         int idx = usql.getTableIndex(t.getAttribute("alias"));

         if(idx >= 0) {
            usql.getSelectTable(idx).setLocation(new Point(
               Integer.parseInt(t.getAttribute("x")), Integer.parseInt(t.getAttribute("y"))));
         }
      }

      for(Element c : XMLUtil.getChildren(elem, "column")) {
         int idx = Integer.parseInt(c.getAttribute("index"));
         XSelection sel = usql.getSelection();

         // Indexes past the selection's column count are ignored, so overrides for columns the SQL
         // no longer selects are dropped.
         if(idx < sel.getColumnCount()) {
            if(c.hasAttribute("type")) {
               sel.setType(sel.getColumn(idx), c.getAttribute("type"));
            }

            if(c.hasAttribute("format")) {
               XMetaInfo meta = new XMetaInfo();
               meta.setXFormatInfo(new XFormatInfo(c.getAttribute("format"),
                  c.getAttribute("spec")));
               sel.setXMetaInfo(idx, meta);
            }
         }
      }

      // Installed last so the data source is linked to the fully restored model.
      setSQLDefinition(usql);
   }

   public Object clone() {
      JDBCQuery query = (JDBCQuery) super.clone();
      // The definition is cloned so the copy can change its SQL without touching this query's
      // model.
      query.sql = sql == null ? null : (SQLDefinition) sql.clone();
      return query;
   }

   private SQLDefinition sql = new UniformSQL();
}
