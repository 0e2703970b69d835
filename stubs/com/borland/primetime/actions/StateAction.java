/*
 * Stand-in for the IDE host's action with an on/off state (the JBuilder OpenTools API can't be
 * had). A toggle shows as a check box item that flips the state; another one as a radio item
 * that only sets it on. The host shows getState(browser) and calls setState when it is chosen.
 */
package com.borland.primetime.actions;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class StateAction extends BrowserAction {
   public StateAction() {
      super();
   }

   public StateAction(String text, char mnemonic, String description, Icon icon, boolean toggle) {
      super(text, mnemonic, description, icon);
      this.toggle = toggle;
   }

   public boolean isToggle() {
      return toggle;
   }

   public abstract boolean getState(Object context);

   public abstract void setState(Object context, boolean state);

   public void actionPerformed(ActionEvent e) {
      Browser browser = Browser.findBrowser(e.getSource());
      setState(browser, !toggle || !getState(browser));
   }

   private boolean toggle = true;
}
