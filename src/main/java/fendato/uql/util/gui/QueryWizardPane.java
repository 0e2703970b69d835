package fendato.uql.util.gui;

import fendato.uql.builder.QueryWizard;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * QueryWizardPane is an implementation of QueryWizard interface.
 */
public abstract class QueryWizardPane extends JPanel implements QueryWizard {
   /**
    * Constructor. Setup all components.
    */
   public QueryWizardPane() {
      // The tab folder fills the center and the navigation buttons sit in a bottom row, with a
      // blank label spacing Back/Next from Finish/Cancel.
      setLayout(new BorderLayout());
      add(folder, BorderLayout.CENTER);

      JPanel bottom = new JPanel();
      bottom.add(backB);
      bottom.add(nextB);
      bottom.add(new JLabel("     "));
      bottom.add(finishB);
      bottom.add(cancelB);
      add(bottom, BorderLayout.SOUTH);

      backB.setName("Back");
      nextB.setName("Next");
      finishB.setName("Finish");
      cancelB.setName("Cencel");
      folder.setName("Data");

      backB.addActionListener(backListener);
      nextB.addActionListener(nextListener);
      finishB.addActionListener(finishListener);
      cancelB.addActionListener(cancelListener);
   }
   
   /**
    * Set the session object.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Verify panel.
    * @param index index of the tab
    * @return true if the content of tab is valid to proceed.
    */
   protected boolean verify(int index) {
      return true;
   }

   /**
    * Set the buttons enabled based on the enabled state of tab.
    */
   protected void setEnabled() {
      int index = folder.getSelectedIndex();

      // The change listener is attached on the first call only. The flag keeps repeated calls from
      // adding it again, which would verify every tab switch more than once.
      if(first) {
	 folder.addChangeListener(folderListener);
	 first = false;
      }

      boolean enabled = false;

      // Back is enabled only if some earlier tab is enabled. With no selection (index -1) this
      // loop does not run, so Back stays disabled.
      for(int i = index - 1; i >= 0; i--) {
	 if(folder.isEnabledAt(i)) {
	    enabled = true;
	    break;
	 }
      }

      backB.setEnabled(enabled);

      enabled = false;

      // From index -1 this scan starts at tab 0, so Next is enabled whenever any tab is enabled.
      for(int i = index + 1; i < folder.getTabCount(); i++) {
	 if(folder.isEnabledAt(i)) {
	    enabled = true;
	    break;
	 }
      }

      nextB.setEnabled(enabled);
   }

   /**
    * Show as dialog.
    */
   public void show(Frame parent, ActionListener listener) {
      // Each showing starts as canceled. Only a successful finish clears the flag, so closing the
      // window or pressing Cancel leaves it true.
      this.canceled = true;
      this.listener = listener;

      final JDialog dialog = new JDialog(parent, true);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setTitle(title);

      dialog.getContentPane().setLayout(new BorderLayout());
      dialog.getContentPane().add(this, BorderLayout.CENTER);
      // Enter presses Next rather than Finish.
      dialog.getRootPane().setDefaultButton(nextB);
      Tool.show(dialog);
   }

   /**
    * Set the title of the wizard.
    * @param title title of the wizard.
    */
   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Get the title of the wizard.
    * @return title of the wizard.
    */
   public String getTitle() {
      return title;
   }

   /**
    * Check if it is canceled.
    * @return true if it is canceled, false otherwise.
    */
   public boolean isCanceled() {
      return canceled;
   }

   /**
    * This method will be called when finish button is hit.
    * @return true if finished successfully.
    */
   public boolean finish() {
      dispose();
      return true;
   }

   /**
    * Dispose the dialog.
    */
   protected void dispose() {
      Component comp = this;

      // Disposes the nearest enclosing Window. If the pane is not inside a window, nothing
      // happens.
      while(comp != null) {
	 if(comp instanceof Window) {
	    ((Window) comp).dispose();
	    break;
	 }

	 comp = comp.getParent();
      }
   }

   ActionListener backListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 // Moves to the closest enabled tab before the current one, skipping disabled tabs. If none is
	 // enabled, the selection is unchanged.
	 int index = folder.getSelectedIndex() - 1;

	 while(index >= 0) {
	    if(folder.isEnabledAt(index)) {
	       folder.setSelectedIndex(index);
	       break;
	    }

	    index--;
	 }
      }
   };

   ActionListener nextListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 // The current tab must pass verify before Next moves. On failure the selection stays where it
	 // is.
	 if(currTab >= 0 && !verify(currTab)) {
	    return;
	 }

	 int index = folder.getSelectedIndex() + 1;

	 while(index < folder.getTabCount()) {
	    if(folder.isEnabledAt(index)) {
	       folder.setSelectedIndex(index);
	       break;
	    }

	    index++;
	 }
      }
   };

   ActionListener finishListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 // Cleared before finish() runs so that finish and the listener see a non-canceled wizard. It
	 // is set back to true if finish reports failure.
	 canceled = false;

	 if(finish()) {
	    if(listener != null) {
	       listener.actionPerformed(e);
	    }
	 }
	 else {
	    canceled = true;
	 }
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 dispose();
      }
   };

   // prevent leaving a tab that fails verification.
   public ChangeListener folderListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
	 // The listener is removed while the old tab is reselected so that this handler does not run
	 // again for its own change.
	 if(currTab >= 0 && !verify(currTab)) {
	    folder.removeChangeListener(folderListener);
	    folder.setSelectedIndex(currTab);
	    folder.addChangeListener(folderListener);
	 }

	 // After a rejected switch this is the old tab again.
	 currTab = folder.getSelectedIndex();
         setEnabled();
      }
   };

   /**
    * Stays -1 until the first tab change, so verify is never called before then.
    */
   private int currTab = -1;
   private ActionListener listener;
   private boolean canceled = true;
   private boolean first = true;
   private String title = Catalog.getCatalog().getString("Query Wizard");
   protected JTabbedPane folder = new JTabbedPane();
   protected JButton backB = new JButton(Catalog.getCatalog().getString("<<Back"));
   protected JButton nextB = new JButton(Catalog.getCatalog().getString("Next>>"));
   protected JButton finishB = new JButton(Catalog.getCatalog().getString("Finish"));
   protected JButton cancelB = new JButton(Catalog.getCatalog().getString("Cancel"));
   Object session;
}
