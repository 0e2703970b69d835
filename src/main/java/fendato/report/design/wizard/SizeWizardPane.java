/*
 * Wizard step that asks for a label width and height as numbers, beside a read-only description
 * text. The two text fields hold the user's raw input, while the width and height fields hold the
 * last accepted values, 2.5 and 1 at first. populate copies the stored values into the text
 * fields, canSwitchToNext checks that both parse as positive numbers, and update copies them back
 * only when they do. Each key release in either field fires a CanSwitchToNext property change, so
 * an owning dialog can recheck its buttons.
 */
package fendato.report.design.wizard;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SizeWizardPane extends WizardPane {
	public SizeWizardPane() {
		this.setLayout(new GridBagLayout());

		// the same constraints object is reused, so earlier settings carry over
		GridBagConstraints c = new GridBagConstraints();
		c.gridx=0;
		c.gridy=0;
		// The description spans all remaining rows and two columns, and with weightx still 0 it
		// takes none of the spare width.
		c.gridheight = GridBagConstraints.REMAINDER;
		c.gridwidth = 2;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JTextArea desc = new JTextArea(DESC);
		desc.setFont(new Font("Arial", Font.PLAIN, 10));
		desc.setRows(15);
		desc.setColumns(25);
		desc.setWrapStyleWord(true);
		desc.setLineWrap(true);
		desc.setEditable(false);
		JScrollPane jsp = new JScrollPane(desc);
		this.add(jsp, c);

		// Only the position, span and weightx change here, so weighty 1 and fill BOTH carry over
		// and this panel stretches both ways and takes the spare width.
		c.gridx=2;
		c.gridy=0;
		c.gridwidth = 3;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.weightx = 0.25;
		JPanel p = new JPanel();
		this.add(p, c);
		p.setLayout(new BorderLayout());
			JPanel form = new JPanel();
			form.setLayout(new FlowLayout(FlowLayout.CENTER));
			JLabel l = new JLabel(Catalog.getCatalog().getString("Mailing Label Size"));
			l.setFont(new Font("Arial", Font.BOLD, 12));
			form.add(l, BorderLayout.CENTER);
			p.add(form, BorderLayout.NORTH);
			form = new JPanel();
			form.setLayout(new GridBagLayout());
				c.insets = new Insets(2, 2, 2, 2);
				c.gridx = 0;
				c.gridy = 2;
				// Reset the spans left at REMAINDER and 3 above, otherwise each label would claim
				// the rest of its column.
				c.gridwidth = 1;
				c.gridheight = 1;
				c.fill = GridBagConstraints.NONE;
				// South anchors on row 2 and north anchors on row 3 pull the labels and fields
				// toward the line between the rows, so the two pairs sit together.
				c.anchor = GridBagConstraints.SOUTHEAST;
				l = new JLabel(Catalog.getCatalog().getString("Width")+":    ");
				l.setFont(new Font("Dialog", Font.PLAIN, 12));
				form.add(l, c);

				c.gridx = 0;
				c.gridy = 3;
				c.anchor = GridBagConstraints.NORTHEAST;
				l = new JLabel(Catalog.getCatalog().getString("Height")+":    ");
				l.setFont(new Font("Dialog", Font.PLAIN, 12));
				form.add(l, c);
				
				c.gridx = 1;
				c.gridy = 2;
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.weightx = 0.25;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.SOUTHWEST;
				form.add(widthText, c);

				c.gridx = 1;
				c.gridy = 3;
				c.anchor = GridBagConstraints.NORTHWEST;
				form.add(heightText, c);
				
				c.gridx = 0;
				c.gridy = 5;
				JPanel id = new JPanel();
				form.add(id, c);
				
				c.gridx = 0;
				c.gridy = 6;
				// Weight 100 against 1 on the other rows gives this filler row almost all the
				// spare height, which keeps the fields near the top.
				c.weighty = 100;
				JLabel filler = new JLabel(" ");
				form.add(filler, c);
				
			p.add(form, BorderLayout.CENTER);

			widthText.addKeyListener(new KeyListener());
			heightText.addKeyListener(new KeyListener());
	}

	class KeyListener extends KeyAdapter {
		/**
		 * Reports any key release, whatever the text now holds; old true and new false always
		 * differ, so the event fires every time and listeners recheck validity.
		 */
		public void keyReleased(KeyEvent e) {
			SizeWizardPane.this.firePropertyChange(CanSwitchToNext, true, false);
		}
	}

	/*
	 * @see WizardPane#update()
	 */
	public void update() {
		// A zero or negative value leaves both stored values unchanged; for example, width 3 with
		// height -1 keeps the previous 2.5 by 1.
		try {
			double w = Double.parseDouble(widthText.getText());
			double h = Double.parseDouble(heightText.getText());
			if(w > 0 && h > 0) {
				width = w;
				height = h;
			}
		}
		catch(Exception ex) {
			// Only parse failures reach here and are logged; non-positive values are dropped
			// without a message.
			ReportLog.print("Invalid size value.", ReportLog.INFO);
		}
	}

	/*
	 * @see WizardPane#canSwitchToNext(boolean)
	 */
	public boolean canSwitchToNext(boolean silent) {
		try {
			double w = Double.parseDouble(widthText.getText());
			double h = Double.parseDouble(heightText.getText());
			if(w > 0 && h > 0) {
				return true;
			}
		}
		catch(Exception ex) {}

		// WizardDialog passes true when it only refreshes button states and false when the user
		// tries to move on or finish, so the message appears only then.
		if(!silent) {
			GuiTool.showMessageDialog(this, "Invalid size value!");
		}

		return false;
	}

	/*
	 * @see WizardPane#getTitle()
	 */
	public String getTitle() {
		return Catalog.getCatalog().getString("Size");
	}

	/*
	 * @see WizardPane#populate()
	 */
	public void populate() {
		// Uses Java's default double text, so the defaults show as 2.5 and 1.0.
		widthText.setText(""+width);
		heightText.setText(""+height);
	}

	/**
	 * Returns the value last accepted by update, not what the field shows now.
	 */
	public double getWidthValue() {
		return width;
	}

	public double getHeightvalue() {
		return height;
	}

	/**
	 * Instance initializers like this one and the fields below run before the constructor body, so
	 * DESC and both text fields exist when the layout uses them.
	 */
	final String DESC = Catalog.getCatalog().getString("designer.sizeWizardPane.description");

	double width = 2.5d;
	double height = 1d;

	JTextField widthText = new JTextField(10);
	JTextField heightText = new JTextField(10);
}
