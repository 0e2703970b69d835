package fendato.uql.erm.gui;

import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Filter editor dialog.
 */
public class TableFilterDialog extends JDialog {
   /**
    * Create a table filter dialog.
    */
   public TableFilterDialog(Component parent) {
      // The owner frame is looked up from the parent component rather than taken from the caller.
      super(Common2D.findFrame(parent));

      catalog = Catalog.getCatalog();
      this.setTitle(catalog.getString("Filter Tables"));
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.setModal(true);

      // The include and exclude partition options are shown, and there is no Apply button, so a
      // search is applied when it is entered in the combo box.
      filterPanel = new TableFilterPanel(true, false);
      filterPanel.setAvailableTableTypes(new String[] {"TABLE", "VIEW", "SYNONYM"});
      filterPanel.updateFilters();

      okButton = new JButton();
      okButton.setText(catalog.getString("OK"));
      okButton.setDefaultCapable(true);
      okButton.addActionListener(okListener);
      cancelButton = new JButton();
      cancelButton.setText(catalog.getString("Cancel"));
      cancelButton.addActionListener(cancelListener);

      cmdPanel = new CommandPanel();
      cmdPanel.add(okButton);
      cmdPanel.add(cancelButton);

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(filterPanel, BorderLayout.CENTER);
      getContentPane().add(cmdPanel, BorderLayout.SOUTH);

      this.pack();
   }

   /**
    * Check if the user has pressed the cancel button.
    */
   public boolean isCancelled() {
      // True unless OK was pressed. Closing the window and pressing Cancel both leave it true.
      return cancelled;
   }

   /**
    * Get the selected filter string.
    */
   public String getFilterExpression() {
      return filterPanel.getFilterExpression();
   }

   /**
    * Check if the expression is a filename type expression.
    */
   public boolean isBasicExpression() {
      return filterPanel.isBasicExpression();
   }

   /**
    * Check if the expression is a regular expression.
    */
   public boolean isRegularExpression() {
      return filterPanel.isRegularExpression();
   }

   /**
    * Check if the tables must be owned by user.
    */
   public boolean isUserOwned() {
      return filterPanel.isUserOwned();
   }

   /**
    * Check if the tables must be of a specified type.
    */
   public String getTableType() {
      // Returns null when the "(Any)" entry is selected.
      return filterPanel.getTableType();
   }

   /**
    * Check if the views that occur in the current model should be included.
    */
   public boolean isViewIncluded() {
      return filterPanel.isViewIncluded();
   }

   /**
    * Check if the views that occur in the current model should be excluded.
    */
   public boolean isViewExcluded() {
      return filterPanel.isViewExcluded();
   }

   // OK button pressed
   private ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Only OK clears the flag. Every other way of closing keeps the initial true value.
         cancelled = false;
         TableFilterDialog.this.dispose();
      }
   };

   // cancel button pressed
   private ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         TableFilterDialog.this.dispose();
      }
   };

   private Catalog catalog;
   private TableFilterPanel filterPanel = null;
   private CommandPanel cmdPanel = null;
   private JButton okButton = null;
   private JButton cancelButton = null;
   /**
    * Starts true so that closing the window without OK counts as a cancel.
    */
   private boolean cancelled = true;
}
