/*
 * Carries one name and value pair as two strings fixed at construction. It defines no execute of
 * its own, so whoever receives it reads the pair through the two getters.
 */
package fendato.report.composition.command;

import fendato.report.composition.AssetCommand;

/**
 * A property of the whole analyzer (e.g. "dividerLocation").
 */
public class PropertyCommand extends AssetCommand {
   public PropertyCommand(String name, String value) {
      this.name = name;
      this.value = value;
   }

   public String getPropertyName() {
      return name;
   }

   public String getPropertyValue() {
      return value;
   }

   private String name;
   private String value;
}
