/*
 * Provides a Swing editor for the row and column headers of a chart summary view, built on
 * ChartPane. initLayout creates the sub-panes through the create* factory methods and arranges
 * them: the tree on top, the add/remove command buttons below it, then the column list, row list
 * and attribute pane side by side, with a description box at the bottom. populate loads a
 * SummaryView's CrosstabAttr into these panes and records the source. update builds a new
 * CrosstabAttr from the header lists and the per-field sort and top-N maps, then writes it and the
 * description back to the view. The inner panes only add buttons and wire listeners and fields
 * inherited from the superclass.
 */
package fendato.report.design.dataview;

import fendato.report.ReportLog;
import fendato.report.design.binding.ChartPane;
import fendato.report.design.binding.CrosstabPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.internal.dataview.SummaryView;
import fendato.util.Catalog;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Pane to define the crosstab attributes of a chart summary view.
 */
public class ChartEditPane extends ChartPane {
    /**
     * Create GroupBy GUIs.
     */
    protected void initLayout() {
	// The sub-panes are built first through overridable factory methods, so the fields hold this
	// class's inner pane types before any of them are placed below.
	optPnl = createOptionPane();
	attrPnl = createAttrPane();
	rowPnl = createRowGroupDefPane();
	colPnl = createColGroupDefPane();
	sumPnl = createSummaryDefPane();

	setLayout(new BorderLayout(0, 4));
	setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), Catalog.getCatalog().getString("Chart Edit")));

        JPanel pane = new JPanel();
        add(pane, BorderLayout.CENTER);
	Grid2Layout layout = new Grid2Layout(new Insets(2, 2, 2, 2));
	pane.setLayout(layout);

	int line = 0;
	int col = 0;

	// The span of 3 matches the three panes placed side by side on the last line, so the tree
	// stretches across all of them.
	pane.add(new TreePane(),
		 layout.at(col, line, 3, 1).setWeightY(3).setWeightX(4));

	line++;
	col = 0;

	// commandPane is assigned here, inside initLayout, so setEnabled must not run before this line
	// or it dereferences a null field.
	pane.add(commandPane = new CommandPane(),
		 layout.at(col, line, 3, 1).setWeightY(3).setWeightX(0));

	line++;
	col = 0;

	pane.add(colPnl,
		 layout.at(col, line, 1, 1).setWeightY(1).setWeightX(1));

	col++;

	pane.add(rowPnl,
		 layout.at(col, line, 1, 1).setWeightY(1).setWeightX(1));

	col++;

	pane.add(attrPnl,
		 layout.at(col, line, 1, 1).setWeightY(0).setWeightX(0));

	// description text area
	pane = new JPanel();
	// The description area sits in the SOUTH slot, outside the grid, so it keeps its three-row
	// height however the grid above is resized.
	add(pane, BorderLayout.SOUTH);
	pane.setLayout(new BorderLayout());
	pane.setBorder(BorderFactory.createTitledBorder(
	    Catalog.getCatalog().getString("Description")));
	descriptionTextArea = new JTextArea(3, 20);
	pane.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
    }

    /**
     * Options are not shown by this pane.
     */
    protected void populateOptions(Field b) {
    }

    /**
     * Reinitialize the panel for a new binding.
     */
    public void populate(SourceAttr source, SummaryView view,
                         ColumnSelectionAttr attr) {
	// Clears the previous binding before reading the new one, so headers from an earlier view do
	// not carry over.
	clearAll();

	// The view's summary attribute must be a CrosstabAttr; any other type makes this cast throw
	// ClassCastException, and a null view throws before anything is loaded.
	gattr = (CrosstabAttr) view.getSummaryAttr();
	initTree(source, attr);

	populateRows();
	populateColumns();
    populateAggregates();
	setEnabled();
	descriptionTextArea.setText(view.getDescription());

	// source is assigned only after the populate steps above, so while they run getSourceAttr
	// still returns the previous source, or null on the first call.
	this.source = source;
    }

    /**
     * Get the source attribute.
     */
    protected SourceAttr getSourceAttr() {
	return source;
    }

    /**
     * The superclass refresh runs first, then the add/remove buttons, which live only in this
     * pane, are refreshed to match the same selection state.
     */
    protected void setEnabled() {
	super.setEnabled();
	commandPane.setEnabled();
    }

    /**
     * Options are not set by this pane.
     * @param attr the CrosstabAttr.
     * @param b the field.
     */
    protected void updateOptions(CrosstabAttr attr, Field b) {
    }

    /**
     * Save the header definitions and the description to the summary view.
     */
    protected void update(SummaryView view) {
	// These two calls run before the header fields and the sorts and topns maps are read, so
	// whatever they write is already in place when the loops below collect it.
	updateHeader(lastName);
	updateFormula(lastSum);

	// A fresh CrosstabAttr is filled here rather than the old one edited, so any setting not
	// copied below is not kept from the previous summary attribute.
	CrosstabAttr attr = new CrosstabAttr();
	Field[] rowHeaders = getRowHeaderFields(), colHeaders =
	    getColHeaderFields();

	for(int i = 0; i < rowHeaders.length; i++) {
	    // sorts and topns are keyed by Field; a header with no entry yields null, which is passed
	    // on unchanged to setHeaderOrder and setTopN. Headers are added in list order, so the list
	    // order becomes the header order.
	    OrderInfo order = (OrderInfo) sorts.get(rowHeaders[i]);
	    TopNInfo topn = (TopNInfo) topns.get(rowHeaders[i]);
	    attr.addRowHeader(rowHeaders[i]);
	    attr.setHeaderOrder(rowHeaders[i], order);
	    attr.setTopN(rowHeaders[i], topn);
	}

	for(int i = 0; i < colHeaders.length; i++) {
	    OrderInfo order = (OrderInfo) sorts.get(colHeaders[i]);
	    TopNInfo topn = (TopNInfo) topns.get(colHeaders[i]);
	    attr.addColHeader(colHeaders[i]);
	    attr.setHeaderOrder(colHeaders[i], order);
	    attr.setTopN(colHeaders[i], topn);
	}

	// Passing a null field is harmless here because this class's updateOptions does nothing.
	updateOptions(attr, null);
    updateAggregateAndGrandOptions(attr);
	view.setSummaryAttr(attr);
	view.setDescription(descriptionTextArea.getText());
    }

    // add/remove buttons
    class CommandPane extends JPanel {
	CommandPane() {
	    // An exception while loading the icons is logged rather than thrown.
	    try {
		rmColB = new JButton(new ImageIcon(getClass().getResource(
			lgif)));
		addColB = new JButton(new ImageIcon(getClass().getResource(
			rgif)));
		rmRowB = new JButton(new ImageIcon(getClass().getResource(
			lgif)));
		addRowB = new JButton(new ImageIcon(getClass().getResource(
			rgif)));

		rmColB.setName("RemoveGroupB");
		addColB.setName("AddGroupB");
		rmRowB.setName("RemoveSumB");
		addRowB.setName("AddSumB");

		rmColB.setToolTipText("Remove Column Header");
		addColB.setToolTipText("Add Column Header");
		rmRowB.setToolTipText("Remove Row Header");
		addRowB.setToolTipText("Add Row Header");

		rmColB.setPreferredSize(new Dimension(25, 25));
		addColB.setPreferredSize(new Dimension(25, 25));
		rmRowB.setPreferredSize(new Dimension(25, 25));
		addRowB.setPreferredSize(new Dimension(25, 25));

		rmColB.setBorder(null);
		addColB.setBorder(null);
		rmRowB.setBorder(null);
		addRowB.setBorder(null);
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }

	    JPanel panel1 = new JPanel();
	    panel1.setLayout(new VFlowLayout(16, 15, 1));
	    panel1.add(addColB);
	    panel1.add(rmColB);

	    JPanel panel2 = new JPanel();
	    panel2.setLayout(new VFlowLayout(16, 15, 1));
	    panel2.add(addRowB);
	    panel2.add(rmRowB);

	    Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
	    setLayout(layout);
	    int line = 0;

	    // COLUMN + row
	    new Insets(0, 2, 0, 2);
	    // The column buttons go in the first cell and the row buttons in the second, and the empty
	    // label in the third cell takes the leftover vertical weight.
	    add(panel1, layout.at(0, line, 1, 1).setWeightY(0.4).setWeightX(0));
	    add(panel2, layout.at(1, line, 1, 1).setWeightY(0.3).setWeightX(0));
	    add(new JLabel(""), layout.at(2, line, 1, 1)
		    .setWeightY(0.6).setWeightX(0));

	    // The four listeners come from the superclass; this pane only attaches them to its
	    // buttons.
	    rmColB.addActionListener(rmColListener);
	    addColB.addActionListener(addColListener);
	    rmRowB.addActionListener(rmRowListener);
	    addRowB.addActionListener(addRowListener);
	}

	protected void setEnabled() {
	    // The add buttons depend only on a tree node being selected; the remove buttons also need
	    // a non-empty model and a selected entry in the matching list, and a selection index of -1
	    // disables them.
	    boolean nodeSelected = ctree.getSelectedNode() != null;
	    int idx = colHeaderLT.getSelectedIndex();

	    boolean en = colsMD.size() > 0 && idx >= 0;
	    addColB.setEnabled(nodeSelected);
	    rmColB.setEnabled(en);

	    idx = rowHeaderLT.getSelectedIndex();
	    en = rowsMD.size() > 0 && idx >= 0;

	    addRowB.setEnabled(nodeSelected);
	    rmRowB.setEnabled(en);
	}

	private JButton addColB, rmColB, addRowB, rmRowB;
    }

    protected AbstractColGroupDefPane createColGroupDefPane() {
	return new ColGroupDefPane2();
    }

    class ColGroupDefPane2 extends AbstractColGroupDefPane {
	ColGroupDefPane2() {
	    super();

	    try {
		upB = new JButton(new ImageIcon(getClass().getResource(
			ugif)));
		downB = new JButton(new ImageIcon(getClass().getResource(
			dgif)));

		upB.setName("UpColHeaderB");
		downB.setName("DownColHeaderB");

		upB.setToolTipText("Move Column Header Up");
		downB.setToolTipText("Move Column Header Down");

		upB.setPreferredSize(new Dimension(12, 12));
		downB.setPreferredSize(new Dimension(12, 12));

		upB.setBorder(null);
		downB.setBorder(null);
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }

	    setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), getColumnHeaderLabel()));

	    // column buttons
	    JPanel panel1 = new JPanel();
	    panel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
	    panel1.add(upB);
	    panel1.add(downB);

	    colHeaderLT.setName("Column Header List");
	    JScrollPane pane = new JScrollPane(colHeaderLT);
	    pane.setPreferredSize(new Dimension(120, 100));

	    Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
	    setLayout(layout);
	    int line = 0;
	    add(panel1, layout.at(line, 0, 1, 1)
		    .setWeightY(0).setWeightX(0.3));

	    line++;
	    add(pane, layout.at(line, 0, 1, 1)
		    .setWeightY(0.1).setWeightX(0.3));

	    // The argument is the step applied to the selected entry: -1 moves it toward the top, 1
	    // toward the bottom.
	    upB.addActionListener(new ColMoveListener(-1));
	    downB.addActionListener(new ColMoveListener(1));
	    colHeaderLT.addListSelectionListener(colListener);
	}

	/**
	 * With three headers, index 0 enables only down, index 2 enables only up, and index 1 enables
	 * both; with a single header both stay disabled, since 0 is neither above 0 nor below 0.
	 */
	protected void setEnabled() {
	    int idx = colHeaderLT.getSelectedIndex();
	    boolean en = colsMD.size() > 0 && idx >= 0;

	    upB.setEnabled(en && idx > 0);
	    downB.setEnabled(en && idx < colsMD.size() - 1);
	}

	private JButton upB, downB;
    }

    protected AbstractRowGroupDefPane createRowGroupDefPane() {
	return new RowGroupDefPane2();
    }

    /**
     * Row Group Definition pane, used to list and reorder row headers.
     */
    class RowGroupDefPane2 extends AbstractRowGroupDefPane {
	RowGroupDefPane2() {
	    super();

	    try {
		upB = new JButton(new ImageIcon(getClass().getResource(
			ugif)));
		downB = new JButton(new ImageIcon(getClass().getResource(
			dgif)));

		upB.setName("UpRowHeaderB");
		downB.setName("DownRowHeaderB");

		upB.setToolTipText("Move Row Header Up");
		downB.setToolTipText("Move Row Header Down");

		upB.setPreferredSize(new Dimension(12, 12));
		downB.setPreferredSize(new Dimension(12, 12));

		upB.setBorder(null);
		downB.setBorder(null);
	    }
	    catch(Exception ex) {
		ReportLog.print(ex, ReportLog.ERROR);
	    }

	    setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), getRowHeaderLabel()));

	    // row buttons
	    JPanel panel1 = new JPanel();
	    panel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));
	    panel1.add(upB);
	    panel1.add(downB);

	    rowHeaderLT.setName("Row Header List");
	    JScrollPane pane = new JScrollPane(rowHeaderLT);
	    pane.setPreferredSize(new Dimension(120, 100));

	    Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
	    setLayout(layout);
	    int line = 0;
	    add(panel1, layout.at(line, 0, 1, 1)
		    .setWeightY(0).setWeightX(0.3));

	    line++;
	    add(pane, layout.at(line, 0, 1, 1)
		    .setWeightY(0.1).setWeightX(0.3));

	    // Same direction steps as in the column pane: -1 moves the selected row header up, 1 moves
	    // it down.
	    upB.addActionListener(new RowMoveListener(-1));
	    downB.addActionListener(new RowMoveListener(1));
	    rowHeaderLT.addListSelectionListener(rowListener);
	}

	/**
	 * The same rule as the column pane, applied to rowsMD and rowHeaderLT: up needs an index above
	 * 0, down an index below the last.
	 */
	protected void setEnabled() {
	    int idx = rowHeaderLT.getSelectedIndex();
	    boolean en = rowsMD.size() > 0 && idx >= 0;

	    upB.setEnabled(en && idx > 0);
	    downB.setEnabled(en && idx < rowsMD.size() - 1);
	}

	private JButton upB, downB;
    }

    protected AbstractAttrPane createAttrPane() {
	return new AttrPane2();
    }

    class AttrPane2 extends AbstractAttrPane {
	/**
	 * Constructor
	 */
	AttrPane2() {
	    super();

	    // Only the sort panel is given a tab here.
	    JTabbedPane tabs = new JTabbedPane();
	    tabs.add("Sort", sortPnl);

	    setLayout(new BorderLayout(0, 0));
	    add(tabs, BorderLayout.CENTER);
	}

	/**
	 * Update the controls on the pane.
	 */
	protected void setEnabled() {
	    // The sort and top-N controls are enabled when a header is selected in either list,
	    // because they apply to that one selected field.
	    boolean en = rowHeaderLT.getSelectedIndex() >= 0 ||
		colHeaderLT.getSelectedIndex() >= 0;

	    sortPnl.setEnabled(en);
	    topnPnl.setEnabled(en);
	}
    }

    /**
     * Held so setEnabled can refresh the add and remove buttons after initLayout has created them.
     */
    private CommandPane commandPane;
    private JTextArea descriptionTextArea;
    /**
     * These paths start with a slash, so getClass().getResource looks them up from the classpath
     * root rather than relative to the inner class's package.
     */
    static String lgif = "/fendato/report/design/images/leftarrow.gif";
    static String rgif = "/fendato/report/design/images/rightarrow.gif";
    static String ugif = "/fendato/report/design/images/small_uparrow.gif";
    static String dgif = "/fendato/report/design/images/small_downarrow.gif";

    /**
     * The binding source last passed to populate, returned by getSourceAttr.
     */
    private SourceAttr source;
}
