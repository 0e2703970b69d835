package fendato.uql.builder;

import java.util.EventListener;

/**
 * Listens for removals in the data modeler.
 */
public interface RemoveListener extends EventListener {
   void actionPerformed(RemoveEvent evt);
}
