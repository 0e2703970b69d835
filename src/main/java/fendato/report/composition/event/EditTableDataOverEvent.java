/*
 * Carries one edited value for a named table together with its position, both typed Object. The
 * value passes through without conversion, so any type handling is left to the reader.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditTableDataOverEvent, a user step sent to the worksheet service.
 */
public class EditTableDataOverEvent extends WorksheetEvent {
   public EditTableDataOverEvent(String name, Object value, Object position) {
      this.name = name;
      this.value = value;
      this.position = position;
   }

   public String getName() {
      return name;
   }

   public Object getValue() {
      return value;
   }

   public Object getPosition() {
      return position;
   }

   private String name;
   private Object value;
   private Object position;
}
