package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.asset.AssetEntry;

/**
 * Gives an open worksheet the entry it was saved as; the saved worksheet
 * has no changes left.
 */
public class ResetSheetCommand extends WorksheetCommand {
   public ResetSheetCommand(String id, AssetEntry entry) {
      super(id);
      this.entry = entry;
   }

   public void execute(WSContext context) {
      context.resetSheet(entry, true);
      context.setChanged(false);
   }

   private AssetEntry entry;
}
