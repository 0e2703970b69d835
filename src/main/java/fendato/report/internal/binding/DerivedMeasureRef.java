package fendato.report.internal.binding;

/**
 * A measure computed from other measures: an expression in which a measure is written
 * field['name'], e.g. field['Sales'] - field['Cost'].
 */
public class DerivedMeasureRef extends MeasureRef {
   public DerivedMeasureRef() {
   }

   public DerivedMeasureRef(String name, String expression) {
      super(name, null, null);
      this.expression = expression;
   }

   public String getExpression() {
      return expression;
   }

   public void setExpression(String expression) {
      this.expression = expression;
   }

   private String expression;
}
