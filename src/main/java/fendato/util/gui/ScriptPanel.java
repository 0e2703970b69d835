package fendato.util.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * A script editor: the script's text beside a list of what it may use (properties and user
 * functions); double-clicking an item inserts its expression at the caret.
 */
public class ScriptPanel extends JPanel {
   public ScriptPanel() {
      super(new BorderLayout());
      JList list = new JList(items);
      list.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            int idx = list.getSelectedIndex();

            if(e.getClickCount() == 2 && idx >= 0) {
               text.insert(exprs.get(idx).toString(), text.getCaretPosition());
            }
         }
      });
      add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list),
         new JScrollPane(text)), BorderLayout.CENTER);
   }

   /**
    * Set the properties listed: each row a header, or "\tlabel\texpression".
    */
   public void setPropertyTree(String[] rows) {
      for(int i = 0; i < rows.length; i++) {
         if(rows[i] == null) {
            continue;
         }

         String[] parts = rows[i].split("\t");

         if(parts.length >= 3) {
            add(parts[1], parts[2]);
         }
         else {
            add(rows[i], "");
         }
      }
   }

   /**
    * Add user functions (by name) to the list.
    */
   public void addUserFunctions(Object[] functions) {
      for(int i = 0; i < functions.length; i++) {
         add(functions[i] + "()", functions[i] + "()");
      }
   }

   private void add(String label, String expr) {
      items.addElement(label);
      exprs.addElement(expr);
   }

   public String getText() {
      return text.getText();
   }

   public void setText(String script) {
      text.setText(script == null ? "" : script);
   }

   private JTextArea text = new JTextArea(12, 40);
   private DefaultListModel items = new DefaultListModel();
   private DefaultListModel exprs = new DefaultListModel();
}
