/*
 * Asks in a modal dialog whether to save unsaved changes before closing. The Yes, No and Cancel
 * buttons share one listener that records the choice and disposes the dialog, so the caller shows
 * it and then reads getAnswer.
 */
package fendato.report.design;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tea.set.TextCanvas;

class ExitPrompt extends Dialog {
	public ExitPrompt(Frame frame) {
		super(frame, true);
		this.setLayout(new BorderLayout());
		// The message field is already set here, because field initializers run right after the
		// superclass constructor returns.
		this.add(new TextCanvas(message), BorderLayout.CENTER);
		Container pane = new Panel();
		ActionListener lis = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();

				// An AWT button's action command defaults to its label, so the pressed button is
				// found by comparing against the same localized labels; any other command counts
				// as CANCEL.
				answer = cmd.equals(Catalog.getString("Yes")) ? YES : cmd.equals(Catalog.getString("No")) ? NO : CANCEL;
				ExitPrompt.this.dispose();
			}
		};

		Button btn = new Button(Catalog.getString("Yes"));
		pane.add(btn);
		btn.addActionListener(lis);
		btn = new Button(Catalog.getString("No"));
		pane.add(btn);
		btn.addActionListener(lis);
		btn = new Button(Catalog.getString("Cancel"));
		pane.add(btn);
		btn.addActionListener(lis);
		this.add(pane, "South");
	}

	/**
	 * Gives YES, NO or CANCEL once a button was pressed, and 0 before that.
	 */
	int getAnswer() {
		return answer;
	}

	public static final int YES = 1;
	public static final int NO = YES + 1;
	public static final int CANCEL = NO + 1;
	int answer;
	String message = Catalog.getString("Warning")+"!\n"+Catalog.getString("Unsaved changes. Save before closing?")+"\n";
}
