package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.report.composition.AssetEvent;

/**
 * Asks for the login of a data source before an event that runs its query
 * is processed again.
 */
public class CollectConnectionVariablesCommand extends AssetCommand {
   public CollectConnectionVariablesCommand(
      CollectVariablesCommand.VariableInfo[] infos, AssetEvent event)
   {
      this.infos = infos;
      this.event = event;
   }

   public AssetEvent getEvent() {
      return event;
   }

   public void execute(AnalyzerContext context) {
      context.showConnectionVariableInputDialog(infos, event);
   }

   private CollectVariablesCommand.VariableInfo[] infos;
   private AssetEvent event;
}
