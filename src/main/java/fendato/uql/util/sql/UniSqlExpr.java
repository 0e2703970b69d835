package fendato.uql.util.sql;

/**
 * A condition of one operand: "not" of a condition, or "is null" of a column.
 */
public class UniSqlExpr extends SqlExpr {
   public UniSqlExpr(String op, Object operand) {
      super(op, operand);
   }

   public String toString() {
      return "not".equals(getOperator()) ? "not (" + getOperand() + ")" :
         getOperand() + " " + getOperator();
   }
}
