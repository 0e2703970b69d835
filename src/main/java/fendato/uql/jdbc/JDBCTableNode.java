package fendato.uql.jdbc;

import fendato.uql.XTableNode;
import java.sql.*;

/**
 * The rows of a JDBC query, with the SQL types of the columns.
 */
public class JDBCTableNode extends XTableNode {
   public JDBCTableNode(ResultSet rs, Connection conn) throws SQLException {
      super(rs, conn);
      ResultSetMetaData meta = rs.getMetaData();
      sqlTypes = new int[meta.getColumnCount()];

      for(int i = 0; i < sqlTypes.length; i++) {
         sqlTypes[i] = meta.getColumnType(i + 1);
      }
   }

   /**
    * The java.sql.Types code of a column.
    */
   public int getSQLType(int col) {
      return sqlTypes[col];
   }

   private final int[] sqlTypes;
}
