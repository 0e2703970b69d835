/*
 * Stand-in for the IDE host's toolbar of an action group (the JBuilder OpenTools API can't be
 * had): a button for each action of the group (a toggle button for a state action), refreshed by
 * update(browser).
 */
package com.borland.primetime.actions;

import com.borland.primetime.ide.Browser;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ActionToolBar extends JToolBar {
   /**
    * @param owner what the bar belongs to (a browser, or the action it stands for).
    */
   public ActionToolBar(Object owner, ActionGroup group) {
      this.owner = owner;
      this.group = group;
      setFloatable(false);
      addActions(group);
   }

   public ActionGroup getGroup() {
      return group;
   }

   private void addActions(ActionGroup group) {
      for(Action action : group.getActions()) {
         if(action instanceof ActionGroup) {
            addSeparator();
            addActions((ActionGroup) action);
            continue;
         }

         AbstractButton button = action instanceof StateAction ?
            new JToggleButton(action) : new JButton(action);

         if(action.getValue(Action.SMALL_ICON) != null) {
            button.setHideActionText(true);
            button.setToolTipText((String) action.getValue(Action.NAME));
         }

         button.setFocusable(false);
         add(button);
      }
   }

   /** Refresh the state of the buttons' actions for a browser. */
   public void update(Browser browser) {
      for(Component comp : getComponents()) {
         if(comp instanceof AbstractButton) {
            Action action = ((AbstractButton) comp).getAction();

            if(action instanceof UpdateAction) {
               ((UpdateAction) action).update(browser);
            }

            if(action instanceof StateAction) {
               ((AbstractButton) comp).setSelected(((StateAction) action).getState(browser));
            }
         }
      }
   }

   private final Object owner;
   private final ActionGroup group;
}
