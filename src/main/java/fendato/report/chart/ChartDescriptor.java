package fendato.report.chart;

/**
 * The description of a chart beside its data: its style (a ChartConfig type) for each dataset
 * and the labels of its legend.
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

   /**
    * The label shown in the legend for a dataset (or a point of a single dataset), or null.
    */
   public String getLegendLabel(int idx) {
      return legendLabels.get(idx);
   }

   public void setLegendLabel(int idx, String label) {
      legendLabels.put(idx, label);
   }

   public Object clone() {
      try {
         ChartDescriptor desc = (ChartDescriptor) super.clone();
         desc.legendLabels = new java.util.HashMap<>(legendLabels);
         return desc;
      }
      catch(CloneNotSupportedException e) {
         return null;
      }
   }

   private int style;
   private java.util.HashMap<Integer, String> legendLabels = new java.util.HashMap<>();
}
