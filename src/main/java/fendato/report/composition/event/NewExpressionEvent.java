/*
 * Immutable request pairing a name with an expression string, both set only in the constructor;
 * the expression text is kept exactly as passed, with no parsing here.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * NewExpressionEvent, a user step sent to the worksheet service.
 */
public class NewExpressionEvent extends WorksheetEvent {
   public NewExpressionEvent(String name, String expression) {
      this.name = name;
      this.expression = expression;
   }

   public String getName() {
      return name;
   }

   public String getExpression() {
      return expression;
   }

   private String name;
   private String expression;
}
