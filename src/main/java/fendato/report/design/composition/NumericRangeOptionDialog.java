/*
 * Modal dialog that edits the sorted boundary values of a numeric range column, and whether
 * open-ended rows below the smallest and above the largest value are shown. Edits live only in the
 * values list and the two checkboxes, and populateRangeList rebuilds the visible rows from them
 * after every change. The column's ValueRangeInfo is read once in populate and written back only
 * by update when OK is pressed, after which an EditValueRangeEvent is fired through the context.
 * Cancel or closing the window discards the edits.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditValueRangeEvent;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.NumericRangeRef;
import fendato.uql.asset.ValueRangeInfo;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class NumericRangeOptionDialog extends JDialog implements WSObserver {
	public NumericRangeOptionDialog(WSContext c, String table, ColumnRef column) {
		// The owner cast requires the analyzer context to be a Frame, or construction fails with a
		// ClassCastException.
		super((Frame) c.getAnalyzerContext());
		setModal(true);
		this.context = c;
		tablename = table;
		this.column = column;
		// Components are built and the saved state loaded (initComponent ends with populate)
		// before initListener attaches any handler.
		initComponent();
		initListener();
	}
	
	private void initComponent() {
		setTitle(catalog.getString("Numeric Range"));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(2, 2));

		rangeInput.setPreferredSize(new Dimension(250, 22));
		scrollPane.setPreferredSize(new Dimension(250, 100));
		addBtn.setPreferredSize(new Dimension(70, 22));
		deleteBtn.setPreferredSize(new Dimension(70, 22));

		// range values pane
		JPanel valuePane = new JPanel(new GridBagLayout());
		GridBagConstraints g = new GridBagConstraints();
		
		g.insets = new Insets(5, 5, 5, 5);
		g.anchor = g.NORTHWEST;
		valuePane.add(new RangePanel(), g);

		g = new GridBagConstraints();
		g.insets = new Insets(5, 5, 5, 5);
		g.anchor = g.NORTHEAST;
		valuePane.add(new BtnPanel(), g);

		// add all components to content pane
		getContentPane().add(valuePane, BorderLayout.CENTER);
		CommandPanel cp = new CommandPanel();
		cp.add(okBtn);
		cp.add(cancelBtn);
		getContentPane().add(cp, BorderLayout.SOUTH);
		
		scrollPane.setVerticalScrollBarPolicy(scrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		populate();
	}
	
	private class RangePanel extends Property2Panel {
		public RangePanel() {
			setComponentInsets(new Insets(5, 5, 5, 5));
			add("", new Object[][] { {rangeInput}, {scrollPane} });
		}
	}
	
	private class BtnPanel extends Property2Panel {
		public BtnPanel() {
			setComponentInsets(new Insets(2, 2, 2, 2));
			add("", new Object[][] { {addBtn}, {deleteBtn},
				{lessCB}, {greaterCB} });
		}
	}
	
	private void initListener() {
		greaterCB.addActionListener(greaterListener);
		lessCB.addActionListener(lessListener);
		addBtn.addActionListener(addListener);
		deleteBtn.addActionListener(deleteListener);
		list.addListSelectionListener(listChangeListener);
		cancelBtn.addActionListener(closeListener);
		okBtn.addActionListener(okListener);
	}
	
	/**
	 * Keeps Delete enabled only while a row is selected, because deleteListener reads the selected
	 * cell.
	 */
	public ListSelectionListener listChangeListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent e) {
			int index = list.getSelectedIndex();
			deleteBtn.setEnabled(index != -1);
		}
	};
	
	/**
	 * This only refreshes the rows, because populateRangeList reads the flag from the checkbox.
	 * The column's ValueRangeInfo is written by update when OK is pressed.
	 */
	public ActionListener lessListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			populateRangeList();
		}
	};
	
	/**
	 * Rebuilds the rows so the open-ended upper row appears or disappears; values is not touched.
	 */
	public ActionListener greaterListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			populateRangeList();
		}
	};
	
	/**
	 * Inserts the parsed number before the first larger element, so values stays ascending and has
	 * no duplicates. With [10, 20], entering 15 breaks at index 1 and gives [10, 15, 20]. Entering
	 * 20 returns at the equal element and leaves the text field as it is. Text that does not parse
	 * throws inside the try and is ignored, so the list and field are unchanged.
	 */
	public ActionListener addListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String tmp = rangeInput.getText();
			Double v;
			
			try {
				v = Double.valueOf(tmp);
				int i = 0;
				for(; i < values.size(); i++) {
					if(((Double) values.get(i)).equals(v)) {
						return;
					}

					if(((Double) values.get(i)).doubleValue() > v.doubleValue()) {
						break;
					}
				}
				
				values.add(i, v);
				rangeInput.setText("");
				populateRangeList();
			}
			catch(Exception ex) {
			}
		}
	};

	/**
	 * Removes one boundary, the row's bottom if it has one, else its top, so the row merges with a
	 * neighbour. With [10, 20, 30], deleting "10 - 20" or "< 10" removes 10, and deleting "> 30"
	 * removes 30.
	 */
	public ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {	
			int index = list.getSelectedIndex();
			ArrayList selections = new ArrayList();
			ModelCell mc = (ModelCell) list.getSelectedValue();
			Double key = null;

			if(mc.bottom != null) {
				key = mc.bottom;
			}
			else if(mc.top != null) {
				key = mc.top;
			}

			// remove the boundary value of the selected range
			if(values.contains(key)) {
				values.remove(values.indexOf(key));
			}

			populateRangeList();
			// Selection indexes 0 and 1 both map to the first row after the rebuild; larger
			// indexes are kept as they were.
			list.setSelectedIndex(index <= 1 ? 0 : index);
		}
	};

	/**
	 * Without a column, rangeRef stays null and values stays empty. Otherwise the column's data
	 * ref must be a NumericRangeRef. A null ValueRangeInfo leaves both checkboxes unchecked and
	 * the list empty.
	 */
	private void populate() {
		rangeInput.setText("");

		if(column == null) {
			populateRangeList();
			return;
		}

		rangeRef = column.getDataRef();
		ValueRangeInfo rinfo = ((NumericRangeRef)rangeRef).getValueRangeInfo();

		if(rinfo != null) {
			greaterCB.setSelected(rinfo.isShowTopValue());
			lessCB.setSelected(rinfo.isShowBottomValue());

			double[] valArr = rinfo.getValues();
			values.clear();

			for(int i = 0; valArr != null && i < valArr.length; i++) {
				values.add(new Double(valArr[i]));
			}
		}

		populateRangeList();
	}
	
	/**
	 * Turns n values into rows: an optional "< first" row with only top set, then n-1 adjacent
	 * pairs, then an optional "> last" row with only bottom set. With [10.0, 20.0, 30.0] and both
	 * boxes checked, the rows are "< 10.0", "10.0 - 20.0", "20.0 - 30.0" and "> 30.0".
	 */
	private void populateRangeList() {
		lmodel.clear();

		if(values.size() > 0) {
			ArrayList rlist = new ArrayList();
			ModelCell mc;

			if(lessCB.isSelected()) {
				mc = new ModelCell();
				mc.top = (Double) values.get(0);
				mc.bottom = null;
				mc.label = "< " + values.get(0);
				rlist.add(mc);
			}

			for(int i = 0; i < values.size() - 1; i++) {
				mc = new ModelCell();
				mc.bottom = (Double) values.get(i);
				mc.top = (Double) values.get(i + 1);
				mc.label = values.get(i) + " - " + values.get(i + 1);
				rlist.add(mc);
			}

			if(greaterCB.isSelected()) {
				mc = new ModelCell();
				mc.top = null;
				mc.bottom = (Double) values.get(values.size() - 1);
				mc.label = "> " + values.get(values.size() - 1);
				rlist.add(mc);
			}

			// Only reached with one value and both boxes unchecked. A row whose bottom and top are
			// equal keeps that value visible and deletable.
			if(rlist.size() == 0) {
				mc = new ModelCell();
				mc.bottom = (Double) values.get(0);
				mc.top = (Double) values.get(0);
				mc.label = values.get(0) + " - " + values.get(0);
				rlist.add(mc);
			}

			for(int i = 0; i < rlist.size(); i++) {
				lmodel.addElement(rlist.get(i));
			}
		}

		// Re-syncs Delete with whatever selection remains after the model was rebuilt.
		int index = list.getSelectedIndex();
		deleteBtn.setEnabled(index != -1);
	}

	/**
	 * Copies values into a double array in list order and writes it, with both checkbox flags,
	 * into the column's ValueRangeInfo.
	 */
	private void update() {
		ValueRangeInfo rinfo = ((NumericRangeRef)rangeRef).getValueRangeInfo();
		Object[] values0 = values.toArray();
		double[] dvals = new double[values0.length];

		for(int i = 0; values0 != null && i < values0.length; i++) {
			dvals[i] = ((Double) values0[i]).doubleValue();
		}

		rinfo.setValues(dvals);
		rinfo.setShowBottomValue(lessCB.isSelected());
		rinfo.setShowTopValue(greaterCB.isSelected());
	}
	
	ActionListener closeListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};
	
	/**
	 * With no column there is nothing to save. Otherwise the info is updated before the event
	 * fires, so receivers see the new values.
	 */
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(rangeRef != null) {
				update();
				context.fireAssetEvent(new EditValueRangeEvent(tablename, column,
					rangeRef));
			}

			dispose();
		}
	};
	
	/**
	 * A "__level__" value must be an int string, or parseInt throws; level 0 closes the dialog.
	 */
	public void notify(String event, Object value) {
		if(event.equals("__level__")) {
			int level = Integer.parseInt((String) value);

			if(level == 0) {
				dispose();
			}
		}
	}
	
	/**
	 * One list row; JList shows it through toString, so label is the visible text.
	 */
	private class ModelCell {
		public ModelCell() {
		}

		public ModelCell(String label, Double top, Double bottom) {
			this.label = label;
			this.top = top;
			this.bottom = bottom;
		}
	
		public String toString() {
			return label;
		}
		
		public String label;
		/**
		 * Upper boundary, or null for the "> max" row.
		 */
		public Double top;
		/**
		 * Lower boundary, or null for the "< min" row.
		 */
		public Double bottom;
	}
	
	private Catalog catalog = Catalog.getCatalog();
	private String tablename = null;
	private ColumnRef column = null;
	private WSContext context;
	/**
	 * Set only by populate when a column is given; while it is null, OK saves nothing.
	 */
	private DataRef rangeRef;
	private ArrayList values = new ArrayList();
	private DefaultListModel lmodel = new DefaultListModel();

	JTextField rangeInput = new JTextField();
	JList list = new JList(lmodel);
	JScrollPane scrollPane = new JScrollPane(list);
	JButton okBtn = new JButton(catalog.getString("OK"));
	JButton cancelBtn = new JButton(catalog.getString("Cancel"));
	JButton addBtn = new JButton(catalog.getString("Add"));
	JButton deleteBtn = new JButton(catalog.getString("Delete"));
	JCheckBox greaterCB = new JCheckBox(catalog.getString("Greater Than Max"));
	JCheckBox lessCB = new JCheckBox(catalog.getString("Less Than Min"));
}
