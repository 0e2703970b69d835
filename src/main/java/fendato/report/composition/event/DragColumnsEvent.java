/*
 * Names a table, the columns and a drop position, with columns and position typed Object. All
 * three stay exactly as the constructor received them.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DragColumnsEvent, a user step sent to the worksheet service.
 */
public class DragColumnsEvent extends WorksheetEvent {
   public DragColumnsEvent(String name, Object columns, Object position) {
      this.name = name;
      this.columns = columns;
      this.position = position;
   }

   public String getName() {
      return name;
   }

   public Object getColumns() {
      return columns;
   }

   public Object getPosition() {
      return position;
   }

   private String name;
   private Object columns;
   private Object position;
}
