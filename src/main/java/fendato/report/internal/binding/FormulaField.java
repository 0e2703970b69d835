package fendato.report.internal.binding;

/**
 * A column of a binding computed by a formula, in script ("Script") or SQL ("SQL").
 */
public class FormulaField extends BaseField {
   public FormulaField() {
      this("");
   }

   public FormulaField(String name) {
      this(name, "", "Script");
   }

   public FormulaField(String name, String expression, String type) {
      super(name);
      this.expression = expression;
      this.type = type;
   }

   public boolean isExpression() {
      return true;
   }

   public boolean isSQL() {
      return "SQL".equals(type);
   }

   public void setExpression(String expression) {
      this.expression = expression;
   }

   public void setType(String type) {
      this.type = type;
   }

   public String getExpression() {
      return expression;
   }

   /**
    * Get the formula language: "Script" or "SQL".
    */
   public String getType() {
      return type;
   }

   private String expression;
   private String type;
}
