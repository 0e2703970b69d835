/*
 * Stand-in for the IDE host's action run on a browser (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.ide;

import com.borland.primetime.actions.UpdateAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public abstract class BrowserAction extends UpdateAction {
   public BrowserAction() {
      super();
   }

   public BrowserAction(String text) {
      super(text);
   }

   public BrowserAction(String text, char mnemonic) {
      super(text, mnemonic);
   }

   public BrowserAction(String text, char mnemonic, String description) {
      super(text, mnemonic, description);
   }

   public BrowserAction(String text, char mnemonic, String description, Icon icon) {
      super(text, mnemonic, description, icon);
   }

   public BrowserAction(String text, char mnemonic, String description, Icon icon, String id) {
      super(text, mnemonic, description, icon);
      putValue(ACTION_COMMAND_KEY, id);
   }

   public void actionPerformed(ActionEvent e) {
      actionPerformed(Browser.findBrowser(e.getSource()));
   }

   public abstract void actionPerformed(Browser browser);

   public void update(Object source) {
      Browser browser = Browser.findBrowser(source);

      if(browser != null) {
         update(browser);
      }
   }

   public void update(Browser browser) {
   }
}
