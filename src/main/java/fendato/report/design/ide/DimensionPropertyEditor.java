/*
 * Edits a java.awt.Dimension through an EditorDialog with width and height fields. setValue writes
 * the numbers into the fields. Typing updates the stored Dimension and fires a change, but only
 * when both fields pass isPositiveNumber. getValue rebuilds the Dimension from the fields on every
 * call.
 */
package fendato.report.design.ide;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * A property editor for java.awt.Dimension values, editing the width
 * and height in separate fields.
 *
 */
public class DimensionPropertyEditor extends BaseCustomPropertyEditor
{
	public DimensionPropertyEditor() {
		super();

		setLayout(new BorderLayout(0, 0));
		add(ed, BorderLayout.CENTER);

		ed.addTextListener(textListener);
	}

	/**
	 * Set the selected Dimension value
	 */
	public void setValue(Object obj)
	{
		// The same or an equal Dimension is ignored, and so is any non-Dimension object. Neither
		// refreshes the fields nor fires a change.
		if(dm == obj || (dm != null && dm.equals(obj))) {
			return;
		}

		if(obj != null && !(obj instanceof Dimension)) {
			return;
		}

		dm = (Dimension) obj;

		// Null is shown in the fields as 0 by 0.
		if(dm == null) {
			dm = new Dimension(0, 0);
		}

		// The text listener is removed while both fields are filled, so writing width and height
		// does not trigger its update. One change is fired once both are written.
		ed.removeTextListener(textListener);
		ed.setX(String.valueOf(dm.width));
		ed.setY(String.valueOf(dm.height));
		ed.addTextListener(textListener);
		firePropertyChange();
	}

	/**
	 * Return the selected Dimension value
	 */
	public Object getValue() {
		// If either field reading is null, the whole value becomes null.
		if(ed.getX(true) == null || ed.getY(true) == null) {
			dm = null;
		}
		else {
			int width = ed.getX(true).intValue();
			int height = ed.getY(true).intValue();
			dm = new Dimension(width, height);
		}

		return dm;
	}

	public String getJavaInitializationString()
	{
		if(dm == null) {
			return "new java.awt.Dimension()";
		}

		return "new java.awt.Dimension(" + dm.width + "," + dm.height + ")";
	}

	/**
	 * Check whether want to paint value.
	 */
	public boolean isPaintable()
	{
		return true;
	}

	public void paintValue(Graphics g, Rectangle box)
	{
		FontMetrics fm = g.getFontMetrics();

		String label = "";

		if(dm != null) {
			label = dm.width + " x " + dm.height;
		}

		g.drawString(label, box.x + (box.width - fm.stringWidth(label))/2,
			box.y + (box.height-fm.getHeight())/2 + fm.getAscent());
	}

	/**
	 * Detect text value change.
	 */
	TextListener textListener = new TextListener() {
		// Any exception while reading the fields is swallowed. Partial or invalid input therefore
		// leaves the last Dimension in place.
		public void textValueChanged(TextEvent evt) {
			try {
				if(isPositiveNumber(ed.getX(true)) &&
					isPositiveNumber(ed.getY(true))) {
					int width = ed.getX(true).intValue();
					int height = ed.getY(true).intValue();
					dm = new Dimension(width, height);
					firePropertyChange();
				}
			}
			catch(Exception ex) {}
		}
	};

	// values
	private Dimension dm = null;

	// components
	private EditorDialog ed = new EditorDialog("Dimension", "Width", "Height", true);
}
