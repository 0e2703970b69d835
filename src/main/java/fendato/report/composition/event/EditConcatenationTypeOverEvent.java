/*
 * Names a concatenated table, its left and right tables and an operation typed Object.
 * ConcatenateTableEvent instead holds its type as an int, so the two events carry this setting in
 * different forms.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditConcatenationTypeOverEvent, a user step sent to the worksheet service.
 */
public class EditConcatenationTypeOverEvent extends WorksheetEvent {
   public EditConcatenationTypeOverEvent(String name, String left, String right, Object operation) {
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

   public Object getOperation() {
      return operation;
   }

   private String name;
   private String left;
   private String right;
   private Object operation;
}
