package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.asset.AssetEntry;

/**
 * Gives an open worksheet its entry: the entry it was saved as (it has no
 * changes left then), or the entry of a new worksheet, which is saved in
 * place only once it was saved as a name.
 */
public class ResetSheetCommand extends WorksheetCommand {
   public ResetSheetCommand(String id, AssetEntry entry, boolean saved) {
      super(id);
      this.entry = entry;
      this.saved = saved;
   }

   public void execute(WSContext context) {
      context.resetSheet(entry, saved);

      if(saved) {
         context.setChanged(false);
      }
   }

   private AssetEntry entry;
   private boolean saved;
}
