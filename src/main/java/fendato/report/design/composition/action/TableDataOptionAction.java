package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.ColumnInfo;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action shows the range option dialog for the selected column.
 */
public class TableDataOptionAction extends AnalyzerAction {
    /**
     * Constructor.
     * @param context the specified workspace context.
     * @param cinfo the specified column info.
     */
    public TableDataOptionAction(WSContext context, ColumnInfo cinfo) {
	super("Data Option", null, ' ');
	
	this.context = context;
	this.cinfo = cinfo;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	String name = null;
		
	List selos = context.getSelectedObjects();
	    
	// Only a single selected object of type 4 yields a name; any other selection leaves name null
	// and nothing happens.
	if(selos.size() == 1) {
	    WSObject sel = (WSObject) selos.get(0);
	    // type 4 is a data table
	    if(sel.getType() == 4) {
		name = sel.getName();
	    }
	}
	if(name == null) {
	    return;
	}
	    
	WSDataTable table = (WSDataTable) context.getObject(name);
	    
	// The range dialog applies only when exactly one column of the table is selected.
	if(table.getSelectedColumns().size() != 1) {
	    return;
	}
		
	// The column comes from the column info given at construction, not from the table's selection.
	ColumnRef column = cinfo.getColumnRef();
	String type = column.getDataType();
	    
	// Numeric types open the numeric range dialog and date or time types the date range dialog;
	// any other type does nothing.
	if("float".equals(type) || "double".equals(type) ||
	   "short".equals(type) || "integer".equals(type) ||
	   "long".equals(type) || "byte".equals(type)) {
	    context.showNumericRangeOptionDialog(table.getName(), column);
	}
	else if("timeInstant".equals(type) ||
		"date".equals(type) ||
		"time".equals(type)) {
	    context.showDateRangeOptionDialog(table.getName(), column);
	}
    }

    /**
     * Is this action enabled?
     * @return true if enabled, false otherwise.
     */
    public boolean isEnabled() {
	// Repeats the selection and single-column checks of actionPerformed.
	String name = null;
		
	List selos = context.getSelectedObjects();
	
	if(selos.size() == 1) {
	    WSObject sel = (WSObject) selos.get(0);
	    
	    // type 4 is a data table
	    if(sel.getType() == 4) {
		name = sel.getName();
	    }
	}
	
	if(name == null) {
	    return false;
	}
	
	WSDataTable table = (WSDataTable) context.getObject(name);
	    
	if(table.getSelectedColumns().size() != 1) {
	    return false;
	}
	
	ColumnRef column = cinfo.getColumnRef();
	String type = column.getDataType();
	
	return "float".equals(type) || "double".equals(type) ||
	       "short".equals(type) || "integer".equals(type) ||
	       "long".equals(type) || "byte".equals(type) ||
	       "timeInstant".equals(type) ||
	       "date".equals(type) || "time".equals(type);
    }

    private WSContext context;
    private ColumnInfo cinfo;
}
