/*
 * Stand-in for the IDE host's wizard page (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.wizard;

import java.awt.Component;

public interface WizardPage {
   Component getPageComponent();
}
