/*
 * Immutable request pairing a table name with a position typed only as Object; both are stored
 * once by the constructor, and nothing checks or converts them.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * RotateTableEvent, a user step sent to the worksheet service.
 */
public class RotateTableEvent extends WorksheetEvent {
   public RotateTableEvent(String name, Object position) {
      this.name = name;
      this.position = position;
   }

   public String getName() {
      return name;
   }

   public Object getPosition() {
      return position;
   }

   private String name;
   private Object position;
}
