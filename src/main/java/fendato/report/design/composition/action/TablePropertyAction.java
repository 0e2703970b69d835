/*
 * Opens the table property dialog for the selected table. When exactly one object is selected, its
 * assembly info is cast to TableAssemblyInfo and handed to the workspace context's property
 * dialog.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSDataTable;
import fendato.uql.asset.internal.TableAssemblyInfo;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action shows the property dialog for a table assembly.
 */
public class TablePropertyAction extends AnalyzerAction {
   public TablePropertyAction(WSContext context) {
      super("Properties", null, ' ');
		
      this.context = context;
   }

   public void actionPerformed(ActionEvent evt) {
      WSDataTable datatable = (WSDataTable) context.getSelectedObjects().get(0);
      // The cast narrows the returned assembly info to TableAssemblyInfo, the type that
      // showTablePropertyDialog takes.
      TableAssemblyInfo info = (TableAssemblyInfo) datatable.getAssemblyInfo();
      context.showTablePropertyDialog(info);
   }

   public boolean isEnabled() {
       List selos = context.getSelectedObjects();

       if(selos == null || selos.size() != 1) {
	   return false;
       }

       return true;
   }
    
   private WSContext context;
   private TableAssemblyInfo info;
}
