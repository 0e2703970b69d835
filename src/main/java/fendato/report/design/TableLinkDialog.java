/*
 * Builds a modal tabbed editor with one LinkPane per table column whose row-0 header is neither
 * null nor empty, each preloaded with the element's hyperlink for that header. While tabs change,
 * the pane being left must pass verify() or the selection snaps back to it. OK runs update(),
 * which checks every pane before writing any hyperlink back under the tab titles, and then sets ok
 * so show() can report it. Cancel, or closing the window, disposes with ok still false.
 */
package fendato.report.design;

import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.internal.BaseElement;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TableLinkDialog lets user link href & target to table column values.
 */
public class TableLinkDialog extends JDialog {
   /**
    * Show the link dialog.
    * @param parent a Component.
    * @param elem table element.
    * @return true if replaced.
    */
   public static boolean show(Component parent, TableElement elem) {
      Frame f = Common2D.findFrame(parent);
      TableLinkDialog d = new TableLinkDialog(f, elem);

      // No tab means no usable header, so no dialog is shown and false is returned.
      if(d.isEmpty()) {
         JOptionPane.showMessageDialog(parent, 
            Catalog.getString("Define data binding before editing hyperlinks!"));

         return false;
      }

      Tool.show(d);
      // ok is true only after OK passed update(); Cancel and the window close button leave it
      // false.
      return d.ok;
   }

   public TableLinkDialog(Frame parent, TableElement elem) {
      super(parent, true);
      setTitle(Catalog.getString("Hyperlink Definition"));
      this.elem = elem;
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      getContentPane().setLayout(new BorderLayout(2, 2));
      getContentPane().add(folder, BorderLayout.CENTER);

      TableLens table = elem.getTable();

      for(int i = 0; i < table.getColCount(); i++) {
         Object column = table.getObject(0, i);

         // Headers that are null or the empty string get no tab, and the header text is both the
         // tab title and the key that update() later writes under.
         if(column != null && !column.equals("")) {
            LinkPane pane = new LinkPane(((BaseElement) elem).getReport());
            pane.setFields(table);
            pane.setHyperlink(elem.getHyperlink(column.toString()));

            folder.add(pane, column.toString());
         }
      }

      // The guard counts table columns, not tabs, so a table with only one named column out of two
      // still gets the listener.
      if(table.getColCount() > 1) {
         folder.addChangeListener(new ChangeListener() {
            // Captured when the listener is created, so it starts as the first tab, or null if no
            // tab was added.
            LinkPane previousLinkPane = (LinkPane) folder.getSelectedComponent();

            public void stateChanged(ChangeEvent e) {
               // remove listener to avoid re-entrance
               folder.removeChangeListener(this);

               // The listener was removed just before this, so snapping back to the failing pane
               // does not recurse, and previousLinkPane keeps pointing at that pane.
               if(previousLinkPane != null && !previousLinkPane.verify()) {
                  folder.setSelectedComponent(previousLinkPane);
               }
               else {
                  previousLinkPane = (LinkPane) folder.getSelectedComponent();
               }

               // add back the listener when finished
               folder.addChangeListener(this);
            }
         });
      }
      Container cp = new JPanel();
      cp.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
      AbstractButton okB;
      cp.add(okB = new JButton(Catalog.getString("OK")));
      okB.addActionListener(okListener);
      AbstractButton cancelB;
      cp.add(cancelB = new JButton(Catalog.getString("Cancel")));
      cancelB.addActionListener(cancelListener);
      getContentPane().add(cp, BorderLayout.SOUTH);
   }

   public boolean isEmpty() {
      return folder.getTabCount() == 0;
   }

   /**
    * Walks the tabs in order and stops at the first pane that fails verify(), selecting it. The
    * element is written only after every pane has passed verify().
    */
   public boolean update() {
      for(int i = 0; i < folder.getTabCount(); i++) {
         LinkPane lpane = (LinkPane) folder.getComponentAt(i);

         if(!lpane.verify()) {
            folder.setSelectedComponent(lpane);
            return false;
         }
      }

      for(int i = 0; i < folder.getTabCount(); i++) {
         LinkPane lpane = (LinkPane) folder.getComponentAt(i);
         elem.setHyperlink(folder.getTitleAt(i), lpane.getHyperlink());
      }

      return true;
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // When update() fails, the dialog stays open with the failing tab selected.
         if(elem != null && update()) {
            ok = true;
            dispose();
         }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   TableElement elem = null;
   JTabbedPane folder = new JTabbedPane();
   /**
    * Read by show() after the modal dialog closes.
    */
   boolean ok = false;
}
