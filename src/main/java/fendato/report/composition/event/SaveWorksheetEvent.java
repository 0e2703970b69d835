/*
 * Immutable save request carrying a description, an untyped entry and refreshEvent, and three
 * independent flags: close, open and mergeAll. All six values are fixed by the single constructor.
 * The flags are separate booleans, so any combination is stored as given, including close and open
 * both true.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * SaveWorksheetEvent, a user step sent to the worksheet service.
 */
public class SaveWorksheetEvent extends WorksheetEvent {
   public SaveWorksheetEvent(String description, Object entry, boolean close, boolean open, boolean mergeAll, Object refreshEvent) {
      this.description = description;
      this.entry = entry;
      this.close = close;
      this.open = open;
      this.mergeAll = mergeAll;
      this.refreshEvent = refreshEvent;
   }

   public String getDescription() {
      return description;
   }

   public Object getEntry() {
      return entry;
   }

   public boolean isClose() {
      return close;
   }

   public boolean isOpen() {
      return open;
   }

   public boolean isMergeAll() {
      return mergeAll;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private String description;
   private Object entry;
   private boolean close;
   private boolean open;
   private boolean mergeAll;
   private Object refreshEvent;
}
