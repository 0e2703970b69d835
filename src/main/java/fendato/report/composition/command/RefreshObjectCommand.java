package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.asset.internal.WSAssemblyInfo;

/**
 * Refreshes the view of a changed assembly; an assembly that is not shown
 * yet is added.
 */
public class RefreshObjectCommand extends WorksheetCommand {
   public RefreshObjectCommand(String id, WSAssemblyInfo info) {
      super(id);
      this.info = info;
   }

   public WSAssemblyInfo getAssemblyInfo() {
      return info;
   }

   public void execute(WSContext context) {
      if(context.getObject(info.getName()) == null) {
         context.addObject(info, 1);
      }
      else {
         context.refreshObject(info);
      }
   }

   private WSAssemblyInfo info;
}
