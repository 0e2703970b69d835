/*
 * Names a table and one of its sub tables to delete. The constructor sets both strings once and
 * the getters return them unchanged.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DeleteSubTableEvent, a user step sent to the worksheet service.
 */
public class DeleteSubTableEvent extends WorksheetEvent {
   public DeleteSubTableEvent(String name, String subtable) {
      this.name = name;
      this.subtable = subtable;
   }

   public String getName() {
      return name;
   }

   public String getSubtable() {
      return subtable;
   }

   private String name;
   private String subtable;
}
