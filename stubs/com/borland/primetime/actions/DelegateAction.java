/*
 * Stand-in for the IDE host's shared command (cut, copy, paste, undo, print; the JBuilder
 * OpenTools API can't be had). It runs the action that the DelegateHandler of its source
 * supplies: the source itself, an ancestor component, else the focused component's handler,
 * else the first handler in the active browser's viewer.
 */
package com.borland.primetime.actions;

import com.borland.primetime.ide.Browser;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Action;

public class DelegateAction extends UpdateAction {
   public DelegateAction(String text, char mnemonic, String description) {
      super(text, mnemonic, description);
   }

   public void update(Object source) {
      DelegateHandler handler = findHandler(source);
      Action action = handler == null ? null : handler.getAction(this);

      setEnabled(action != null && action.isEnabled());
   }

   public void actionPerformed(ActionEvent e) {
      DelegateHandler handler = findHandler(e.getSource());
      Action action = handler == null ? null : handler.getAction(this);

      if(action != null && action.isEnabled()) {
         action.actionPerformed(new ActionEvent(handler, ActionEvent.ACTION_PERFORMED, getName()));
      }
   }

   static DelegateHandler findHandler(Object source) {
      if(source instanceof DelegateHandler) {
         return (DelegateHandler) source;
      }

      DelegateHandler handler = null;

      if(source instanceof Component && !(source instanceof Browser)) {
         handler = ancestorHandler((Component) source);
      }

      if(handler == null) {
         handler = ancestorHandler(
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
      }

      Browser browser = Browser.findBrowser(source);

      if(handler == null && browser != null) {
         handler = descendantHandler(browser.getActiveViewerComponent());
      }

      return handler;
   }

   private static DelegateHandler ancestorHandler(Component comp) {
      for(; comp != null; comp = comp.getParent()) {
         if(comp instanceof DelegateHandler) {
            return (DelegateHandler) comp;
         }
      }

      return null;
   }

   private static DelegateHandler descendantHandler(Component comp) {
      if(comp instanceof DelegateHandler) {
         return (DelegateHandler) comp;
      }

      if(comp instanceof Container) {
         for(Component child : ((Container) comp).getComponents()) {
            DelegateHandler handler = descendantHandler(child);

            if(handler != null) {
               return handler;
            }
         }
      }

      return null;
   }
}
