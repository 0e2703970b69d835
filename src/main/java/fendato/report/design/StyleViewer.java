package fendato.report.design;

import fendato.report.LibManager;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * StyleViewer is a plain dialog listing the library's table styles, with the comment of the
 * one selected. show() returns the name selected when the dialog closes.
 */
public class StyleViewer extends JDialog {
   public static String show(Frame parent, String name, boolean modal) {
      StyleViewer viewer = new StyleViewer(parent, name, modal);
      viewer.setVisible(true);
      return modal ? (String) viewer.list.getSelectedValue() : null;
   }

   private StyleViewer(Frame parent, String name, boolean modal) {
      super(parent, modal);
      setTitle(catalog.getString("View Table Style"));
      final LibManager mgr = LibManager.getManager();
      Vector<String> names = new Vector<>();

      for(Enumeration e = mgr.getTableStyles(); e.hasMoreElements();) {
         names.add((String) e.nextElement());
      }

      list = new JList(names);
      commentA.setEditable(false);
      commentA.setLineWrap(true);
      list.addListSelectionListener(e -> {
         String sel = (String) list.getSelectedValue();
         String comment = sel == null ? null : mgr.getTableStyleComment(sel);
         commentA.setText(comment == null ? "" : comment);
      });
      list.setSelectedValue(name, true);

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         new JScrollPane(list), new JScrollPane(commentA)), BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(closeB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      closeB.addActionListener(e -> dispose());
      setSize(400, 300);
      setLocationRelativeTo(parent);
   }

   private Catalog catalog = Catalog.getCatalog();
   private JList list;
   private JTextArea commentA = new JTextArea(8, 20);
   private JButton closeB = new JButton(catalog.getString("Close"));
}
