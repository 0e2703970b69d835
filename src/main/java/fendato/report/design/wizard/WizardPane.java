/*
 * Base for one wizard step: populate fills controls, update stores them, canSwitchToNext
 * validates, optionally showing a message.
 */
package fendato.report.design.wizard;

import javax.swing.JPanel;

public abstract class WizardPane extends JPanel {
	abstract public void populate();
	abstract public void update();
	abstract public String getTitle();
	abstract public boolean canSwitchToNext(boolean silent);

	public static final String CanSwitchToNext = "CanSwitchToNext";
}
