/*
 * A modal dialog that edits a report element's embedded data through a TablePane, with OK and
 * Cancel buttons. Both constructors make the dialog modal and then call init, which picks mode 3
 * for a FormElement and 1 otherwise and passes the element to the pane. OK closes the dialog only
 * after the pane verifies its fields and writes them back. The caller then checks isOK to learn
 * whether the element changed.
 */
package fendato.report.design;

import fendato.report.FormElement;
import fendato.report.ReportElement;
import fendato.report.internal.Tabular;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * TableDialog dialog to edit the table data.
 */
public class TableDialog extends JDialog {
   public TableDialog(Dialog owner, ReportElement elem) {
      super(owner);
      // Because the dialog is modal, showing it blocks the caller until a button handler disposes
      // it.
      setModal(true);
      init(elem);
   }

   public TableDialog(Frame owner, ReportElement elem) {
      super(owner);
      setModal(true);
      init(elem);
   }

   private void init(ReportElement elem) {
      setTitle(Catalog.getCatalog().getString("Embedded Data Editing Dialog"));

      int mode = 1;

      // form elements are edited as label/field pairs
      if(elem instanceof FormElement) {
         mode = 3;
      }

      tpane = new TablePane(mode);
      tpane.setForceHeader(true);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(tpane, BorderLayout.CENTER);
      // The element must implement Tabular, or this cast throws ClassCastException.
      tpane.setElement((Tabular) elem);

      JPanel panel = new CommandPanel();
      
      panel.add(okB);
      panel.add(cancelB);
      getContentPane().add(panel, BorderLayout.SOUTH);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      cancelB.addMouseListener(cancelMouseListener);
   }

   /**
    * Test if ok button pressed.
    */
   public boolean isOK() {
      return ok;
   }

   private ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Short-circuit evaluation means populateElement runs only after verifyFields passes; if
         // either fails, the dialog stays open and ok keeps its value.
         if(tpane.verifyFields() && tpane.populateElement()) {
            ok = true;
            dispose();
         }
      }
   };

   private ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         ok = false;
         dispose();
      }
   };

   protected MouseListener cancelMouseListener = new MouseListener() {
      public void mouseClicked(MouseEvent e) {
      }

      // Clears ok as soon as the mouse is pressed on Cancel, before the button's action fires on
      // release.
      public void mousePressed(MouseEvent e) {
         ok = false;
      }

      public void mouseReleased(MouseEvent e) {
      }

      public void mouseEntered(MouseEvent e) {
      }

      public void mouseExited(MouseEvent e) {
      }
   };

   /**
    * Starts false and is set true only when OK verifies and populates the element.
    */
   protected boolean ok = false;
   /**
    * Created in init, so it is null until a constructor has run.
    */
   private TablePane tpane;
   private JButton okB = new JButton(Catalog.getCatalog().getString("OK"));
   private JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
}
