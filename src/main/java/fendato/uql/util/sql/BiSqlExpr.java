package fendato.uql.util.sql;

/**
 * A condition of two operands: "and"/"or" of two conditions, or a comparison of a column with
 * a value (an Object[] of values for "in" and "between").
 */
public class BiSqlExpr extends SqlExpr {
   public BiSqlExpr(String op, Object operand, Object operand2) {
      super(op, operand);
      this.operand2 = operand2;
   }

   public Object getOperand2() {
      return operand2;
   }

   public String toString() {
      return "and".equals(getOperator()) || "or".equals(getOperator()) ?
         "(" + getOperand() + ") " + getOperator() + " (" + operand2 + ")" :
         getOperand() + " " + getOperator() + " " + operand2;
   }

   private final Object operand2;
}
