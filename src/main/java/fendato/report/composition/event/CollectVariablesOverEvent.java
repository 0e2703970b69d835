/*
 * Reports variable values the user entered, together with a name and a recursive flag, all fixed
 * at construction. The nested VariableValue groups one variable's name, type and string values and
 * is Serializable. The outer values field is a plain Object, though, so nothing here forces it to
 * hold VariableValue instances.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * CollectVariablesOverEvent, a user step sent to the worksheet service.
 */
public class CollectVariablesOverEvent extends WorksheetEvent {
   /**
    * The values the user entered for a variable.
    */
   public static class VariableValue implements java.io.Serializable {
      public VariableValue(String name, String type, String[] values) {
         this.name = name;
         this.type = type;
         this.values = values;
      }

      public String getName() {
         return name;
      }

      public String getType() {
         return type;
      }

      /**
       * Returns the stored array itself, so changes a caller makes to its elements show in this
       * object too.
       */
      public String[] getValues() {
         return values;
      }

      private String name;
      private String type;
      private String[] values;
   }

   public CollectVariablesOverEvent(Object values, String name, boolean recursive) {
      this.values = values;
      this.name = name;
      this.recursive = recursive;
   }

   public Object getValues() {
      return values;
   }

   public String getName() {
      return name;
   }

   public boolean isRecursive() {
      return recursive;
   }

   private Object values;
   private String name;
   private boolean recursive;
}
