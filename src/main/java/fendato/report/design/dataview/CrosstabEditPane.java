/*
 * Builds the crosstab editing pane and moves settings between it and a SummaryView. initLayout
 * creates the sub-panes and lays out a field tree, a column of arrow buttons, the column and row
 * header lists, a sort tab and a description box. populate copies a CrosstabAttr into the
 * inherited lists and maps. update builds a new CrosstabAttr from the row, column and aggregate
 * lists plus the sort, top-N and suppression maps, then writes it and the description back. The
 * nested panes' setEnabled methods read shared state (tree selection, list indexes and sizes), and
 * populate needs initLayout to have run first because it writes to descriptionTextArea.
 */
package fendato.report.design.dataview;

import fendato.report.ReportLog;
import fendato.report.design.binding.CrosstabPane;
import fendato.report.internal.binding.AggregateField;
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
 * CrosstabEditPane, the pane to edit a crosstab.
 *
 */
public class CrosstabEditPane extends CrosstabPane {
    protected void initLayout() {
        // The sub-panes are built through the create* factories before any layout happens, because
        // the grid below places colPnl, rowPnl and attrPnl and those fields would otherwise still
        // be null.
        optPnl=createOptionPane();
        attrPnl=createAttrPane();
        rowPnl=createRowGroupDefPane();
        colPnl=createColGroupDefPane();
        sumPnl=createSummaryDefPane();

        setLayout(new BorderLayout(0,4));

        setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            Catalog.getCatalog().getString("Crosstab Edit")));

        JPanel lpane = new JPanel();
        add(lpane, BorderLayout.CENTER);

        Insets ins = new Insets(2, 2, 2, 2);

        Grid2Layout layout = new Grid2Layout(ins);
        lpane.setLayout(layout);

        int gap = 17, vgap = 12, hgap2 = 33, vgap2 = 9, hgap3 = 18;

        // The tree and the command pane each span three grid cells; the tree has X weight 4 and
        // the command pane 0, so extra width goes to the tree and the arrow column keeps its
        // preferred width.
        lpane.add(new TreePane(),layout.at(0, 0, 3, 1).setWeightY(3).setWeightX(4));
        // The command pane is kept in a field so the outer setEnabled can refresh its buttons.
        lpane.add(commandPane=new CommandPane(),layout.at(0, 1, 3, 1).setWeightY(3).setWeightX(0));
        lpane.add(colPnl,layout.at(0, 2, 1, 1).setWeightY(1).setWeightX(1));
        lpane.add(rowPnl,layout.at(1, 2, 1, 1).setWeightY(1).setWeightX(1));
        lpane.add(attrPnl,layout.at(2, 2, 1, 1).setWeightY(0).setWeightX(0));

        JPanel descPan = new JPanel();
        add(descPan, BorderLayout.SOUTH);
        descPan.setLayout(new BorderLayout());
        descPan.setBorder(BorderFactory.createTitledBorder(
            Catalog.getCatalog().getString("Description")));
        descriptionTextArea = new JTextArea(3, 20);
        descPan.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
    }

    public void populate(SourceAttr source, SummaryView summary,
                         ColumnSelectionAttr selection) {
        // Clearing first keeps fields from a previously loaded summary out of the lists and maps.
        clearAll();

        // The cast means a summary holding any attr type other than CrosstabAttr fails here with a
        // ClassCastException, before any list is filled.
        gattr = (CrosstabAttr)summary.getSummaryAttr();

        initTree(source, selection);
        populateRows();
        populateColumns();
        populateAggregates();
        // Runs after the lists are filled because the enable rules read list sizes and selected
        // indexes.
        setEnabled();

        descriptionTextArea.setText(summary.getDescription());

        // Stored last, so getSourceAttr returns null until populate has completed once.
        this.source = source;
    }

    protected SourceAttr getSourceAttr() {
        return source;
    }

    protected void setEnabled() {
        super.setEnabled();
        commandPane.setEnabled();
    }

    protected void updateOptions(CrosstabAttr gattr, Field f) {
        Boolean sup = (Boolean) sups.get(f);

        // A field with no entry in sups counts as suppressed: a field never toggled gets
        // setSuppressGroupTotal(f, true).
        gattr.setSuppressGroupTotal(f, (sup == null ? true : sup.booleanValue()));
    }

    protected void update(SummaryView view) {
        // Runs updateHeader and updateFormula on lastName and lastSum before the lists and maps
        // are read into the new attr.
        updateHeader(lastName);
        updateFormula(lastSum);

        // A fresh CrosstabAttr replaces the view's attr wholesale rather than editing the field
        // gattr, which this local shadows.
        CrosstabAttr gattr = new CrosstabAttr();

        for(int i = 0; i < rowsMD.size(); ++i) {
            Field f = (Field) rowsMD.elementAt(i);
            // sorts and topns may have no entry for a field; the resulting null is passed straight
            // to setHeaderOrder and setTopN.
            OrderInfo order = (OrderInfo) sorts.get(f);
            TopNInfo topn = (TopNInfo) topns.get(f);

            // Headers are added in list order, so moving an entry with the up and down buttons
            // changes the order in which headers are added here.
            gattr.addRowHeader(f);
            gattr.setHeaderOrder(f, order);
            gattr.setTopN(f, topn);
            updateOptions(gattr, f);
        }

        for(int i = 0; i < colsMD.size(); ++i) {
            Field f = (Field) colsMD.elementAt(i);
            OrderInfo order = (OrderInfo) sorts.get(f);
            TopNInfo topn = (TopNInfo) topns.get(f);

            gattr.addColHeader(f);
            gattr.setHeaderOrder(f, order);
            gattr.setTopN(f, topn);
            updateOptions(gattr, f);
        }

        for(int i = 0; i < sumMD.size(); ++i) {
            // Aggregates get no order, top-N or suppression settings; they are only appended in
            // sumMD order.
            AggregateField f = (AggregateField) sumMD.elementAt(i);
            gattr.addAggregate(f);
        }

        view.setSummaryAttr(gattr);
        view.setDescription(descriptionTextArea.getText());
    }

    class CommandPane extends JPanel {
        CommandPane() {
            // Any failure while building the four buttons is logged instead of thrown, so
            // construction continues to the layout code below.
            try {
                rmColB = new JButton(new ImageIcon(getClass().getResource(lgif)));
                addColB = new JButton(new ImageIcon(getClass().getResource(rgif)));
                rmRowB = new JButton(new ImageIcon(getClass().getResource(lgif)));
                addRowB = new JButton(new ImageIcon(getClass().getResource(rgif)));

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
            catch(Exception e) {
                ReportLog.print(e, ReportLog.ERROR);
            }

            JPanel pan3 = new JPanel();
            pan3.setLayout(new VFlowLayout(VFlowLayout.TOP, 15, 1));
            pan3.add(addColB);
            pan3.add(rmColB);

            JPanel pan4 = new JPanel();
            pan4.setLayout(new VFlowLayout(VFlowLayout.TOP, 15, 1));
            pan4.add(addRowB);
            pan4.add(rmRowB);

            Insets ins = new Insets(0, 0, 0, 0);
            Grid2Layout layout = new Grid2Layout(ins);
            setLayout(layout);

            int gap = 18, vgap = 12, hgap2 = 33, vgap2 = 9, hgap3 = 18;

            int vgap8 = 2, hgap8 = 2;
            Insets ins0 = new Insets(0, vgap8, 0, hgap8);

            add(pan3,layout.at(0, 0, 1, 1).setWeightY(0.4).setWeightX(0));
            add(pan4,layout.at(1, 0, 1, 1).setWeightY(0.3).setWeightX(0));
            // The empty label takes weight 0.6 of the spare height, pushing both button groups
            // toward the top.
            add(new JLabel(""),layout.at(2, 0, 1, 1).setWeightY(0.6).setWeightX(0));

            rmColB.addActionListener(rmColListener);
            addColB.addActionListener(addColListener);
            rmRowB.addActionListener(rmRowListener);
            addRowB.addActionListener(addRowListener);
        }

        protected void setEnabled() {
            // col is 1 only while a tree node is selected; both add buttons depend on it alone.
            int col = ctree.getSelectedNode() != null ? 1 : 0;
            int ccol = colHeaderLT.getSelectedIndex();
            addColB.setEnabled(col == 1);
            // Remove needs a non-empty list and a selection; a negative index means nothing is
            // selected.
            rmColB.setEnabled(colsMD.size() > 0 && ccol >= 0);

            int crow1 = rowHeaderLT.getSelectedIndex();
            addRowB.setEnabled(col == 1);
            rmRowB.setEnabled(rowsMD.size() > 0 && crow1 >= 0);
        }

        private JButton rmColB, addColB, rmRowB, addRowB;
    }

    //////////////////////////////////////////////////////////////////////////
    // column group definition panel
    //

    protected AbstractColGroupDefPane createColGroupDefPane() {
        // Called from initLayout to supply colPnl with this subclass's version.
        return new ColGroupDefPane2();
    }

    /**
     * Column header list with up and down buttons that reorder colsMD through ColMoveListener.
     */
    class ColGroupDefPane2 extends AbstractColGroupDefPane {
        ColGroupDefPane2() {
            super();

            try {
                upB = new JButton(
                    new ImageIcon(getClass().getResource(ugif)));
                downB = new JButton(
                    new ImageIcon(getClass().getResource(dgif)));

                upB.setName("UpColHeaderB");
                downB.setName("DownColHeaderB");

                upB.setToolTipText("Move Column Header Up");
                downB.setToolTipText("Move Column Header Down");

                upB.setPreferredSize(new Dimension(12, 12));
                downB.setPreferredSize(new Dimension(12, 12));

                upB.setBorder(null);
                downB.setBorder(null);
            }
            catch(Exception e) {
                ReportLog.print(e, ReportLog.ERROR);
            }

            this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                Catalog.getCatalog().getString("designer.common.crossTab.columnHeader")));

            JPanel pan = new JPanel();
            pan.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));

            pan.add(upB);
            pan.add(downB);
            colHeaderLT.setName("Column Header List");
            JScrollPane scroll = new JScrollPane(colHeaderLT);
            scroll.setPreferredSize(new Dimension(120, 100));

            Insets ins = new Insets(0, 0, 0, 0);
            Grid2Layout layout = new Grid2Layout(ins);
            setLayout(layout);

            int gap = 18, vgap = 12, hgap2 = 33, vgap2 = 9, hgap3 = 18;

            add(pan,layout.at(0, 0, 1, 1).setWeightY(0).setWeightX(0.3));
            add(scroll,layout.at(1, 0, 1, 1).setWeightY(0.1).setWeightX(0.3));

            // The constructor argument is the direction: -1 moves the selected header one place
            // up, 1 one place down.
            upB.addActionListener(new ColMoveListener(-1));
            downB.addActionListener(new ColMoveListener(1));

            // Selection changes in the list go to the inherited colListener.
            colHeaderLT.addListSelectionListener(colListener);
        }

        protected void setEnabled() {
            int crow = colHeaderLT.getSelectedIndex();
            boolean b = colsMD.size() > 0 && crow >= 0;

            // Up is off at index 0 and down at the last index; with three headers and index 2
            // selected, only up is enabled.
            upB.setEnabled(b && crow > 0);
            downB.setEnabled(b && crow < colsMD.size() - 1);
        }

        private JButton upB, downB;
    }

    //////////////////////////////////////////////////////////////////////////
    // row group definition panel
    //

    protected AbstractRowGroupDefPane createRowGroupDefPane() {
        // Called from initLayout to supply rowPnl with this subclass's version.
        return new RowGroupDefPane2();
    }

    /**
     * Row header counterpart of ColGroupDefPane2, working on rowHeaderLT and rowsMD with the same
     * button and enable rules.
     */
    class RowGroupDefPane2 extends AbstractRowGroupDefPane {
        RowGroupDefPane2() {
            super();

            try {
                upB = new JButton(
                    new ImageIcon(getClass().getResource(ugif)));
                downB = new JButton(
                    new ImageIcon(getClass().getResource(dgif)));

                upB.setName("UpRowHeaderB");
                downB.setName("DownRowHeaderB");

                upB.setToolTipText("Move Row Header Up");
                downB.setToolTipText("Move Row Header Down");

                upB.setPreferredSize(new Dimension(12, 12));
                downB.setPreferredSize(new Dimension(12, 12));

                upB.setBorder(null);
                downB.setBorder(null);
            }
            catch(Exception e) {
                ReportLog.print(e, ReportLog.ERROR);
            }

            this.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                Catalog.getCatalog().getString("Row Header")));

            JPanel pan = new JPanel();
            pan.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 0));

            pan.add(upB);
            pan.add(downB);

            rowHeaderLT.setName("Row Header List");
            JScrollPane scroll = new JScrollPane(rowHeaderLT);
            scroll.setPreferredSize(new Dimension(120, 100));

            Insets ins = new Insets(0, 0, 0, 0);
            Grid2Layout layout = new Grid2Layout(ins);
            setLayout(layout);

            int gap = 18, vgap = 12, hgap2 = 33, vgap2 = 9, hgap3 = 18;

            add(pan,layout.at(0, 0, 1, 1).setWeightY(0).setWeightX(0.3));
            add(scroll,layout.at(1, 0, 1, 1).setWeightY(0.1).setWeightX(0.3));

            upB.addActionListener(new RowMoveListener(-1));
            downB.addActionListener(new RowMoveListener(1));

            rowHeaderLT.addListSelectionListener(rowListener);
        }

        /**
         * Same rule as the column pane: with rowsMD of size 1, both buttons stay disabled whatever
         * is selected.
         */
        protected void setEnabled() {
            int crow = rowHeaderLT.getSelectedIndex();
            boolean b = rowsMD.size() > 0 && crow >= 0;

            upB.setEnabled(b && crow > 0);
            downB.setEnabled(b && crow < rowsMD.size() - 1);
        }

        private JButton upB, downB;
    }

    protected AbstractAttrPane createAttrPane() {
        return new AttrPane2();
    }

    /**
     * Shows the inherited sortPnl as the only tab of the attribute pane.
     */
    class AttrPane2 extends AbstractAttrPane {
        AttrPane2() {
            super();

            JTabbedPane lpane = new JTabbedPane();
            lpane.add("Sort", sortPnl);

            setLayout(new BorderLayout(0, 0));
            add(lpane, BorderLayout.CENTER);
        }

        protected void setEnabled() {
            int index = rowHeaderLT.getSelectedIndex();
            // Sort and top-N panels are enabled when either header list has a selection, since
            // both kinds of header carry order and top-N settings.
            boolean enabled = index >= 0 || colHeaderLT.getSelectedIndex() >= 0;

            sortPnl.setEnabled(enabled);
            topnPnl.setEnabled(enabled);
        }
    }

    /**
     * The leading slash makes Class.getResource resolve these image paths from the classpath root
     * rather than relative to this package.
     */
    static String lgif = "/fendato/report/design/images/leftarrow.gif";
    static String rgif = "/fendato/report/design/images/rightarrow.gif";
    static String ugif = "/fendato/report/design/images/small_uparrow.gif";
    static String dgif = "/fendato/report/design/images/small_downarrow.gif";

    private CommandPane commandPane;
    private JTextArea descriptionTextArea;

    private SourceAttr source;
}
