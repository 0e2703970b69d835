package fendato.report.composition.command;

import fendato.report.composition.AssetCommand;

/**
 * Data for the observer of the event (e.g. a tree model or a list of
 * attributes).
 */
public class DataCommand extends AssetCommand {
   public DataCommand(Object data) {
      this.data = data;
   }

   public Object getData() {
      return data;
   }

   private Object data;
}
