/*
 * Builds a wizard page where the user enters horizontal and vertical gaps, keeping the last
 * accepted values in two fields. populate copies those fields into the text boxes, canSwitchToNext
 * checks that both boxes hold non-negative numbers, and update parses them back, storing them only
 * when both pass. Each key release fires a CanSwitchToNext property change so listeners can
 * recheck the page, and callers read the result through the two getters after update.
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

/**
 * Label Layout Wizard Pane.
 */
public class LabelLayoutWizardPane extends WizardPane {
    /**
     * Layout Pane.
     */
    public LabelLayoutWizardPane() {
	
	this.setLayout(new GridBagLayout());

	// One constraints object is reused for every add, so settings such as weighty, insets and
	// anchor carry over to later components unless they are reset.
	GridBagConstraints gridBagConstraints = new GridBagConstraints();	// A constaint for filling the sheet to fit all avaliable space.

	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.gridwidth = 2;
	gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
	gridBagConstraints.weighty = 1;
	gridBagConstraints.fill = GridBagConstraints.BOTH;
	
	JTextArea descriptionTextArea = new JTextArea(DESC);
	descriptionTextArea.setFont(new Font("Arial", Font.PLAIN, 10));
	descriptionTextArea.setRows(15);
	descriptionTextArea.setColumns(25);
	descriptionTextArea.setWrapStyleWord(true);                         
	descriptionTextArea.setLineWrap(true);
	descriptionTextArea.setEditable(false);
	
	// The description occupies grid columns 0 and 1 and stretches in both directions because of
	// fill BOTH and weighty 1.
	add(new JScrollPane(descriptionTextArea), gridBagConstraints);
	
	// Panel for the main body.

	gridBagConstraints.gridx = 2;
	gridBagConstraints.gridy = 0;
	gridBagConstraints.gridwidth = 3;
	gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
	// Since the description keeps the default weightx of 0, this panel's weightx of 0.25 gives it
	// all the extra horizontal space, and fill is still BOTH.
	gridBagConstraints.weightx = 0.25;
	
	JPanel panel = new JPanel();
	
	add(panel, gridBagConstraints);
	
	panel.setLayout(new BorderLayout());

	// Title panel.
	
	JPanel titleJPanel = new JPanel();

	titleJPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	
	JLabel titleJLabel = new JLabel(Catalog.getCatalog().getString("Label Layout"));

	titleJLabel.setFont(new Font("Arial", Font.BOLD, 12));
	
	// Add title label into title panel.
	
	titleJPanel.add(titleJLabel, BorderLayout.CENTER);

	panel.add(titleJPanel, BorderLayout.NORTH);
	
	// Component panel.

	JPanel componentPanel = new JPanel();

	componentPanel.setLayout(new GridBagLayout());

	// Add components into the component panel.
	
	gridBagConstraints.insets = new Insets(2, 2, 2, 2);
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridwidth = 1;
	gridBagConstraints.gridheight = 1;
	// Reset from BOTH so the gap labels and text fields keep their preferred sizes.
	gridBagConstraints.fill = GridBagConstraints.NONE;
	// Row 2 is anchored to the bottom of its cell and row 3 to the top, and both inherit weighty
	// 1, so the two rows sit against their shared boundary.
	gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
	
	JLabel horizontalGapLabel = new JLabel(Catalog.getCatalog().getString("Horizontal Gap") + ":");
	
	horizontalGapLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	
	componentPanel.add(horizontalGapLabel, gridBagConstraints);
	
	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
	
	JLabel verticalGapLabel = new JLabel(Catalog.getCatalog().getString("Vertical Gap") + ":");

	verticalGapLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
	
	componentPanel.add(verticalGapLabel, gridBagConstraints);
	
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints.weightx = 0.25;
	gridBagConstraints.fill = GridBagConstraints.NONE;
	gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
	
	componentPanel.add(horizontalText, gridBagConstraints);
	
	gridBagConstraints.gridx = 1;
	gridBagConstraints.gridy = 3;
	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	
	componentPanel.add(verticalText, gridBagConstraints);

	gridBagConstraints.gridx = 0;
	gridBagConstraints.gridy = 4;
	// With weighty 100 against 1 each for rows 2 and 3, the blank row 4 takes about 100 of every
	// 102 units of spare height, which keeps the inputs near the top.
	gridBagConstraints.weighty = 100;
	
	JLabel dummyLabel = new JLabel(" ");
	
	componentPanel.add(dummyLabel, gridBagConstraints);

	// Add the component panel in the middle of the right panel.
	
	panel.add(componentPanel, BorderLayout.CENTER);
	
	// Listeners.
	
	horizontalText.addKeyListener(new KeyListener());
	verticalText.addKeyListener(new KeyListener());
    }
    
    
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#update()
     */
    public void update() {
	double horizontal = 0;
	double vertical = 0;
	
	try {
		horizontal = Double.parseDouble(horizontalText.getText());
	
		vertical = Double.parseDouble(verticalText.getText());
	
		// A negative value in either box discards both; for example, 0.25 and -1 leave both stored
		// intervals unchanged.
		if(horizontal < 0 || vertical < 0) {
			return;	// Return with out updating.
		}
	
		verticalInterval = vertical;
		horizontalInterval = horizontal;
	} catch(Exception e) {
		// A box that does not parse, such as an empty one, is logged, and both stored intervals
		// keep their earlier values because the exception comes before any assignment.
		ReportLog.print("Invalid value.", ReportLog.INFO);
	}
    }
    
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#canSwitchToNext(boolean)
     */
    public boolean canSwitchToNext(boolean finishCondition) {
	try {
		// If the first box fails to parse, the exception skips the second check and falls through
		// to the rejection path.
		if(Double.parseDouble(horizontalText.getText()) >= 0 && Double.parseDouble(verticalText.getText()) >= 0) {
			return true;
		}
	} catch(Exception e) {
		
	}

	// With finishCondition true the check is silent; otherwise a message tells the user why the
	// page cannot be left.
	if(!finishCondition) {
		GuiTool.showMessageDialog(LabelLayoutWizardPane.this, "Invalid value!");
	}

	return false;
    }
    
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#getTitle()
     */
    public String getTitle() {
	return Catalog.getCatalog().getString("Layout");
    }
    
    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#populate()
     */
    public void populate() {
	// String concatenation writes the double in Java's default form, so 0.1 becomes "0.1".
	horizontalText.setText(horizontalInterval + "");	// Horizontal interval.
	
	verticalText.setText(verticalInterval + "");	// Vertical interval.
    }
    
    /**
     * Get vertical interval.
     * 
     * @return double Vertical interval.
     */
    public double getVerticalInterval() {
	return verticalInterval;
    }
    
    /**
     * Get horizontal interval.
     * 
     * @return double Horizontal interval.
     */
    public double getHorizontalInterval() {
	return horizontalInterval;
    }
    
    /**
     * Key listener.
     */
    class KeyListener extends KeyAdapter {
	
	/* (non-Javadoc)
	 * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		
		// Because the old and new values differ, the change event is always delivered to listeners
		// of this property name.
		firePropertyChange("CanSwitchToNext", true, false);	// Fire canSwitchToNext change.
	}
    }
    
    final String DESC = Catalog.getCatalog().getString("designer.wizard.labelLayout.description0") +
			Catalog.getCatalog().getString("designer.wizard.labelLayout.description1");
    double horizontalInterval = 0.1;	// Default horizontal interval.
    double verticalInterval = 0.1;	// Default vertical interval.
    
    /**
     * Field initializers run before the constructor body, so these boxes and DESC already exist
     * when the constructor places them.
     */
    JTextField horizontalText = new JTextField(10);
    JTextField verticalText = new JTextField(10);
}
