package fendato.report.filter;

/**
 * A formula whose result may be shown as a percentage of the total.
 */
public interface PercentageFormula extends Formula {
   public int getPercentageType();

   public void setPercentageType(int type);
}
