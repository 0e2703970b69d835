/*
 * Carries a variable edit: the old name, the new name and the variable itself as an Object, all
 * fixed at construction. Either name may be null, since the constructor checks nothing.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditVariableOverEvent, a user step sent to the worksheet service.
 */
public class EditVariableOverEvent extends WorksheetEvent {
   public EditVariableOverEvent(String name, String newName, Object variable) {
      this.name = name;
      this.newName = newName;
      this.variable = variable;
   }

   public String getName() {
      return name;
   }

   public String getNewName() {
      return newName;
   }

   public Object getVariable() {
      return variable;
   }

   private String name;
   private String newName;
   private Object variable;
}
