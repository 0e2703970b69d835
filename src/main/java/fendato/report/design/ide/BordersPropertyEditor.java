/*
 * Edits the four borders as a java.awt.Insets whose top, left, bottom and right fields hold line
 * style codes, not pixel gaps. Four line combos show the styles. setValue copies an Insets into
 * them through populate, and each combo change fires a property change. getValue builds a new
 * Insets from the combos, so the combos, not the cached field, decide the value.
 */
package fendato.report.design.ide;

import fendato.report.design.LineCombo;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Permit user to control the line styles of the four borders.
 *
 */
public class BordersPropertyEditor extends BaseCustomPropertyEditor
{
	public BordersPropertyEditor() {
		super();
		setLayout(new BorderLayout(0, 0));
		Property2Panel pan = new Property2Panel();
		pan.add(Catalog.getCatalog().getString("Borders"),
			   new Object[][] {
			new Object[]{Catalog.getCatalog().getString("Top") + ":", topLine},
			new Object[]{Catalog.getCatalog().getString("Left") + ":", leftLine},
			new Object[]{Catalog.getCatalog().getString("Bottom") + ":", bottomLine},
			new Object[]{Catalog.getCatalog().getString("Right") + ":", rightLine}
		});

		add(pan, BorderLayout.CENTER);

		topLine.addItemListener(lineListener);
		leftLine.addItemListener(lineListener);
		bottomLine.addItemListener(lineListener);
		rightLine.addItemListener(lineListener);
	}

	/**
	 * Shows the cached Insets, from the last setValue or getValue, as {top,left,bottom,right}
	 * style names. Before any value exists it shows the localized "none".
	 */
	public String getAsText() {
		return (ins == null) ? Catalog.getCatalog().getString("none") :
			"{" + Util.getLineStyleName(ins.top) + "," +
				  Util.getLineStyleName(ins.left) + "," +
				  Util.getLineStyleName(ins.bottom) + "," +
				  Util.getLineStyleName(ins.right) + "}";
	}

	/**
	 * The same or an equal Insets returns early, so the combos are not reset. Any other non-Insets
	 * argument, null included, keeps the stored Insets but still repopulates the combos from it.
	 */
	public void setValue(Object obj) {
		if(ins == obj || (ins != null && ins.equals(obj))) {
			return;
		}

		if(obj instanceof Insets) {
			ins = (Insets) obj;
		}

		populate();
	}

	/**
	 * Reads the combos on every call, so a change made in the panel is seen without a setValue.
	 * The result also replaces the cached Insets that getAsText shows.
	 */
	public Object getValue() {
		ins = new Insets(topLine.getSelectedLineStyle(), leftLine.getSelectedLineStyle(),
			bottomLine.getSelectedLineStyle(), rightLine.getSelectedLineStyle());

		return ins;
	}

	public String getJavaInitializationString()
	{
		Insets val = (Insets) getValue();

		// The line styles in the Insets constructor's order (top, left, bottom, right).
		return "new java.awt.Insets(" + val.top + "," + val.left + "," +
			val.bottom + "," + val.right + ")";
	}

	/**
	 * Populate the dialog from the insets object.
	 */
	private void populate() {
		// With no Insets yet, every combo is set to style 0.
		if(ins == null) {
			topLine.setSelectedLineStyle(0);
			leftLine.setSelectedLineStyle(0);
			bottomLine.setSelectedLineStyle(0);
			rightLine.setSelectedLineStyle(0);
		}
		else {
			topLine.setSelectedLineStyle(ins.top);
			leftLine.setSelectedLineStyle(ins.left);
			bottomLine.setSelectedLineStyle(ins.bottom);
			rightLine.setSelectedLineStyle(ins.right);
		}
	}

	/**
	 * All four combos share this listener. It only signals that something changed; receivers get
	 * the new Insets by calling getValue.
	 */
	ItemListener lineListener = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			firePropertyChange();
		}
	};

	private Insets ins = null;

	// components
	private LineCombo topLine = new LineCombo(2);
	private LineCombo leftLine = new LineCombo(2);
	private LineCombo bottomLine = new LineCombo(2);
	private LineCombo rightLine = new LineCombo(2);
}
