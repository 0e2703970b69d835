/*
 * Edits one column's sort order: direction, an optional named group (defined in a dialog or picked
 * from predefined asset groups) and, for date columns, a grouping interval. populate keeps the
 * given OrderInfo, column and source attr, switches to the date card when the column's first field
 * is a date, and fills the predefined list from the asset repository. getOrderInfo writes the
 * controls back into that same OrderInfo and returns it. The nested DatePane holds the interval
 * count and option code picked from the shared DateGroup table. populate must run with a non-null
 * sort before getOrderInfo or the checkbox and edit listeners, which all read the stored sort.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.AssetNamedGroupInfo;
import fendato.report.internal.binding.CompositeField;
import fendato.report.internal.binding.ExpertNamedGroupInfo;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XNamedGroupInfo;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * SortPane, a pane for selecting sort order info.
 *
 */
public class SortPane extends JPanel {
	/**
	 * Constuctor.
	 */
	public SortPane() {
		super();
		// catalog must be set before DatePane is built, because its label initializer reads it.
		catalog = Catalog.getCatalog();
		String[] types = new String[] {
			catalog.getString("Ascending"), catalog.getString("Descending"),
			catalog.getString("Original Order") };
		sortCB = new XComboBox(types) {
			public String getToolTipText() {
				return null;
			}
		};
		snameds = new XComboBox();
		// Keeps the combo's preferred height but fixes its width at 150 pixels.
		Dimension dim = snameds.getPreferredSize();
		snameds.setPreferredSize(new Dimension(150, dim.height));
		namedCB = new JCheckBox(catalog.getString("Define Named Group"));
		snamedCB = new JCheckBox(catalog.getString("Predefined Named Group"));
		groupForLabel = new JLabel(catalog.getString("designer.binding.sort.groupDistinctVal"));
		datepane = new DatePane();
		
		// Failures while building the icon button are logged instead of thrown.
		try {
			URL imgURL = getClass().getResource(editgif);
			editB = new JButton(new ImageIcon(imgURL));
			editB.setName("EditB");
			editB.setToolTipText(catalog.getString("Edit"));
			editB.setPreferredSize(new Dimension(25, 25));
			editB.setBorder(null);
		}
		catch(Exception e) {
			ReportLog.print(e, ReportLog.ERROR);
		}

		// opPnl is a card panel: "none" shows only the label, and "date" shows the interval pane;
		// populate picks the card by column type.
		opPnl.setLayout(opLO);
		JPanel date0 = new JPanel();
		date0.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		date0.add(groupForLabel);
		opPnl.add(date0, "none");
		opPnl.add(datepane, "date");
		JPanel namedPnl = new JPanel();
		Grid2Layout namedLO = new Grid2Layout();
		namedPnl.setLayout(namedLO);
		namedPnl.add(namedCB, namedLO.at(0, 0, 1, 1).setWeightY(0).setWeightX(0));
		namedPnl.add(editB, namedLO.at(0, 1, 1, 1).setWeightY(0).setWeightX(0));
		namedPnl.add(snamedCB, namedLO.at(1, 0, 1, 1).setWeightY(0).setWeightX(0));
		// The predefined list sits under its checkbox, indented 18 pixels, and is the only cell
		// here that takes extra width.
		namedPnl.add(snameds, namedLO.at(2, 0, 1, 1, 4, new Insets(0, 18, 0, 0)).setWeightY(0).setWeightX(1));

		JPanel sortPnl = new JPanel();
		sortPnl.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		sortPnl.add(sortCB);
		Grid2Layout mainLO = new Grid2Layout();
		setLayout(mainLO);
		add(sortPnl, mainLO.at(0, 0, 1,1).setWeightY(0).setWeightX(0));
		add(opPnl, mainLO.at(1, 0, 1, 1).setWeightY(0).setWeightX(0));
		add(namedPnl, mainLO.at(2, 0, 1, 1).setWeightY(0).setWeightX(0));
		// Starts on the non-date card until populate knows the column.
		opLO.show(opPnl, "none");

		sortCB.addItemListener(sortListener);
		editB.addActionListener(editListener);
		namedCB.setSelected(false);
		namedCB.addActionListener(specListener);
		snamedCB.setSelected(false);
		snamedCB.addActionListener(specListener);

		namedCB.setName("nameCB");
		snamedCB.setName("snameCB");
		sortCB.setName("sortCB");
	}

	private ReportSheet getReport() {
		return context == null ? null : context.getReport();
	}

	/**
	 * Get sort order info.
	 * @return order info.
	 */
	public OrderInfo getOrderInfo() {
		// Combo indexes map to 0 ascending, 1 descending and 2 original (literal 4); with no
		// selection (index -1) order stays 0.
		int order = 0;

		switch (sortCB.getSelectedIndex()) {
		case 0:
			order = OrderInfo.SORT_ASC;
			break;
		case 1:
			order = OrderInfo.SORT_DESC;
			break;
		case 2:
			order = 4;
			break;
		}

		sort.setOrder(order);
		// The order counts as specific whenever either named-group box is checked.
		sort.setSpecific(namedCB.isSelected() || snamedCB.isSelected());

		if(snamedCB.isSelected()) {
			// Clearing first means an empty predefined selection leaves no group on sort.
			sort.setNamedGroupInfo(null);

			XNamedGroupInfo info =
				(XNamedGroupInfo) snameds.getSelectedItem();

			if(info != null) {
				sort.setNamedGroupInfo(info);

				// The "others" setting is copied from a plain NamedGroupInfo, or from one wrapped
				// inside an AssetNamedGroupInfo.
				if(info instanceof NamedGroupInfo) {
					sort.setOthers(((NamedGroupInfo) info).getOthers());
				} else if(info instanceof AssetNamedGroupInfo) {
					XNamedGroupInfo ninfo =
						((AssetNamedGroupInfo) info).getNamedGroupInfo();

					if(ninfo instanceof NamedGroupInfo) {
						sort.setOthers(((NamedGroupInfo) ninfo).getOthers());
					}
				}
			}
		}

		// nothing is set
		if(!snamedCB.isSelected() && !namedCB.isSelected()) {
			// With only the define box checked, the group already on sort, such as one set through
			// the dialog, is left untouched.
			sort.setNamedGroupInfo(null);
		}

		// The interval is copied even for non-date columns, whose date card is hidden.
		sort.setInterval(datepane.getNum(), datepane.getOption());

		return sort;
	}

	/**
	 * Populate the sort info to a pane.
	 * @param sort sort order info.
	 * @param selection all the columns of source.
	 * @param col current column.
	 * @param src source attr.
	 */
	public void populate(OrderInfo sort, ColumnSelection selection,
						 Field col, SourceAttr src) {
		// getOrderInfo later mutates this same object rather than a copy.
		this.sort = sort;
		this.source = src;
		// Rebuilt on every call: a composite field contributes each subfield, otherwise the single
		// field; the dialog opened by editB receives this selection.
		columns = new ColumnSelection();

		if(col instanceof CompositeField) {
			CompositeField composite = (CompositeField) col;

			for(int i = 0; i < composite.getFieldCount(); i++) {
				columns.addAttribute(composite.getField(i));
			}
		}
		else {
			columns.addAttribute(col);
		}

		this.col = col;
		opLO.show(opPnl,  isDateClass(col) ? "date" : "none");

		// A null sort or ascending selects index 0; if none of the three checks match, the
		// previous selection stays.
		if(sort == null || sort.isAsc()) {
			sortCB.setSelectedIndex(0);
		}
		else if(sort.isDesc()) {
			sortCB.setSelectedIndex(1);
		}
		else if(sort.isOriginal()) {
			sortCB.setSelectedIndex(2);
		}

		// The list is rebuilt each time; without a repository, infos keeps its previous array,
		// initially empty.
		snameds.removeAllItems();
		AssetRepository provider = AssetUtil.
			getAssetRepository(true);

		if(provider != null) {
			infos = SummaryAttr.getAssetNamedGroupInfos(col, provider, getReport());

			for(int i = 0; i < infos.length; i++) {
				snameds.addItem(infos[i]);
			}
		}

		populateNamedGroupInfo(sort);

		// With a null sort the date pane keeps whatever values it already had.
		if(sort != null) {
			datepane.setValue(sort.getInterval(), sort.getOption());
		}

		setEnabled();
	}
	
	private void populateNamedGroupInfo(OrderInfo info) {
		if(info == null || !info.isSpecific())
		{
			namedCB.setSelected(false);
			snamedCB.setSelected(false);
			return;
		}

		XNamedGroupInfo ninfo = info.getNamedGroupInfo();

		// Only an asset-backed group maps to the predefined box; any other group, including null,
		// counts as a defined group.
		if(ninfo instanceof AssetNamedGroupInfo)
		{
			namedCB.setSelected(false);
			snamedCB.setSelected(true);
			snameds.setSelectedItem(ninfo);
		}
		else
		{
			// Don't reselect the edited named group
			namedCB.setSelected(true);
			snamedCB.setSelected(false);
			snameds.setSelectedItem(null);
		}
	}

	void setEnabled() {
		// The define box needs an enabled pane and a column; the predefined box also needs a
		// single-field column and at least one predefined group, so a two-field composite disables
		// it.
		namedCB.setEnabled(isEnabled() && col != null);
		snamedCB.setEnabled(isEnabled() && col != null &&
			col.getFieldCount() == 1 && infos.length > 0);
		// The edit button and the list each follow their own box being both checked and enabled.
		editB.setEnabled(namedCB.isSelected() && namedCB.isEnabled());
		snameds.setEnabled(snamedCB.isSelected() && snamedCB.isEnabled());
	}

	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		editB.setEnabled(enable);
		namedCB.setEnabled(enable);
		snamedCB.setEnabled(enable);
		snameds.setEnabled(enable);
		sortCB.setEnabled(enable);
		groupForLabel.setEnabled(enable);
		datepane.setEnabled(enable);

		// Enables every child first, then setEnabled() narrows the named-group controls back down.
		setEnabled();
	}

	public void setContext(DesignFilterContext ctx) {
		this.context = ctx;
	}

	public DesignFilterContext getContext() {
		return context;
	}

	private boolean isDateClass(Field col) {
		if(col == null) {
			return false;
		}

		// Only the first subfield's type decides, so a composite whose first field is a date gets
		// the date card.
		XTypeNode type = col.getField(0).getTypeNode();
		return type != null && type.isDate();
	}

	/**
	* Support for date date options.
	*/
	static private class DateGroup {
		/**
		 * name is shown in the combo via toString, op is the option code stored on the order, and
		 * max caps the interval count; a negative max means the part takes no count, which is then
		 * fixed at 1.
		 */
		public DateGroup(String name, int op, int max) {
			this.name = name;
			this.op = op;
			this.max = max;
		}

		public String toString() {
			return name;
		}

		static public DateGroup getDateGroup(int op) {
			DateGroup[] dgroups = getDateGroups();

			for(int i = 0; i < dgroups.length; i++) {
				if(dgroups[i].op == op) {
					return dgroups[i];
				}
			}

			// An op code not in the table falls back to the first entry, Year.
			return dgroups[0];
		}

		static public final DateGroup[] getDateGroups() {
			// Built once and cached in the static field; later calls return the same array.
			if(dgroups != null) {
				return dgroups;
			}

			ArrayList list = new ArrayList();
			Catalog cat = Catalog.getCatalog();

			list.add(new DateGroup(cat.getString("Year"), 5, 3000));
			list.add(new DateGroup(cat.getString("Quarter"), 4, 4));
			list.add(new DateGroup(cat.getString("Month"), 3, 12));
			list.add(new DateGroup(cat.getString("Week"), 2, 52));
			list.add(new DateGroup(cat.getString("Day"), 1, 365));
			list.add(new DateGroup(cat.getString("AM/PM"), 9, -1));
			list.add(new DateGroup(cat.getString("Hour"), 8, 24));
			list.add(new DateGroup(cat.getString("Minute"), 7, 60));
			list.add(new DateGroup(cat.getString("Second"), 6, 60));
			list.add(new DateGroup(cat.getString("Millisecond"), 10, 1000));

			// date part options, without an interval
			list.add(new DateGroup(cat.getString("Quarter of Year"),
								   513, -1));
			list.add(new DateGroup(cat.getString("Month of Year"),
								   514, -1));
			list.add(new DateGroup(cat.getString("Week of Year"),
								   515, -1));
			list.add(new DateGroup(cat.getString("Week of Month"),
								   516, -1));
			list.add(new DateGroup(cat.getString("Day of Year"),
								   517, -1));
			list.add(new DateGroup(cat.getString("Day of Month"),
								   518, -1));
			list.add(new DateGroup(cat.getString("Day of Week"),
								   519, -1));
			list.add(new DateGroup(cat.getString("AM/PM of Day"),
								   520, -1));
			list.add(new DateGroup(cat.getString("Hour of Day"),
								   521, -1));

			dgroups = new DateGroup[list.size()];
			list.toArray(dgroups);

			return dgroups;
		}

		public String name;
		public int op;
		public int max;
		private static DateGroup[] dgroups = null; // sort of singleton
	}

	/**
	 * Support for entering intervals for dates.
	 */
	
	class DatePane extends JPanel {
		/**
		 * Constuctor.
		 */
		public DatePane() {
			super();
			setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			add(dateLB);
			add(dateTF);
			add(dateCB);

			dateCB.addItemListener(dateListener);
			dateTF.getDocument().addDocumentListener(datetfListener);
			// The count starts at 1 until setValue or a valid edit replaces it.
			num = 1;
			dateCB.setName("dateCB");
			dateTF.setName("dateTF");
		}

		public void setEnabled() {
			// Does nothing while the pane is disabled; parts with no interval force the count to 1
			// and lock the field, others restore the last valid count.
			if(!super.isEnabled()) {
				return;
			}

			DateGroup dgroup = (DateGroup) dateCB.getSelectedItem();

			if(dgroup.max < 0) {
				dateTF.setValue(1);
				dateTF.setEnabled(false);
			}
			else {
				dateTF.setValue(num);
				dateTF.setEnabled(true);
			}
		}

		public boolean update() {
			DateGroup dgroup = (DateGroup) dateCB.getSelectedItem();
			final int val = dateTF.intValue();
			// option is updated even when the count fails validation below.
			option = dgroup.op;

			// The max > 0 test skips parts with max -1; for example, Month with 13 shows the limit
			// message, resets the field to 12 and returns false with num unchanged.
			if(dgroup.max > 0 && val > dgroup.max) {
				GuiTool.showMessageDialog(this, 
					catalog.getString("designer.binding.sort.rangeMaxVal", 
									  new Integer(dgroup.max)));
				final int max = dgroup.max;
				// Deferred because update can run inside the text field's document listener, and
				// Swing does not allow a document to be changed while it is notifying.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dateTF.setValue(max);
					}
				});
				return false;
			}

			num = val;

			return true;
		}

		public void setEnabled(boolean enable) {
			super.setEnabled(enable);
			dateLB.setEnabled(enable);
			dateCB.setEnabled(enable);
			DateGroup dgroup = (DateGroup) dateCB.getSelectedItem();

			if(dgroup.max < 0) {
				dateTF.setValue(1);
				dateTF.setEnabled(false);
			}
			else {
				dateTF.setValue(dateTF.intValue());
				dateTF.setEnabled(enable);
			}
		}

		public void setValue(int num, int op) {
			this.option = op;
			this.num = num;

			DateGroup dgroup = DateGroup.getDateGroup(op);
			// The field is set to 1 before switching parts so that the combo's item listener
			// validates 1 against the new maximum rather than a stale count, and only then is the
			// real count entered.
			dateTF.setValue(1);
			dateCB.setSelectedItem(dgroup);
			dateTF.setValue(num);
		}

		public int getOption() {
			return option;
		}

		public int getNum() {
			return num;
		}

		ItemListener dateListener = new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				// Reacts only to the newly selected item, and refreshes the field only when the
				// current count is valid for it.
				if (evt.getStateChange() == ItemEvent.SELECTED) {
					if(update()) {
						setEnabled();
					}
				}
			}
		};

		DocumentListener datetfListener = new DocumentListener() {
			public void changedUpdate(DocumentEvent evt) {
				// Every text edit revalidates at once, so num only ever holds a value that passed
				// the maximum check.
				update();
			}

			public void insertUpdate(DocumentEvent evt) {
				changedUpdate(evt);
			}

			public void removeUpdate(DocumentEvent evt) {
				changedUpdate(evt);
			}
		};

		JLabel dateLB = new JLabel(catalog.getString("Group by"));
		JComboBox dateCB = new XComboBox(DateGroup.getDateGroups());
		NumField dateTF = new NumField(3, true, false);
		int option;
		int num;
	}

	Catalog catalog = null;
	private static String editgif = "/fendato/report/design/images/edit.gif";
	private JComboBox sortCB = null;
	private JCheckBox namedCB = null;
	private JCheckBox snamedCB = null;
	private JButton editB = null;
	private JComboBox snameds = null;
	private JLabel groupForLabel = null;
	private DatePane datepane = null;
	private JPanel opPnl = new JPanel();
	private CardLayout opLO = new CardLayout();
	private DesignFilterContext context;
	private ColumnSelection columns = null;
	private Field col = null;
	private OrderInfo sort = null;

	private SourceAttr source = null; // source attr for expert named group info

	/**
	 * Starts empty so setEnabled can read its length before any populate.
	 */
	private  AssetNamedGroupInfo[] infos =  new AssetNamedGroupInfo[0];

	ItemListener sortListener = new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			// Changing direction only refreshes the enabled state; the order itself is read later
			// by getOrderInfo.
			setEnabled();
		}
	};

	ActionListener editListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The dialog opens over the enclosing frame with the current column selection, the
			// same sort object, the context and the source attr.
			NamedGroupDialog dialog =new NamedGroupDialog(
							Common2D.findFrame(SortPane.this), columns, sort);
			dialog.setContext(context);
			dialog.setSourceAttr(source);
			dialog.populate();
			Tool.show(dialog);
		}
	};

	/**
	 * Checkbox actionPerformed.
	 */
	ActionListener specListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Checking define unchecks predefined and drops any group from sort that is not an
			// ExpertNamedGroupInfo.
			if(e.getSource() == namedCB && namedCB.isSelected()) {
				snamedCB.setSelected(false);

				if(!(sort.getNamedGroupInfo() instanceof
					 ExpertNamedGroupInfo)) {
					sort.setNamedGroupInfo(null);
				}
			}
			else if(e.getSource() == snamedCB && snamedCB.isSelected()) {
				// Checking predefined unchecks define; unchecking either box only refreshes the
				// enabled state.
				namedCB.setSelected(false);
			}

			setEnabled();
		}
	};
}
