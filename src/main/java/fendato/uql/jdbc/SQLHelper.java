package fendato.uql.jdbc;

import fendato.uql.XDataSource;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Writes SQL for a database: quotes names where they need it and writes literals.
 */
public class SQLHelper {
   public static final String INNERJOIN = "=";
   public static final String LEFT_OUTERJOIN = "*=";
   public static final String RIGHT_OUTERJOIN = "=*";
   public static final String FULL_OUTERJOIN = "*=*";

   private static final Set<String> RESERVED = new HashSet<>(Arrays.asList("SELECT", "FROM",
      "WHERE", "GROUP", "ORDER", "BY", "HAVING", "AND", "OR", "NOT", "NULL", "IS", "IN", "LIKE",
      "BETWEEN", "AS", "ON", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "DISTINCT",
      "UNION", "USER", "DATE", "TIME", "TIMESTAMP", "VALUE", "KEY", "TABLE", "ASC", "DESC",
      "EXISTS", "UNIQUE", "CASE", "WHEN", "THEN", "ELSE", "END", "ALL", "ANY", "SOME", "TRUE",
      "FALSE", "YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND", "INTERSECT", "EXCEPT"));

   public SQLHelper() {
      this("\"");
   }

   public SQLHelper(String quote) {
      this.quote = quote;
   }

   /**
    * The helper for a data source's database.
    */
   public static SQLHelper getSQLHelper(XDataSource ds) {
      String url = ds instanceof JDBCDataSource ? ((JDBCDataSource) ds).getURL() : null;
      return new SQLHelper(url != null && (url.startsWith("jdbc:mysql") ||
         url.startsWith("jdbc:mariadb")) ? "`" : "\"");
   }

   public static SQLHelper getSQLHelper(JDBCDataSource ds) {
      return getSQLHelper((XDataSource) ds);
   }

   /**
    * Check if the database supports a join operation (e.g. FULL_OUTERJOIN): MySQL and MariaDB
    * (the databases of backquoted names) have no full outer join.
    */
   public boolean supportsOperation(String op) {
      return !FULL_OUTERJOIN.equals(op) || !"`".equals(quote);
   }

   /**
    * The helper that writes the SQL of the query model.
    */
   public static SQLHelper getSQLHelper(UniformSQL sql) {
      SQLHelper helper = sql.getDataSource() == null ? new SQLHelper() :
         getSQLHelper(sql.getDataSource());
      helper.sql = sql;
      return helper;
   }

   public String getQuote() {
      return quote;
   }

   /**
    * Write the SQL of the query model the helper was made for.
    */
   public String generateSentence() {
      return sql == null ? "" : sql.toSQL(this, null);
   }

   /**
    * Quote a name where it needs quotes: it is no plain identifier or is a reserved word.
    */
   public String quoteName(String name) {
      if(name == null || name.length() == 0 || name.equals("*") || name.startsWith(quote)) {
         return name;
      }

      if(name.matches("[A-Za-z_][A-Za-z0-9_$#]*") &&
         !RESERVED.contains(name.toUpperCase()))
      {
         return name;
      }

      return quote + name.replace(quote, quote + quote) + quote;
   }

   /**
    * Quote each part of a dotted path (schema.table.column).
    */
   public String quotePath(String path) {
      if(path == null) {
         return null;
      }

      for(String alias : aliases) {
         if(path.startsWith(alias + ".") && alias.indexOf('.') >= 0) {
            return quoteName(alias) + "." + quoteName(path.substring(alias.length() + 1));
         }
      }

      if(!isPath(path)) {
         return path;
      }

      StringBuilder buf = new StringBuilder();

      for(String part : splitPath(path)) {
         buf.append(buf.length() == 0 ? "" : ".").append(quoteName(part));
      }

      return buf.toString();
   }

   /**
    * Quote each part of a path.
    * @param always quote every part, plain names too.
    */
   public String quotePath(String path, boolean always) {
      if(!always || path == null) {
         return quotePath(path);
      }

      StringBuilder buf = new StringBuilder();

      for(String part : splitPath(path)) {
         buf.append(buf.length() == 0 ? "" : ".").append(part.startsWith(quote) ? part :
            quote + part.replace(quote, quote + quote) + quote);
      }

      return buf.toString();
   }

   public String quoteTableName(String name) {
      return quotePath(name);
   }

   /**
    * Check if a text names a column or table by a dotted path rather than an expression.
    */
   public boolean isPath(String text) {
      if(text.startsWith(quote)) {
         return false;
      }

      for(String part : splitPath(text)) {
         if(part.length() == 0 || part.matches(".*[()'+\\-/,*|<>=!].*") ||
            part.trim().length() != part.length())
         {
            return false;
         }
      }

      return true;
   }

   private static String[] splitPath(String path) {
      return path.split("\\.", -1);
   }

   /**
    * The SQL literal of a value.
    */
   public static String literal(Object val) {
      if(val == null) {
         return "NULL";
      }
      else if(val instanceof Number || val instanceof Boolean) {
         return val.toString();
      }
      else if(val instanceof java.sql.Timestamp) {
         return "TIMESTAMP '" +
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) val) + "'";
      }
      else if(val instanceof java.sql.Time) {
         return "TIME '" + new SimpleDateFormat("HH:mm:ss").format((Date) val) + "'";
      }
      else if(val instanceof Date) {
         return "DATE '" + new SimpleDateFormat("yyyy-MM-dd").format((Date) val) + "'";
      }

      return "'" + val.toString().replace("'", "''") + "'";
   }

   /**
    * A helper that also knows the table aliases of a query (an alias may hold dots).
    */
   public SQLHelper withAliases(Collection<String> aliases) {
      SQLHelper helper = new SQLHelper(quote);
      helper.sql = sql;
      helper.aliases = new ArrayList<>(aliases);
      helper.aliases.sort((a, b) -> b.length() - a.length());
      return helper;
   }

   private String quote;
   private UniformSQL sql;
   private List<String> aliases = new ArrayList<>();
}
