/*
 * Shows a small modal dialog with a label, a 15-column text field and an OK button, and hands back
 * whatever the field holds through the static show methods. Pressing Enter in the field or
 * clicking OK runs the shared okListener, which disposes the dialog. The field and the listener
 * are instance-field initializers, so both exist before either constructor body adds them to the
 * layout.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * InputDialog lets user input a String
 */
class InputDialog extends JDialog {

	public static String show(String title, String str) {
		InputDialog inputDialog = new InputDialog(title, str);
		inputDialog.setModal(true);
		Tool.show(inputDialog);

		// The text is read after Tool.show returns, so it is whatever the field holds at that
		// moment, including the initial text if it was never edited.
		return inputDialog.textTF.getText();
	}

	public static String show(String title, String str, String tooltip) {
		InputDialog inputDialog = new InputDialog(title, str, tooltip);
		inputDialog.setModal(true);
		Tool.show(inputDialog);

		return inputDialog.textTF.getText();
	}

	/**
	 * Same layout as the two-argument form, plus a second row under the label and field that shows
	 * the tooltip string as a label.
	 */
	public InputDialog(String title, String text, String tooltip) {
		getContentPane().setLayout(new BorderLayout(5,5));
		JPanel mainp = new JPanel();
		mainp.setLayout(new BorderLayout());

		JPanel center = new JPanel();
		center.add(new JLabel(title));
		center.add(textTF);
		JPanel centerBottom = new JPanel();
		centerBottom.add(new JLabel(tooltip));

		mainp.add(center, BorderLayout.NORTH);
		mainp.add(centerBottom, BorderLayout.SOUTH);

		getContentPane().add(mainp, BorderLayout.CENTER);

		// A null initial text leaves the field empty rather than calling setText.
		if(text != null) textTF.setText(text);

		JPanel bottom = new JPanel();
		getContentPane().add(bottom, BorderLayout.SOUTH);
		JButton ok = new JButton(Catalog.getString("OK"));
		bottom.add(ok);
		textTF.addActionListener(okListener);
		ok.addActionListener(okListener);
	}

	public InputDialog(String title, String text) {
		getContentPane().setLayout(new BorderLayout(5,5));
		JPanel center = new JPanel();
		center.add(new JLabel(title));
		center.add(textTF);
		getContentPane().add(center, BorderLayout.CENTER);
		if(text != null) textTF.setText(text);

		JPanel bottom = new JPanel();
		getContentPane().add(bottom, BorderLayout.SOUTH);
		JButton ok = new JButton(Catalog.getString("OK"));
		bottom.add(ok);
		textTF.addActionListener(okListener);
		ok.addActionListener(okListener);
	}

	/**
	 * Shared by the field and the OK button, so both ways of confirming end in the same dispose.
	 */
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			InputDialog.this.dispose();
		}
	};

	JTextField textTF = new JTextField(15);
}
