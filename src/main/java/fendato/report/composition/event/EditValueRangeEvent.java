/*
 * Names a table, one of its columns and a range, the last two typed Object. Nothing here checks
 * that the range fits the column, so a mismatch reaches the reader unchanged.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditValueRangeEvent, a user step sent to the worksheet service.
 */
public class EditValueRangeEvent extends WorksheetEvent {
   public EditValueRangeEvent(String name, Object column, Object range) {
      this.name = name;
      this.column = column;
      this.range = range;
   }

   public String getName() {
      return name;
   }

   public Object getColumn() {
      return column;
   }

   public Object getRange() {
      return range;
   }

   private String name;
   private Object column;
   private Object range;
}
