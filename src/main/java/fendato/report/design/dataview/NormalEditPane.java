/*
 * An edit pane for a normal summary view's grouping: the user picks columns in a tree, adds them
 * to an ordered group list and sets sort and top-N settings for each group, and can also write a
 * description. populate loads a view's GroupAttr and source into the inherited state. update
 * builds a fresh GroupAttr from the group list and the per-group sort and top-N maps, then stores
 * it and the description back on the view. The two nested panes supply the add and remove buttons,
 * and the group list with up and down buttons, and enable each button from the current selection.
 */
package fendato.report.design.dataview;

import fendato.report.ReportLog;
import fendato.report.design.binding.GroupPane;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.GroupAttr;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * Normal Summary binding pane.
 */
public class NormalEditPane extends GroupPane {
	/**
	 * Builds the option and summary panes first, then places the tree, command pane and group
	 * definition pane in one Grid2Layout panel, with the description area along the south edge.
	 */
	protected void initLayout() {
		opPnl = createOptionPane();
	    sumPnl = createSummaryDefPane();
		setLayout(new BorderLayout(0, 4));
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
						Catalog.getCatalog().getString("Group Edit")));
		JPanel pane = new JPanel();
		add(pane, BorderLayout.CENTER);

		Grid2Layout layout = new Grid2Layout();
		pane.setLayout(layout);
		pane.add(new TreePane(), layout.at(0, 0, 2, 1)
				  .setWeightY(0.7).setWeightX(0.5));
		pane.add(cmdPnl = createCommandPane(),
				 layout.at(0, 1, 2, 1).setWeightY(0.7).setWeightX(0));
		pane.add(grpPnl=  createGroupDefPane(),
				 layout.at(0, 2, 2, 1).setWeightY(0.5).setWeightX(0.2));
		
        JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BorderLayout());		
		panel.setBorder(BorderFactory.createTitledBorder(Catalog.getCatalog().getString("Description")));
		descriptionTextArea = new JTextArea(3, 20);
		panel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
	}
	
	/**
	 * normalView's summary attr must be a GroupAttr, or the cast fails. Inherited state is cleared
	 * first, so nothing from a previous view remains. source is stored only after the fill steps,
	 * so getSourceAttr returns the earlier value, null on first use, while they run.
	 */
	public void populate(SourceAttr source, SummaryView normalView, ColumnSelectionAttr as) {
		clearAll();

		gattr = (GroupAttr) normalView.getSummaryAttr();
		initTree(source, as);
		populateGroupColumns();
		populateAggregates();
		setEnabled();
		descriptionTextArea.setText(normalView.getDescription());
		
		this.source = source;
	}
    
	protected SourceAttr getSourceAttr() {
		return source;
	}

	/**
	 * Update summary view's summary attr based on the summary definition
	 * pane's status.
	 */
	protected void update(SummaryView normalView) {
		// If a group is selected, its pending edits are committed first; a false result from
		// updateGroup abandons the update and leaves the view unchanged.
		int index = findCols(groupLT.getSelectedIndices());

		if(index != -1) {
			if(!updateGroup(index)) {
				return;
			}
		}

		// sorted stays true only when every group has order 4 or the list is empty; for example,
		// orders 4 and 1 give false. A new GroupAttr is built on each call, so groups keep list
		// order and removed groups drop out.
		boolean sorted = true;
		GroupAttr grp = new GroupAttr();

		for(int i = 0; i < groups.size(); i++) {
			CompositeField c = (CompositeField) groups.get(i);
			OrderInfo order = (OrderInfo) sorts.get(c);

			// order 4 means the group is left unsorted
			if(order.getOrder() != 4) {
				sorted = false;
			}
			
			// Sort and top-N settings are looked up with the CompositeField itself as key, so
			// every group needs an entry in sorts; top is passed as null when topns has none.
			TopNInfo top = (TopNInfo) topns.get(c);

			grp.addGroup(c);
			grp.setGroupOrder(c, order);
			grp.setTopN(c, top);
			updateOptions(grp, c);
	     }

		grp.setSorted(sorted);
		normalView.setSummaryAttr(grp);
		normalView.setDescription(descriptionTextArea.getText());
	}
	
	/**
	 * initLayout obtains both nested panes through these two methods, so a subclass can supply its
	 * own by overriding them.
	 */
	protected AbstractGroupDefPane createGroupDefPane() {
		return new GroupDefPane2();
	}
	
	protected AbstractCommandPane createCommandPane() {
		return new GroupCommandPane();
	}
	
	class GroupCommandPane extends AbstractCommandPane {
		GroupCommandPane() {
			super();

			// Icons are loaded from classpath-absolute resources; any failure is logged and
			// construction continues.
			try {
				rmGrpB =  
						new JButton(new ImageIcon(getClass()
								  .getResource(lgif)));
				addGrpB = new JButton(
						new ImageIcon(getClass().getResource(rgif)));
				rmGrpB.setName("RemoveGroupB");
				addGrpB.setName("AddGroupB");
				rmGrpB.setToolTipText("Remove Group");
				addGrpB.setToolTipText("Add Group");
				
				rmGrpB.setPreferredSize(new Dimension(25, 25));
				addGrpB.setPreferredSize(new Dimension(25, 25));
				rmGrpB.setBorder(null);
				addGrpB.setBorder(null);
			}
			catch(Exception e) {
				ReportLog.print(e, ReportLog.ERROR);
			}

			JPanel pane = new JPanel();
			pane.setLayout(new VFlowLayout(16,
				15, 8));
			pane.add(addGrpB);
			pane.add(rmGrpB);

			Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
			setLayout(layout);
			int space = 18;
			Insets is = new Insets(0, 2, 0, 2);

			add(pane, layout.at(0, 0, 1, 1).setWeightY(0.4).setWeightX(0));
			// The remove and add actions use listeners from the enclosing pane, so both buttons
			// act on its shared group state.
			rmGrpB.addActionListener(getRemoveGroupListener());
			addGrpB.addActionListener(getAddGroupListener());
		}

		/**
		 * Remove needs a non-empty group list with a selected entry; add needs a selected node in
		 * the column tree.
		 */
		protected void setEnabled() {
			boolean grps = (groupMD.size() > 0) &&
				(groupLT.getSelectedIndex() >= 0);
			boolean node = (ctree.getSelectedNode() != null);

			rmGrpB.setEnabled(grps);
			addGrpB.setEnabled(node);
		}

		private JButton addGrpB = null;
		private JButton rmGrpB = null;
	}
	
	class GroupDefPane2 extends AbstractGroupDefPane {
		GroupDefPane2() {
			super();

			setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				Catalog.getCatalog().getString("Grouping")));

			try {				
				upGrpB = new JButton(new ImageIcon(
											 getClass().getResource(supgif)));
				downGrpB = new JButton(new ImageIcon(getClass().getResource(sdowngif)));
				upGrpB.setName("UpGroupB");
				downGrpB.setName("DownGroupB");
				upGrpB.setToolTipText("Move Group Up");
				downGrpB.setToolTipText("Move Group Down");
				// The arrows are kept small and borderless to fit the button row above the group
				// list.
				upGrpB.setPreferredSize(new Dimension(12, 12));
				downGrpB.setPreferredSize(new Dimension(12, 12));
				upGrpB.setBorder(null);
				downGrpB.setBorder(null);
			}
			catch(Exception e) {
				ReportLog.print(e, ReportLog.ERROR);
			}

			JScrollPane scroll = new JScrollPane(groupLT);
			scroll.setName("Group List");
			scroll.setPreferredSize(new Dimension(150, 50));
 
			JPanel pane = new JPanel();
			pane.setLayout(new FlowLayout(FlowLayout.RIGHT, 
				15, 0));

			pane.add(upGrpB);
			pane.add(downGrpB);

			JTabbedPane tab = new JTabbedPane();
			tab.add("Sort", sortPnl);

			Grid2Layout layout = new Grid2Layout(new Insets(0, 0, 0, 0));
			setLayout(layout);
			int space = 18;
			Insets is = new Insets(0, 2, 0, 2);

			add(pane, layout.at(0, 0, 1, 1).setWeightY(0).setWeightX(0.3));
			add(scroll, layout.at(1, 0, 1, 1).setWeightY(1).setWeightX(0.3));
			add(tab, layout.at(2, 0, 1, 1).setWeightY(0).setWeightX(0.1));
			groupLT.setCellRenderer(groupRenderer);

			// Offsets -1 and 1 move the selected group one place up or down the list.
			upGrpB.addActionListener(new GroupMoveListener(-1));
			downGrpB.addActionListener(new GroupMoveListener(1));
			groupLT.addListSelectionListener(groupListener);

		}

		/**
		 * Up is enabled except on the first entry and down except on the last: with three groups,
		 * index 2 enables up only and index 0 enables down only. The sort and top-N panels are
		 * enabled whenever any group is selected.
		 */
		protected void setEnabled() {
			int lidx = groupLT.getSelectedIndex();
			boolean grps = (groupMD.size() > 0) && (lidx >= 0);
			
			sortPnl.setEnabled(grps);
			topnPnl.setEnabled(grps);
			upGrpB.setEnabled(grps && lidx > 0);
			downGrpB.setEnabled(grps && lidx < groupMD.size() - 1);
		}

		private JButton upGrpB = null;
		private JButton downGrpB = null;
	}

	/**
	 * The leading slash makes Class.getResource resolve these from the classpath root rather than
	 * from this class's package.
	 */
	static String lgif = "/fendato/report/design/images/leftarrow.gif";
	static String rgif = "/fendato/report/design/images/rightarrow.gif";
	static String supgif = "/fendato/report/design/images/small_uparrow.gif";
	static String sdowngif = "/fendato/report/design/images/small_downarrow.gif";
   	
	/**
	 * Text typed here becomes the view's description when update runs.
	 */
	private JTextArea descriptionTextArea;
	private SourceAttr source; 
}
