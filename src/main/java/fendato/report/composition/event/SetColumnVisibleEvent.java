/*
 * Immutable request pairing a name with a column typed only as Object; it holds no visibility flag
 * of its own, only these two values set at construction.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SetColumnVisibleEvent, a user step sent to the worksheet service.
 */
public class SetColumnVisibleEvent extends WorksheetEvent {
   public SetColumnVisibleEvent(String name, Object column) {
      this.name = name;
      this.column = column;
   }

   public String getName() {
      return name;
   }

   public Object getColumn() {
      return column;
   }

   private String name;
   private Object column;
}
