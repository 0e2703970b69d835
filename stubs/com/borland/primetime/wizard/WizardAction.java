/*
 * Stand-in for the IDE host's action that starts a wizard (the JBuilder OpenTools API can't be
 * had).
 */
package com.borland.primetime.wizard;

import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class WizardAction extends UpdateAction {
   /**
    * @param largeIcon the icon for the gallery.
    * @param gallery whether the wizard is shown in the gallery.
    */
   public WizardAction(String text, char mnemonic, String description, Icon smallIcon,
                       Icon largeIcon, boolean gallery)
   {
      super(text, mnemonic, description, smallIcon);
      putValue(LARGE_ICON_KEY, largeIcon);
   }

   protected abstract Wizard createWizard();

   public void actionPerformed(ActionEvent e) {
      Wizard wizard = createWizard();

      if(wizard != null) {
         wizard.invokeWizard(Browser.findBrowser(e.getSource()));
      }
   }
}
