/*
 * A modal dialog that asks whether to insert rows or columns, how many, and whether before or
 * after the selection, then hands the answer back as a Rectangle. showDialog builds the dialog on
 * the frame found for the given component, shows it and returns the result field. Only the OK
 * listener assigns that field, so Cancel leaves it null. Both buttons dispose the dialog. The item
 * listener on the two type buttons keeps the count label saying rows or columns.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.widget.Grid2Layout;
import fendato.widget.Spinner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * InsertRowColDialog lets the user select number of rows or columns
 * to insert.
 * 
 */
class InsertRowColDialog extends JDialog {
	/**
	 * Show the dialog.
	 * @return the insert position (0 before, 1 after) and the number of
	 * rows (height) or columns (width), or null if cancelled
	 */
	public static Rectangle showDialog(Component base) {
		InsertRowColDialog dialog = 
			new InsertRowColDialog(Common2D.findFrame(base));
  	
		Tool.show(dialog);

		return dialog.result;
	}

	/**
	 * Constructor.
	 */
	public InsertRowColDialog(Frame frame) {
		super(frame);
    // By this point super has returned and the field initializers have run, so numSP and the three
    // listeners exist and can be used below. catalog must be set before any label text is looked
    // up.
    catalog = Catalog.getCatalog();
		rowRB = new JRadioButton(catalog.getString("Rows"));
		colRB = new JRadioButton(catalog.getString("Columns"));
		beforeRB = new JRadioButton(catalog.getString("Before the Selection"));
		afterRB = new JRadioButton(catalog.getString("After the Selection"));
		numLB = new JLabel(catalog.getString("Number of Columns") + ":");
		okB  = new JButton(catalog.getString("OK"));
		cancelB = new JButton(catalog.getString("Cancel"));

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(okB);
		setTitle(catalog.getString("Insert Rows/Columns"));
		setModal(true);
		getContentPane().setLayout(new BorderLayout(2, 2));

		JPanel upperp = new JPanel();
		Grid2Layout g2 = new Grid2Layout(new Insets(1, 3, 1, 3));
		upperp.setLayout(g2);

		JLabel insertLabel = new JLabel(catalog.getString("Insert") + ":");
		upperp.add(insertLabel, g2.at(0, 0, 1, 1, 4));
		upperp.add(rowRB, g2.at(0, 1, 1, 1, 1)); // row
		JLabel emptyLabel = new JLabel("");
		// The blank cell in the first column takes the count label's preferred size as that label
		// reads now, with the columns text.
		emptyLabel.setPreferredSize(numLB.getPreferredSize());
		upperp.add(emptyLabel, g2.at(1, 0, 1, 1));
		upperp.add(colRB, g2.at(1, 1, 1, 1, 1)); // col
		upperp.add(numLB, g2.at(2, 0, 1, 1, 4)); // numlabel
		upperp.add(numSP, g2.at(2, 1, 1, 1, 1)); // NumSpinner
		JLabel locationLabel = new JLabel(catalog.getString("Where") + ":");
		upperp.add(locationLabel, g2.at(3, 0, 1, 1, 4)); // Location
		upperp.add(beforeRB, g2.at(3, 1, 1, 1, 1)); // BEFORE
		upperp.add(afterRB, g2.at(4, 1, 1, 1, 1)); // after

		JPanel centerp = new JPanel();
		centerp.setLayout(new BorderLayout());
		centerp.add(upperp, BorderLayout.NORTH);

		getContentPane().add(centerp, BorderLayout.CENTER);

		Dimension pdim = centerp.getPreferredSize();
		// The center panel is at least 240 by 120 pixels, even when its contents would need less.
		pdim.width = Math.max(pdim.width, 240);
		pdim.height = Math.max(pdim.height, 120);
		centerp.setPreferredSize(pdim);

		JPanel ep = new JPanel();
		ep.setBorder(new EmptyBorder(2, 0, 0, 2));
		ep.setLayout(new GridLayout(2, 1, 2, 5));
		ep.add(okB);
		ep.add(cancelB);

		JPanel sep = new JPanel();
		sep.setLayout(new BorderLayout());
		sep.add(ep, BorderLayout.NORTH);

		getContentPane().add(sep, BorderLayout.EAST);

		okB.addActionListener(okListener);
		cancelB.addActionListener(cancelListener);

		// Once a button is selected below, each ButtonGroup keeps exactly one button of its pair
		// selected. So okListener always finds either rows or columns chosen.
		ButtonGroup bg1 = new ButtonGroup();
		bg1.add(rowRB);
		bg1.add(colRB);

		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(beforeRB);
		bg2.add(afterRB);

		numSP.setEditable(true);
		rowRB.setSelected(true);
		beforeRB.setSelected(true);

		rowRB.addItemListener(typeListener);
		colRB.addItemListener(typeListener);
		// Called once with a null event, which the listener does not read. Because rowRB was
		// selected just above, the label switches to the rows text, so this call must come after
		// that selection.
		typeListener.itemStateChanged(null);
	}

	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(rowRB.isSelected()) {
				// For rows the position goes in y and the count in height, so 3 rows after the
				// selection gives Rectangle(0, 1, 0, 3). Columns use x and width instead, so 5
				// columns before gives Rectangle(0, 0, 5, 0).
				result = new Rectangle(0, beforeRB.isSelected() ? 0 : 1, 0, 
					numSP.getCurrent());
			}
			else if(colRB.isSelected()) {
				result = new Rectangle(beforeRB.isSelected() ? 0 : 1, 0,
					numSP.getCurrent(), 0);
			}

			InsertRowColDialog.this.dispose();
		}
	};

	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			InsertRowColDialog.this.dispose();
		}
	};


	ItemListener typeListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			if(rowRB.isSelected()) {
				numLB.setText(
					catalog.getString("Number of Rows") + ":");
			}
			else {
				numLB.setText(
					catalog.getString("Number of Columns") + ":");
			}
		}
	};

	private JRadioButton rowRB = null;
	private JRadioButton colRB = null;
	private JRadioButton beforeRB = null;
	private JRadioButton afterRB = null;
	private Spinner numSP = new Spinner(1, 1000);
	private Rectangle result = null;
	private JLabel numLB = null;
	private JButton okB = null, cancelB = null;
	private Catalog catalog = null;
}
