/*
 * Immutable request pairing a name with a position typed only as Object; the reference passed in
 * is stored and returned as is, so any cast happens in the reader.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * MoveAssemblyEvent, a user step sent to the worksheet service.
 */
public class MoveAssemblyEvent extends WorksheetEvent {
   public MoveAssemblyEvent(String name, Object position) {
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
