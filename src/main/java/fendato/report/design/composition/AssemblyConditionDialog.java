/*
 * Runs a modal dialog that edits three condition lists (pre-aggregate, post-aggregate and ranking)
 * for either a table assembly or a standalone condition assembly, then hands the result to the
 * composition context as an EditConditionOverEvent. The lists live in the shared fields preconds,
 * postconds and topns, which two alternative panes read and replace. The simple pane shows every
 * condition as one flat AND-joined list with an inline editor. The advanced pane shows the three
 * lists separately and edits each through its own dialog. The Advanced checkbox flips a CardLayout
 * between the panes, first copying the simple pane's edits back into the fields. On OK the flat
 * list is split back into three lists, checked by conditionValidate and fired as an event.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditConditionOverEvent;
import fendato.report.design.ConditionDialog;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.ConditionListWrapper;
import fendato.uql.JunctionOperator;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.AssetCondition;
import fendato.uql.asset.GroupRef;
import fendato.uql.asset.RankingCondition;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.asset.internal.MirrorAssemblyImpl;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.HierarchyListModel;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * AssemblyConditionDialog, the driver class which will launch the correct
 * condition GUI based on the input.
 */
public class AssemblyConditionDialog extends JDialog implements WSObserver {
    /**
     * Pane types passed to SimpleConditionPane: SIMPLE_PANE makes it list all three kinds of
     * condition, while any other value, such as TOPN_PANE, makes it list only ranking conditions;
     * TOPN_PANE also picks the "Ranking Conditions" title.
     */
    public static final int SIMPLE_PANE = 1;
    public static final int ADVANCED_PANE = 2;
    public static final int TOPN_PANE = 4;

    /**
     * Constructor.
     * @param sel a reference to the assembly's column selection.
     * @param pre the pre-aggregate conditions.
     * @param post the post-aggregate conditions.
     * @param topNCond the ranking conditions.
     * @param aggregate the aggregation information.
     * @param context the reference to the composition context.
     * @param tableName the table assembly name which condition dialog links.
     * @param conditionName the condition assembly name.
     * @param source the specified source info.
     * @param vars the current visible variables.
     */
    public AssemblyConditionDialog(ColumnSelection sel,
                                   ConditionListWrapper pre,
								   ConditionListWrapper post,
                                   ConditionListWrapper topNCond,
								   AggregateInfo aggregate,
								   WSContext context, String tableName,
                                   String conditionName,
								   SourceInfo source,
                                   String[] vars)
    {
        // The analyzer context is cast to Frame to serve as the dialog owner, so a context whose
        // analyzer is not a Frame fails here with a ClassCastException.
        super((Frame)context.getAnalyzerContext());

        setTitle(catalog.getString("Conditions"));

        // A null argument leaves the field initializer's empty ColumnSelection, AggregateInfo or
        // ConditionList in place, so later code can call methods on these fields without null
        // checks.
        if(sel != null) {
            this.selection = sel;
        }

		if(aggregate != null) {
			groupInfo = aggregate;
		}

        // A wrapper that is present but holds no list is treated the same as a missing wrapper:
        // the empty default list is kept.
        if(pre != null && pre.getConditionList() != null) {
            preconds = pre.getConditionList();
        }

		if(post != null && post.getConditionList() != null) {
			postconds = post.getConditionList();
		}

        if(topNCond != null && topNCond.getConditionList() != null) {
            topns = topNCond.getConditionList();
        }

		this.source = source;
        this.context = context;
		this.tableName = tableName;
        this.conditionName = conditionName;
        this.vars = vars;
        // initLayout must run after every field above is set, because building SimpleConditionPane
        // reads selection, tableName, groupInfo, source, context and vars, and building
        // AdvConditionPane clones the three lists.
        setModal(true);
        initLayout();
    }

    private void initLayout() {
        BorderLayout layout = new BorderLayout();
        getContentPane().setLayout(layout);

        JPanel north = new JPanel();
        north.setLayout(new BorderLayout(2, 2));

        // A null tableName means the dialog edits a standalone condition assembly, so only then is
        // a name field shown; nameTF stays null otherwise, and okListener reads it only in that
        // same case.
        if(tableName == null) {
            JPanel labelPanel = new JPanel(new BorderLayout(5, 5));
            JLabel label = new JLabel(catalog.getString("Name") + " :");
            String conditionName = this.conditionName == null ? "" :
                this.conditionName;
            nameTF = new JTextField(conditionName);
            labelPanel.add(label, BorderLayout.WEST);
            labelPanel.add(nameTF, BorderLayout.CENTER);
            labelPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
            north.add(labelPanel, BorderLayout.NORTH);
        }

        JPanel advPanel = new JPanel();
        advPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
        advCB = new JCheckBox(catalog.getString("Advanced Conditions"));
        advPanel.add(advCB);
        north.add(advPanel, BorderLayout.SOUTH);

        getContentPane().add(north, BorderLayout.NORTH);

        // Construction order matters: sppane fills its flat list from the caller's lists first,
        // then the AdvConditionPane constructor replaces preconds, postconds and topns with
        // clones, so later edits work on those clones rather than on the caller's objects.
        sppane = new SimpleConditionPane(SIMPLE_PANE);
        spScrollPane = new JScrollPane(sppane);
        adpane = new AdvConditionPane();

        card = new CardLayout();
        mpane = new JPanel();
        mpane.setLayout(card);

        mpane.add(spScrollPane, "Simple");
        mpane.add(adpane, "Advanced");

        mpane.setPreferredSize(new Dimension(650, 400));
        spScrollPane.setPreferredSize(new Dimension(618, 382));
        getContentPane().add(mpane, BorderLayout.CENTER);

        JPanel cmpane = new CommandPanel();
        okb = new JButton(catalog.getString("OK"));
        cancelb = new JButton(catalog.getString("Cancel"));
        cmpane.add(okb);
        cmpane.add(cancelb);
        getContentPane().add(cmpane, BorderLayout.SOUTH);

        // The simple pane opens only when the stored preference is not "advanced" and the current
        // lists fit the simple form; otherwise the advanced card opens. currentPane records which
        // one is shown, and okListener harvests the flat list only when it is sppane.
        if(!"advanced".equals(DesignEnv.getProperty("ws.condition", "basic")) &&
            isConditionsForSimple())
		{
            card.show(mpane, "Simple");
			currentPane = sppane;
            advCB.setSelected(false);
        }
        else {
            card.show(mpane, "Advanced");
            currentPane = mpane;
            advCB.setSelected(true);
        }

        // add listener
        okb.addActionListener(okListener);
        cancelb.addActionListener(cancelListener);
        advCB.addActionListener(advListener);

        // disable button if this dialog is for editing an outer mirror
        if(conditionName != null) {
            // Each lookup step is null-guarded, so an unknown name, a non-mirror assembly or a
            // mirror without an implementation leaves OK enabled; only an outer mirror disables
            // OK, after which the user can look but cannot submit.
            WSObject obj = (WSObject) context.getObject(conditionName);
            WSAssemblyInfo winfo = obj != null ? obj.getAssemblyInfo() : null;
            MirrorAssemblyInfo mainfo = winfo != null &&
                winfo instanceof MirrorAssemblyInfo
                ? (MirrorAssemblyInfo) winfo : null;
            MirrorAssemblyImpl impl = mainfo != null ? mainfo.getImpl() : null;

            if(impl != null && impl.isOuterMirror()) {
                okb.setEnabled(false);
                GuiTool.showMessageDialog(this, catalog.getString(
                    "common.composition.outerMirror"));
            }
        }
    }

    /**
     * Called when the context changes. Disposes the dialog when the level
     * drops to zero.
     * @param type change type.
     * @param target change target.
     */
    public void notify(String type, Object target) {
        // The target must be a String holding an integer; any other type or text throws from the
        // cast or from parseInt, and any level other than 0 is ignored.
        if(type.equals("__level__")) {
            int value = Integer.parseInt((String)target);

            if(value == 0) {
                dispose();
            }
        }
    }

    /**
     * Handles OK: gathers the current lists, settles the old and new names, checks them, and fires
     * an EditConditionOverEvent. Every failed check returns early and leaves the dialog open; a
     * successful run does not dispose the dialog itself.
     */
    ActionListener okListener = new ActionListener()	{
        public void actionPerformed(ActionEvent evt) {
            if(currentPane instanceof SimpleConditionPane) {
                // The inline editor's changes reach condMD only when written back, so the selected
                // row is committed first; without this the last edit made before pressing OK would
                // be lost.
                if(sppane.condLT.getSelectedValue() instanceof ConditionItem) {
                    int idx = sppane.condLT.getSelectedIndex();

                    if(idx >= 0 && idx < sppane.condMD.getSize()) {
                        ConditionItem completeItem =
                            sppane.condPane.getConditionItem();

                        // update condition list data. only the selection item
                        // valid is panel editor valid
                        if(completeItem != null) {
                            sppane.condMD.setElementAt(completeItem,
                                sppane.condLT.getSelectedIndex());
                        }
                    }
                }

                // The flat list is split back into three lists by attribute type and operation, so
                // any junctions the user saw are replaced by AND joins.
                preconds = sppane.getPreConditionList();
                postconds = sppane.getPostConditionList();
                topns = sppane.getTopNConditionList();
            }

            EditConditionOverEvent aevt = null;
			String oldName = null;
			String newName = null;
            // check for duplicates on a condition name
			if(tableName != null) {
                    oldName = tableName;
            }
            else {
				oldName = conditionName;
                newName = nameTF.getText().trim();

				// A name that is unchanged skips validity and duplicate checks, which otherwise
				// would find the assembly's own existing object and report it as a duplicate.
				if(!newName.equals(oldName)) {
					if(!context.isValidName(newName, false, true)) {
						return;
					}

					if(context.getObject(newName) != null) {
						GuiTool.showMessageDialog(AssemblyConditionDialog.this,
							catalog.getString(
								"common.composition.duplicateName"));
						return;
					}

					// For a new assembly with no previous name, the old name is set to the new
					// one, so the event carries the same name in both slots.
					if(oldName == null) {
						oldName = newName;
					}
				}
			}

            // A standalone condition assembly must contain at least one condition in some list; a
            // table-bound dialog may submit all three lists empty, which clears the table's
            // conditions.
            if(tableName == null &&
               preconds.getSize() <= 0 &&
               postconds.getSize() <= 0 &&
                topns.getSize() <= 0)
			{
                GuiTool.showMessageDialog(AssemblyConditionDialog.this,
                    catalog.getString(
                        "common.composition.condition.nullConditionList"),
                    catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            if(!conditionValidate()) {
                return;
            }

            aevt = new EditConditionOverEvent(oldName, newName,source, preconds,
                postconds, topns);

            context.fireAssetEvent(aevt, AssemblyConditionDialog.this);
            // The mode is saved only after a successful submit, so the next dialog opens in the
            // mode last used for a real edit.
            DesignEnv.setProperty("ws.condition", advCB.isSelected() ?
                "advanced" : "basic");
        }
    };

    /**
     * Check whether the conditions are valid. Shows a warning and returns
     * false if they are not.
     */
    private boolean conditionValidate() {
        // check the conditions are valid or not
        ConditionList[] clists = {preconds, postconds, topns};

        // Checks every item of the three lists in turn; null items are skipped, and the first
        // problem found shows a warning and returns false.
        for(int i = 0; i < clists.length; i++) {
            ConditionList clist = clists[i];

            for(int j = 0; j < clist.getSize(); j++) {
                ConditionItem item = clist.getConditionItem(j);

                if(item != null && item.getXCondition() instanceof
                    AssetCondition)
                {
                    AssetCondition cond =
                        (AssetCondition) item.getXCondition();

                    // one of: a subquery or a variable must be the only value
                    if(cond.getOperation() == 2) {
                        int subqueryCount = 0, variableCount = 0;

                        for(int k = 0; k < cond.getValueCount(); k++) {
                            if(cond.getValue(k) instanceof
                                SubQueryValue)
                            {
                                subqueryCount++;
                            }

                            if(subqueryCount >= 1 && cond.getValueCount() > 1) {
                                cond.removeAllValues();
                                GuiTool.showMessageDialog(
                                    AssemblyConditionDialog.this,catalog.
                                    getString("common.composition.condition." +
                                    "oneofQuery"), catalog.
                                    getString("Warning"), JOptionPane.
                                    WARNING_MESSAGE);
                                return false;
                            }
                        }

                        // Same rule for variables: one variable among two or more values clears
                        // all values and fails, while a single variable value passes.
                        for(int k = 0; k < cond.getValueCount(); k++) {
                            if(cond.getValue(k) instanceof UserVariable) {
                                variableCount++;
                            }

                            if(variableCount >= 1 && cond.getValueCount() > 1) {
                                cond.removeAllValues();
                                GuiTool.showMessageDialog(
                                    AssemblyConditionDialog.this,catalog.
                                    getString("common.composition.condition." +
                                    "oneofVariable"), catalog.getString("Warning"),
                                    JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                        }
                    }

                    // these operations do not accept a subquery value
                    if(cond.getOperation() == 5 ||
                        cond.getOperation() == 6 ||
                        cond.getOperation() == 7)
                    {
                        for(int k = 0; k < cond.getValueCount(); k++) {
                            Object value = cond.getValue(k);

                            if(value instanceof SubQueryValue) {
                                GuiTool.showMessageDialog(
                                    AssemblyConditionDialog.this, catalog.
                                    getString("common.composition.condition." +
                                    "subqueryNotSupport"),
                                    catalog.getString("Warning"),
                                    JOptionPane.WARNING_MESSAGE);
                                return false;
                            }
                        }
                    }

                    // Three per-value rules: a subquery value must carry a query, field-type
                    // values must match the attribute's aggregate kind, and a variable must have a
                    // non-empty name.
                    for(int k = 0; k < cond.getValueCount(); k++) {
                        if(cond.getValue(k) instanceof SubQueryValue &&
                            ((SubQueryValue) cond.getValue(k)).getQuery() == null)
                        {
                            GuiTool.showMessageDialog(AssemblyConditionDialog.
                                this, catalog.
                                getString("common.composition.condition." +
                                "queryNull"), catalog.getString("Warning"),
                                JOptionPane.WARNING_MESSAGE);
                            return false;
                        }

                        DataRef att = item.getAttribute();

                        // Because && binds tighter than ||, this reads (value is a field and the
                        // attribute is an aggregate but the value is not) or (the attribute is not
                        // an aggregate but the value is). Example: aggregate attribute compared to
                        // a plain column fails, a plain column attribute compared to an aggregate
                        // fails, and aggregate against aggregate passes.
                        if(cond.getValue(k) instanceof
                            DataRef &&
                            att instanceof AggregateRef &&
                            !(cond.getValue(k) instanceof
                                AggregateRef) ||
                           !(att instanceof AggregateRef) &&
                            cond.getValue(k) instanceof
                                AggregateRef)
                        {
                            GuiTool.showMessageDialog(AssemblyConditionDialog.
                                this, catalog.
                                getString("common.composition.condition." +
                                "fieldValue"), catalog.
                                getString("Warning"), JOptionPane.
                                WARNING_MESSAGE);
                            return false;
                        }

                        // Also rejects a value that equals the literal string shown, alongside
                        // variables whose name is null or empty.
                        if((cond.getValue(k) instanceof
                            UserVariable) &&
                            (((UserVariable)
                                    cond.getValue(k)).getName() == null ||
                                "".equals(((UserVariable) cond.getValue(k)).
                                    getName())) || "$()".equals(cond.getValue(k)))
                        {
                            GuiTool.showMessageDialog(AssemblyConditionDialog.
                                this, catalog.
                                getString("common.composition.condition." +
                                "variableNull"),
                                catalog.getString("Warning"),
                                JOptionPane.WARNING_MESSAGE);
                            return false;
                        }
                    }

                    // For operations 6 and 7 only the first value is checked: it may not be a
                    // field reference.
                    if((cond.getOperation() == 6 ||
                        cond.getOperation() == 7) &&
                        cond.getValue(0) instanceof DataRef)
                    {
                        GuiTool.showMessageDialog(AssemblyConditionDialog.this,
                            catalog.getString(
                                "common.composition.condition.startField"),
                            catalog.getString("Warning"),
                            JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }

                // Applies to every non-null item, whether or not its condition is an
                // AssetCondition: the attribute must exist and carry a non-empty attribute name.
                if(item != null) {
                    DataRef att = item.getAttribute();

                    if(att == null ||
                       att.getAttribute() == null ||
                       "".equals(att.getAttribute()))
                    {
                        GuiTool.showMessageDialog(AssemblyConditionDialog.this,
                            catalog.getString(
                                "common.composition.condition.emptyField"),
                            catalog.getString("Warning"),
                            JOptionPane.WARNING_MESSAGE);
                        return false;
                    }
                }
            }
        }

        // groupRefRank[0] counts ranking conditions with no group data ref, and groupRefRank[j +
        // 1] counts those ranked within groups[j]. Example: with two groups, one ranking inside
        // groups[1] and one with no group give [1, 0, 1] and pass; two rankings with no group give
        // [2, 0, 0] and fail.
        GroupRef[] groups = groupInfo.getGroups();
        int[] groupRefRank = new int[groups.length + 1];

        // no more than one ranking condition for no group field
        for(int i = 0; i < topns.getSize(); i++) {
            ConditionItem item = topns.getConditionItem(i);

            if(item != null) {
                DataRef attr = item.getAttribute();

                // check whether the data type of attribute ref is boolean
                if(attr != null && "boolean".equals(attr.getDataType())) {
                    GuiTool.showMessageDialog(AssemblyConditionDialog.this,
                        catalog.getString(
                            "common.composition.condition.booleanranking"),
                        catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                    return false;
                }

                // Every non-null item in topns is cast to RankingCondition, so the ranking list
                // must hold only ranking conditions or this throws a ClassCastException.
                RankingCondition preViewItem =
                    (RankingCondition)item.getXCondition();

                // A ranking whose data ref equals none of the groups increments no slot and so
                // never counts toward the limit.
                if(preViewItem.getDataRef() != null) {
                    // count the ranking conditions per group
                    for(int j = 0; j < groups.length; j++) {
                        if(preViewItem.getDataRef().equals(groups[j])) {
                            groupRefRank[j + 1] += 1;
                        }
                    }
                }
                else {
                    groupRefRank[0] += 1;
                }
            }
        }

        // Any slot above 1 means two rankings share a scope, which is rejected with one warning.
        for(int j = 0; j < groupRefRank.length; j++) {
            if(groupRefRank[j] > 1) {
                GuiTool.showMessageDialog(AssemblyConditionDialog.this,
                    catalog.getString(
                    "common.composition.condition.ranking"),
                    catalog.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * Cancel only disposes; no event is fired, so the assembly keeps the conditions it had before
     * the dialog opened.
     */
    ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			dispose();
		}
	};

	/**
	 * Switches panes. Going to advanced commits the inline edit, rebuilds the three lists from the
	 * flat list and rebuilds the advanced list models. Going to simple first confirms when the
	 * lists cannot be shown flat; declining re-checks the box and keeps the advanced pane, while
	 * accepting empties all three lists.
	 */
	ActionListener advListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
            if(((JCheckBox)evt.getSource()).isSelected())
			{
				Object obj = sppane.condLT.getSelectedValue();
				int idx = sppane.condLT.getSelectedIndex();

				if(obj instanceof ConditionItem && idx >= 0 &&
					idx < sppane.condMD.getSize())
				{
					ConditionItem citem = sppane.condPane.getConditionItem();

                    // update condition list data. only the selection item
                    // valid is panel editor valid
					if(citem != null) {
						sppane.condMD.setElementAt(citem,
							sppane.condLT.getSelectedIndex());
					}
				}

                preconds = sppane.getPreConditionList();
				postconds = sppane.getPostConditionList();
				topns = sppane.getTopNConditionList();

				card.show(mpane, "Advanced");
				// The advanced list models still wrap the previous list objects, so they are
				// rebuilt over the new fields before the card is shown.
				adpane.revalidateList();
				mpane.revalidate();
				mpane.repaint();
				currentPane = mpane;
			}
			else {
                if(!isConditionsForSimple()) {
                    if(GuiTool.showConfirmDialog(AssemblyConditionDialog.
                        this,catalog.getString(
                        "common.composition.condition.unsupportedCondition"),
                        catalog.getString("Confirm"), JOptionPane.
                        YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    {
                        ((JCheckBox) evt.getSource()).setSelected(true);
                        return;
                    }

                    // Confirming discards every condition, including ranking ones, because the
                    // simple pane has no way to show nested levels or non-AND junctions.
                    preconds = new ConditionList();
                    postconds = new ConditionList();
                    topns = new ConditionList();
                }

				card.show(mpane, "Simple");
				// populate rebuilds the flat list from the fields, so lists that passed
				// isConditionsForSimple reappear unchanged in simple form.
				sppane.populate();
				sppane.revalidate();
				sppane.repaint();
				currentPane = sppane;
			}
		}
	};

    /**
     * Gives a panel a titled border with 5 pixels of inner padding on each side.
     */
    private static void setBorder0(JPanel pane, String title) {
	pane.setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createTitledBorder(title),
			    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    }

    /**
     * Check whether the pre- and post-aggregate conditions can be edited in
     * the simple pane.
     * @return <tt>true</tt> if they can, <tt>false</tt> otherwise.
     */
    private boolean isConditionsForSimple() {
        // Returns true only when every condition item sits at level 0 and every junction is AND,
        // which is the only shape the flat simple list can show; empty lists pass. The ranking
        // list is not examined.
        for(int i = 0; i < preconds.getSize(); i++) {
            if(preconds.isConditionItem(i) &&
                preconds.getConditionItem(i).getLevel() != 0)
            {
                return false;
            }

            if(preconds.isJunctionOperator(i) &&
               preconds.getJunctionOperator(i).getJunction() != JunctionOperator.AND)
            {
                return false;
            }
        }

        for(int i = 0; i < postconds.getSize(); i++) {
            if(postconds.isConditionItem(i) &&
                postconds.getConditionItem(i).getLevel() != 0)
            {
                return false;
            }

            if(postconds.isJunctionOperator(i) &&
               postconds.getJunctionOperator(i).getJunction() != JunctionOperator.AND)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Simple editor: a JList over condMD holding condition items separated by AND junctions, More
     * and Fewer buttons, and an inline item editor. Selecting a row loads it into the editor;
     * edits are written back to the row when the editor fires, when the selection moves, or when
     * the owning dialog commits on OK.
     */
    class SimpleConditionPane extends JPanel {
        public SimpleConditionPane(int type) {
            this.paneType = type;
            setLayout(new BorderLayout());

            JPanel cmbpane = new CommandPanel();
            moreB = new JButton(catalog.getString("More"));
            fewerB = new JButton(catalog.getString("Fewer"));
            cmbpane.add(moreB);
            cmbpane.add(fewerB);
            JScrollPane cmpane = new JScrollPane(condLT);
            // The editor is built with the pane type and the dialog's selection, table name,
            // aggregate info, source, context and variables, so the dialog fields must already be
            // set.
            condPane = new AssetConditionPane.AssetConditionItemPane(type,
                selection, tableName, groupInfo, source, context, vars, null);
            condPane.initLayout();
            add(cmpane, BorderLayout.CENTER);
			JPanel cspane = new JPanel();
            JPanel edPane = new JPanel(new BorderLayout());
			cspane.setLayout(new BorderLayout(0, 0));
            edPane.add(condPane, BorderLayout.CENTER);
			cspane.add(cmbpane, BorderLayout.NORTH);
			cspane.add(edPane, BorderLayout.CENTER);
            setBorder0(edPane, catalog.getString("Edit"));
            Dimension dim = cspane.getPreferredSize();
            // Adds 40 pixels of height to the editor area's preferred size so that the button row
            // and the editor both fit.
            cspane.setPreferredSize(new Dimension(dim.width, dim.height+40));
            add(cspane, BorderLayout.SOUTH);

            if(type == TOPN_PANE) {
                cmpane.setBorder(new
                    TitledBorder(catalog.getString("Ranking Conditions")));
            }
            else {
                cmpane.setBorder(new
                    TitledBorder(catalog.getString("Conditions")));
            }

            // validate receives both the plain columns and the aggregates, so the editor can offer
            // either kind of attribute.
            populate();
            condPane.validate(getAssetColumn());

            // Listeners are attached only after the first populate, so filling the list does not
            // trigger condListener's write-back or editor loading.
            condPane.addActionListener(updateListener);
            moreB.addActionListener(moreListener);
            fewerB.addActionListener(fewerListener);
            condLT.addListSelectionListener(condListener);
        }

        /**
         * For SIMPLE_PANE, the pre, post and ranking models are concatenated, with an AND junction
         * inserted before each non-empty group when condMD already holds something. Example: pre
         * yields 3 elements, post none and ranking 1, so condMD holds 3 + 1 junction + 1 = 5 rows.
         * Other pane types show only the ranking model.
         */
        public void populate() {
			ListModel mds[];

            if(paneType == SIMPLE_PANE) {
				HierarchyListModel preMod =
					new HierarchyListModel(preconds);
				HierarchyListModel postMod =
					new HierarchyListModel(postconds);
				HierarchyListModel topNMod =
					new HierarchyListModel(topns);
				mds = new ListModel[] {
					preMod, postMod, topNMod
				};
				condMD.removeAllElements();

				for(int i = 0; i < mds.length; i++) {
					if(condMD.getSize() != 0 && mds[i].getSize() != 0) {
						condMD.addElement(new JunctionOperator(JunctionOperator.AND, 0));
					}

					for(int j = 0; j < mds[i].getSize(); j++) {
						condMD.addElement(mds[i].getElementAt(j));
					}
				}
            }
            else {
				HierarchyListModel topNMod =
					new HierarchyListModel(topns);
				condMD.removeAllElements();

				for(int i = 0; i < topNMod.getSize(); i++) {
					condMD.addElement(topNMod.getElementAt(i));
				}
            }

            // The selection may have been lost by clearing condMD, so the Fewer button and the
            // editor are re-evaluated.
            setEnabled();
        }

        /**
         * Fewer and the editor are available only when a condition item is selected; selecting a
         * junction row or nothing hides the editor.
         */
        private void setEnabled() {
            int idx = condLT.getSelectedIndex();

            fewerB.setEnabled(
				idx >= 0 && condLT.getSelectedValue() instanceof ConditionItem);
            condPane.setVisible(
				idx >= 0 && condLT.getSelectedValue() instanceof ConditionItem);
        }

        /**
         * Picks items whose attribute is not an aggregate and whose operation is not a ranking
         * one, joining them with AND junctions of level 0. Original junctions and levels are not
         * carried over.
         */
        public ConditionList getPreConditionList() {
            ConditionList ret = new ConditionList();

            for(int i = 0; i < condMD.getSize(); i++) {
                if(condMD.getElementAt(i) instanceof ConditionItem) {
                    ConditionItem av = (ConditionItem)condMD.getElementAt(i);

                    // 9 and 10 are the ranking operations
                    if(av != null && !(av.getAttribute() instanceof
                        AggregateRef) && av.getXCondition().getOperation() !=
                            9 && av.getXCondition().
                            getOperation() != 10)
                    {
                        if(ret.getSize() != 0) {
                            ret.append(new JunctionOperator(JunctionOperator.AND, 0));
                        }

                        ret.append(av);
                    }
                }
            }

            return ret;
        }

        /**
         * Picks non-ranking items on an aggregate attribute that groupInfo contains. A non-ranking
         * item on an aggregate absent from groupInfo fits neither this list nor the pre list.
         */
        public ConditionList getPostConditionList() {
            ConditionList ret = new ConditionList();

            for(int i = 0; i < condMD.getSize(); i++) {
                if(condMD.getElementAt(i) instanceof ConditionItem) {
                    ConditionItem av = (ConditionItem)condMD.getElementAt(i);

                    if(av != null && av.getAttribute() instanceof AggregateRef
                        && groupInfo.containsAggregate(av.getAttribute()) &&
                        av.getXCondition().getOperation() !=
                        9 && av.getXCondition().
                        getOperation() != 10)
                    {
                        if(ret.getSize() != 0) {
                            ret.append(new JunctionOperator(JunctionOperator.AND, 0));
                        }

                        ret.append(av);
                    }
                }
            }

            return ret;
        }

        /**
         * Get list of ranking condition
         * @return topn list.
         */
        public ConditionList getTopNConditionList() {
            // Picks items by operation alone, so a ranking condition on any attribute, aggregate
            // or not, goes into the ranking list; items without a condition are skipped.
            ConditionList ret = new ConditionList();

            for(int i = 0; i < condMD.getSize(); i++) {
                if(condMD.getElementAt(i) instanceof ConditionItem) {
                    ConditionItem av = (ConditionItem)condMD.getElementAt(i);

                    if(av != null && av.getXCondition() != null &&
                        (av.getXCondition().getOperation() ==
                            9 || av.getXCondition().
                            getOperation() == 10))
                    {
                        if(ret.getSize() != 0) {
                            ret.append(new JunctionOperator(JunctionOperator.AND, 0));
                        }

                        ret.append(av);
                    }
                }
            }

            return ret;
        }

        /**
         * Get the assembly's columns together with the aggregates.
         * @return assembly column selection.
         */
        private ColumnSelection getAssetColumn() {
            // Builds a fresh ColumnSelection: the assembly's columns in enumeration order,
            // followed by every aggregate from groupInfo.
            ColumnSelection asset = new ColumnSelection();
            Enumeration objs = selection.getAttributes();

            while(objs.hasMoreElements()) {
                DataRef ref = (DataRef)objs.nextElement();
                asset.addAttribute(ref);
            }

            AggregateRef[] refs = groupInfo.getAggregates();

            for(int i = 0;i < refs.length; i++) {
                asset.addAttribute(refs[i], false);
            }

            return asset;
        }

        /**
         * Writes the editor's item back into row lastCond, but only while that index is in range
         * and still holds a condition item, so a removed or junction row is never overwritten.
         * condListener also calls it with a null event.
         */
        ActionListener updateListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if(lastCond >= 0 && lastCond < condMD.getSize()) {
                    ConditionItem item = condPane.getConditionItem();

                    if(item != null && condMD.getElementAt(lastCond)
                        instanceof ConditionItem)
                    {
                        condMD.setElementAt(item, lastCond);
                    }
                }
            }
        };

        /**
         * Order matters: the editor's contents are committed to the previously selected row before
         * lastCond moves to the new index; reversing these steps would write the old edit into the
         * newly selected row.
         */
        ListSelectionListener condListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if(evt.getValueIsAdjusting()) {
                    return;
                }

                // update condition list data.
                updateListener.actionPerformed(null);
                lastCond = condLT.getSelectedIndex();

                if(lastCond >= 0 && condLT.getSelectedValue()
                    instanceof ConditionItem)
                {
                    condPane.populate((ConditionItem) condLT.
                        getSelectedValue());
                }

                setEnabled();
            }
        };

        /**
         * Appends an AND junction (when the list is non-empty) and then a blank item, and selects
         * it, which fires condListener to load the blank item into the editor.
         */
        ActionListener moreListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
				if(condMD.getSize() != 0) {
					condMD.addElement(new JunctionOperator(JunctionOperator.AND, 0));
				}

                condMD.addElement(new ConditionItem());
                condLT.setSelectedIndex(condMD.getSize() - 1);
                setEnabled();
            }
        };

        /**
         * Removes the selected item and one neighbouring junction. Example: in [a, AND, b, AND,
         * c], removing b (index 2) gives [a, AND, AND, c], then the AND now at 2 is removed and c
         * is selected; removing c (index 4) leaves index 4 past the end, so the AND at 3 is
         * removed and b at index 2 is selected. Removing the only item leaves the list empty with
         * nothing selected.
         */
        ActionListener fewerListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int idx = condLT.getSelectedIndex();

                if(idx >= 0 && condMD.getElementAt(idx)
                    instanceof ConditionItem)
                {
                    condMD.removeElementAt(idx);

					if(idx < condMD.getSize()) {
						if(condMD.getElementAt(idx)
							instanceof JunctionOperator)
						{
							condMD.removeElementAt(idx);
						}

						condLT.setSelectedIndex(idx);
					}
					else if(condMD.getSize() > 0) {
						if(idx - 1 > 0
							&& condMD.getElementAt(idx - 1)
								instanceof JunctionOperator)
						{
							condMD.removeElementAt(idx - 1);
						}

						condLT.setSelectedIndex(idx - 2);
					}
                }

                setEnabled();
            }
        };

        /**
         * Pane type given at construction; it selects the populate branch.
         */
        int paneType;
        /**
         * Index of the row whose contents the editor currently holds; -1 until a row has been
         * selected.
         */
        int lastCond = -1;
        AssetConditionPane.AssetConditionItemPane condPane;
        DefaultListModel condMD = new DefaultListModel();
        JList condLT = new JList(condMD);
        JButton moreB;
        JButton fewerB;
    }

    /**
     * Advanced editor: three read-only lists, for pre-aggregate, post-aggregate and ranking
     * conditions, each with Edit and Clear buttons. The edit dialogs replace the shared list
     * fields, and revalidateList then rebuilds the three list models over them.
     */
    class AdvConditionPane extends JPanel {
        AdvConditionPane() {
            setLayout(new BorderLayout());
            Grid2Layout layout = new Grid2Layout();
            sub = new JPanel(layout);

            // condition lists and their command panels

            JButton predButton = new JButton(catalog.getString("Edit"));
            JButton clearpredButton = new JButton(catalog.getString("Clear"));
            predButton.setPreferredSize(clearpredButton.getPreferredSize());

            predButton.addActionListener(preBtnListener);
            clearpredButton.addActionListener(clearPreListener);

            JPanel pcmdPanel = new CommandPanel(true);
            pcmdPanel.add(predButton);
            pcmdPanel.add(clearpredButton);

            // The shared field is replaced by a clone (or a new list if null), so everything the
            // dialog does afterwards, including OK, works on the clone.
            preconds = preconds == null ? new ConditionList() :
                (ConditionList) preconds.clone();

            preMD = new HierarchyListModel(preconds);
            preList.setModel(preMD);
            prepane = new JScrollPane(preList);
            prepane.setPreferredSize(new Dimension(50, 50));

            BorderLayout predlayout = new BorderLayout();
            pre = new JPanel(predlayout);

            pre.add(prepane, BorderLayout.CENTER);
            pre.add(pcmdPanel, BorderLayout.EAST);

            JButton postedButton = new JButton(catalog.getString("Edit"));
            JButton clearpostButton = new JButton(catalog.getString("Clear"));

            postedButton.addActionListener(postBtnListener);
            // Post-aggregate and ranking editing is enabled only for a table-bound dialog; a
            // standalone condition assembly can edit only its pre-aggregate list here.
            postedButton.setEnabled(tableName != null);
            clearpostButton.addActionListener(clearPostListener);
            clearpostButton.setEnabled(tableName != null);

            JPanel postPanel = new CommandPanel(true);
            postPanel.add(postedButton);
            postPanel.add(clearpostButton);
            postconds = postconds == null ? new ConditionList() :
                (ConditionList) postconds.clone();

            postMD = new HierarchyListModel(postconds);
            postList.setModel(postMD);
            postpane = new JScrollPane(postList);
            postpane.setPreferredSize(new Dimension(350, 50));

            BorderLayout postlayout = new BorderLayout();
            post = new JPanel(postlayout);

            post.add(postpane, BorderLayout.CENTER);
            post.add(postPanel, BorderLayout.EAST);

            JButton topnedButton = new JButton(catalog.getString("Edit"));
            JButton topnedresetB = new JButton(catalog.getString("Clear"));

            topnedButton.addActionListener(topNListener);
            topnedButton.setEnabled(tableName != null);
            topnedresetB.addActionListener(clearTopNListener);
            topnedresetB.setEnabled(tableName != null);

            JPanel topnedpanel = new CommandPanel(true);
            topnedpanel.add(topnedButton);
            topnedpanel.add(topnedresetB);
            topns = topns == null ? new ConditionList() :
                (ConditionList) topns.clone();

            topNMD = new HierarchyListModel(topns);
            topNList.setModel(topNMD);

            topNpane = new JScrollPane(topNList);
            topNpane.setPreferredSize(new Dimension(350, 50));

            BorderLayout toplayout = new BorderLayout();
            topN = new JPanel(toplayout);

            topN.add(topNpane, BorderLayout.CENTER);
            topN.add(topnedpanel, BorderLayout.EAST);

            setBorder0(pre, catalog.getString("Pre-aggregate Conditions"));
            setBorder0(post, catalog.getString("Post-aggregate Conditions"));
            setBorder0(topN, catalog.getString("Ranking Conditions"));
            // now add it all to the main panel

            sub.add(pre, layout.at(1, 0, 1,1, 192, new Insets(1,1,1,1)));
            sub.add(post, layout.at(2, 0, 1, 1, 192, new Insets(1,1,1,1)));
            sub.add(topN, layout.at(3, 0, 1, 1, 192, new Insets(1,1,1,1)));
            this.add(sub, BorderLayout.CENTER);
        }

        /**
         * Fresh models are needed because the fields may now refer to different list objects than
         * the ones the old models wrap.
         */
        private void revalidateList() {
            preMD = new HierarchyListModel(preconds);
            preList.setModel(preMD);

            postMD = new HierarchyListModel(postconds);
            postList.setModel(postMD);

            topNMD = new HierarchyListModel(topns);
            topNList.setModel(topNMD);
        }

        /**
         * Only aggregates are offered, because the post-aggregate editor works on aggregated
         * values.
         */
        private ColumnSelection postSelection() {
            ColumnSelection list = new ColumnSelection();
            AggregateRef[] refs = groupInfo.getAggregates();

            for(int i = 0; i < refs.length; i++) {
                list.addAttribute(refs[i]);
            }

            return list;
        }

        /**
         * Opens a new condition dialog on a clone of preconds, so cancelling it leaves preconds
         * untouched; the edited list is taken back only by prerevalidateListener on OK.
         */
        ActionListener preBtnListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Frame owner = Common2D.findFrame(AssemblyConditionDialog.this);
                preeditpane = new
                    AssetConditionDialog(owner, context, tableName,
                        vars, source);
                preeditpane.initLayout();
                preeditpane.setSourceInfo(source);
                preeditpane.validate(selection);
                preeditpane.populate((ConditionList)preconds.clone());
                preeditpane.addActionListener(prerevalidateListener);
                Tool.show(preeditpane);
            }
        };

        ActionListener postBtnListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Frame owner = Common2D.findFrame(AssemblyConditionDialog.this);
                posteditpane = new AssetConditionDialog(owner, context, tableName, vars, source);
                posteditpane.initLayout();
                posteditpane.validate(postSelection());
                posteditpane.setSourceInfo(source);
                posteditpane.populate((ConditionList)postconds.clone());
                posteditpane.addActionListener(postrevalidateListener);
                Tool.show(posteditpane);
            }
        };

        /**
         * Any event other than OK_ACTION is ignored; on OK the field is replaced by the dialog's
         * list and the view is rebuilt.
         */
        ActionListener prerevalidateListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int id = evt.getID();

                if(id != ConditionDialog.OK_ACTION) {
                    return;
                }

                preconds = preeditpane.getCondtionList();
                revalidateList();
            }
        };

        ActionListener postrevalidateListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                int id = evt.getID();

                if(id != ConditionDialog.OK_ACTION) {
                    return;
                }

                postconds = posteditpane.getCondtionList();
                revalidateList();
            }
        };

        /**
         * No event-ID check is needed because AssetTopNDialog fires only from its OK handler,
         * after it has already assigned topns.
         */
        ActionListener topnrevalidateListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                revalidateList();
            }
        };

        /**
         * A new ranking dialog is built each time, and its ranking-only pane fills itself from the
         * current topns.
         */
        ActionListener topNListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Frame owner = Common2D.findFrame(AssemblyConditionDialog.this);
                AssetTopNDialog dialog = new AssetTopNDialog(owner);
                dialog.addActionListener(topnrevalidateListener);
                Tool.show(dialog);
            }
        };

        /**
         * The shared list is emptied in place and then the models are rebuilt, so a dialog opened
         * later starts from the empty list.
         */
        ActionListener clearPreListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                preconds.removeAllItems();
                revalidateList();
            }
        };

        ActionListener clearPostListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                postconds.removeAllItems();
                revalidateList();
            }
        };

        ActionListener clearTopNListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                topns.removeAllItems();
                revalidateList();
            }
        };

        JPanel sub;
        JPanel pre;
        JPanel post;
        JPanel topN;

        HierarchyListModel preMD;
		HierarchyListModel postMD;
		HierarchyListModel topNMD;
        JList preList = new JList();
        JList postList = new JList();
        JList topNList = new JList();
        
        JScrollPane prepane = new JScrollPane(preList);
        JScrollPane postpane = new JScrollPane(postList);
        JScrollPane topNpane = new JScrollPane(topNList);
        ConditionDialog preeditpane;
        ConditionDialog posteditpane;
    }

    /**
     * Modal ranking editor that wraps its own ranking-only SimpleConditionPane and, on OK,
     * replaces the dialog's topns and notifies its listeners.
     */
    class AssetTopNDialog extends JDialog {
        /**
         * Constructor.
         */
        AssetTopNDialog(Frame owner) {
            super(owner, true);

            setTitle(catalog.getString("Conditions"));
            topNcmpane = new CommandPanel();
            topokb = new JButton(catalog.getString("OK"));
            topcancelb = new JButton(catalog.getString("Cancel"));
            topNcmpane.add(topokb);
            topNcmpane.add(topcancelb);

            topokb.addActionListener(topNokListener);
            topcancelb.addActionListener(topNcancelListener);
            getContentPane().setLayout(new BorderLayout());
            // topNpane is created by its field initializer, which runs before this constructor
            // body, so it already exists when it is wrapped here.
            JScrollPane pane = new JScrollPane(topNpane);

            pane.setPreferredSize(new Dimension(630, 390));
            getContentPane().add(pane, BorderLayout.CENTER);

            getContentPane().add(topNcmpane, BorderLayout.SOUTH);
        }

        /**
         * Add listener.
         * @param listener the specified action listener.
         */
        public void addActionListener(ActionListener listener) {
            listeners.add(listener);
        }

        /**
         * The try block wraps the whole loop, so an exception from one listener is logged and the
         * listeners after it are not called.
         */
        private void fireActionEvent(ActionEvent e) {
            try {
                for(int i = 0; i < listeners.size(); i++) {
                    ((ActionListener) listeners.get(i)).actionPerformed(e);
                }
            }
            catch(Exception ex) {
                ReportLog.print(ex, ReportLog.ERROR);
            }
        }

		/**
		 * Commits the selected row's edit, rebuilds topns from the ranking pane, notifies the
		 * listeners and then disposes. topns is assigned before firing so that listeners see the
		 * new list.
		 */
		ActionListener topNokListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if(topNpane.condLT.getSelectedValue() instanceof ConditionItem
                    && topNpane.condLT.getSelectedIndex() >= 0 &&
                    topNpane.condLT.getSelectedIndex() < topNpane.condMD.getSize())
				{
                    ConditionItem completeItem =
                        topNpane.condPane.getConditionItem();

                    // update condition list data. only the selection item
                    // valid is panel editor valid
					if(completeItem != null) {
						topNpane.condMD.setElementAt(completeItem,
							topNpane.condLT.getSelectedIndex());
					}
				}

                topns = topNpane.getTopNConditionList();
                fireActionEvent(evt);
				dispose();
			}
		};

		ActionListener topNcancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		};

		SimpleConditionPane topNpane =
			new SimpleConditionPane(TOPN_PANE);
		JPanel topNcmpane;
		JButton topokb, topcancelb;
        private List listeners = new ArrayList();
	}

    /**
     * Mutable combo box model backed by a Vector. It tracks one selected object and matches items
     * with a class-name-aware equality, so equal values of different classes are treated as
     * distinct.
     */
    static class ColumnComboBoxModel
	extends AbstractListModel
    implements MutableComboBoxModel, Serializable
    {
        Vector objects;
        Object selectedObject;

        /**
         * Constructor
         * Create an empty model.
         */
        public ColumnComboBoxModel() {
            objects = new Vector();
        }

        /**
         * Constructor
         * Create a model basing on the given items
         */
        public ColumnComboBoxModel(Object items[]) {
            objects = new Vector();
            objects.ensureCapacity(items.length);

            int i, c;

            for(i = 0, c = items.length; i < c; i++) {
                objects.addElement(items[i]);
            }

            if(getSize() > 0) {
                selectedObject = getElementAt(0);
            }
        }

        /**
         * Constructor
         * Create a model basing on the given data
         */
        public ColumnComboBoxModel(Vector v) {
            // The given vector is used directly as the backing store, so later changes made
            // through either reference are shared.
            objects = v;

            if(getSize() > 0) {
                selectedObject = getElementAt(0);
            }
        }

        /**
         * Set the currently selected object in the model.
         * This method posts an event that contents have changed, including
         * the selection
         *
         * @param anObject The object to select
         */
        public void setSelectedItem(Object anObject) {
            // A contents-changed event with indices -1, -1 is fired only when the selection
            // actually changes.
            if(!equals(selectedObject, anObject)) {
                selectedObject = anObject;
                fireContentsChanged(this, -1, -1);
            }
        }

        /**
         * Parsed as (both non-null, same class name and equals) or (both null). Example: an
         * Integer 1 and a Long 1 do not match because their class names differ, even before equals
         * is consulted.
         */
        protected boolean equals(Object obj1, Object obj2) {
            return obj1 != null && obj2 != null
                && obj1.getClass().getName().equals(obj2.getClass().getName())
                && obj1.equals(obj2) || obj1 == null && obj2 == null;
        }

        private int indexOf0(Object anObject) {
            for(int i = 0; i < objects.size(); i++) {
                if(equals(objects.get(i), anObject)) {
                    return i;
                }
            }

            return -1;
        }

        // implements javax.swing.ComboBoxModel
        /**
         * Get the currently selected object in the model.
         *
         * @return the selected object.
         */
        public Object getSelectedItem() {
            return selectedObject;
        }

        //
        // Implements javax.swing.ListModel
        //
        public int getSize() {
            return objects.size();
        }

        /**
         * Out-of-range indices return null instead of throwing, which removeElementAt relies on
         * when it probes neighbours.
         */
        public Object getElementAt(int index) {
            if(index >= 0 && index < objects.size()) {
                return objects.elementAt(index);
            }
            else {
                return null;
            }
        }

        public int getIndexOf(Object anObject) {
            return indexOf0(anObject);
        }

        public void addElement(Object anObject) {
            objects.addElement(anObject);
            fireIntervalAdded(this, objects.size()-1, objects.size()-1);

            // The first non-null element added to an empty model with no selection becomes the
            // selection.
            if(objects.size() == 1 && selectedObject == null && anObject != null) {
                setSelectedItem(anObject);
            }
        }

        public void insertElementAt(Object anObject, int index) {
            objects.insertElementAt(anObject, index);
            fireIntervalAdded(this, index, index);
        }

        public void removeElementAt(int index) {
            // Removing the selected element first moves the selection to a neighbour: the next
            // element when index 0 is removed (or null if it was the only one), otherwise the
            // previous element.
            if(equals(getElementAt(index), selectedObject)) {
                if(index == 0) {
                    setSelectedItem(getSize() == 1 ? null : getElementAt(index + 1));
                }
                else {
                    setSelectedItem(getElementAt(index-1));
                }
            }

            objects.removeElementAt(index);
            fireIntervalRemoved(this, index, index);
        }

        public void removeElement(Object anObject) {
            int index = indexOf0(anObject);

            if(index != -1) {
                removeElementAt(index);
            }
        }

        /**
         * Delete all the data in the model and notify the listeners.
         */
        public void removeAllElements() {
            // The selection is cleared in both branches, but a removal event is fired only when
            // there were elements to remove.
            if(objects.size() > 0) {
                int firstIndex = 0;
                int lastIndex = objects.size() - 1;
                objects.removeAllElements();
                selectedObject = null;
                fireIntervalRemoved(this, firstIndex, lastIndex);
            }
            else {
                selectedObject = null;
            }
        }
    }

    /**
     * Combo box whose index handling goes through the model's class-name-aware equality and forces
     * a re-selection even when the same item is picked again.
     */
    static class ConditionComboBox extends XComboBox {
        @Override
        public void setSelectedIndex(int index) {
            int size = dataModel.getSize();

            // -1 clears the selection; any other index outside 0..size-1 is rejected with an
            // exception.
            if(index == -1) {
                setSelectedItem(null);
            }
			else if(index < -1 || index >= size) {
                throw new IllegalArgumentException("setSelectedIndex: " +
                    index + " out of bounds");
            }
            else {
                if(dataModel.getElementAt(index) != null) {
                    ActionListener[] listeners = getActionListeners();

                    for(int i = 0; i < listeners.length; i++) {
                        removeActionListener(listeners[i]);
                    }

                    // The model's selection is first reset to an empty string while the action
                    // listeners are detached, so the following setSelectedItem is always a change
                    // from a different value, and the interim reset reaches no action listener.
                    dataModel.setSelectedItem("");

                    for(int i = 0; i < listeners.length; i++) {
                        addActionListener(listeners[i]);
                    }
                }

                setSelectedItem(dataModel.getElementAt(index));
            }
        }

        @Override
        public int getSelectedIndex() {
            // The model is cast to ColumnComboBoxModel, so this combo box works only with that
            // model type. Null elements are skipped, and -1 is returned when nothing matches.
            Object sObject = dataModel.getSelectedItem();
            int i, c;
            Object obj;

            for(i = 0, c = dataModel.getSize(); i < c; i++) {
                obj = dataModel.getElementAt(i);

                if(obj != null &&
                    ((ColumnComboBoxModel) dataModel).equals(obj, sObject))
                {
                    return i;
                }
            }

            return -1;
        }
    }

    private Catalog catalog = Catalog.getCatalog();
	private JButton okb;
    private JButton cancelb;
    private JScrollPane spScrollPane;
    private SimpleConditionPane sppane;
    private AdvConditionPane adpane;
    private JPanel mpane;
	private JPanel currentPane;
    private JTextField nameTF;
    private CardLayout card;
    private Vector spItems = new Vector();
    private JCheckBox advCB;
    /**
     * Supplies the groups and aggregates used for ranking checks, post-list splitting and the
     * aggregate column lists; replaced only when the constructor receives a non-null value.
     */
    private AggregateInfo groupInfo = new AggregateInfo();
	private SourceInfo source = null;
	private ColumnSelection selection = new ColumnSelection();
    /**
     * Shared working lists: the panes replace or empty them during editing, and okListener submits
     * whatever they hold when OK passes validation.
     */
    private ConditionList preconds = new ConditionList();
	private ConditionList postconds = new ConditionList();
    private ConditionList topns = new ConditionList();
    private WSContext context;
	private String tableName;
    private String conditionName;
    private String[] vars;
}
