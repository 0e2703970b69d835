package fendato.uql.jdbc;

import fendato.uql.XNode;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import java.util.*;

/**
 * The SQL of a query that calls a stored procedure: the procedure's name and the result
 * columns its meta data gives.
 */
public class ProcedureSQL implements SQLDefinition, java.io.Serializable {
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Take the procedure's name and result columns from its meta data node (children named by
    * the columns, typed by their type nodes).
    */
   public void setMetaData(XNode node) {
      name = node.getName();
      columns.clear();
      types.clear();
      selection.clear();

      for(int i = 0; i < node.getChildCount(); i++) {
         XNode col = node.getChild(i);
         columns.add(col.getName());
         types.add(col instanceof XTypeNode ? sqlType(((XTypeNode) col).getType()) :
            java.sql.Types.VARCHAR);
         selection.addColumn(col.getName());
      }
   }

   private static int sqlType(String type) {
      return XSchema.INTEGER.equals(type) ? java.sql.Types.INTEGER :
         XSchema.DOUBLE.equals(type) ? java.sql.Types.DOUBLE :
         XSchema.DATE.equals(type) ? java.sql.Types.DATE :
         XSchema.TIME_INSTANT.equals(type) ? java.sql.Types.TIMESTAMP : java.sql.Types.VARCHAR;
   }

   public int getColumnCount() {
      return columns.size();
   }

   public String getColumnName(int idx) {
      return columns.get(idx);
   }

   /**
    * The java.sql.Types code of a column.
    */
   public int getColumnType(int idx) {
      return types.get(idx);
   }

   public String getSQLString() {
      return "{call " + name + "}";
   }

   public XSelection getSelection() {
      return selection;
   }

   public Object clone() {
      ProcedureSQL sql = new ProcedureSQL();
      sql.name = name;
      sql.columns = new ArrayList<>(columns);
      sql.types = new ArrayList<>(types);
      sql.selection = (XSelection) selection.clone();
      return sql;
   }

   private String name;
   private List<String> columns = new ArrayList<>();
   private List<Integer> types = new ArrayList<>();
   private XSelection selection = new JDBCSelection();
}
