/*
 * Names two tables, left and right, and an int type for concatenating them. The type is stored
 * unchecked, so any int value passes straight through to the reader.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * ConcatenateTableEvent, a user step sent to the worksheet service.
 */
public class ConcatenateTableEvent extends WorksheetEvent {
   public ConcatenateTableEvent(String left, String right, int type) {
      this.left = left;
      this.right = right;
      this.type = type;
   }

   public String getLeft() {
      return left;
   }

   public String getRight() {
      return right;
   }

   public int getType() {
      return type;
   }

   private String left;
   private String right;
   private int type;
}
