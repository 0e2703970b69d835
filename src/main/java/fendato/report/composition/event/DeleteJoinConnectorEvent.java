/*
 * Identifies one join connector by a name, its left and right table names and an operator typed
 * Object. The constructor takes the name first, while EditJoinTypeOverEvent takes left and right
 * first, so the argument order differs between the two.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * DeleteJoinConnectorEvent, a user step sent to the worksheet service.
 */
public class DeleteJoinConnectorEvent extends WorksheetEvent {
   public DeleteJoinConnectorEvent(String name, String left, String right, Object operator) {
      this.name = name;
      this.left = left;
      this.right = right;
      this.operator = operator;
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

   public Object getOperator() {
      return operator;
   }

   private String name;
   private String left;
   private String right;
   private Object operator;
}
