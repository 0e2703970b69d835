package fendato.uql.path;

import fendato.uql.VariableTable;
import fendato.uql.util.sql.*;
import fendato.util.Tool;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.function.Function;

/**
 * The condition on a node of a path: a condition text on the node's children
 * ("price > 5 and name like 'A%'").
 */
public class XCondition implements Cloneable, Serializable {
   protected XCondition(String text) {
      this.text = text;
   }

   /**
    * Read a condition; the text must be a valid condition.
    */
   public static XCondition parse(String text) throws Exception {
      check(text);
      return new XCondition(text);
   }

   protected static void check(String text) throws Exception {
      new SQLParser(new ByteArrayInputStream(text.getBytes("UTF-8"))).search_condition();
   }

   /**
    * Check if a row meets the condition: a name is the value of the row's column, a value
    * "$(name)" the variable's value in the table.
    */
   public boolean evaluate(Function<String, Object> row, VariableTable vars) throws Exception {
      return evaluate(new SQLParser(new ByteArrayInputStream(text.getBytes("UTF-8")))
         .search_condition(), row, vars);
   }

   private static boolean evaluate(SqlExpr expr, Function<String, Object> row,
                                   VariableTable vars) throws Exception
   {
      String op = expr.getOperator();

      if(op.equals("and") || op.equals("or")) {
         boolean first = evaluate((SqlExpr) expr.getOperand(), row, vars);
         return op.equals("and") ? first &&
            evaluate((SqlExpr) ((BiSqlExpr) expr).getOperand2(), row, vars) :
            first || evaluate((SqlExpr) ((BiSqlExpr) expr).getOperand2(), row, vars);
      }
      else if(op.equals("not")) {
         return !evaluate((SqlExpr) expr.getOperand(), row, vars);
      }

      Object val = row.apply((String) expr.getOperand());

      if(op.startsWith("is ")) {
         return (val == null) == op.equals("is null");
      }

      boolean not = op.startsWith("not ");
      op = not ? op.substring(4) : op;
      Object operand = ((BiSqlExpr) expr).getOperand2();
      Object[] args = operand instanceof Object[] ? (Object[]) operand : new Object[] {operand};

      for(int i = 0; i < args.length; i++) {
         String arg = String.valueOf(args[i]);

         if(arg.startsWith("$(") && arg.endsWith(")")) {
            args[i] = vars == null ? null : vars.get(arg.substring(2, arg.length() - 1));
         }
      }

      if(val == null) {
         return false;
      }

      int cmp = compare(val, args[0]);
      boolean result;

      switch(op) {
      case "like":
         result = val.toString().matches(("\\Q" + args[0] + "\\E")
            .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
         break;
      case "in":
         result = Arrays.stream(args).anyMatch(arg -> compare(val, arg) == 0);
         break;
      case "between":
         result = cmp >= 0 && compare(val, args[1]) <= 0;
         break;
      case "<": result = cmp < 0; break;
      case ">": result = cmp > 0; break;
      case "<=": result = cmp <= 0; break;
      case ">=": result = cmp >= 0; break;
      case "=": result = cmp == 0; break;
      default: result = cmp != 0;
      }

      return not != result;
   }

   /**
    * Compare a column's value with a value of the condition, a number with a number written as
    * a text ('1') as numbers.
    */
   private static int compare(Object val, Object arg) {
      if(val instanceof Number && arg instanceof String) {
         try {
            arg = Double.valueOf((String) arg);
         }
         catch(NumberFormatException ex) {
            // compared as texts
         }
      }

      return Tool.compare(val, arg);
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return text;
   }

   private final String text;
}
