package fendato.util.gui;

import fendato.util.Catalog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The base of the script editing dialogs: a tool bar with save, cut, copy, paste, delete, undo
 * and search over the script panel showing, a name of the function edited, and the check of a
 * script before it is kept. A subclass lays out its panels and writes the scripts in update().
 */
public abstract class ScriptDialog extends JDialog {
   public static final int SQL = 6;

   public ScriptDialog(Component parent) {
      super(owner(parent));
      setModal(false);
      bar.setFloatable(false);
      saveB = button("images/save.gif", "Save", saveListener);
      cutB = button("images/cut.gif", "Cut", e -> text().cut());
      copyB = button("images/copy.gif", "Copy", e -> text().copy());
      pasteB = button("images/paste.gif", "Paste", e -> text().paste());
      deleteB = button("images/delete.gif", "Delete", e -> text().replaceSelection(""));
      undoB = button(null, "Undo", e -> getCurrentScriptPanel().undo());
      searchOptionB = button(null, "Find", searchOptionListener);
   }

   private static Window owner(Component parent) {
      Window win = parent instanceof Window ? (Window) parent :
         parent == null ? null : SwingUtilities.getWindowAncestor(parent);
      return win instanceof Frame || win instanceof Dialog ? win : null;
   }

   private JButton button(String icon, String tip, ActionListener action) {
      java.net.URL url = icon == null ? null :
         fendato.report.design.Designer.class.getResource(icon);
      JButton button = url == null ? new JButton(catalog.getString(tip)) :
         new JButton(new javax.swing.ImageIcon(url));
      button.setToolTipText(catalog.getString(tip));
      button.addActionListener(action);
      bar.add(button);
      return button;
   }

   private JTextComponent text() {
      return getCurrentScriptPanel().getTextComponent();
   }

   /**
    * Show the dialog.
    * @param listener told when the scripts are kept with OK.
    */
   public void show(ActionListener listener) {
      this.listener = listener;
      pack();
      setLocationRelativeTo(getOwner());
      setVisible(true);
   }

   public String getFunction() {
      return function;
   }

   public void setFunction(String function) {
      this.function = function;
   }

   /**
    * Check the script of a panel; with an error the user may keep the script anyway.
    */
   protected boolean check(ScriptPanel panel) {
      try {
         panel.check();
         return true;
      }
      catch(Exception ex) {
         return JOptionPane.showConfirmDialog(this, ex.getMessage() + "\n" +
            catalog.getString("Continue to apply the script?"), panel.getTitle(),
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION;
      }
   }

   /**
    * Write the scripts edited.
    * @return false if a script was not kept.
    */
   public abstract boolean update();

   /**
    * Close the dialog, asking to keep changes.
    * @return false if the dialog stays open.
    */
   public abstract boolean close();

   public abstract ScriptPanel getCurrentScriptPanel();

   /**
    * Keeps the scripts and tells the listener.
    */
   protected ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(update() && listener != null) {
            listener.actionPerformed(new ActionEvent(ScriptDialog.this,
               ActionEvent.ACTION_PERFORMED, "OK"));
         }
      }
   };

   protected ActionListener saveListener = okListener;

   /**
    * Finds a text in the script showing, from the caret on.
    */
   protected ActionListener searchOptionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         String str = JOptionPane.showInputDialog(ScriptDialog.this, catalog.getString("Find"));
         JTextComponent text = text();
         int idx = str == null || str.length() == 0 ? -1 :
            text.getText().indexOf(str, text.getSelectionEnd());

         if(idx >= 0) {
            text.select(idx, idx + str.length());
         }
      }
   };

   protected Catalog catalog = Catalog.getCatalog();
   protected JToolBar bar = new JToolBar();
   protected JButton saveB, cutB, copyB, pasteB, deleteB, undoB, searchOptionB;
   protected ActionListener listener;
   protected String function;
}
