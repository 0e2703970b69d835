/*
 * Names a table and the columns to delete. Columns is a plain Object, so a reader casts it to
 * whatever type the sender used.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DeleteColumnEvent, a user step sent to the worksheet service.
 */
public class DeleteColumnEvent extends WorksheetEvent {
   public DeleteColumnEvent(String name, Object columns) {
      this.name = name;
      this.columns = columns;
   }

   public String getName() {
      return name;
   }

   public Object getColumns() {
      return columns;
   }

   private String name;
   private Object columns;
}
