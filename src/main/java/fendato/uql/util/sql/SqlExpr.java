package fendato.uql.util.sql;

/**
 * A node of a parsed condition: an operator ("and", "or", "not", "=", "<", "like", "in",
 * "between", "is null" ...) and its first operand (a column name for a comparison).
 */
public class SqlExpr {
   public SqlExpr(String op, Object operand) {
      this.op = op;
      this.operand = operand;
   }

   public String getOperator() {
      return op;
   }

   public Object getOperand() {
      return operand;
   }

   public String toString() {
      return operand + " " + op;
   }

   private final String op;
   private final Object operand;
}
