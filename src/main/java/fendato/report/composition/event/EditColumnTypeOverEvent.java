/*
 * Carries a new type and format for one column of a named table. The column is an Object, while
 * type and format are strings stored without parsing, so a format that does not fit the type is
 * not caught here.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditColumnTypeOverEvent, a user step sent to the worksheet service.
 */
public class EditColumnTypeOverEvent extends WorksheetEvent {
   public EditColumnTypeOverEvent(String name, Object column, String type, String format) {
      this.name = name;
      this.column = column;
      this.type = type;
      this.format = format;
   }

   public String getName() {
      return name;
   }

   public Object getColumn() {
      return column;
   }

   public String getType() {
      return type;
   }

   public String getFormat() {
      return format;
   }

   private String name;
   private Object column;
   private String type;
   private String format;
}
