package fendato.report.internal.binding;

/**
 * The options of a chart's data: the direction percentages are computed in.
 */
public class ChartOption extends BindingOption {
   public int getPercentageDirection() {
      return percentage;
   }

   public void setPercentageDirection(int percentage) {
      this.percentage = percentage;
   }

   private int percentage;
}
