/*
 * Stand-in for the IDE host's base wizard (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.wizard;

public abstract class BasicWizard implements Wizard {
   public void setWizardTitle(String title) {
      this.title = title;
   }

   public String getWizardTitle() {
      return title;
   }

   private String title;
}
