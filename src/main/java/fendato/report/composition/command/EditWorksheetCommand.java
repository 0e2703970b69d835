/*
 * Opens a worksheet view through the analyzer context, then attaches the worksheet's properties to
 * the context registered for that id.
 */
package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.WorksheetInfo;

/**
 * Opens a view of a worksheet in the analyzer, with the worksheet's
 * properties.
 */
public class EditWorksheetCommand extends AssetCommand {
   /**
    * The arrays are stored as given, without copying.
    */
   public EditWorksheetCommand(String id, String name, AssetEntry entry,
                               int[] rowHeights, int[] columnWidths,
                               WorksheetInfo winfo)
   {
      this.winfo = winfo;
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

      // The properties are set only after editWorksheet has run, and only if a context exists for
      // the id by then; otherwise winfo is dropped.
      if(context.getWSContext(id) != null) {
         context.getWSContext(id).setWorksheetInfo(winfo);
      }
   }

   private String id;
   private String name;
   private AssetEntry entry;
   private int[] rowHeights;
   private int[] columnWidths;
   private WorksheetInfo winfo;
}
