/*
 * Holds two operands and an operator and writes them as one SQL comparison, "operand operator
 * operand". setOp normalizes the operator through getOpSymbol, so the constructor accepts a name
 * or a symbol: "equal to" is stored as "=". The "in" operator with a plain value expands a
 * comma-separated string into a parenthesized list, binding each item on its own. A negated
 * condition wraps the whole comparison in NOT (...).
 */
package fendato.uql.jdbc;

import java.util.List;

/**
 * A condition comparing two operands: =, <>, <, >, <=, >=, like, in.
 */
public class XBinaryCondition extends XFilterNode {
   public XBinaryCondition(XExpression expr1, XExpression expr2, String op) {
      this.expr1 = expr1;
      this.expr2 = expr2;
      setOp(op);
   }

   public String getOp() {
      return op;
   }

   public void setOp(String op) {
      // An operator that matches no known name or symbol is stored unchanged.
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

   public void setExpression2(XExpression expr) {
      this.expr2 = expr;
   }

   public boolean isValid() {
      // isBlank counts only a null operand or an empty field as blank, so an empty value operand
      // still passes.
      return !isBlank(expr1) && !isBlank(expr2);
   }

   public String toSQL(SQLHelper helper, List<Object> params) {
      String e1 = expr1.toSQL(helper, params);
      String e2;

      // Example with a parameter list: value "a, b,c" gives "(?, ?, ?)" and adds "a", "b", "c" to
      // the list. A UniformSQL value takes the other branch instead.
      if("in".equals(op) && XExpression.VALUE.equals(expr2.getType()) &&
         !(expr2.getValue() instanceof UniformSQL))
      {
         // a list of values separated by commas
         StringBuilder buf = new StringBuilder("(");
         String[] vals = String.valueOf(expr2.getValue()).split(",");

         for(int i = 0; i < vals.length; i++) {
            buf.append(i == 0 ? "" : ", ").append(
               new XExpression(vals[i].trim(), XExpression.VALUE).toSQL(helper, params));
         }

         e2 = buf.append(")").toString();
      }
      else {
         e2 = expr2.toSQL(helper, params);

         // A sub-query already comes back in parentheses; any other right operand, such as a
         // field, is wrapped here.
         if("in".equals(op) && !e2.startsWith("(")) {
            e2 = "(" + e2 + ")";
         }
      }

      // Only the word operators are upper-cased; symbols like "<=" are written as stored.
      String sql = e1 + " " + ("like".equals(op) || "in".equals(op) ? op.toUpperCase() : op) +
         " " + e2;
      return isIsNot() ? "NOT (" + sql + ")" : sql;
   }

   public Object clone() {
      XBinaryCondition cond = (XBinaryCondition) super.clone();
      // Copying the operands keeps the clone from sharing expression objects with the original.
      cond.expr1 = (XExpression) expr1.clone();
      cond.expr2 = (XExpression) expr2.clone();
      return cond;
   }

   private XExpression expr1;
   private XExpression expr2;
   private String op;
}
