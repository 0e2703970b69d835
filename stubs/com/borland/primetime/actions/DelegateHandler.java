/*
 * Stand-in for the IDE host's delegate handler (the JBuilder OpenTools API can't be had): a
 * component that supplies its own action for a shared host command (cut, copy, ...).
 */
package com.borland.primetime.actions;

import javax.swing.Action;

public interface DelegateHandler {
   /** The action that does the command here, or null. */
   Action getAction(DelegateAction delegate);
}
