package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.SetTableDataModeEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSEmbeddedTable;

import java.awt.event.ActionEvent;

/**
 * This action sets the table data mode.
 */
public class TableDataModeAction extends AnalyzerAction {
   /**
    * Constructor.
    * @param context the specified workspace context.
    * @param id the specified table name.
    * @param label the specified display label of this action.
    * @param icon the specified icon of this action.
    */
   public TableDataModeAction(WSContext context, String id, String label, String icon) {
      super(label, icon, ' ');
		
      this.context = context;
      this.name = id;
   }

   /**
    * Perform the action.
    * @param evt the specified action event.
    */
   public void actionPerformed(ActionEvent evt) {
      // The table is looked up by the name given at construction, not taken from the current
      // selection.
      WSDataTable datatable = (WSDataTable) context.getObject(name);
		
      // Ends any cell edit in progress on an embedded table before the mode change event is fired.
      if(datatable instanceof WSEmbeddedTable) {
         ((WSEmbeddedTable) datatable).stopEditing();
      }
	
      SetTableDataModeEvent event = new SetTableDataModeEvent(name);
      context.fireAssetEvent(event);			
   }

   /**
    * Is this action enabled?
    * @return true if enabled, false otherwise.
    */
   public boolean isEnabled() {
      // Always enabled; neither the selection nor the table is checked.
      return true;
   }

   private WSContext context = null;
   private String name = null;
}
