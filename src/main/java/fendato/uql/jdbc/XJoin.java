package fendato.uql.jdbc;

/**
 * A join of two tables on a column of each. The operator "*=" keeps all rows of the first table
 * (left outer), "=*" all of the second (right outer), "*=*" all of both (full outer).
 */
public class XJoin extends XBinaryCondition {
   public XJoin(XExpression expr1, XExpression expr2, String op) {
      super(expr1, expr2, op);
   }

   public void setOp(String op) {
      super.setOp(op);
   }

   public String getTable1() {
      return table(getExpression1());
   }

   public String getColumn1() {
      return column(getExpression1());
   }

   public String getTable2() {
      return table(getExpression2());
   }

   public String getColumn2() {
      return column(getExpression2());
   }

   /**
    * The join type word of the operator: INNER, LEFT OUTER, RIGHT OUTER, FULL OUTER.
    */
   public String getJoinType() {
      String op = getOp();
      return "*=".equals(op) ? "LEFT OUTER" : "=*".equals(op) ? "RIGHT OUTER" :
         "*=*".equals(op) ? "FULL OUTER" : "INNER";
   }

   public boolean isOuterJoin() {
      return getOp().indexOf('*') >= 0;
   }

   public String toSQL(SQLHelper helper, java.util.List<Object> params) {
      String op = getOp().replace("*", "");
      return getExpression1().toSQL(helper, params) + " " + (op.length() == 0 ? "=" : op) +
         " " + getExpression2().toSQL(helper, params);
   }

   private static String table(XExpression expr) {
      String path = String.valueOf(expr.getValue());
      int idx = path.lastIndexOf('.');
      return idx < 0 ? "" : path.substring(0, idx);
   }

   private static String column(XExpression expr) {
      String path = String.valueOf(expr.getValue());
      return path.substring(path.lastIndexOf('.') + 1);
   }
}
