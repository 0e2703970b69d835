package fendato.report.internal.binding;

/**
 * An aggregate of a summary: a formula over a column (and a second column for the formulas of
 * two columns, or an N/P value).
 */
public class AggregateField extends BaseField {
   public AggregateField() {
   }

   public AggregateField(Field field) {
      this(field, "Sum");
   }

   public AggregateField(Field field, String formula) {
      super(field);
      this.formula = formula;
   }

   public String getFormula() {
      return formula;
   }

   public void setFormula(String formula) {
      this.formula = formula;
   }

   public Field getSecondaryField() {
      return secondary;
   }

   public void setSecondaryField(Field secondary) {
      this.secondary = secondary;
   }

   public int getN() {
      return n;
   }

   public void setN(int n) {
      this.n = n;
   }

   public boolean isPercentage() {
      return percentage;
   }

   public void setPercentage(boolean percentage) {
      this.percentage = percentage;
   }

   public String toString() {
      return formula + "(" + getName() + ")";
   }

   private String formula = "Sum";
   private Field secondary;
   private int n = 1;
   private boolean percentage;
}
