package fendato.report.composition.command;

import fendato.report.composition.WSContext;

/**
 * Removes the view of an assembly from a worksheet.
 */
public class RemoveObjectCommand extends WorksheetCommand {
   public RemoveObjectCommand(String id, String name) {
      super(id);
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void execute(WSContext context) {
      context.removeObject(name);
   }

   private String name;
}
