/*
 * Swing editor for an aggregate-fields view. populate copies the view's aggregate fields into a
 * new GroupAttr stored in the inherited gattr, rebuilds the tree and lists from it and shows the
 * view's description; update writes the edited summaries and description back into a view.
 * initLayout places a tree, a command pane and a summary definition pane above a description area,
 * and the inner panes are supplied through the createCommandPane and createSummaryDefPane factory
 * methods. Both inner panes recompute their button enablement from the shared summary list sumLT
 * and its model sumMD.
 */
package fendato.report.design.dataview;

import fendato.report.ReportLog;
import fendato.report.design.binding.GroupPane;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.AggregateFieldsView;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SummaryViewEditPane extends GroupPane {
	protected void initLayout() {
		opPnl = createOptionPane();
		grpPnl = createGroupDefPane();

		setLayout(new BorderLayout(0, 4));

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
			Catalog.getCatalog().getString("Summary Edit"))
		);

		// center - command definition region
		JPanel cmd = new JPanel();
		add(cmd, BorderLayout.CENTER);

		Grid2Layout cl = new Grid2Layout();
		cmd.setLayout(cl);
		// Weights are set per cell; the command pane's x weight of 0.0 gives it no share of extra
		// width, unlike the tree (0.5) and the summary pane (0.2).
		cmd.add(new TreePane(), cl.at(0, 0, 2, 1).setWeightY(0.7).setWeightX(0.5));
		// The factory results are kept in cmdPnl and sumPnl, so an override of either create
		// method decides which pane appears here.
		cmd.add(cmdPnl = createCommandPane(),
			cl.at(0, 1, 2, 1).setWeightY(0.7).setWeightX(0.0));
		cmd.add(sumPnl = createSummaryDefPane(),
			cl.at(0, 2, 2, 1).setWeightY(0.5).setWeightX(0.2));

		// south - description region
		JPanel desc = new JPanel();
		add(desc, BorderLayout.SOUTH);
		desc.setLayout(new BorderLayout());
		desc.setBorder(BorderFactory.createTitledBorder(
			Catalog.getCatalog().getString("Description")));
		// Three rows by 20 columns sets the editor's preferred size; the scroll pane lets longer
		// descriptions scroll.
		descriptionTextArea = new JTextArea( 3 , 20);

		desc.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
	}

	/**
	 * populate gui with a aggregate Fields view
	 */
	public void populate(SourceAttr source, AggregateFieldsView view, ColumnSelectionAttr attr) {
		clearAll();

		// Each aggregate field of the view is added in index order, so a view with fields 0 to 2
		// gives a group of three in that order; an empty view gives an empty group.
		GroupAttr group = new GroupAttr();

		for(int i=0; i < view.getAggregateFieldCount(); i++) {
			group.addAggregate(view.getAggregateField(i));
		}

		// The group is stored in gattr before the inherited tree and list population calls run.
		gattr = group;

		initTree(source, attr);
		populateGroupColumns();
		populateAggregates();
		setEnabled();

		descriptionTextArea.setText(view.getDescription());

		this.source = source;
	}

	/**
	 * Returns the source from the latest populate, or null if populate has not run yet.
	 */
	protected SourceAttr getSourceAttr() {
		return source;
	}

	/**
	 * update an aggregate fields view with gui properties
	 */
	protected void update(AggregateFieldsView view) {
		// The view is cleared and refilled from sumMD, so its fields end up in the order the
		// summary list shows.
		view.clear();

		// The formula for the selected entry is applied before the loop copies the summaries; the
		// index is -1 when nothing is selected.
		updateFormula(sumLT.getSelectedIndex());

		for(int i=0; i < sumMD.size(); i++) {
			// Each element is cast to AggregateField, so any other element type in sumMD throws
			// ClassCastException.
			view.addAggregateField((AggregateField)sumMD.elementAt(i));
		}

		view.setDescription(descriptionTextArea.getText());
	}

	protected AbstractCommandPane createCommandPane() {
		return new SummaryCommandPane();
	}

	protected AbstractSummaryDefPane createSummaryDefPane() {
		return new SummaryDefPane2();
	}

	/**
	 * Command pane holding the add (right arrow) and remove (left arrow) buttons stacked in one
	 * VFlowLayout column.
	 */
	class SummaryCommandPane extends AbstractCommandPane {
		SummaryCommandPane() {
			super();

			try {
				// Icons are loaded from classpath resources; any exception while building the
				// buttons is logged at error level and construction continues.
				rmSumB = new JButton(new ImageIcon(getClass().getResource(lgif)));
				addSumB = new JButton(new ImageIcon(getClass().getResource(rgif)));

				rmSumB.setName("RemoveSumB");
				addSumB.setName("AddSumB");
				rmSumB.setToolTipText("Remove Summary");
				addSumB.setToolTipText("Add Summary");
				rmSumB.setPreferredSize(new Dimension(25, 25));
				addSumB.setPreferredSize(new Dimension(25, 25));
				rmSumB.setBorder(null);
				addSumB.setBorder(null);
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			}

			JPanel bp = new JPanel();
			bp.setLayout(new VFlowLayout(16, 15, 8));
			bp.add(addSumB);
			bp.add(rmSumB);

			Grid2Layout cl = new Grid2Layout(new Insets(0, 0, 0, 0));
			setLayout(cl);

			int padding = 18;

			Insets pad2 = new Insets(0, 2, 0, 2);
			add(bp, cl.at(0, 0, 1, 1).setWeightY(0.4).setWeightX(0.0));

			rmSumB.addActionListener(getRemoveSummaryListener());
			addSumB.addActionListener(getAddSummaryListener());
		}

		protected void setEnabled() {
			// Remove needs a non-empty list with a selection, and add needs a selected tree node;
			// for example, three summaries with none selected (index -1) disable remove.
			boolean en1 = sumMD.size() > 0 && sumLT.getSelectedIndex() >= 0;
			boolean en2 = ctree.getSelectedNode() != null;

			rmSumB.setEnabled(en1);
			addSumB.setEnabled(en2);
		}

		private JButton addSumB;
		private JButton rmSumB;
	}

	/**
	 * Summary definition pane with move up and move down buttons, the scrolled summary list and
	 * the inherited formula panel.
	 */
	class SummaryDefPane2 extends AbstractSummaryDefPane {
		SummaryDefPane2() {
			super();

			try {
				upB = new JButton(new ImageIcon(getClass().getResource(supgif)));
				downB = new JButton(new ImageIcon(getClass().getResource(sdowngif)));

				upB.setName("UpSummaryB");
				downB.setName("DownSummaryB");
				upB.setToolTipText("Move Summary Up");
				downB.setToolTipText("Move Summary Down");
				upB.setPreferredSize(new Dimension(12, 12));
				downB.setPreferredSize(new Dimension(12, 12));
				upB.setBorder(null);
				downB.setBorder(null);
			}
			catch(Exception ex) {
				ReportLog.print(ex, ReportLog.ERROR);
			}

			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				Catalog.getCatalog().getString("Summary")) );

			JPanel bp = new JPanel();
			bp.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 0));
			bp.add(upB);
			bp.add(downB);

			JScrollPane scroll = new JScrollPane(sumLT);
			scroll.setName("Summary List");
			scroll.setPreferredSize(new Dimension(150, 100));

			Grid2Layout cl = new Grid2Layout(new Insets(0, 0, 0, 0));
			setLayout(cl);

			int padding = 18;
			add(bp, cl.at(0, 0, 1, 1).setWeightY(0.0).setWeightX(0.3));
			add(scroll, cl.at(1, 0, 1, 1).setWeightY(0.1).setWeightX(0.3));
			add(formulaPnl, cl.at(2, 0, 1, 1).setWeightY(0.0).setWeightX(0.0));

			// Up moves the selected summary by -1 and down by +1.
			upB.addActionListener(new SummaryMoveListener(-1));
			downB.addActionListener(new SummaryMoveListener(1));
			sumLT.addListSelectionListener(sumListener);
		}

		protected void setEnabled() {
			int sindex = sumLT.getSelectedIndex();
			boolean en = sumMD.size() > 0 && sindex >= 0;

			// The formula panel is told whether a summary is selected and how many summaries
			// exist.
			formulaPnl.setEnabled(sindex >= 0, sumMD.size());

			// Up needs a selection past the first entry and down one before the last: with 3
			// summaries and index 2, up is enabled and down is not, since 2 < 2 fails.
			upB.setEnabled(en && sindex > 0);
			downB.setEnabled(en && sindex < sumMD.size() - 1);
		}

		private JButton upB;
		private JButton downB;
	}

	// manipulate gif
	static String lgif = "/fendato/report/design/images/leftarrow.gif";
	static String rgif = "/fendato/report/design/images/rightarrow.gif";
	static String supgif = "/fendato/report/design/images/small_uparrow.gif";
	static String sdowngif = "/fendato/report/design/images/small_downarrow.gif";
	/**
	 * populate fills this area and update reads it back into the view.
	 */
	private JTextArea descriptionTextArea;

	private SourceAttr source;
}
