package fendato.uql.erm;

import fendato.uql.XMLUtil;
import java.io.PrintWriter;

/**
 * An attribute computed by a SQL expression over the view's columns.
 */
public class ExpressionAttribute extends XAttribute {
   public ExpressionAttribute(String name) {
      super(name);
   }

   public String getExpression() {
      return expression;
   }

   public void setExpression(String expression) {
      this.expression = expression;
   }

   /**
    * Check if the expression aggregates (sum, count ...).
    */
   public boolean isAggregateExpression() {
      return aggregate;
   }

   public void setAggregateExpression(boolean aggregate) {
      this.aggregate = aggregate;
   }

   /**
    * Check if the expression is checked by parsing it.
    */
   public boolean isParseable() {
      return parseable;
   }

   public void setParseable(boolean parseable) {
      this.parseable = parseable;
   }

   public boolean isExpression() {
      return true;
   }

   protected void writeContents(PrintWriter writer) {
      writer.println("<expression>" + XMLUtil.encode(expression) + "</expression>");
   }

   private String expression = "";
   private boolean aggregate;
   private boolean parseable = true;
}
