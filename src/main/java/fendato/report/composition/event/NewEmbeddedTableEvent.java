/*
 * Immutable request with a position and a size, both plain Object references stored as given;
 * nothing here checks their type, so readers must cast them themselves.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * NewEmbeddedTableEvent, a user step sent to the worksheet service.
 */
public class NewEmbeddedTableEvent extends WorksheetEvent {
   public NewEmbeddedTableEvent(Object position, Object size) {
      this.position = position;
      this.size = size;
   }

   public Object getPosition() {
      return position;
   }

   public Object getSize() {
      return size;
   }

   private Object position;
   private Object size;
}
