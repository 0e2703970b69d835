package fendato.report.design.ide;

import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for setting where a chart shows its legend.
 */
public class LegendPositionPropertyEditor extends BasePropertyEditor {
   public LegendPositionPropertyEditor() {
      super(styleNames, styleOptions);
   }

   /**
    * Names pair by index with styleOptions; 0 shows no legend.
    */
   static String[] styleNames = {
      Catalog.getCatalog().getString("None"),
      Catalog.getCatalog().getString("Top"),
      Catalog.getCatalog().getString("Right"),
      Catalog.getCatalog().getString("Bottom"),
      Catalog.getCatalog().getString("Left"),
      Catalog.getCatalog().getString("In Place")};

   static Object[] styleOptions = {
      Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3),
      Integer.valueOf(4), Integer.valueOf(5)};
}
