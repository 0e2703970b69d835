/*
 * Names a table and carries its new property info as an Object. The constructor stores both
 * without checks and the getters return them unchanged.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditTablePropertyOverEvent, a user step sent to the worksheet service.
 */
public class EditTablePropertyOverEvent extends WorksheetEvent {
   public EditTablePropertyOverEvent(String name, Object info) {
      this.name = name;
      this.info = info;
   }

   public String getName() {
      return name;
   }

   public Object getInfo() {
      return info;
   }

   private String name;
   private Object info;
}
