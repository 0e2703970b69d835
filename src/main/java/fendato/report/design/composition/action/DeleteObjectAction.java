/*
 * Deletes the objects selected in the current worksheet after a confirmation. It is enabled only
 * when a worksheet context exists, has a selection and is not the preview pane. actionPerformed
 * repeats that check before acting.
 */
package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.design.composition.WSObject;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * DeleteObjectAction, delete selected worksheet object in Design Pane.
 */
public class DeleteObjectAction extends AnalyzerAction {
	public DeleteObjectAction(AnalyzerContext context) {
		super("Delete", "/fendato/report/design/images/delete.gif", ' ');
		this.context = context;
	}

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent e) {
		if(!isEnabled()) {
			return;
		}

		WSContext wsContext = context.getCurrentWSContext();
		List list = wsContext.getSelectedObjects();
		String primary = null;

		// If several selected objects are primary, the last one in the list is named in the
		// warning.
		for(int i = 0; i < list.size(); i++) {
			WSObject obj = (WSObject) list.get(i);

			if(obj.isSelected() && obj.isPrimary()) {
				primary = obj.getName();
			}
		}

		if(list.size() > 0) {
			String msg = null;

			// A primary object adds its warning above the usual delete prompt, separated by a
			// newline.
			if (primary != null) {
				msg = catalog.getString("common.composition.PrimaryWarning",
										primary);
				msg += "\n" + catalog.getString("common.composition.deleteSelected");

			}
			else {
				msg = catalog.getString("common.composition.deleteSelected");
			}

			if(GuiTool.showConfirmDialog((Component) context, msg,
				catalog.getString("Delete"), JOptionPane.YES_NO_OPTION) !=
				JOptionPane.YES_OPTION)
			{
				return;
			}

			// Objects are removed only after the user answers yes.
			wsContext.deleteObjects(list);
		}
	}

	/**
	 * Check if is enabled.
	 */
	public boolean isEnabled() {
		WSContext wsContext = context.getCurrentWSContext();
		return (wsContext != null) &&
			(wsContext.getSelectedObjects().size() > 0) &&
			!wsContext.isPreviewPane();
	}

	private AnalyzerContext context = null;
	private Catalog catalog = Catalog.getCatalog();
}
