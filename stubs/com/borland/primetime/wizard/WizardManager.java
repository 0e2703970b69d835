/*
 * Stand-in for the IDE host's wizard registry (the JBuilder OpenTools API can't be had): keeps
 * the registered wizard actions and the gallery group, which the browser shows as File | New.
 */
package com.borland.primetime.wizard;

import com.borland.primetime.actions.ActionGroup;

import java.util.Vector;

public class WizardManager {
   public static final ActionGroup GROUP_Gallery = new ActionGroup("New", 'N', true);

   public static void registerWizardAction(WizardAction action) {
      wizards.add(action);
      GROUP_Gallery.add(action);
   }

   public static WizardAction[] getWizardActions() {
      return wizards.toArray(new WizardAction[0]);
   }

   private static final Vector<WizardAction> wizards = new Vector<>();
}
