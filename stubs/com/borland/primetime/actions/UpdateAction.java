/*
 * Stand-in for the IDE host's action whose state is refreshed before it is shown (the JBuilder
 * OpenTools API can't be had). The host calls update(source) before showing the action in a menu
 * or toolbar.
 */
package com.borland.primetime.actions;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class UpdateAction extends AbstractAction {
   public UpdateAction() {
      super();
   }

   public UpdateAction(String text) {
      this(text, ' ', null, null);
   }

   public UpdateAction(String text, char mnemonic) {
      this(text, mnemonic, null, null);
   }

   public UpdateAction(String text, char mnemonic, String description) {
      this(text, mnemonic, description, null);
   }

   public UpdateAction(String text, char mnemonic, String description, Icon icon) {
      super(text, icon);

      if(mnemonic != ' ' && mnemonic != 0) {
         putValue(MNEMONIC_KEY, (int) Character.toUpperCase(mnemonic));
      }

      if(description != null) {
         putValue(SHORT_DESCRIPTION, description);
      }
   }

   public String getName() {
      return (String) getValue(NAME);
   }

   /** Refresh the state (e.g. enabled) for the source, the browser that shows the action. */
   public void update(Object source) {
   }
}
