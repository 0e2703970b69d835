package fendato.report.composition.command;

import fendato.report.composition.AssetCommand;
import fendato.report.composition.WSContext;

/**
 * A command that changes the grid (row heights and column widths) of the
 * open worksheet named by its management id.
 */
public class GridCommand extends AssetCommand {
   public GridCommand(String id, int[] rowHeights, int[] columnWidths) {
      this.id = id;
      this.rowHeights = rowHeights;
      this.columnWidths = columnWidths;
   }

   public String getID() {
      return id;
   }

   public void execute(WSContext context) {
      context.resetGrid(rowHeights, columnWidths);
   }

   private String id;
   private int[] rowHeights;
   private int[] columnWidths;
}
