package fendato.report.composition.command;

import fendato.report.composition.WSContext;

import java.io.Serializable;

/**
 * Asks the user for the values of the variables of a worksheet.
 */
public class CollectVariablesCommand extends WorksheetCommand {
   /**
    * A variable the user is asked for.
    */
   public static class VariableInfo implements Serializable {
      public VariableInfo(String name, String alias, String type,
                          String value)
      {
         this.name = name;
         this.alias = alias;
         this.type = type;
         this.value = value;
      }

      public String getName() {
         return name;
      }

      public String getAlias() {
         return alias;
      }

      public String getType() {
         return type;
      }

      /**
       * Get the value, several values joined by '^'.
       */
      public String getValue() {
         return value;
      }

      /**
       * The input style: 0 a text field.
       */
      public int getStyle() {
         return 0;
      }

      public boolean isHidden() {
         return false;
      }

      /**
       * Get the labels of the values offered, null for a free value.
       */
      public String[] getChoices() {
         return choices;
      }

      public String[] getValues() {
         return values;
      }

      public void setChoices(String[] choices, String[] values) {
         this.choices = choices;
         this.values = values;
      }

      private String name;
      private String alias;
      private String type;
      private String value;
      private String[] choices;
      private String[] values;
   }

   public CollectVariablesCommand(String id, VariableInfo[] infos,
                                  String name)
   {
      super(id);
      this.infos = infos;
      this.name = name;
   }

   public VariableInfo[] getVariableInfos() {
      return infos;
   }

   public void execute(WSContext context) {
      context.showVariableInputDialog(infos, name, true);
   }

   private VariableInfo[] infos;
   private String name;
}
