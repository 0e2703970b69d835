/*
 * Stand-in for the IDE host's wizard host (the JBuilder OpenTools API can't be had): the browser
 * a wizard runs in.
 */
package com.borland.primetime.wizard;

import com.borland.primetime.ide.Browser;

public interface WizardHost {
   Browser getBrowser();
}
