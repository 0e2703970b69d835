/*
 * Immutable request naming a target and a range name, plus a column typed only as Object; all
 * three are set once by the constructor and returned unchanged, with no checks on null or type.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * NewValueRangeEvent, a user step sent to the worksheet service.
 */
public class NewValueRangeEvent extends WorksheetEvent {
   public NewValueRangeEvent(String name, String rangeName, Object column) {
      this.name = name;
      this.rangeName = rangeName;
      this.column = column;
   }

   public String getName() {
      return name;
   }

   public String getRangeName() {
      return rangeName;
   }

   public Object getColumn() {
      return column;
   }

   private String name;
   private String rangeName;
   private Object column;
}
