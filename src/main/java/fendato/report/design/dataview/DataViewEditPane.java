/*
 * Edits a DataView's name, description and source. The constructor lays out a name field, the
 * inherited source tree and a description area around a DataView created with an empty name.
 * populateDataView clears and collapses the query tree, then selects the view's source and fills
 * the options. updateDataView copies the text fields into the view, calls update(), and throws if
 * the name is blank or no source was produced.
 */
package fendato.report.design.dataview;

import fendato.report.design.binding.SourcePane;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * DataViewEditPane is the pane to edit a data view.
 *
 */
public class DataViewEditPane extends SourcePane {
    /**
     * Constructor.
     */
    public DataViewEditPane() {
	super();
	setDisplayReport(false);
	setDisplayDataView(false);
	setLayout(new BorderLayout(0, 2));

	// Starts with an empty name, so updateDataView rejects the view until a name is typed.
	dataView = new DataView("");

	// name pane
	JPanel namePanel = new JPanel();
	this.add(namePanel, BorderLayout.NORTH);
	namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	namePanel.add(new JLabel(Catalog.getCatalog().getString("Name") + ":"));
	nameTextField = new JTextField(24);
	namePanel.add(nameTextField);

	// source pane
	JPanel sourcePanel = new JPanel();
	this.add(sourcePanel, BorderLayout.CENTER);
	sourcePanel.setLayout(new BorderLayout(2, 2));
	sourcePanel.setBorder(BorderFactory.createTitledBorder(Catalog.getCatalog().getString("Source")));
	sourcePanel.add(tree, BorderLayout.CENTER);

	// description
	JPanel descPanel = new JPanel();
	this.add(descPanel, BorderLayout.SOUTH);
	descPanel.setLayout(new BorderLayout());
	descPanel.setBorder(BorderFactory.createTitledBorder(Catalog.getCatalog().getString("Description")));
	descriptionTextArea = new JTextArea(3, 45);
	descPanel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);

	this.setPreferredSize(new Dimension(580, 500));
    }

    /**
     * Populate the UI from the data view.
     */
    public void populateDataView() {
	// reset
	qtree.setSelectionPath(null);
	// Collapses from the bottom up; JTree.collapseRow ignores an out-of-range index, so starting
	// at getRowCount(), one past the last row, is harmless.
	for(int i = qtree.getRowCount(); i >= 0; i--) {
	    qtree.collapseRow(i);
	}

	populate();
    }

    /**
     * Update the data view from the UI.
     */
    public DataView updateDataView() throws Exception {
	// Name and description are written into the view before validation, so they stay set even when
	// an exception is thrown below.
	dataView.setName(nameTextField.getText());
	dataView.setDescription(descriptionTextArea.getText());

	update();

	// A whitespace-only name such as "  " trims to length 0 and is rejected.
	if(dataView.getName() == null || dataView.getName().trim().length() <= 0) {
	    throw new Exception(Catalog.getCatalog().getString("designer.dataview.needTypeName"));
	}

	// Reads whatever source update() left on the view; a null or blank source means nothing usable
	// was selected.
	if(dataView.getSourceAttr() == null || dataView.getSourceAttr().isBlank()) {
	    throw new Exception(Catalog.getCatalog().getString("designer.dataview.needSelectDataview"));
	}

	return dataView;
    }

    /**
     * Select the data view's source in the tree and populate the options.
     */
    public void populate() {
	SourceAttr source = dataView.getSourceAttr();
	TreePath path = model.getTreePath(source);

	// When the source has no path in the model, the current selection is left unchanged but the
	// options are still populated.
	if(path != null) {
	    qtree.setSelectionPath(path);
	}

	options.populate(source);
	}

    /**
     * Update the data view's source from the UI.
     */
    protected boolean update(boolean table) {
	// The table argument is not used, and the method returns true on every call.
	SourceAttr source = genSourceAttr();
	dataView.setSourceAttr(source);

	return true;
    }

    private DataView dataView;
    private JTextField nameTextField;
    private JTextArea descriptionTextArea;
}
