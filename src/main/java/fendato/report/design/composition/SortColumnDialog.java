/*
 * Modal dialog that edits the sort order of one table, with one row per available column; each row
 * holds a column combo and ascending and descending buttons. The rows are prefilled from the given
 * SortInfo or, when it has no sorts, from the selected columns in ascending order. On OK, verify
 * rejects a column chosen twice. Otherwise the rows that name a column become a new SortInfo,
 * which is sent to the context as an edit event for the table. Cancel disposes the dialog, and so
 * does a context notice of level 0.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditSortInfoOverEvent;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.SortInfo;
import fendato.uql.asset.SortRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
 * SortColumnDialog is used to select column to be sorted.
 */
public class SortColumnDialog extends JDialog implements WSObserver {
	/**
	 * Constructor.
	 */
	public SortColumnDialog(String tableName, WSContext context,
		ColumnRef[] columns, ColumnRef[] selected, SortInfo sinfo)
	{
		// The owner is the context's analyzer object, which must be a Frame or this cast fails.
		super((Frame) context.getAnalyzerContext());
		setModal(true);
		this.context = context;
		this.tableName = tableName;
		this.availableColumns = columns;
		// A null selection or sort info is replaced by an empty one, so populate reads both
		// without null checks.
		this.selectedColumns = selected == null ? new ColumnRef[0] : selected;
		this.sinfo = sinfo == null ? new SortInfo() : sinfo;
		initLayout();
	}

	/**
	 * Handle context events.
	 */
	public void notify(String name, Object value) {
		// Only the "__level__" notice is handled here; its value must be a numeric string, since
		// parseInt throws on anything else.
		if(name.equals("__level__") &&
			Integer.parseInt((String) value) == 0)
		{
			dispose();
		}
	}

	/**
	 * Create components in a dialog.
	 */
	private void initLayout() {
		setTitle(catalog.getString("Sort"));
		// OK button
		okB.setFont(SORT_FONT);
		okB.addActionListener(okListener);
		// cancel button
		cancelB.setFont(SORT_FONT);
		cancelB.addActionListener(cancelListener);
		// Enter in the dialog acts as OK, including the duplicate check.
		getRootPane().setDefaultButton(okB);

		// layout
		getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(scrollView,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder(catalog.getString("Sort on")),
			BorderFactory.createEmptyBorder(1, 1, 1, 1)));

		// command panel
		JPanel cmdPane = new CommandPanel();
		cmdPane.add(okB);
		cmdPane.add(cancelB);

		JPanel mPane = new JPanel();
		mPane.setLayout(new BorderLayout());
		mPane.setPreferredSize(new Dimension(450, 350));
		mPane.add(scrollPane, BorderLayout.CENTER);
		mPane.add(cmdPane, BorderLayout.SOUTH);

		getContentPane().add(BorderLayout.CENTER, mPane);
		populate();
	}

	/**
	 * Fill the sort editors.
	 */
	private void populate() {
		Grid2Layout gridLayout = new Grid2Layout(new Insets(5, 5, 5, 10));

		scrollView.setLayout(gridLayout);

		// available column list
		int anchor = 72;
		// Slot 0 is left null, so every combo offers a blank "no column" entry first; columns A
		// and B give [null, A, B].
		ColumnRef[] cols = new ColumnRef[availableColumns.length + 1];
		System.arraycopy(availableColumns, 0, cols, 1, availableColumns.length);

		sortEditors = new SortEditor[this.availableColumns.length];

		// if no sort info but has selected column, then create
		// a sort info column by selected columns
		if(sinfo.getSortCount() == 0 ) {
			for(int i = 0; i < this.selectedColumns.length; i++) {
				SortRef sort = new SortRef(selectedColumns[i]);
				sort.setOrder(SortRef.ASCENDING);
				sinfo.addSort(sort);
			}
		}
		
		// Editor i shows sort i, and editors past the sort count get no column and type 0. With 3
		// columns and one seeded sort on B, row 0 shows B ascending and rows 1 and 2 are blank
		// with disabled buttons.
		for(int i = 0; i < sortEditors.length; i++) {
			SortRef sort = i < sinfo.getSortCount() ? sinfo.getSort(i) : null ;
			ColumnRef col = sort == null ? null : (ColumnRef) sort.getDataRef();
			int sortType = sort == null ? 0 : sort.getOrder();

			SortEditor editor = new SortEditor(cols, col);
			editor.setSortType(sortType);

			sortEditors[i] = editor;
			scrollView.add(sortEditors[i],
				gridLayout.at(i, 0, 1, 1, anchor).setWeightX(1));
		}
		// A blank label with a large vertical weight takes the spare height, so the editors stay
		// packed at the top.
		scrollView.add(new JLabel(" "),
			gridLayout.at(sortEditors.length, 0).setWeightY(100));
	}

	/**
	 * Returns false after a warning when one column appears in two rows. Blank rows are recorded
	 * but never compared, so any number of them pass; rows A, blank, A fail at the third row.
	 */
	private boolean verify() {
		Vector selected = new Vector();

		for(int i = 0; i < sortEditors.length; i++) {
			ColumnRef column = sortEditors[i].getColumn();
			if(column != null && selected.contains(column)) {
				String message =
					catalog.getString("common.composition.sortcolumn.duplicateItems");
				GuiTool.showConfirmDialog(this, message,
					catalog.getString("Warning"), JOptionPane.DEFAULT_OPTION);
				return false;
			}
			else {
				selected.add(column);
			}
		}
		return true;
	}

	/**
	 * Ok Button listener
	 */
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			if(!verify()) {
				return;
			}

			SortInfo nsinfo = new SortInfo();

			for(int i = 0; i < sortEditors.length; i++) {
				ColumnRef column = sortEditors[i].getColumn();
				int sortType = sortEditors[i].getSortType();
				// Rows without a column are dropped, so the result keeps row order with the gaps
				// closed.
				if(column == null || 0 == sortType) {
					continue;
				}

				SortRef sortref = new SortRef(column);
				sortref.setOrder(sortType);
				nsinfo.addSort(sortref);
			}

			// The new SortInfo is sent, not the edited one, with this dialog as source; this
			// listener does not close the dialog itself.
			context.fireAssetEvent(new
				EditSortInfoOverEvent(tableName, nsinfo), SortColumnDialog.this);
		}
	};

	/**
	 * Cancel Button listener.
	 */
	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
			dispose();
		}
	};

	private class SortEditor extends JPanel {
		public SortEditor(ColumnRef[] columns, ColumnRef selected) {
	    	columnCB = new XComboBox(columns) {
				public String getToolTipText() {
					return null;
				}
			};

			columnCB.setRenderer(new ColumnRenderer());
			columnCB.setPreferredSize(
				new Dimension(100, columnCB.getPreferredSize().height));
			// The initial item is set before the listener is attached, so it does not reset the
			// sort type that populate applies next.
			columnCB.setSelectedItem(selected);
			columnCB.setFont(SORT_FONT);
			columnCB.addActionListener(itemChangedListener);

			ascB.setFont(SORT_FONT);
			descB.setFont(SORT_FONT);
            ButtonGroup bg=new ButtonGroup();
            bg.add(ascB);
            bg.add(descB);

			Grid2Layout layout = new Grid2Layout(new Insets(0, 1, 0, 1));
			int anchor = 72;

			setLayout(layout);
			add(columnCB, layout.at(0, 0, 1, 1, anchor).setWeightX(1));
			add(ascB, layout.at(0, 1, 1, 1, 8).setWeightX(0));
			add(descB, layout.at(0, 2, 1, 1, 8).setWeightX(0));
		}

		/**
		 * Get selected column.
		 */
		public ColumnRef getColumn() {
			return (ColumnRef) columnCB.getSelectedItem();
		}
		
		/**
		 * Reads the selection, not the enabled state; 0 comes back only when neither button is
		 * selected.
		 */
		public int getSortType() {
			if(ascB.isSelected()) {
				return SortRef.ASCENDING;
			}
			else if(descB.isSelected()){
				return SortRef.DESCENDING;
			}
			else {
				return 0;
			}
		}

		/**
		 * Type 0 disables both buttons, but one of them is still selected afterwards, because
		 * exactly one of the two setSelected conditions is true. A blank row can therefore report
		 * a direction, and the OK handler skips it by its null column.
		 */
		public void setSortType(int sortType) {
			ascB.setEnabled(sortType != 0);
			descB.setEnabled(sortType != 0);
			ascB.setSelected(sortType != SortRef.DESCENDING);
			descB.setSelected(sortType == SortRef.DESCENDING);
		}

		/**
		 * Listener function for column selection changed.
		 */
		ActionListener itemChangedListener = new ActionListener()
		{
			// Choosing a column enables the buttons and resets them to ascending; choosing the
			// blank entry disables them.
			public void actionPerformed(ActionEvent e) {
				if(getColumn() == null) {
					setSortType(0);					
				}
				else {
					setSortType(SortRef.ASCENDING);
				} 
			}
		};

		/**
		 * Class ColumnRenderer, shows a column by its text,
		 * or a blank for no column.
		 */
		private class ColumnRenderer extends DefaultListCellRenderer
		{
			public Component getListCellRendererComponent(
				JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus)
			{
				JLabel cmp = (JLabel) super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
				ColumnRef cln = (ColumnRef) value;
				// A single space instead of empty text keeps the blank entry at normal row height.
				String label = cln == null ? " " : cln.toString();
				cmp.setText(label);
				return cmp;
			}
		}

		private JComboBox columnCB;
		private JRadioButton
			descB = new JRadioButton(catalog.getString("Descend")),
			ascB = new JRadioButton(catalog.getString("Ascend"));
	}

	private static final Font SORT_FONT = new Font("Dialog", Font.PLAIN, 9);

	private Catalog catalog = Catalog.getCatalog();

	private SortEditor[] sortEditors;
	private String tableName;
	private WSContext context;
	private ColumnRef[] availableColumns;
	private ColumnRef[] selectedColumns;
	private SortInfo sinfo;
	private JPanel scrollView = new JPanel();
	private JButton okB = new JButton(catalog.getString("OK"));
	private JButton cancelB = new JButton(catalog.getString("Cancel"));
}
