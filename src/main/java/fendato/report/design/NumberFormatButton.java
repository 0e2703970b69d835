package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * NumberFormatButton invokes Number format dialog box.
 */
class NumberFormatButton extends JButton
	implements ActionListener
{
	/**
	 * Create a NumberFormat button.
	 */
	public NumberFormatButton() {
		this(Catalog.getCatalog().getString("Edit"));
	}

	/**
	 * Create a NumberFormat button.
	 */
	public NumberFormatButton(String text) {
		this(text, null);
	}

	/**
	 * Create a NumberFormat button.
	 */
	public NumberFormatButton(JTextField field) {
		this(Catalog.getCatalog().getString("Edit"), field);
	}

	/**
	 * Create a NumberFormat button.
	 */
	public NumberFormatButton(String text, JTextField field) {
		super(text);

		this.field = field;
		// The button handles its own clicks.
		addActionListener(this);
	}

	/**
	 * Set the field to be set when a number format is changed.
	 */
	public void setTextField(JTextField field) {
		this.field = field;
	}

	/**
	 * Get the field to be set when a number format is changed.
	 */
	public JTextField getTextField() {
		return field;
	}

	/**
	 * Handle the action event.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Without a bound field there is nowhere to put a result, so only a message is shown.
		if(field == null) {
			GuiTool.showMessageDialog(this, Catalog.getCatalog().getString(
				"designer.numberFormat.noTextfieldBounded"));
			return;
		}

		// The field's current text seeds the dialog; the chosen format comes back through
		// finishListener.
		NumberFormatDialog.show(this, getTextField().getText(), finishListener);
	}

	ActionListener finishListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The format arrives as the action command. The field is read when the dialog
			// finishes, so calling setTextField while the dialog is open redirects the result.
			String format = evt.getActionCommand();
			field.setText(format);
		}
	};

	JTextField field;
}
