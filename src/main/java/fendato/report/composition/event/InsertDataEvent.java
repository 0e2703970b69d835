/*
 * Immutable request carrying a name, a type string and an int index; the constructor is the only
 * place the three fields are set, and nothing checks them.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * InsertDataEvent, a user step sent to the worksheet service.
 */
public class InsertDataEvent extends WorksheetEvent {
   public InsertDataEvent(String name, String type, int index) {
      this.name = name;
      this.type = type;
      this.index = index;
   }

   public String getName() {
      return name;
   }

   public String getType() {
      return type;
   }

   public int getIndex() {
      return index;
   }

   private String name;
   private String type;
   private int index;
}
