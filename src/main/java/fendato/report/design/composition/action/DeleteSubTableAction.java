/*
 * Removes a sub table from its parent in the Design Pane. After the user confirms, it fires a
 * DeleteSubTableEvent carrying the parent and sub table names given to the constructor, and it is
 * always enabled.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.DeleteSubTableEvent;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * DeleteSubTableAction, delete subtable in Design Pane.
 */
public class DeleteSubTableAction extends AnalyzerAction {
	/**
	 * Constructor.
	 */
	public DeleteSubTableAction(WSContext context, String parent,
		String subtable) {
		super("Delete", null, ' ');
		this.context = context;
		this.parent = parent;
		this.subtable = subtable;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		String msg = catalog.getString("common.composition.deleteSelected");

		// Any answer other than yes, including closing the dialog, cancels the deletion without
		// firing an event.
		if(GuiTool.showConfirmDialog((Component) context, msg,
			catalog.getString("Delete"), JOptionPane.YES_NO_OPTION) !=
			JOptionPane.YES_OPTION)
		{
			return;
		}

		context.fireAssetEvent(new DeleteSubTableEvent(parent, subtable));
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	private WSContext context;
	private String parent;
	private String subtable;
	private Catalog catalog = Catalog.getCatalog();
}
