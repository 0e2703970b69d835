package fendato.uql.builder;

import fendato.uql.XLog;
import fendato.util.Catalog;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

/**
 * A step of a wizard: a dialog with a main pane and Back, Next, Finish and Cancel. The first
 * step names the classes of the steps that follow; Next makes the next step (where that class
 * is in the build) and Finish ends the wizard, telling the listener the first step was given.
 */
public abstract class WizardDialog extends JDialog {
   public WizardDialog() {
      this(new String[0]);
   }

   public WizardDialog(String[] dialogs) {
      super(XBuilder.getXBuilder(), true);
      this.dialogs = dialogs == null ? new String[0] : dialogs;
      root = this;
      getContentPane().setLayout(new BorderLayout());
      mainPane.setLayout(new BorderLayout());
      mainPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      getContentPane().add(mainPane, BorderLayout.CENTER);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(backB);
      buttons.add(nextB);
      buttons.add(finishB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      backB.addActionListener(backListener);
      nextB.addActionListener(nextListener);
      finishB.addActionListener(finishListener);
      cancelB.addActionListener(e -> cancel());
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            cancel();
         }
      });
   }

   /**
    * The pane the step puts its fields in.
    */
   protected JPanel getMainPane() {
      return mainPane;
   }

   /**
    * The first step of the wizard.
    */
   public WizardDialog findRoot() {
      return root;
   }

   /**
    * Show the wizard; the listener hears Finish.
    */
   public void show(ActionListener listener) {
      this.listener = listener;
      setButtons();
      pack();
      setLocationRelativeTo(getOwner());
      setVisible(true);
   }

   /**
    * Check the step's fields; show what is wrong where asked.
    */
   public abstract boolean verify(boolean showMessage);

   /**
    * Fill the step's fields.
    */
   public abstract void populate();

   /**
    * Write the step's fields back.
    */
   public abstract void saveChanges();

   /**
    * Prepare the next step (e.g. hand on the object the wizard makes).
    */
   protected void prepareNext(WizardDialog next) {
   }

   /**
    * Check if the wizard was cancelled.
    */
   public boolean isCancelled() {
      return root.cancelled;
   }

   private WizardDialog createNext() {
      String[] list = root.dialogs;

      for(int i = index; i < list.length; i++) {
         try {
            WizardDialog next = (WizardDialog)
               Class.forName(list[i]).getConstructor().newInstance();
            next.root = root;
            next.index = i + 1;
            next.prev = this;
            return next;
         }
         catch(ClassNotFoundException | NoClassDefFoundError ex) {
            // a step of a kind that is not in the build is left out
         }
         catch(Exception ex) {
            XLog.print(ex);
         }
      }

      return null;
   }

   private void setButtons() {
      backB.setEnabled(prev != null);
      boolean more = false;

      for(int i = index; i < root.dialogs.length && !more; i++) {
         try {
            Class.forName(root.dialogs[i]);
            more = true;
         }
         catch(Throwable ex) {
            // not in the build
         }
      }

      nextB.setEnabled(more);
   }

   private void cancel() {
      root.cancelled = true;

      for(WizardDialog d = this; d != null; d = d.prev) {
         d.dispose();
      }
   }

   protected ActionListener backListener = e -> {
      if(this.prev != null) {
         dispose();
         this.prev.setVisible(true);
      }
   };

   protected ActionListener nextListener = e -> {
      if(!verify(true)) {
         return;
      }

      saveChanges();
      WizardDialog next = createNext();

      if(next == null) {
         finish();
         return;
      }

      prepareNext(next);
      next.populate();
      next.setButtons();
      next.pack();
      next.setLocationRelativeTo(getOwner());
      setVisible(false);
      next.setVisible(true);
   };

   protected ActionListener finishListener = e -> {
      if(!verify(true)) {
         return;
      }

      saveChanges();
      finish();
   };

   private void finish() {
      root.cancelled = false;

      for(WizardDialog d = this; d != null; d = d.prev) {
         d.setVisible(false);
      }

      if(root.listener != null) {
         root.listener.actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED,
            "finish"));
      }

      for(WizardDialog d = this; d != null; d = d.prev) {
         d.dispose();
      }
   }

   private final String[] dialogs;
   private final JPanel mainPane = new JPanel();
   private final JButton backB = new JButton(Catalog.getString("Back"));
   private final JButton nextB = new JButton(Catalog.getString("Next"));
   private final JButton finishB = new JButton(Catalog.getString("Finish"));
   private final JButton cancelB = new JButton(Catalog.getString("Cancel"));
   private WizardDialog root;
   private WizardDialog prev;
   private int index;
   private ActionListener listener;
   private boolean cancelled = true;
}
