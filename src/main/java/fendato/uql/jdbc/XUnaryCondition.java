/*
 * Writes a one-operand test: "null" as a postfix IS [NOT] NULL, and other operators such as exists
 * as a prefix keyword.
 */
package fendato.uql.jdbc;

import java.util.List;

/**
 * A condition of one operand: is null, exists, unique.
 */
public class XUnaryCondition extends XFilterNode {
   public XUnaryCondition(XExpression expr, String op) {
      this.expr = expr;
      setOp(op);
   }

   public String getOp() {
      return op;
   }

   public void setOp(String op) {
      this.op = getOpSymbol(op);
   }

   public XExpression getExpression1() {
      return expr;
   }

   public void setExpression1(XExpression expr) {
      this.expr = expr;
   }

   public boolean isValid() {
      return !isBlank(expr);
   }

   public String toSQL(SQLHelper helper, List<Object> params) {
      String e = expr.toSQL(helper, params);

      if("null".equals(op)) {
         // Negation here changes the keyword instead of adding NOT in front.
         return e + (isIsNot() ? " IS NOT NULL" : " IS NULL");
      }

      // Example: a negated "exists" on a sub-query gives "NOT EXISTS (...)".
      return (isIsNot() ? "NOT " : "") + op.toUpperCase() + " " + e;
   }

   public Object clone() {
      XUnaryCondition cond = (XUnaryCondition) super.clone();
      cond.expr = (XExpression) expr.clone();
      return cond;
   }

   private XExpression expr;
   private String op;
}
