/*
 * Triggers undo in the analyzer by firing an UndoEvent. It is enabled only when a current
 * workspace exists, is not a preview pane, and its redo/undo manager reports something undoable.
 * checkEnabled also refreshes the tooltip of each live registered component to name the pending
 * undo step.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.UndoEvent;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

/**
 * This action undo edit operations.
 */
public class UndoAction extends AnalyzerAction {
    /**
     * Constructor.
     */
    public UndoAction(AnalyzerContext context) {
	super("Undo", "/fendato/report/design/composition/images/undo.gif", 
	      ' ');
	this.context = context;
    }
    
    /**
     * Perform the action.
     * @param evt the specified action event.
     */
    public void actionPerformed(ActionEvent evt) {
	UndoEvent event = new UndoEvent();
	context.fireAssetEvent(event);
    }
	
	/**
	 * Is this action enabled?
	 * @return true if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		WSContext ctx = context.getCurrentWSContext();
		// The null check comes first, so the preview and undo-manager calls never run on a missing
		// workspace.
		return ctx != null && !ctx.isPreviewPane() &&
			ctx.getRedoUndoManager().isUndoable();
	}

	/**
	 * Check if the action's components should be enabled.
	 */
	public void checkEnabled() {
		super.checkEnabled();

		WSContext ctx = context.getCurrentWSContext();

		if(ctx == null) {
			return;
		}

		String actionname = ctx.getRedoUndoManager().getUndoName();
		String msg;

		// With an undo name of "Delete", the tooltip becomes the translated label followed by "
		// Delete"; an empty name leaves just the translated label.
		if(actionname.length() == 0) {
			msg = Catalog.getCatalog().getString(getLabel());
		}
		else {
			msg = Catalog.getCatalog().getString(getLabel()) + " " + actionname;
		}

		// Walking backward lets cleared weak references be removed without shifting the indices
		// still to be visited.
		for(int i = components.size() - 1; i >= 0; i--) {
			Component obj = (Component) ((WeakReference) components.get(i)).get();

			if(obj == null) {
				components.remove(i);
			}
			else if(obj instanceof JComponent) {
				((JComponent) obj).setToolTipText(msg);
			}
		}
	}

    private AnalyzerContext context = null;
}
