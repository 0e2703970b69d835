package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * BrowseDataEvent, a user step sent to the worksheet service.
 */
public class BrowseDataEvent extends WorksheetEvent {
   public BrowseDataEvent(String name, Object column) {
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
