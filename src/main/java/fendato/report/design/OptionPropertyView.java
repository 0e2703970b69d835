/*
 * Property panel for a table cell region, or for a text element placed in a section band, that
 * edits the suppress-if-zero, suppress-if-duplicate and line-wrap options plus the merge settings
 * of one dynamic table cell. populate caches the selected element and loads OptionPane either from
 * the TableFormat at the selected data path or from the element's properties. A user click on an
 * option checkbox sets OptionPane.changed and calls update at once; update writes the values back
 * and fires a "format" property change whose old value is a clone taken before the edit. populate
 * has to run before update, because update relies on the elem, fattr, tpath and tfmt it sets.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableDataPath;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextBased;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.table.TableFormat;
import fendato.report.internal.table.TableFormatAttr;
import fendato.report.lens.CalcTableLens;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * OptionPropertyView is the property view for the suppress, line wrap
 * and dynamic cell options.
 */

public class OptionPropertyView extends AbstractPropertyView {
    /**
     *  Create a property panel.
     */
    public OptionPropertyView() {
		Grid2Layout gobj = new Grid2Layout();
		setLayout(gobj);

		add(optionPane = new OptionPane(), gobj.at(0, 0).setWeightX(1D));

		// show the 'Dynamic Cell' view, it is enabled for a single cell of a dynamic table
		add(calcPane = new CalcPane(), gobj.at(0, 1).setWeightX(1D));
    }

    /**
     *  Initialize.
     */
    public void populate() {
		super.populate();

		// This cached element is what update and removeProperty later modify.
		elem = getSelectedElement();

		if(elem instanceof TableElementDef) {
			populateTable();
		} else if(elem instanceof TextBased) {
			populateTextBased();
		}
    }

	private void populateTable() {
		TableElementDef elem = (TableElementDef)this.elem;
		Rectangle r = context.getSelectedRegion(true);
		Rectangle r2 = context.getSelectedRegion(false);

		tpath = getSelectedDataPath();
		fattr = elem == null ? null : elem.getFormatAttr();
		// tfmt is null when the table has no format attribute, no data path is selected, or no
		// format is stored for the path.
		tfmt = fattr == null || tpath == null ? null : fattr.getFormat(tpath);

		// A blank TableFormat stands in so the checkboxes show defaults, while tfmt itself stays
		// null until updateTable creates one.
		optionPane.populate(tfmt == null ? new TableFormat() : tfmt);

		// The dynamic cell pane is enabled only for a one-by-one selection; r's y and x become row
		// and column, so a single cell at row 3, column 2 gives populate(elem, 3, 2).
		if(r != null && r2 != null && r2.width == 1 && r2.height == 1) {
			calcPane.populate(elem, r.y, r.x);
		}
		else {
			calcPane.setEnabled(false);
		}
	}

	private void populateTextBased() {
		optionPane.populate(elem);
		calcPane.setEnabled(false);

		// Clearing fattr makes getPropertyDataPaths return null and keeps removeProperty off the
		// table branch for text elements.
		fattr = null;
	}

    /**
     *  get attribute's data paths.
     */
    public Enumeration getPropertyDataPaths() {
		if(fattr != null) {
	    	return fattr.getAllDataPaths();
		}

		return null;
    }

    /**
     * Delete given attribute with a data path.
     */
    public void removeProperty(TableDataPath pth) {
		// Clone taken before any removal so the event can carry the old state.
		ReportElement elem2 = (ReportElement)elem.clone();
		boolean done = false;

		// For a table, setting the format to null removes the entry stored at that path.
		if(pth != null && fattr != null) {
			fattr.setFormat(pth, null);
			((TableElementDef)elem).setFormatAttr(fattr);
			done = true;
		}
		else if(pth == null && elem instanceof TextBased &&
				((BaseElement) elem).getParent() instanceof SectionBand) {
			// For a text element in a section band with no path, both suppress properties are
			// cleared.
			elem.setProperty("__suppressIfZero__", null);
			elem.setProperty("__suppressIfDuplicate__", null);
			done = true;
		}

		// The event fires only when one of the two branches removed something.
		if(done) {
			firePropertyChangeEvent(new PropertyChangeEvent(elem, "format", elem2, elem));
		}
    }

    /**
     * Set enabled status.
     */
    public void setEnabled(boolean b) {
		optionPane.setEnabled(b);
		calcPane.setEnabled(b);

		super.setEnabled(b);
    }

    /**
     * Check if the property supports editing.
     */
    public boolean supportsEditing() {
		if(!super.supportsEditing()) {
			return false;
		}

		BaseElement elem = (BaseElement) getSelectedElement();

		if(elem instanceof TableElementDef) {
			TableElementDef tbl = (TableElementDef) elem;
			TableDataPath path = getSelectedDataPath();

			// A table is editable only with a selected data path, and then when the format is
			// supported there or the summary is not a crosstab.
			return path != null && (TableFormatAttr.supportsFormat(tbl.getTable(), path) ||
				!(tbl.getSummaryAttr() instanceof CrosstabAttr));
		}
		else if(elem instanceof TextBased) {
			// Text elements are editable only when placed directly in a section band.
			return elem.getParent() instanceof SectionBand;
		}

		return false;
    }

	/**
	 * Update selected element.
	 */
	public boolean update() {
		if(elem instanceof TableElementDef) {
			return updateTable();
		}
		else if(elem instanceof TextBased) {
			return updateTextBased();
		}

		// Elements that are neither tables nor text-based are never updated.
		return false;
	}

	private boolean updateTable() {
		TableElementDef elem = (TableElementDef) this.elem;
		ReportElement elem2 = (ReportElement)this.elem.clone();
		// Clone of the old format, kept for comparing after the panes write into tfmt.
		Object oldfmt = tfmt == null ? null : tfmt.clone();
		tfmt = tfmt == null ? new TableFormat() : tfmt;

		// Without a format attribute nothing can be stored, so nothing is written and false is
		// returned.
		if(fattr == null || tfmt == null) {
			return false;
		}

		if(optionPane.update(tfmt)) {
			// A format left at defaults is stored as null, removing the path's entry; for example,
			// old null and all-default new values gives null versus null, so no change is seen.
			tfmt = tfmt.isDefault() ? null : tfmt;
			boolean bool = false;

			if(tfmt == null) {
				bool = tfmt != oldfmt;
			}
			else {
				bool = !tfmt.equals(oldfmt);
			}

			// calcPane.update is evaluated first so its merge settings are always written, even
			// when the format already changed.
			bool = calcPane.update() || bool;

			if(bool) {
				fattr.setFormat(tpath, tfmt);
				elem.setFormatAttr(fattr);

				if(context != null) {
					firePropertyChangeEvent(
						new PropertyChangeEvent(elem, "format", elem2, this.elem));
				}
			}

			// Returns true whenever the option pane accepted the values, changed or not.
			return true;
		}

		return false;
	}

	private boolean updateTextBased() {
		// Old values are read before optionPane writes, so a real change can be detected
		// afterwards.
		String oz = elem.getProperty("__suppressIfZero__");
		String od = elem.getProperty("__suppressIfDuplicate__");
		ReportElement elem2 = (ReportElement) elem.clone();

		if(!optionPane.update(elem)) {
			return false;
		}

		String nz = elem.getProperty("__suppressIfZero__");
		String nd = elem.getProperty("__suppressIfDuplicate__");
		boolean change = false;

		// Null-safe compare; old null and new "true" counts as a change.
		change = oz == null ? oz != nz : !oz.equals(nz);

		// The duplicate setting is compared only when the zero setting did not change.
		if(!change && od != null) {
			change = !od.equals(nd);
		}
		else if(!change) {
			change = od != nd;
		}

		if(change && context != null) {
			firePropertyChangeEvent(
				new PropertyChangeEvent(elem, "format", elem2, elem));
		}

		return true;
	}

    public boolean isPropertyDefined() { return true; }

    /**
     *  A sub-panel of option's property panel
     */
    private class OptionPane extends JPanel {
		public OptionPane() {
			super();

			setLayout(new BorderLayout(2, 2));
			setBorder(new TitledBorder(
				Catalog.getCatalog().getString("Options")));

			new Property2Panel();
			Property2Panel panel = new Property2Panel();

			panel.add((String) null, new Object[][] {
				{spZeroCB},
				{spDupCB},
				{lineWrapCB},
			});

			add(panel, BorderLayout.CENTER);

			spZeroCB.addItemListener(changeListener2);
			spDupCB.addItemListener(changeListener2);
			lineWrapCB.addItemListener(changeListener2);

			if(Designer.getCSHelpListener() != null) {
				CSH.setHelpIDString(spZeroCB, "popup.option.optionzero");
				CSH.setHelpIDString(spDupCB, "popup.option.optiondup");
				CSH.setHelpIDString(lineWrapCB, "popup.option.optionlinewrap");
			}
		}

		public void populate(ReportElement elem) {
			// Listeners are detached while the checkboxes are set from code, so loading neither
			// marks changed nor calls update again.
			spZeroCB.removeItemListener(changeListener2);
			spDupCB.removeItemListener(changeListener2);
			lineWrapCB.removeItemListener(changeListener2);
			enablelw = false;
			// Line wrap stays disabled for text elements; enablelw is kept so setEnabled does not
			// turn it back on.
			lineWrapCB.setEnabled(enablelw);

			String zero = elem.getProperty("__suppressIfZero__");
			String dup = elem.getProperty("__suppressIfDuplicate__");

			// Only the value "true", in any letter case, checks the box; null or any other text
			// leaves it unchecked.
			boolean zeroSelected = zero != null && zero.equalsIgnoreCase("true");
			boolean dupSelected = dup != null && dup.equalsIgnoreCase("true");
			spZeroCB.setSelected(zeroSelected);
			spDupCB.setSelected(dupSelected);
			// Reset after loading so the next update writes nothing until the user clicks.
			changed = false;

			spZeroCB.addItemListener(changeListener2);
			spDupCB.addItemListener(changeListener2);
			lineWrapCB.addItemListener(changeListener2);
		}

		public void populate(TableFormat tfmt) {
			spZeroCB.removeItemListener(changeListener2);
			spDupCB.removeItemListener(changeListener2);
			lineWrapCB.removeItemListener(changeListener2);
			enablelw = true;
			lineWrapCB.setEnabled(enablelw);

			Boolean linewrap = tfmt.linewrap;
			Boolean zero = tfmt.suppressIfZero;
			Boolean dup = tfmt.suppressIfDuplicate;

			// A format with no line-wrap value shows the box checked.
			lineWrapCB.setSelected(
				linewrap == null ? true : linewrap.booleanValue());
			spZeroCB.setSelected(zero.booleanValue());
			spDupCB.setSelected(dup.booleanValue());
			changed = false;

			spZeroCB.addItemListener(changeListener2);
			spDupCB.addItemListener(changeListener2);
			lineWrapCB.addItemListener(changeListener2);
		}

		public boolean update(TableFormat tfmt) {
			// Values are copied only after a user change; the method returns true either way.
			if(changed) {
				tfmt.linewrap = lineWrapCB.isSelected();
				tfmt.suppressIfZero = spZeroCB.isSelected();
				tfmt.suppressIfDuplicate = spDupCB.isSelected();
			}

			return true;
		}

		public boolean update(ReportElement elem) {
			if(changed) {
				boolean zero = spZeroCB.isSelected();
				boolean dup = spDupCB.isSelected();

				// Stored as the strings "true" or "false", which populate reads back.
				elem.setProperty("__suppressIfZero__", String.valueOf(zero));
				elem.setProperty("__suppressIfDuplicate__", String.valueOf(dup));
			}

			return true;
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			spZeroCB.setEnabled(b);
			spDupCB.setEnabled(b);
			// Line wrap is enabled only when both b and enablelw are true.
			lineWrapCB.setEnabled(b && enablelw);
		}

		ItemListener changeListener2 = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Set before update so OptionPane.update writes the new values.
				changed = true;
				OptionPropertyView.this.update();
			}
		};

		JCheckBox spZeroCB = new JCheckBox(
			Catalog.getCatalog().getString("Suppress if zero"));
		JCheckBox spDupCB = new JCheckBox(
			Catalog.getCatalog().getString("Suppress if duplicate"));
		JCheckBox lineWrapCB = new JCheckBox(
			Catalog.getCatalog().getString("Line wrap"));
		boolean changed = false;
		boolean enablelw = false;
    }

    /**
     *  A sub-panel of dynamic cell's property panel
     */
    private class CalcPane extends JPanel {
		public CalcPane() {
			super();

			setBorder(new TitledBorder(catalog.getString("Dynamic Cell")));

			Grid2Layout gobj = new Grid2Layout(new Insets(2, 4, 2, 4));
			JPanel pane = new JPanel();

			setLayout(new BorderLayout());
			add(pane, BorderLayout.NORTH);
			pane.setLayout(gobj);

			pane.add(mergeCB, gobj.at(0, 0, 1, 2));
			pane.add(new JLabel(catalog.getString("Row Group") + ":"), gobj.at(1, 0, 1, 1, 4));
			pane.add(rowGroupCB, gobj.at(1, 1).setWeightX(10));
			pane.add(new JLabel(catalog.getString("Column Group") + ":"), gobj.at(2, 0, 1, 1, 4));
			pane.add(colGroupCB, gobj.at(2, 1).setWeightX(10));

			// Toggling merge re-evaluates which group boxes are enabled; the combos have no
			// listener, so their values are applied when the outer update next runs.
			mergeCB.addActionListener(enableListener);

			if(Designer.getCSHelpListener() != null) {
				CSH.setHelpIDString(mergeCB, "popup.option.dynmerger");
				CSH.setHelpIDString(rowGroupCB, "popup.option.dynrowgroup");
				CSH.setHelpIDString(colGroupCB, "popup.option.dyncolgroup");
			}
		}

		public void populate(TableElementDef elem, int row, int col) {
	    	TableLens table = elem.getBaseTable();
			BindingAttr binding = elem.getBindingAttr();

			// Only a CalcTableLens base table without a binding has dynamic cells here; table is
			// nulled so update returns false.
			if(!(table instanceof CalcTableLens) || binding != null) {
				setEnabled(false);
				this.table = null;

				return;
			}

			this.table = (CalcTableLens) table;
			this.row = row;
			this.col = col;

			@SuppressWarnings("unchecked")
			DefaultComboBoxModel rowGroupCBModel = new DefaultComboBoxModel(this.table.getCellNames());
			@SuppressWarnings("unchecked")
			DefaultComboBoxModel colGroupCBModel = new DefaultComboBoxModel(this.table.getCellNames());

			// A null first entry lets the user choose no group.
			rowGroupCBModel.insertElementAt(null, 0);
			colGroupCBModel.insertElementAt(null, 0);

			rowGroupCB.setModel(rowGroupCBModel);
			colGroupCB.setModel(colGroupCBModel);
			mergeCB.setSelected(this.table.isMergeCells(row, col));
			rowGroupCB.setSelectedItem(this.table.getMergeRowGroup(row, col));
			colGroupCB.setSelectedItem(this.table.getMergeColGroup(row, col));

			// Group boxes are usable only when the pane is enabled and merge is checked.
			setEnabled();
		}

		public boolean update() {
			if(!isEnabled() || table == null) {
				return false;
			}

			// Old values are read before writing, to report whether anything changed.
			boolean ms = table.isMergeCells(row, col);
			String rg = table.getMergeRowGroup(row, col);
			String cg = table.getMergeColGroup(row, col);

			table.setMergeCells(row, col, mergeCB.isSelected());
			table.setMergeRowGroup(row, col, (String) rowGroupCB.getSelectedItem());
			table.setMergeColGroup(row, col, (String) colGroupCB.getSelectedItem());

			// True if any of the merge flag, row group or column group differs from its old value.
			return ms != table.isMergeCells(row, col) ||
				!Tool.equals(rg, table.getMergeRowGroup(row, col)) ||
				!Tool.equals(cg, table.getMergeColGroup(row, col));
		}

		public void setEnabled(boolean b) {
			super.setEnabled(b);
			mergeCB.setEnabled(b);
			rowGroupCB.setEnabled(b);
			colGroupCB.setEnabled(b);
		}

		public void setEnabled() {
			rowGroupCB.setEnabled(isEnabled() && mergeCB.isSelected());
			colGroupCB.setEnabled(isEnabled() && mergeCB.isSelected());
		}

		ActionListener enableListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabled();
			}
		};

		private CalcTableLens table;
		private int row, col;
	
		private Catalog catalog = Catalog.getCatalog();
		private JComboBox rowGroupCB = new JComboBox();
		private JComboBox colGroupCB = new JComboBox();
		private JCheckBox mergeCB = new JCheckBox(catalog.getString("Merge expanded cells"));
    }

    /**
     *  listener when one property field changes
     */
	ActionListener changeListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            update();
        }
    };

    /**
     * Table state below is refreshed by populate; tfmt null means no format is stored at tpath.
     */
    private ReportElement elem;     //  current selected element
    private OptionPane optionPane;
    private CalcPane calcPane;
    private TableFormatAttr fattr;
    private TableDataPath tpath;
    private TableFormat tfmt;
}
