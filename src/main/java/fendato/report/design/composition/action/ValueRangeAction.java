package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.NewValueRangeEvent;
import fendato.report.design.composition.WSDataTable;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * This action creates a value range column.
 */
public class ValueRangeAction extends AnalyzerAction implements WSObserver {
    /**
     * Constructor.
     * @param context the specified workspace context.
     * @param id the specified table name.
     * @param ref the specified column info.
     */
    public ValueRangeAction(WSContext context, String id, ColumnInfo ref) {
	super("New Range Column", null, ' ');
	
	this.context = context;
	this.name = id;
	this.cinfo = ref;
    }

    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	// The first prompt starts empty; a retry from notify starts from the last entered name.
	vrname = null;
	this.newValueRange();
    }

    private void newValueRange() {
	// Prompts until the name passes isValidName; cancelling returns null and abandons the action
	// without firing an event.
	do {
	    vrname = GuiTool.showInputDialog(
		catalog.getString("Value Range Name") + ":", vrname);
	    if(vrname == null) {
		return;
	    }
	} while(!context.isValidName(vrname, false));

	ColumnRef column = cinfo.getColumnRef();
	NewValueRangeEvent event =
	    new NewValueRangeEvent(name, vrname, column);
	AnalyzerContext ctx = context.getAnalyzerContext();
	// This action is passed along so that notify receives the result of the event.
	ctx.fireAssetEvent(event, this);			
    }

    /**
     * Receive a notification from the observed object.
     * @param hint a hint on what changed in the observed object.
     * @param obj an argument that is specific to the change.
     */
    public void notify(String hint, Object obj) {
	// A false result opens the prompt again; a true result or any other hint is ignored.
	if("__result__".equals(hint)) {
	    if(!((Boolean) obj).booleanValue()) {
		newValueRange();
	    }
	}
    }
	
	/**
	 * Is this action enabled?
	 * @return true if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		if(isPrepared()) {
			ColumnRef column = cinfo.getColumnRef();
			String type = column.getDataType();

			// Expression columns never get a range column.
			if(column.isExpression()) {
				return false;
			}

			// Only numeric, date and timeInstant columns qualify; time columns do not.
			return "float".equals(type) || "double".equals(type) ||
				"short".equals(type) || "integer".equals(type) ||
				"long".equals(type) || "byte".equals(type) ||
				"date".equals(type) || "timeInstant".equals(type);
		}

		return false;
	}

	/**
	 * True only when exactly one data table (type 4) is selected and exactly one of its columns is
	 * selected.
	 */
	private boolean isPrepared() {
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

		return true;
	}

    private Catalog catalog = Catalog.getCatalog();
    private WSContext context = null;
    private String vrname = null;
    private String name = null;
    private ColumnInfo cinfo = null;
}
