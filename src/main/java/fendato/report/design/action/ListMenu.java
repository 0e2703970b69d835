/*
 * Common contract for popup list menus: show below a source component, report picks to action
 * listeners, and dispose.
 */
package fendato.report.design.action;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

interface ListMenu {
   void show(java.awt.Component src);
   void addWindowListener(WindowListener l);
   void dispose();
   void addActionListener(ActionListener l);
   void removeActionListener(ActionListener l);
}
