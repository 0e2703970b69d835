/*
 * Carries a join type change between a left and a right table under a name, holding both the new
 * operator and the old one so the prior value travels with the event. Note that the constructor
 * takes left and right before the name.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditJoinTypeOverEvent, a user step sent to the worksheet service.
 */
public class EditJoinTypeOverEvent extends WorksheetEvent {
   public EditJoinTypeOverEvent(String left, String right, String name, Object operator, Object oldOperator) {
      this.left = left;
      this.right = right;
      this.name = name;
      this.operator = operator;
      this.oldOperator = oldOperator;
   }

   public String getLeft() {
      return left;
   }

   public String getRight() {
      return right;
   }

   public String getName() {
      return name;
   }

   public Object getOperator() {
      return operator;
   }

   public Object getOldOperator() {
      return oldOperator;
   }

   private String left;
   private String right;
   private String name;
   private Object operator;
   private Object oldOperator;
}
