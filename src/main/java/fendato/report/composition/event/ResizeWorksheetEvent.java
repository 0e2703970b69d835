/*
 * Immutable request holding a type string, an untyped indexes value and an int delta; the sign of
 * delta is kept as passed, so a negative value reaches readers unchanged, as does zero.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ResizeWorksheetEvent, a user step sent to the worksheet service.
 */
public class ResizeWorksheetEvent extends WorksheetEvent {
   public ResizeWorksheetEvent(String type, Object indexes, int delta) {
      this.type = type;
      this.indexes = indexes;
      this.delta = delta;
   }

   public String getType() {
      return type;
   }

   public Object getIndexes() {
      return indexes;
   }

   public int getDelta() {
      return delta;
   }

   private String type;
   private Object indexes;
   private int delta;
}
