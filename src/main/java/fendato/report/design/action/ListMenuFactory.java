package fendato.report.design.action;

import fendato.report.internal.Common;

import java.awt.Frame;

import javax.swing.JList;

/**
 * ListMenuFactory creates an instance of a ListMenu appropriate
 * to the version of the JDK currently being executed.
 *
 */
public class ListMenuFactory {
   /**
    * Produces the appropriate ListMenu object. 1.4 implimentations
    * of Java use ListMenu4, pre 1.4 implimentations use ListMenu3.
    */
   public static ListMenu createListMenu(Frame frame, JList list) {
      // When Common.isJDK14() is true, this returns the dialog with hover selection. Otherwise it
      // returns the plain window that fires on every selection change.
      if(Common.isJDK14()) {
         return new ListMenu4(frame, list);
      }
      else {
         return new ListMenu3(frame, list);
      }
   }
}
