/*
 * Immutable request holding two names, left and right, in the order given to the constructor;
 * neither is checked, and no setter can change them later.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * MergejoinTableEvent, a user step sent to the worksheet service.
 */
public class MergejoinTableEvent extends WorksheetEvent {
   public MergejoinTableEvent(String left, String right) {
      this.left = left;
      this.right = right;
   }

   public String getLeft() {
      return left;
   }

   public String getRight() {
      return right;
   }

   private String left;
   private String right;
}
