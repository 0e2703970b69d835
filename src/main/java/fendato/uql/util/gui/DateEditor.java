package fendato.uql.util.gui;

import fendato.util.Tool;
import fendato.widget.DateCombo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * DateEditor, use Swing component DateCombo to implement Date Editor.
 */
public class DateEditor extends AbstractEditorPane {
	/**
	 * Constructor.
	 */
	public DateEditor(boolean browseVisible) {
		setLayout(new BorderLayout());
		add(value, BorderLayout.CENTER);

		if(browseVisible) {
			add(browseB, BorderLayout.EAST);
			// Pressing the browse button first closes any open calendar popup.
			browseB.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(value.isPopuped()) {
						value.popdown();
					}
				}
			});
		}

		value.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditorChange();
			}
		});

		// A change in the combo closes this editor's own browse popup if it is open.
		value.addComboBaseChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if(isPopuped()) {
					popdown();
				}
			}
		});

		value.setName("dateeditor.datecombo");
	}

	/**
	 * The combo popup is closed before the editor's own popup.
	 */
	public void popdown() {
		value.popdown();
		super.popdown();
	}

	/**
	 * Get editor data.
	 */
	public Object getData() {
		return value.getDate();
	}

	/**
	 * Set editor data.
	 */
	public void setData(Object value) {
		// Anything other than a Date, including null, resets the editor to the current date;
		// listeners are notified either way.
		if(value instanceof java.util.Date) {
			this.value.setDate((Date) value);
		}
		else {
			this.value.setDate(Calendar.getInstance().getTime());
		}
		fireEditorChange();
	}

	/**
	 * Only listeners added through addChangeListener get this extra notification.
	 */
	protected void setEditorValue(Object value) {
		super.setEditorValue(value);

		for (int i = 0; i < listeners.size(); ++i) {
			fireChangeEvent((ActionListener) listeners.get(i));
		}
	}

	/**
	 * Get editor string.
	 */
	public String getValue() {
		Object val = getData();
		// Quoted literals make the text a JDBC date escape, {d 'yyyy-MM-dd'}; setValue expects the
		// same form.
		return (val == null) ? null : dateFmt.format(val);
	}

	/**
	 * Set editor string.
	 * @param val value string.
	 */
	public void setValue(String val) {
		Date date = null;

		try {
			date = dateFmt.parse(val);
		}
		catch(ParseException e) {
		}

		setData(date);
	}

	/**
	 * Set component enabled status.
	 */
	public void setEnabled(boolean enabled) {
		value.setEnabled(enabled);
	}

	/**
	 * Get editor component. This auxiliary method is for determining which
	 * part of the editor response to user interaction.
	 */
	public Component getEditorComponent() {
		return value;
	}

	/**
	 * Reset the GUI state of the date combo.
	 */
	public void resetGUI() {
		value.resetGUI();
	}
	
	/**
	 * Reset the editor. Nothing needs to be reset here.
	 */
	public void reset() {
	}
 
	/**	
	 * Adds an <code>ActionListener</code> to the date combo.
	 *
	 * @param l  the <code>ActionListener</code> that will receive
	 *			action events from this combo box
	 */
	public void addActionListener(ActionListener l) {
		value.addActionListener(l);
	}

	public void addChangeListener(ActionListener l) {
		listeners.add(l);
		value.addActionListener(l);
	}

	private DateCombo value = new DateCombo() {
		public void setVisible(boolean show) {
			super.setVisible(show);

			// Hiding the combo also closes any popup, so none outlives the field.
			if(!show) {
				DateEditor.this.popdown();
			}
		}
	};

	protected DateFormat dateFmt = Tool.createDateFormat("{'d' ''yyyy-MM-dd''}");
	private Vector listeners = new Vector();
}
