package fendato.uql;

import fendato.uql.schema.XSchema;
import java.sql.*;
import java.util.*;

/**
 * The rows a query returned, read one at a time: column names and types, then next() and
 * getObject for each row. Rows of a JDBC result are read from the open result set; a table
 * node can also hold rows in memory.
 */
public class XTableNode extends XNode {
   /**
    * Rows of a JDBC result set; the connection closes with the node.
    */
   public XTableNode(ResultSet rs, Connection conn) throws SQLException {
      super("table");
      this.rs = rs;
      this.conn = conn;
      ResultSetMetaData meta = rs.getMetaData();
      names = new String[meta.getColumnCount()];
      types = new String[names.length];

      for(int i = 0; i < names.length; i++) {
         names[i] = meta.getColumnLabel(i + 1);
         types[i] = XSchema.getTypeName(meta.getColumnType(i + 1));
      }
   }

   /**
    * Rows held in memory.
    */
   public XTableNode(String[] names, String[] types, List<Object[]> rows) {
      super("table");
      this.names = names;
      this.types = types;
      this.rows = rows.iterator();
   }

   public int getColCount() {
      return names.length;
   }

   public String getName(int col) {
      return names[col];
   }

   public String getType(int col) {
      return types[col];
   }

   /**
    * Move to the next row; false at the end.
    */
   public boolean next() throws Exception {
      if(rs != null) {
         if(!rs.next()) {
            close();
            return false;
         }

         row = new Object[names.length];

         for(int i = 0; i < row.length; i++) {
            row[i] = rs.getObject(i + 1);
         }

         return true;
      }

      if(rows.hasNext()) {
         row = rows.next();
         return true;
      }

      return false;
   }

   public Object getObject(int col) {
      return row[col];
   }

   /**
    * Read the remaining rows into memory (the result set closes); the node reads them again
    * from the first.
    */
   public XTableNode load() throws Exception {
      if(rs != null) {
         java.util.List<Object[]> list = new java.util.ArrayList<>();

         while(next()) {
            list.add(row);
         }

         rs = null;
         rows = list.iterator();
      }

      return this;
   }

   public void close() {
      try {
         if(rs != null) {
            rs.close();
         }

         if(conn != null) {
            conn.close();
         }
      }
      catch(SQLException ex) {
         XLog.print(ex);
      }

      if(rs != null) {
         rs = null;
         rows = Collections.emptyIterator();
      }

      conn = null;
   }

   private String[] names;
   private String[] types;
   private Object[] row;
   private transient ResultSet rs;
   private transient Connection conn;
   private transient Iterator<Object[]> rows;
}
