package fendato.report.composition;

import fendato.uql.util.BrowsedData;
import fendato.util.ItemList;

/**
 * The distinct values of a worksheet column the service sent for browsing:
 * row 0 holds the values, row 1 the labels shown for them.
 */
public class AssetBrowsedData extends BrowsedData {
   public AssetBrowsedData(ItemList values) {
      this.values = values;
   }

   public String[][] getBrowsedData() {
      String[] vals = new String[values == null ? 0 : values.size()];

      for(int i = 0; i < vals.length; i++) {
         Object val = values.getItem(i);
         vals[i] = val == null ? "" : val.toString();
      }

      return new String[][] {vals, vals};
   }

   private ItemList values;
}
