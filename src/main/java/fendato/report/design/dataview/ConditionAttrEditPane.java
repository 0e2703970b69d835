/*
 * Edits a ConditionView, with the inherited condition editor cond in the centre and a description
 * box below. populate enables the editor, points it at the source, validates it against the
 * source's column selection and then loads the view's conditions. update writes a fresh
 * ConditionAttr, built from the editor's current condition list, back into the view along with the
 * description.
 */
package fendato.report.design.dataview;

import fendato.report.design.binding.ConditionFilterPane;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.ConditionView;
import fendato.util.Catalog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConditionAttrEditPane extends ConditionFilterPane
{ 
	protected void initLayout() 
	{
		setLayout(new BorderLayout(0, 4));
		setBorder(BorderFactory.createTitledBorder(
			BorderFactory.createEtchedBorder(),
			Catalog.getCatalog().getString("Condition Edit")));

		add(cond, BorderLayout.CENTER);

		// description panel
		JPanel dpnl = new JPanel();
		add(dpnl, BorderLayout.SOUTH); 
		dpnl.setLayout(new BorderLayout());
		dpnl.setBorder(BorderFactory.createTitledBorder(
			Catalog.getCatalog().getString("Description")));
		descriptionTextArea = new JTextArea(3, 20);
		dpnl.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
	}

	public void populate(SourceAttr sa, ConditionView cv)
	{
		cond.setEnabled(true);
		cond.setSourceInfo(sa);
		// Validation uses the column selection built from the source, and it runs before the
		// conditions are loaded.
		cond.validate(createColumnSelection(sa, null));
		cond.populate(cv.getConditionAttr().getConditionList());
		descriptionTextArea.setText(cv.getDescription());
	}

	protected void update(ConditionView cv) 
	{
		// A new ConditionAttr replaces the view's existing one instead of modifying it.
		ConditionAttr attr = new ConditionAttr();
		attr.setConditionList(cond.getConditionList());
		cv.setConditionAttr(attr);
		cv.setDescription(descriptionTextArea.getText());
	}

	private JTextArea descriptionTextArea;
}
