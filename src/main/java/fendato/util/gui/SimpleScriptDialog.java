package fendato.util.gui;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A dialog to edit a script (or SQL expression): OK keeps the script and tells the action
 * listener, Cancel drops it. scriptenv holds what the script may refer to.
 */
public class SimpleScriptDialog extends JDialog {
   public SimpleScriptDialog(Component parent, boolean modal) {
      super(SwingUtilities.getWindowAncestor(parent) instanceof Dialog ?
         (Dialog) SwingUtilities.getWindowAncestor(parent) : null,
         Catalog.getString("Script"));
      setModal(modal);
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));
      okB.addActionListener(e -> {
         ok = true;
         dispose();

         if(listener != null) {
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
         }
      });
      cancelB.addActionListener(e -> {
         ok = false;
         dispose();
      });
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(script, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   /**
    * Create a dialog that lists the items the script may use.
    */
   public SimpleScriptDialog(Component parent, Object[] items, boolean modal) {
      this(parent, modal);
      String[] rows = new String[items.length];

      for(int i = 0; i < items.length; i++) {
         rows[i] = "\t" + items[i] + "\t" + items[i];
      }

      script.setPropertyTree(rows);
   }

   /**
    * Create a dialog whose property tree holds the rows as they are ("\tlabel\tvalue", one tab
    * more a level down).
    */
   public SimpleScriptDialog(Component parent, String[] rows, boolean modal, boolean expression,
                             boolean debug) {
      this(parent, modal);
      script.setPropertyTree(rows);
   }

   /**
    * Give the script an object to refer to by name.
    */
   public void addScriptObject(String name, Object obj) {
      scriptenv.put(name, obj);
   }

   public String getScript() {
      return script.getText();
   }

   public void setScript(String text) {
      script.setText(text);
   }

   /**
    * Set the listener told when OK is pressed.
    */
   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   /**
    * Check if the dialog was closed with OK.
    */
   public boolean isOK() {
      return ok;
   }

   protected ScriptPanel script = new ScriptPanel();
   protected Map scriptenv = new HashMap();
   private ActionListener listener;
   private boolean ok;
}
