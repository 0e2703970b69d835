/*
 * Writes a "between" test of an operand against a lower and an upper bound. The first operand is
 * written first, then the two bounds, so parameters enter the list in that order.
 */
package fendato.uql.jdbc;

import java.util.List;

/**
 * A condition of three operands: between.
 */
public class XTrinaryCondition extends XFilterNode {
   public XTrinaryCondition(XExpression expr1, XExpression expr2, XExpression expr3, String op) {
      this.expr1 = expr1;
      this.expr2 = expr2;
      this.expr3 = expr3;
      setOp(op);
   }

   public String getOp() {
      return op;
   }

   public void setOp(String op) {
      this.op = getOpSymbol(op);
   }

   public XExpression getExpression1() {
      return expr1;
   }

   public void setExpression1(XExpression expr) {
      this.expr1 = expr;
   }

   public XExpression getExpression2() {
      return expr2;
   }

   public XExpression getExpression3() {
      return expr3;
   }

   public boolean isValid() {
      // All three operands must be non-blank; empty value bounds still count as non-blank.
      return !isBlank(expr1) && !isBlank(expr2) && !isBlank(expr3);
   }

   public String toSQL(SQLHelper helper, List<Object> params) {
      // Negation goes between the operand and the keyword, giving "x NOT BETWEEN ? AND ?" rather
      // than wrapping in NOT (...).
      return expr1.toSQL(helper, params) + (isIsNot() ? " NOT" : "") + " BETWEEN " +
         expr2.toSQL(helper, params) + " AND " + expr3.toSQL(helper, params);
   }

   public Object clone() {
      // Each operand is cloned so the copy shares no expression objects with the original.
      XTrinaryCondition cond = (XTrinaryCondition) super.clone();
      cond.expr1 = (XExpression) expr1.clone();
      cond.expr2 = (XExpression) expr2.clone();
      cond.expr3 = (XExpression) expr3.clone();
      return cond;
   }

   private XExpression expr1;
   private XExpression expr2;
   private XExpression expr3;
   private String op;
}
