package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.uql.asset.AssetEntry;

/**
 * Opens a view of a worksheet in the analyzer.
 */
public class EditWorksheetCommand extends AssetCommand {
   public EditWorksheetCommand(String id, String name, AssetEntry entry,
                               int[] rowHeights, int[] columnWidths)
   {
      this.id = id;
      this.name = name;
      this.entry = entry;
      this.rowHeights = rowHeights;
      this.columnWidths = columnWidths;
   }

   public String getID() {
      return id;
   }

   public void execute(AnalyzerContext context) {
      context.editWorksheet(id, name, entry, rowHeights, columnWidths);
   }

   private String id;
   private String name;
   private AssetEntry entry;
   private int[] rowHeights;
   private int[] columnWidths;
}
