package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for setting a chart's type (its Style property). The chart
 * element keeps the type as the number paired here with its name.
 */
public class ChartTypePropertyEditor extends BasePropertyEditor {
   public ChartTypePropertyEditor() {
      super(styleNames, styleOptions);
   }

   /**
    * Names pair by index with styleOptions.
    */
   static String[] styleNames = {
      Catalog.getCatalog().getString("Bar"),
      Catalog.getCatalog().getString("3D Bar"),
      Catalog.getCatalog().getString("Stacked Bar"),
      Catalog.getCatalog().getString("Line"),
      Catalog.getCatalog().getString("Area"),
      Catalog.getCatalog().getString("Stacked Area"),
      Catalog.getCatalog().getString("Pie"),
      Catalog.getCatalog().getString("3D Pie"),
      Catalog.getCatalog().getString("Point"),
      Catalog.getCatalog().getString("XY Scatter"),
      Catalog.getCatalog().getString("Stock"),
      Catalog.getCatalog().getString("Radar")};

   static Object[] styleOptions = {
      Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4),
      Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8),
      Integer.valueOf(9), Integer.valueOf(10), Integer.valueOf(11), Integer.valueOf(12)};
}
