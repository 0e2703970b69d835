/*
 * Stand-in for the IDE host's group of actions (the JBuilder OpenTools API can't be had): a menu,
 * a part of a menu, or a toolbar. A popup group shows as a submenu, another group inline between
 * separators. An action is held once.
 */
package com.borland.primetime.actions;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;

import java.util.Vector;

import javax.swing.Action;

public class ActionGroup extends BrowserAction {
   public ActionGroup(String name) {
      this(name, ' ', false);
   }

   public ActionGroup(String name, char mnemonic) {
      this(name, mnemonic, false);
   }

   public ActionGroup(String name, char mnemonic, boolean popup) {
      super(name, mnemonic);
      this.popup = popup;
   }

   public boolean isPopup() {
      return popup;
   }

   public void add(Action action) {
      if(!actions.contains(action)) {
         actions.add(action);
      }
   }

   public void remove(Action action) {
      actions.remove(action);
   }

   public boolean contains(Action action) {
      return actions.contains(action);
   }

   public Action[] getActions() {
      return actions.toArray(new Action[0]);
   }

   public void actionPerformed(Browser browser) {
   }

   private final boolean popup;
   private final Vector<Action> actions = new Vector<>();
}
