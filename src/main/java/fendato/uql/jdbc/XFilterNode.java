package fendato.uql.jdbc;

import fendato.uql.XNode;
import java.util.*;

/**
 * A node of a SQL condition tree (where, having): a condition of one, two or three operands, or
 * a set of nodes joined by and/or.
 */
public abstract class XFilterNode extends XNode {
   // symbol, name, number of operands
   private static final String[][] OPS = {
      {"=", "equal to", "2"}, {"<>", "not equal to", "2"}, {"<", "less than", "2"},
      {">", "greater than", "2"}, {"<=", "less than or equal to", "2"},
      {">=", "greater than or equal to", "2"}, {"like", "like", "2"}, {"in", "in", "2"},
      {"between", "between", "3"}, {"null", "null", "1"}, {"exists", "Exists", "1"},
      {"unique", "Unique", "1"}};

   public XFilterNode() {
      super("condition");
   }

   /**
    * The names of the operators, as the condition editor lists them.
    */
   public static String[] getAllOperators() {
      String[] names = new String[OPS.length];

      for(int i = 0; i < OPS.length; i++) {
         names[i] = OPS[i][1];
      }

      return names;
   }

   /**
    * The name of an operator's symbol (the name itself if it is one).
    */
   public static String getOpName(String op) {
      for(String[] o : OPS) {
         if(o[0].equalsIgnoreCase(op) || o[1].equalsIgnoreCase(op)) {
            return o[1];
         }
      }

      return op;
   }

   /**
    * The symbol of an operator's name (the symbol itself if it is one).
    */
   public static String getOpSymbol(String op) {
      for(String[] o : OPS) {
         if(o[0].equalsIgnoreCase(op) || o[1].equalsIgnoreCase(op)) {
            return o[0];
         }
      }

      return op;
   }

   /**
    * A condition node for the operator (name or symbol), with blank operands.
    */
   public static XFilterNode createConditionNode(String op) {
      String sym = getOpSymbol(op);

      for(String[] o : OPS) {
         if(o[0].equals(sym)) {
            switch(o[2]) {
            case "1":
               return new XUnaryCondition(new XExpression("", "exists".equals(sym) ||
                  "unique".equals(sym) ? XExpression.SUBQUERY : XExpression.FIELD), sym);
            case "3":
               return new XTrinaryCondition(new XExpression("", XExpression.FIELD),
                  new XExpression("", XExpression.VALUE),
                  new XExpression("", XExpression.VALUE), sym);
            default:
               return new XBinaryCondition(new XExpression("", XExpression.FIELD),
                  new XExpression("", XExpression.VALUE), sym);
            }
         }
      }

      return null;
   }

   public boolean isIsNot() {
      return not;
   }

   public void setIsNot(boolean not) {
      this.not = not;
   }

   /**
    * Check if the node can be written as SQL: no blank field operand.
    */
   public abstract boolean isValid();

   /**
    * The SQL text of the node; see XExpression.toSQL for the parameter list.
    */
   public abstract String toSQL(SQLHelper helper, List<Object> params);

   /**
    * Drop the join conditions from the tree (a set keeps its other nodes).
    */
   public XFilterNode removeAllJoins() {
      return this instanceof XJoin ? null : this;
   }

   protected static boolean isBlank(XExpression expr) {
      return expr == null || expr.getValue() == null ||
         XExpression.FIELD.equals(expr.getType()) && "".equals(expr.getValue().toString());
   }

   public boolean equals(Object obj) {
      return obj != null && obj.getClass() == getClass() &&
         toSQL(new SQLHelper(), null).equals(((XFilterNode) obj).toSQL(new SQLHelper(), null));
   }

   public int hashCode() {
      return toSQL(new SQLHelper(), null).hashCode();
   }

   public String toString() {
      return toSQL(new SQLHelper(), null);
   }

   private boolean not;
}
