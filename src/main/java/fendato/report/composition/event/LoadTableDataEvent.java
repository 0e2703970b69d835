/*
 * Immutable request naming a table and carrying three ints, mode, start and count, which are
 * passed through unchecked; the getters return exactly the constructor's values, so zero or
 * negative numbers reach readers as given.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * LoadTableDataEvent, a user step sent to the worksheet service.
 */
public class LoadTableDataEvent extends WorksheetEvent {
   public LoadTableDataEvent(String name, int mode, int start, int count) {
      this.name = name;
      this.mode = mode;
      this.start = start;
      this.count = count;
   }

   public String getName() {
      return name;
   }

   public int getMode() {
      return mode;
   }

   public int getStart() {
      return start;
   }

   public int getCount() {
      return count;
   }

   private String name;
   private int mode;
   private int start;
   private int count;
}
