/*
 * Edits the hyperlink of one report element in a modal dialog and reports whether the user
 * confirmed. The constructor builds a LinkPane from the element's report and loads it through
 * setElement. update then reads the pane, may confirm a deletion, verifies the pane and writes the
 * link back. checkDelete is cleared by Clear and set again by any LinkPane action, so an explicit
 * Clear followed by OK deletes without asking.
 */
package fendato.report.design;

import fendato.report.ChartElement;
import fendato.report.Hyperlink;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBased;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * LinkDialog lets user set an hyperlink object to a specified element.
 *
 * @see LinkPane
 */
public class LinkDialog extends JDialog {
	/**
	 * Shows the dialog.
	 */
	public static boolean show(Component parent, ReportElement elem) {
		// The owner frame is found from the parent component, and the result is the ok flag read
		// once Tool.show returns.
		LinkDialog area = new LinkDialog(Common2D.findFrame(parent), elem);
		Tool.show(area);
		return area.ok;
	}

	/**
	 * A new LinkDialog.
	 */
	public LinkDialog(Frame parent, ReportElement elem) {
		// The true argument makes the dialog modal.
		super(parent, true);
		setTitle(Catalog.getString("Hyperlink Definition"));

		this.elem = elem;

		// The cast means the element must be a BaseElement; any other ReportElement throws
		// ClassCastException here.
		linkpane = new LinkPane(((BaseElement)elem).getReport());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(2,2));
		getContentPane().add(linkpane, BorderLayout.CENTER);
		JPanel bottom = new JPanel();
		bottom.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
		JButton clear;
		bottom.add(clear = new JButton(Catalog.getString("Clear")));
		clear.addActionListener(clearListener);
		JButton ok;
		bottom.add(ok = new JButton(Catalog.getString("OK")));
		ok.addActionListener(okListener);
		JButton cancel;
		bottom.add(cancel = new JButton(Catalog.getString("Cancel")));
		cancel.addActionListener(cancelListener);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setElement(elem);
		linkpane.addActionListener(linkListener);
	}

	/**
	 * Text-based elements take their field names from a parent SectionBand, when there is one.
	 * Charts get the two fixed names X_LABEL and DATASET_LABEL. Other painters get no field names.
	 * Elements of neither kind leave the pane untouched.
	 */
	private void setElement(ReportElement elem) {
		if(elem instanceof TextBased) {
			Object parent = ((BaseElement) elem).getParent();

			if(parent instanceof SectionBand) {
				SectionBand band = (SectionBand) parent;
				linkpane.setFields(band.getFields());
			}

			linkpane.setHyperlink(((TextBased) elem).getHyperlink());
		}
		else if(elem instanceof PainterElement) {
			if(elem instanceof ChartElement) {
				linkpane.setFields(new String[] {
					"X_LABEL", "DATASET_LABEL"});
			}

			linkpane.setHyperlink(((PainterElement) elem).getHyperlink());
		}
	}

	/**
	 * Update data to target object.
	 */
	public boolean update() {
		Hyperlink link = linkpane.getHyperlink();

		// With no link and checkDelete still set, No returns true without touching the element, so
		// OK closes the dialog and the old link stays. Cancel or closing the prompt returns false
		// and keeps the dialog open. Yes falls through and stores the null link.
		if(link == null && checkDelete) {
			int option = JOptionPane.showConfirmDialog(
				this, Catalog.getString("Delete Hyperlink?"));

			if(option == JOptionPane.NO_OPTION) {
				return true;
			}
			else if(option == JOptionPane.CANCEL_OPTION ||
				option == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}

		// A pane that fails verify keeps the dialog open and leaves the element unchanged.
		if(!linkpane.verify()) {
			return false;
		}

		if(elem instanceof TextBased) {
			((TextBased) elem).setHyperlink(link);
		}
		else if(elem instanceof PainterElement) {
			((PainterElement) elem).setHyperlink(link);
		}

		return true;
	}

	/**
	 * Acts only when the pane holds a link. It clears the pane and turns off the deletion prompt
	 * in update.
	 */
	ActionListener clearListener =  new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if(elem != null && linkpane.getHyperlink() != null) {
				linkpane.setHyperlink(null);
				checkDelete = false;
			}
		}
	};

	ActionListener linkListener =  new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			checkDelete = true;
		}
	};

	ActionListener okListener =  new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// ok is set and the dialog disposed only when update succeeds. Otherwise the dialog
			// stays up for correction.
			if(elem != null && update()) {
				ok = true;
				dispose();
			}
		}
	};

	ActionListener cancelListener =  new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	ReportElement elem = null;
	LinkPane linkpane = null;
	boolean ok = false;
	/**
	 * Starts true, so a link that disappears without Clear being pressed is confirmed before
	 * deletion.
	 */
	boolean checkDelete = true;

	static String targetFrameMsg ="Target Frame cannot contain blank spaces.\nRemove blank spaces?";
}
