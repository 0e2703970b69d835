/*
 * Provides a single read-only wizard page that only shows an explanatory message; it stores no
 * input, so populate and update do nothing and the page never blocks moving on.
 */
package fendato.report.design.wizard;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * Form Letter Wizard Pane.
 */
public class FormLetterWizardPane extends WizardPane {
    /**
     * Create the pane showing the form letter description.
     */
    public FormLetterWizardPane() {
	JTextArea textarea = new JTextArea(10, 20);
	// Set the description.
	textarea.setText(Catalog.getCatalog().getString("designer.wizard.onlyFirstColUsed"));
	textarea.setWrapStyleWord(true);                         
	textarea.setLineWrap(true);
	textarea.setEditable(false);
	textarea.setBorder(BorderFactory.createEmptyBorder());
	textarea.setFont(new Font("Dialog", Font.PLAIN, 14));
	// Using the pane's own background together with an empty border makes the text area read like
	// a label rather than an input box.
	textarea.setBackground(this.getBackground());
	
	setLayout(new BorderLayout());
	
	add(textarea, BorderLayout.CENTER);
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#populate()
     */
    public void populate() {
	
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#update()
     */
    public void update() {
	
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#canSwitchToNext(boolean)
     */
    public boolean canSwitchToNext(boolean finishConditon) {
	// There is no input to validate, so both moving next and finishing are allowed.
	return true;
    }

    /* (non-Javadoc)
     * @see fendato.report.design.wizard.WizardPane#getTitle()
     */
    public String getTitle() {
	return "Form Leter Description";
    }
}
