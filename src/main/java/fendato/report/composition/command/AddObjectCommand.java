package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.asset.internal.WSAssemblyInfo;

/**
 * Adds the view of an assembly to a worksheet. Mode 1 is the design view,
 * mode 4 a preview table.
 */
public class AddObjectCommand extends WorksheetCommand {
   public AddObjectCommand(String id, WSAssemblyInfo info, int mode) {
      super(id);
      this.info = info;
      this.mode = mode;
   }

   public WSAssemblyInfo getAssemblyInfo() {
      return info;
   }

   public void execute(WSContext context) {
      context.addObject(info, mode);
   }

   private WSAssemblyInfo info;
   private int mode;
}
