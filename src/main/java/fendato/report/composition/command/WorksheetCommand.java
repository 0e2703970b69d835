package fendato.report.composition.command;

import fendato.report.composition.AssetCommand;
import fendato.report.composition.WSContext;

/**
 * A command executed on the open worksheet named by its management id.
 */
public abstract class WorksheetCommand extends AssetCommand {
   public WorksheetCommand(String id) {
      this.id = id;
   }

   public String getID() {
      return id;
   }

   /**
    * Execute the command on the worksheet view.
    */
   public abstract void execute(WSContext context);

   private String id;
}
