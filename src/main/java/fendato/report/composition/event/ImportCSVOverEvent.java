/*
 * Carries a table name, an id and the CSV settings as an Object, all set once. Its getter is
 * getId, a separate method from getID on WorksheetCommand.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ImportCSVOverEvent, a user step sent to the worksheet service.
 */
public class ImportCSVOverEvent extends WorksheetEvent {
   public ImportCSVOverEvent(String name, String id, Object csvInfo) {
      this.name = name;
      this.id = id;
      this.csvInfo = csvInfo;
   }

   public String getName() {
      return name;
   }

   public String getId() {
      return id;
   }

   public Object getCsvInfo() {
      return csvInfo;
   }

   private String name;
   private String id;
   private Object csvInfo;
}
