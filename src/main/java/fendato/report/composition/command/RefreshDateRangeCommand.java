/*
 * Passes the worksheet id up to WorksheetCommand and keeps both arrays exactly as given, with no
 * copy. On execution it hands both arrays to the context in a single call.
 */
package fendato.report.composition.command;

import fendato.report.composition.WSContext;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRangeAssembly;

/**
 * Gives a worksheet the built-in date conditions and its date ranges.
 */
public class RefreshDateRangeCommand extends WorksheetCommand {
   public RefreshDateRangeCommand(String id, DateCondition[] builtin,
                                  DateRangeAssembly[] assemblies)
   {
      super(id);
      this.builtin = builtin;
      this.assemblies = assemblies;
   }

   public void execute(WSContext context) {
      context.refreshDateRangeProvider(builtin, assemblies);
   }

   private DateCondition[] builtin;
   private DateRangeAssembly[] assemblies;
}
