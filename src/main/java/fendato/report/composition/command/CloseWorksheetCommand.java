package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.uql.asset.AssetEntry;

/**
 * Closes the view of a worksheet that was saved and closed; with an entry,
 * the worksheet saved under it opens in its place.
 */
public class CloseWorksheetCommand extends AssetCommand {
   public CloseWorksheetCommand(String id, AssetEntry entry) {
      this.id = id;
      this.entry = entry;
   }

   public void execute(AnalyzerContext context) {
      if(context.getWSContext(id) != null) {
         context.closeWorksheet(id, entry);
      }
   }

   private String id;
   private AssetEntry entry;
}
