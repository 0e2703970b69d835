package fendato.uql.erm;

/**
 * A reference to a value computed by a SQL expression.
 */
public class ExpressionRef extends AttributeRef {
   public ExpressionRef(String entity, String name) {
      super(entity, name);
   }

   public String getExpression() {
      return expression;
   }

   public void setExpression(String expression) {
      this.expression = expression;
   }

   private String expression;
}
