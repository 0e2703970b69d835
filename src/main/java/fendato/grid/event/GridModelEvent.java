package fendato.grid.event;

import java.util.EventObject;

/**
 * A change of a grid model's cells or size; the source is the model.
 */
public class GridModelEvent extends EventObject {
   public GridModelEvent(Object model) {
      super(model);
   }
}
