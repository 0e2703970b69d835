package fendato.report.chart;

import fendato.util.Catalog;

/**
 * The kinds of chart (the chart element's style) and their names.
 */
public class ChartConfig {
   /**
    * The chart styles, in the order the chart tool lists them.
    */
   public static int[] getChartTypes() {
      return TYPES.clone();
   }

   /**
    * The name of a chart style shown to the user, or null for no such style.
    */
   public static String getDisplayName(int type) {
      for(int i = 0; i < TYPES.length; i++) {
         if(TYPES[i] == type) {
            return Catalog.getString(NAMES[i]);
         }
      }

      return null;
   }

   /**
    * The coordinate class of a chart style: Coord3D for the 3D styles.
    */
   public static Class getCoord(int type) {
      return type == 2 || type == 8 ? fendato.report.chart.coord.Coord3D.class : Object.class;
   }

   private static final int[] TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
   private static final String[] NAMES = {
      "Bar", "3D Bar", "Stacked Bar", "Line", "Area", "Stacked Area", "Pie", "3D Pie", "Point",
      "XY Scatter", "Stock", "Radar"};
}
