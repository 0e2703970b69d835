package fendato.report.composition.command;

import fendato.report.composition.WSContext;

import java.util.List;

/**
 * Shows the dependency connectors of an assembly: from it to each assembly
 * it depends on (e.g. a table to its attached condition or its variables).
 */
public class RefreshConnectorsCommand extends WorksheetCommand {
   public RefreshConnectorsCommand(String id, String name, List targets) {
      super(id);
      this.name = name;
      this.targets = targets;
   }

   public List getTargets() {
      return targets;
   }

   public void execute(WSContext context) {
      context.refreshConnectors(name, targets);
   }

   private String name;
   private List targets;
}
