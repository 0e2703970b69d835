/*
 * Keeps selection values in the order they were added; nulls and duplicates are kept as given.
 */
package fendato.uql.viewsheet;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a selection, in order.
 */
public class SelectionList implements java.io.Serializable {
   public void addSelectionValue(SelectionValue value) {
      values.add(value);
   }

   public int getSelectionValueCount() {
      return values.size();
   }

   /**
    * An index outside zero to count minus one throws, as the list's get does.
    */
   public SelectionValue getSelectionValue(int idx) {
      return values.get(idx);
   }

   private List<SelectionValue> values = new ArrayList<>();
}
