/*
 * Stand-in for the IDE host's wizard (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.wizard;

public interface Wizard {
   /** Start the wizard; answers its first page, or null when it did its work without pages. */
   WizardPage invokeWizard(WizardHost host);
}
