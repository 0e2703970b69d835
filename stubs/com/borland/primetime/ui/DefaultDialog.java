/*
 * Stand-in for the IDE host's plain dialog (the JBuilder OpenTools API can't be had): a dialog
 * owned by the frame of a component, centred on it when shown if asked.
 */
package com.borland.primetime.ui;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DefaultDialog extends JDialog {
   public DefaultDialog(Component owner, String title, boolean modal, boolean resizable) {
      super(owner instanceof Frame ? (Frame) owner :
         (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner), title, modal);
      this.owner = owner;
      setResizable(resizable);
   }

   public void setAutoCenter(boolean autoCenter) {
      this.autoCenter = autoCenter;
   }

   /** setVisible(true) comes here too. */
   @SuppressWarnings("deprecation")
   public void show() {
      if(autoCenter) {
         setLocationRelativeTo(owner);
      }

      super.show();
   }

   private final Component owner;
   private boolean autoCenter;
}
