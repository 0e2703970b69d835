package fendato.report.design.ide;

import fendato.report.TOC;
import fendato.util.Catalog;

/**
 * A PropertyEditor that allows for choosing the style of a table of contents. A chosen style is
 * set as a copy, so editing the element leaves the preset itself unchanged.
 */
public class TOCPropertyEditor extends BasePropertyEditor {
   public TOCPropertyEditor() {
      super(styleNames, styleOptions);
   }

   public void setValue(Object value) {
      super.setValue(value instanceof TOC ? ((TOC) value).clone() : value);
   }

   /**
    * The name of the style shown (the base editor names Integer options only).
    */
   public String getAsText() {
      Object value = getValue();
      return value instanceof TOC ?
         Catalog.getCatalog().getString(((TOC) value).getName()) : super.getAsText();
   }

   static Object[] styleOptions = {TOC.DEFAULT, TOC.CLASSIC, TOC.FORMAL, TOC.SIMPLE};

   static String[] styleNames = new String[styleOptions.length];

   static {
      for(int i = 0; i < styleOptions.length; i++) {
         styleNames[i] = Catalog.getCatalog().getString(((TOC) styleOptions[i]).getName());
      }
   }
}
