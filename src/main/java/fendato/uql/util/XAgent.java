package fendato.uql.util;

import fendato.uql.*;
import fendato.uql.jdbc.*;
import fendato.uql.jdbc.util.*;
import fendato.uql.schema.XTypeNode;
import java.util.*;

/**
 * What the panes ask of a data source kind: the names of its tables, their columns, and the
 * tables a query reads.
 */
public class XAgent {
   public static XAgent getAgent(XDataSource ds) {
      return getAgent(ds == null ? null : ds.getType());
   }

   public static XAgent getAgent(XQuery query) {
      return getAgent(query == null ? null : query.getType());
   }

   public static XAgent getAgent(String type) {
      return AGENT;
   }

   /**
    * The name a query uses for a table of the meta data.
    */
   public String getQualifiedName(XNode table, XDataSource ds) {
      return ds instanceof JDBCDataSource ? SQLTypes.getSQLTypes((JDBCDataSource) ds)
         .getQualifiedName(table, (JDBCDataSource) ds) : table.getName();
   }

   /**
    * The columns of a table.
    * @param source the data source, or a query on it.
    */
   public XTypeNode[] getColumns(String table, Object source, Object session)
      throws Exception
   {
      XDataSource ds = source instanceof XQuery ? ((XQuery) source).getDataSource() :
         (XDataSource) source;

      if(!(ds instanceof JDBCDataSource)) {
         return new XTypeNode[0];
      }

      XNode node = SQLTypes.getSQLTypes((JDBCDataSource) ds).getQualifiedTableNode(table,
         true, true, ".", (JDBCDataSource) ds, null, null);
      XTypeNode cols = JDBCUtil.getTableColumns(node, XFactory.getRepository(), session,
         (JDBCDataSource) ds);
      XTypeNode[] arr = new XTypeNode[cols == null ? 0 : cols.getChildCount()];

      for(int i = 0; i < arr.length; i++) {
         arr[i] = (XTypeNode) cols.getChild(i);
      }

      return arr;
   }

   /**
    * The tables a query reads, by the name the query gives them (alias) to the table name.
    */
   public Map<String, String> getRelatedTables(XQuery query) {
      Map<String, String> map = new LinkedHashMap<>();

      if(query instanceof JDBCQuery &&
         ((JDBCQuery) query).getSQLDefinition() instanceof UniformSQL)
      {
         UniformSQL sql = (UniformSQL) ((JDBCQuery) query).getSQLDefinition();

         for(int i = 0; i < sql.getTableCount(); i++) {
            Object name = sql.getTableName(sql.getTableAlias(i));

            if(name instanceof String) {
               map.put(sql.getTableAlias(i), (String) name);
            }
         }
      }

      return map;
   }

   private static final XAgent AGENT = new XAgent();
}
