package fendato.report.chart;

/**
 * The description of a chart beside its data: its style (a ChartConfig type) for each dataset.
 */
public class ChartDescriptor implements java.io.Serializable, Cloneable {
   public int getChartStyle() {
      return style;
   }

   public int getChartStyle(int dataset) {
      return style;
   }

   public void setChartStyle(int style) {
      this.style = style;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException e) {
         return null;
      }
   }

   private int style;
}
