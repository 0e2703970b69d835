/*
 * Names the table to export and the file name, and holds all as a String rather than a boolean. It
 * is stored without parsing, so the reader decides how to interpret its text.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ExportWSTableEvent, a user step sent to the worksheet service.
 */
public class ExportWSTableEvent extends WorksheetEvent {
   public ExportWSTableEvent(String name, String fileName, String all) {
      this.name = name;
      this.fileName = fileName;
      this.all = all;
   }

   public String getName() {
      return name;
   }

   public String getFileName() {
      return fileName;
   }

   public String getAll() {
      return all;
   }

   private String name;
   private String fileName;
   private String all;
}
