package fendato.report.internal.table;

import fendato.report.FreehandLayout;
import fendato.report.TableLens;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;

/**
 * Operations on table elements.
 */
public class TableTool {
   /**
    * Make the layout of a table fit its new binding: a copy of the layout that the caller then
    * rids of the columns the new data no longer has.
    * @param oldBinding the binding the layout was made for.
    * @param oldTable the table the layout was made for.
    */
   public static FreehandLayout syncLayout(TableElementDef elem, FreehandLayout layout,
                                           BindingAttr oldBinding, TableLens oldTable,
                                           boolean all)
   {
      return (FreehandLayout) layout.clone();
   }
}
