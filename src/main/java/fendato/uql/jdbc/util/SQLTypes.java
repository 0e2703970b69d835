package fendato.uql.jdbc.util;

import fendato.uql.XNode;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;

/**
 * How a database names tables and maps its SQL types.
 */
public class SQLTypes {
   public static SQLTypes getSQLTypes(JDBCDataSource ds) {
      return TYPES;
   }

   /**
    * The name a query uses for a table of the meta data: the table name, with its schema where
    * it is not the connection's default schema.
    */
   public String getQualifiedName(XNode table, JDBCDataSource ds) {
      String schema = (String) table.getAttribute("schema");
      String name = table.getName();

      if(schema == null || schema.length() == 0 || "true".equals(table.getAttribute("default"))
         || name.startsWith(schema + "."))
      {
         return name;
      }

      return schema + "." + name;
   }

   /**
    * A table node for a name a query uses (the catalog and schema come from the arguments, or
    * from the name where it is qualified).
    */
   public XNode getQualifiedTableNode(String name, boolean hasCatalog, boolean hasSchema,
                                      String sep, JDBCDataSource ds, String catalog,
                                      String schema)
   {
      XNode node = new XNode(name);
      int dot = name.lastIndexOf(sep == null ? "." : sep);

      if(schema == null && hasSchema && dot > 0) {
         schema = name.substring(0, dot);
         node.setName(name.substring(dot + 1));
      }
      else if(schema != null && name.startsWith(schema + ".")) {
         node.setName(name.substring(schema.length() + 1));
      }

      node.setAttribute("catalog", catalog);
      node.setAttribute("schema", schema);
      node.setAttribute("type", "TABLE");
      return node;
   }

   /**
    * A type node for a column of a SQL type (java.sql.Types).
    */
   public XTypeNode createTypeNode(String name, int sqlType, String typeName) {
      XTypeNode node = XSchema.createPrimitiveType(sqlType);
      node.setName(name);

      if(typeName != null) {
         node.setAttribute("sqltype", typeName);
      }

      return node;
   }

   private static final SQLTypes TYPES = new SQLTypes();
}
