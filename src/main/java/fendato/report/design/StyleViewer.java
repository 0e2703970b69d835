/*
 * Shows a tree of table styles read from a bundled resource, next to a read-only text area that
 * shows the comment of whichever style is selected. The static show method builds the dialog,
 * shows it and, for a modal dialog, returns the style still selected after it closes. The
 * constructor wires the selection listener before applying the initial selection, so the comment
 * area is already filled when the dialog opens.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * StyleViewer shows the tree of table styles (the built-in ones and the library's), with the
 * comment of the one selected. show() returns the name selected when the dialog closes.
 */
public class StyleViewer extends JDialog {
   public static String show(Frame parent, String name, boolean modal) {
      StyleViewer viewer = new StyleViewer(parent, name, modal);
      viewer.setVisible(true);
      // A modal setVisible blocks until the dialog is disposed, so the selection can be read
      // afterwards; a non-modal call returns at once, so there is no result yet and null is
      // returned.
      return modal ? viewer.tree.getSelectedStyle() : null;
   }

   private StyleViewer(Frame parent, String name, boolean modal) {
      super(parent, modal);
      setTitle(catalog.getString("View Table Style"));
      final LibManager mgr = LibManager.getManager();

      // the built-in styles (where the build has a list of them) and the library's
      try {
         // The tree is built from a class-path resource stream, so the style list comes from the
         // packaged build rather than from the library manager.
         tree = new StyleTree(StyleViewer.class.getResourceAsStream(
            "/fendato/report/design/style.tree"));
      }
      catch(java.io.IOException ex) {
         // The IOException is rethrown unchecked so the constructor needs no throws clause, and a
         // failed read aborts the dialog.
         throw new RuntimeException(ex);
      }

      commentA.setEditable(false);
      commentA.setLineWrap(true);
      // Each selection change looks up the comment through the library manager, and a missing
      // selection or missing comment clears the area instead of showing stale text.
      tree.addTreeSelectionListener(e -> {
         String sel = tree.getSelectedStyle();
         String comment = sel == null ? null : mgr.getTableStyleComment(sel);
         commentA.setText(comment == null ? "" : comment);
      });

      if(name != null) {
         // The name is wrapped in a TableStyle to match the tree's setter; because the listener is
         // already attached, this selection also fills the comment area.
         tree.setSelectedStyle(new fendato.report.style.TableStyle(name));
      }

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         new JScrollPane(tree), new JScrollPane(commentA)), BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(closeB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      closeB.addActionListener(e -> dispose());
      setSize(400, 300);
      setLocationRelativeTo(parent);
   }

   /**
    * The catalog field is declared before closeB because field initializers run in textual order
    * and the button label needs it; the constructor body runs after both are set.
    */
   private Catalog catalog = Catalog.getCatalog();
   private StyleTree tree;
   private JTextArea commentA = new JTextArea(8, 20);
   private JButton closeB = new JButton(catalog.getString("Close"));
}
