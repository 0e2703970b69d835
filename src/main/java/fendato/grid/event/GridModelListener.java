package fendato.grid.event;

import java.util.EventListener;

/**
 * Told when the cells or the size of a grid model change.
 */
public interface GridModelListener extends EventListener {
   void valueChanged(GridModelEvent e);
}
