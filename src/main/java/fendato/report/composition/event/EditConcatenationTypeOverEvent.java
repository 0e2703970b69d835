package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditConcatenationTypeOverEvent, a user step sent to the worksheet service.
 */
public class EditConcatenationTypeOverEvent extends WorksheetEvent {
   public EditConcatenationTypeOverEvent(String name, String left, String right, int operation) {
      this.name = name;
      this.left = left;
      this.right = right;
      this.operation = operation;
   }

   public String getName() {
      return name;
   }

   public String getLeft() {
      return left;
   }

   public String getRight() {
      return right;
   }

   public int getOperation() {
      return operation;
   }

   private String name;
   private String left;
   private String right;
   private int operation;
}
