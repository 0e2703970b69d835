/*
 * Shows section generation options (field generation switches, vertical and horizontal gaps, row
 * or form layout, and presentation flags) and stores each one as a string property. When
 * setContext has bound a section element, values are read from and written to that element;
 * otherwise they go to design environment settings whose keys carry a "section." prefix. populate
 * fills the controls and update writes them back. setEnabled keeps dependent controls consistent
 * after population and whenever the not-generate box is toggled. setContext should run before
 * populate so that reads and writes reach the bound element.
 */
package fendato.report.design.binding;

import fendato.report.design.DesignFilterContext;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.binding.GroupAttr;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * Section Options filter option pane.
 */
class SectionOptionPane extends FilterPane
{
	/**
	 * Create the section option pane.
	 */
	protected SectionOptionPane() {
		setLayout(new BorderLayout(5, 5));

		Property2Panel ppanel = new Property2Panel();
		add(ppanel, BorderLayout.CENTER);

		ppanel.add(catalog.getString("Generation Options"),
			   new Object[][] {
			   {textboxCB, catalog.getString("Vertical Gap") + ":", vgapTF},
			   {sectionRemoveCB, catalog.getString("Horizontal Gap") + ":", hgapTF},
			   {tableCB, "", sectionNotGenCB}
			   });
		
		// Toggling not-generate re-evaluates the dependent controls at once; checking it also
		// clears remove-all.
		sectionNotGenCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setEnabled();
			}
		});

		ppanel.add(catalog.getString("Generation Layout"),
			   new Object[][] {
			   {row1CB, rowNCB},
			   {formCB}
			   });
		
		ppanel.add(catalog.getString("Presentation"),
			new Object[][] {
				{fieldNameCB, suppressBlankCB}
			});

		// The group lets at most one layout button be selected, so the if/else chain in update and
		// populateProperties sees a single choice.
		ButtonGroup layoutBG = new ButtonGroup();

		layoutBG.add(row1CB);
		layoutBG.add(rowNCB);
		layoutBG.add(formCB);

		// These names are fixed strings, unaffected by catalog translation of the labels.
		textboxCB.setName("textboxCB");
		sectionRemoveCB.setName("sectionRemoveCB");
		tableCB.setName("tableCB");
		sectionNotGenCB.setName("sectionNotGenCB");
		row1CB.setName("row1CB");
		rowNCB.setName("rowNCB");
		formCB.setName("formCB");
		vgapTF.setName("vgapTF");
		hgapTF.setName("hgapTF");
		fieldNameCB.setName("fieldNameCB");
		suppressBlankCB.setName("suppressBlankCB");
	}

	public String getName() {
		return catalog.getString("Section Options");
	}

	@Override
	public void setContext(DesignFilterContext context) {
		super.setContext(context);

		// For any other element type elem is left as it was; if it was never set, reads and writes
		// fall back to the environment settings.
		if(context.getReportElement() instanceof SectionElementDef)
		{
			elem = (SectionElementDef)context.getReportElement();
		}
	}

	public void populate() {
		// Passing false reads stored values; with true every boolean reads as null and every
		// string as its built-in default.
		populateProperties(false);
	}

	public boolean isValid() {
		return true;
	}

	protected boolean update(boolean showPrompt) {
		// Booleans are stored as "true" or "false" text, which readBooleanProperty turns back into
		// a Boolean.
		writeProperty("gen.textbox", textboxCB.isSelected() + "");
		writeProperty("gen.removeAll", sectionRemoveCB.isSelected() + "");
		writeProperty("gen.table", tableCB.isSelected() + "");
		writeProperty("gen.notGen", sectionNotGenCB.isSelected() + "");
		writeProperty("field.name", fieldNameCB.isSelected() + "");
		writeProperty("suppress.blank", suppressBlankCB.isSelected() + "");
		// An empty gap field passes null instead of an empty string.
		writeProperty("gen.vgap", vgapTF.getText().length() > 0 ? vgapTF.getText() : null);
		writeProperty("gen.hgap", hgapTF.getText().length() > 0 ? hgapTF.getText() : null);

		// Layout is stored as one character: "1" for one row, "F" for form, and "N" otherwise,
		// including when no button is selected.
		if(row1CB.isSelected()) {
			writeProperty("gen.layout", "1");
		}
		else if(formCB.isSelected()) {
			writeProperty("gen.layout", "F");
		}
		else {
			writeProperty("gen.layout", "N");
		}

		return true;
	}

	public boolean verify(boolean showPrompt) {
		return true;
	}

	// populate the options from the stored or default properties
	private void populateProperties(boolean ignoreStored) {
		// A null result, meaning no element value and no environment value, or ignoreStored,
		// leaves the box unchecked.
		Boolean textbox = readBooleanProperty("gen.textbox", ignoreStored);
		textboxCB.setSelected(textbox != null && textbox.booleanValue());

		Boolean removeAll = readBooleanProperty("gen.removeAll", ignoreStored);
		sectionRemoveCB.setSelected(removeAll != null && removeAll.booleanValue());

		Boolean table = readBooleanProperty("gen.table", ignoreStored);
		tableCB.setSelected(table != null && table.booleanValue());

		Boolean notGen = readBooleanProperty("gen.notGen", ignoreStored);
		sectionNotGenCB.setSelected(notGen != null && notGen.booleanValue());

		Boolean fieldName = readBooleanProperty("field.name", ignoreStored);
		fieldNameCB.setSelected(fieldName != null && fieldName.booleanValue());

		Boolean suppressBlank = readBooleanProperty("suppress.blank", ignoreStored);
		suppressBlankCB.setSelected(suppressBlank != null && suppressBlank.booleanValue());

		// Anything other than "1" or "F", such as "N" or an unknown code, selects multiple rows;
		// "1" is the fallback when nothing is stored.
		String layout = readStringProperty("gen.layout", ignoreStored, "1");

		if(layout.equals("1")) {
			row1CB.setSelected(true);
		}
		else if(layout.equals("F")) {
			formCB.setSelected(true);
		}
		else {
			rowNCB.setSelected(true);
		}

		// Gap fallbacks are 2 for vertical and 4 for horizontal when neither the element nor the
		// environment has a value.
		String vgap = readStringProperty("gen.vgap", ignoreStored, "2");
		vgapTF.setText(vgap);

		String hgap = readStringProperty("gen.hgap", ignoreStored, "4");
		hgapTF.setText(hgap);

		// This runs last because it reads the selections just set and may override them.
		setEnabled();
	}

	private void setEnabled() {
		// Not-generate forces remove-all off, and the next lines disable it together with the
		// textbox option.
		if (sectionNotGenCB.isSelected()) {
			sectionRemoveCB.setSelected(false);
		}

		textboxCB.setEnabled(!sectionNotGenCB.isSelected());
		sectionRemoveCB.setEnabled(!sectionNotGenCB.isSelected());
		// Without a binding attr or summary, the else branch below applies.
		GroupAttr summary = getBindingAttr() != null ?
			(GroupAttr) getBindingAttr().getSummaryAttr() : null;

		if(summary != null) {
			boolean hasGroups = (summary.getGroupCount() > 0);
			boolean hasAggrs = (summary.getAggregateCount() > 0);

			tableCB.setEnabled(!sectionNotGenCB.isSelected());
			// Form layout needs a summary with no groups and no aggregates; for example, one group
			// disables it.
			formCB.setEnabled(!hasGroups && !hasAggrs);

			// If form was selected but is now disabled, one-row becomes the selection; a
			// multiple-rows choice is kept.
			if(!rowNCB.isSelected() && !formCB.isEnabled()) {
				row1CB.setSelected(true);
			}
		}
		else {
			// With no summary the table option is forced off and disabled, and formCB keeps its
			// current enabled state.
			tableCB.setEnabled(false);
			tableCB.setSelected(false);
		}
	}

	private Boolean readBooleanProperty(String name, boolean ignoreStored) {
		if(ignoreStored) {
			return null;
		}

		// The element's own value wins; without one, e.g. "gen.table" is looked up as
		// "section.gen.table".
		String sval = elem == null ? null : elem.getProperty(name);

		if(sval == null) {
			return DesignEnv.getBoolean("section." + name);
		}

		// Boolean's string constructor yields true only for "true", ignoring case; any other text
		// gives false.
		return new Boolean(sval);
	}

	private String readStringProperty(String name, boolean ignoreStored, String defval) {
		if(ignoreStored) {
			return defval;
		}

		String sval = elem == null ? null : elem.getProperty(name);

		if(sval == null) {
			// defval reaches the environment lookup as its fallback value.
			return DesignEnv.getProperty("section." + name, defval);
		}

		return sval;
	}

	/**
	 * Writes mirror the reads: the bound element when present, otherwise the prefixed environment
	 * key.
	 */
	private void writeProperty(String name, String value) {
		if(elem == null) {
			DesignEnv.setProperty("section." + name, value);
		}
		else {
			elem.setProperty(name, value);
		}
	}

	/**
	 * Declared first because field initializers run in textual order and the ones below translate
	 * their labels through it.
	 */
	private Catalog catalog = Catalog.getCatalog();
	private JCheckBox textboxCB = new JCheckBox(catalog.getString("Use TextBox for fields"));
	private JCheckBox sectionRemoveCB = new JCheckBox(catalog.getString("designer.common.design.deleteAllExistingFields"));
	private JCheckBox tableCB = new JCheckBox(catalog.getString("designer.binding.sectionOption.showDetailRow"));
	private JCheckBox sectionNotGenCB = new JCheckBox(catalog.getString("designer.common.design.generateFieldsForbidden"));
	private JRadioButton row1CB = new JRadioButton(catalog.getString("Fit One Row"));
	private JRadioButton rowNCB = new JRadioButton(catalog.getString("Fit Multiple Rows"));
	private JRadioButton formCB = new JRadioButton(catalog.getString("As a Form"));
	private NumField vgapTF = new NumField(2, true);
	private NumField hgapTF = new NumField(2, true);
	private JCheckBox fieldNameCB = new JCheckBox(catalog.getString("Show Field Names"));
	/**
	 * Starts checked, but populateProperties overwrites it with the stored value or false.
	 */
	private JCheckBox suppressBlankCB = new JCheckBox(catalog.getString("Suppress Blank Band"), true);

	private SectionElementDef elem;
}
