/*
 * Edits a list of presenter class names kept in the design property "user.presenters" as one
 * '|'-separated string. populate merges the stored names into the list model, the Add and Delete
 * actions change that model, and update joins the model back into the property. The list model is
 * the state these steps share, so edits reach the property only when update runs after them. The
 * Delete button is enabled only while a list entry is selected.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * CustomComponentPane edits the list of user presenter classes stored
 * in the "user.presenters" design property.
 */
public class CustomComponentPane extends JPanel {
   /**
    * Constructor.
    */
   public CustomComponentPane() {
      super();
      initComponents();
   }

   /**
    * Populate content of this pane.
    */
   public void populate() {
      // Empty tokens are skipped because consecutive delimiters are merged, so "a.B||c.D" yields
      // just a.B and c.D. An unset property defaults to "", which yields no tokens and leaves the
      // model unchanged.
      StringTokenizer tok =
         new StringTokenizer(DesignEnv.getProperty("user.presenters", ""), "|", false);
      DefaultListModel model = (DefaultListModel) presenterList.getModel();

      while(tok.hasMoreTokens()) {
         String classname = tok.nextToken();

         // Names already in the model are not added again, so calling populate twice creates no
         // duplicates. Entries that are not in the property are kept, not removed.
         if(!model.contains(classname)) {
            model.addElement(classname);
         }
      }
   }

   /**
    * Update content of this pane.
    */
   public void update() {
      ListModel model = presenterList.getModel();
      StringBuffer buf = new StringBuffer();

      // The separator is written only before the second and later names, so [a.B, c.D] becomes
      // "a.B|c.D" and an empty list stores "".
      for(int i = 0; i < model.getSize(); i++) {
         if(i > 0) {
            buf.append('|');
         }

         buf.append((String) model.getElementAt(i));
      }

      DesignEnv.setProperty("user.presenters", buf.toString());
   }

   private void initComponents() {
      tab = new JTabbedPane();
      presenterScroll = new JScrollPane();
      presenterList = new JList<>();
      actionPanel = new JPanel();
      addButton = new JButton();
      removeButton = new JButton();

      setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints1;

      tab.setTabPlacement(JTabbedPane.BOTTOM);
      // Switching tabs re-checks whether Delete should be enabled for the newly selected tab.
      tab.addChangeListener(new javax.swing.event.ChangeListener() {
         public void stateChanged(ChangeEvent evt) {
            updateRemoveEnabled();
         }
      });

      gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.fill = GridBagConstraints.BOTH;
      gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
      gridBagConstraints1.weightx = 1;
      gridBagConstraints1.weighty = 1;
      add(tab, gridBagConstraints1);

      // This model must stay a DefaultListModel, because populate, addPresenter and
      // removePresenter all cast the list's model to that type.
      presenterList.setModel(new DefaultListModel<String>());
      presenterList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            updateRemoveEnabled();
         }
      });
      presenterScroll.setViewportView(presenterList);

      tab.addTab(Catalog.getCatalog().getString("Presenters"), presenterScroll);

      actionPanel.setLayout(new GridBagLayout());
      GridBagConstraints gridBagConstraints2;

      gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.anchor = GridBagConstraints.NORTH;
      add(actionPanel, gridBagConstraints2);

      addButton.setText(Catalog.getCatalog().getString("Add"));
      addButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // Index 0 is the Presenters tab, the only tab added, so the action applies to that
            // list.
            if(tab.getSelectedIndex() == 0) {
               addPresenter();
            }
         }
      });
      GridBagConstraints gridBagConstraints3;

      gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 0;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.insets = new java.awt.Insets(5, 0, 0, 1);
      gridBagConstraints3.weightx = 1.0;
      actionPanel.add(addButton, gridBagConstraints3);
      
      // A single listener serves both the Delete button and the list's delete hook below, so both
      // routes share the same tab check and removal.
      ActionListener delete = new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            if(tab.getSelectedIndex() == 0) {
               removePresenter();
            }
         }
      };
      
      removeButton.setText(Catalog.getCatalog().getString("Delete"));
      // The button starts disabled, since no entry is selected yet; updateRemoveEnabled turns it
      // on when a selection appears.
      removeButton.setEnabled(false);
      removeButton.addActionListener(delete);
      Common2D.setDeleteListener(presenterList, delete);
      
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.insets = new java.awt.Insets(5, 0, 0, 1);
      gridBagConstraints4.weightx = 1.0;
      actionPanel.add(removeButton, gridBagConstraints4);
   }

   private void updateRemoveEnabled() {
      if(removeButton == null) {
         return;
      }

      if(tab.getSelectedIndex() == 0) {
         // An index of -1 means nothing is selected, which disables Delete.
         removeButton.setEnabled(presenterList.getSelectedIndex() >= 0);
      }
   }

   private void addPresenter() {
      Catalog catalog = Catalog.getCatalog();
      String classname = GuiTool.showInputDialog(this, catalog.getString("Presenter Class") + ":",
         catalog.getString("Add Presenter"), JOptionPane.PLAIN_MESSAGE);

      // A null result leaves the list unchanged.
      if(classname != null) {
         try {
            // The name is accepted only if Class.forName can load it. A missing class shows
            // "Unable to find class", a NoClassDefFoundError shows "Wrong class name", and in both
            // cases nothing is added.
            Class.forName(classname);
         }
         catch(ClassNotFoundException ex) {
            GuiTool.showMessageDialog(this, catalog.getString("Unable to find class"),
               catalog.getString("Invalid Class"), JOptionPane.ERROR_MESSAGE);
            return;
         }
         catch(NoClassDefFoundError ex) {
            GuiTool.showMessageDialog(this, catalog.getString("Wrong class name"),
               catalog.getString("Invalid Class"), JOptionPane.ERROR_MESSAGE);
            return;
         }

         DefaultListModel<String> model = (DefaultListModel<String>) presenterList.getModel();

         // An exact duplicate is rejected with an error rather than being added a second time.
         if(model.contains(classname)) {
            String msg = catalog.getString("designer.common.customComponent.classInList");
            GuiTool.showMessageDialog(this, msg, msg, JOptionPane.ERROR_MESSAGE);
            return;
         }

         model.addElement(classname);
      }
   }

   private void removePresenter() {
      // The lowest selected index is read again on each pass because every removal shifts the
      // later rows. With rows 1 and 3 selected, row 1 is removed first, the old row 3 becomes row
      // 2, and that row is removed on the next pass.
      while(presenterList.getSelectedIndex() >= 0) {
         ((DefaultListModel) presenterList.getModel())
            .removeElementAt(presenterList.getSelectedIndex());
      }
   }
   
   private JPanel actionPanel;
   private JButton addButton;
   /**
    * Declared raw, while initComponents installs a DefaultListModel of String.
    */
   private JList presenterList;
   private JScrollPane presenterScroll;
   private JButton removeButton;
   private JTabbedPane tab;
}
