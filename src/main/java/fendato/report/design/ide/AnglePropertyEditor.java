package fendato.report.design.ide;

import fendato.util.gui.NumField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Property editor that edits an angle in degrees and stores it in radians.
 *
 */
public class AnglePropertyEditor extends BaseCustomPropertyEditor 
	implements FocusListener
{
	public AnglePropertyEditor()
	{
		super();
		
		setLayout(new BorderLayout(0, 0));
		add(textField, BorderLayout.CENTER);

		textField.addActionListener(this);
		textField.addFocusListener(this);
	}

	/**
	 * Return the angle value in radians.
	 */
	public Object getValue()
	{
		// Typed text that was never committed with Enter or focus loss is parsed here, so callers
		// see what the field shows.
		if (!degrees.equals(textField.getText())) {
			updateValue();
			firePropertyChange();
		}

		return value;
	}

	/**
	 * Set the angle value in radians.
	 */
	public void setValue(Object newValue)
	{
		// a pending text edit takes precedence over the passed value
		if(!degrees.equals(textField.getText())) {
			updateValue();
		}
		else {
			// Any non-null value that is not a Double throws ClassCastException.
			value = (Double) newValue;

			if(newValue == null) {
				textField.setText("");
				degrees = "";
			}
			else {
				// Stored radians are shown as degrees, e.g. Math.PI / 2 shows as 90.
				textField.setValue(((Double) newValue).doubleValue() * 180 / Math.PI);
				degrees = textField.getText();
			}
		}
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
		g.setColor(Color.white);
		g.fillRect(box.x, box.y, box.width-1, box.height-1);
		g.draw3DRect(box.x, box.y, box.width-1, box.height-1, false);
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.black);
		g.drawString(degrees, box.x, box.y + (box.height-fm.getHeight())/2 + fm.getAscent());
	}

	/**
	 * Actionlistener interface used to detect whether angle value changed.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		updateValue();
		firePropertyChange();
	}

	public void focusLost(FocusEvent e)
	{
		if(!degrees.equals(textField.getText())) {
			updateValue();
			firePropertyChange();
		}
	}

	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * Update the angle value to radian.
	 */
	private void updateValue()
	{
		degrees = textField.getText();

		try {
			if(degrees != null && !degrees.trim().equals("")) {
				// Degrees to radians, e.g. 90 becomes about 1.5708.
				value = new Double(Double.parseDouble(degrees) * Math.PI/180);
			}
			else {
				value = null;
			}
		}
		catch(NumberFormatException ex) {
			// Unparsable text clears the field but leaves the previous radian value in place.
			degrees = "";
			textField.setText("");
		}
	}

	// values
	private String degrees = "";
	private NumField textField = new NumField(5, false);
	private Double value;
}
