/*
 * Builds a Swing panel that lists the physical views (partitions), logical models and virtual
 * private models of one data model, and lets the user add, delete, rename or open each of them.
 * setDataModel stores the model, reloads metadata when the data source changes, then
 * updateComponents copies sorted names from the model into three single-selection lists. The add,
 * delete and properties buttons each run an anonymous listener that changes the data model and the
 * matching list model together, then calls valueChanged. The three editor buttons instead hand the
 * selected object to registered edit listeners through fireEdit, and one shared selection listener
 * keeps button enablement in step with the selections.
 */
package fendato.uql.erm.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * DataModelProperty is for data model property dialog.
 */
public class DataModelProperty extends MetaDataProperty {
   /**
    * Constructor.
    */
   public DataModelProperty() {
      // Instance field initializers run before this constructor body, so catalog and every
      // listener field are already assigned when initComponents wires them to the lists and
      // buttons.
      initComponents();
   }

   /**
    * Set the datamodel to edit.
    */
   public void setDataModel(XDataModel model) throws Exception {
      // The parent stores the model first, because every later step, including updateComponents
      // and the button handlers, reads it back through getDataModel.
      super.setDataModel(model);

      // Metadata is reloaded on the first call, when omodel is still null, and whenever the data
      // source differs from the one last set. For example, switching between two models that use
      // the same data source skips the reload, while a model on another source triggers it.
      if(omodel == null ||
         !model.getDataSource().equals(omodel.getDataSource())) {
         refreshMetaData();
      }

      // omodel is only updated after the comparison above, so it always holds the previous model
      // while that check runs.
      omodel = model;
      // Rebuilds all three lists and the button states from the newly set model, so nothing shown
      // for a previous model remains.
      updateComponents();
   }

   /**
    * Add an edit listener, the listener will be notified when user
    * clicks on edit button.
    * @param listener edit action listener.
    */
   public void addEditListener(ActionListener listener) {
      // AWTEventMulticaster.add returns the other argument when one side is null, so the first
      // listener is stored as-is and later ones are chained into a single multicaster.
      editListener = AWTEventMulticaster.add(editListener, listener);
   }

   /**
    * Remove an edit listener.
    * @param listener edit action listener.
    */
   public void removeEditListener(ActionListener listener) {
      // When the last listener is removed the chain becomes null, which is the case fireEdit
      // checks before dispatching.
      editListener = AWTEventMulticaster.remove(editListener, listener);
   }

   /**
    * Fire an edit event.
    * @param target event source.
    */
   private void fireEdit(Object target) {
      // No listener registered means the editor buttons have no effect.
      if(editListener == null) {
         return;
      }

      // The event source is the selected partition, logical model or VPM, not this panel, so
      // listeners read the object to open from getSource.
      ActionEvent event = new ActionEvent(target, ActionEvent.ACTION_PERFORMED,
         "edit");
      editListener.actionPerformed(event);
   }

   /**
    * Verify the input of the property sheet.
    * @return <tt>true</tt> if the verification is successful, <tt>false</tt>
    * otherwise.
    */
   public boolean verify(boolean echoError) {
      // Always accepts here, so updateComponents and updateVpms never take their early-return
      // branch unless a subclass overrides this check.
      return true;
   }

   /**
    * Update the component values from the data model.
    */
   private boolean updateComponents(boolean echoError) {
      // A failed check returns false before any list is touched, leaving the displayed names as
      // they were.
      if(!verify(echoError)) {
         return false;
      }

      // Each of the three lists is refilled through the same scratch vector, which addToModel
      // copies element by element into the list model.
      XDataModel model = getDataModel();
      Vector list = new Vector();
      Enumeration parts = model.getPartitions();

      // add partitions
      list.removeAllElements();
      while(parts.hasMoreElements()) {
         XPartition partition = (XPartition) parts.nextElement();
         list.addElement(partition.getName());
      }

      // Partition names come from XPartition.getName; the sort inside addToModel shows them
      // alphabetically.
      addToModel(list, (DefaultListModel) physicalList.getModel());

      // add logical models
      Enumeration models = model.getLogicalModelNames();

      // Clearing here is required: without it the partition names gathered above would also appear
      // in the logical model list.
      list.removeAllElements();
      while(models.hasMoreElements()) {
         list.addElement(models.nextElement());
      }

      addToModel(list, (DefaultListModel) logicalList.getModel());

      // The VPM list is filled by its own method, which runs the same verify check again with the
      // same flag.
      updateVpms(echoError);

      // Runs after all three lists are refilled, so newModelButton reflects the new count of
      // physical views.
      setEnabled();

      return true;
   }

   /**
    * Add all the elements from vector to model.
    */
   private void addToModel(Vector list, DefaultListModel model) {
      // Sorts the caller's vector in place using natural ordering, so its elements must be
      // mutually comparable, as names are. For example a vector holding "sales", "orders",
      // "accounts" ends up as "accounts", "orders", "sales".
      Collections.sort(list);
      // Replaces rather than merges: any earlier entries, including names appended by wizards, are
      // dropped and rebuilt in sorted order.
      model.removeAllElements();

      for(Iterator it = list.iterator(); it.hasNext();) {
         model.addElement(it.next());
      }
   }

   /**
    * Update the component values from the data model.
    */
   public boolean updateComponents() {
      // Public entry point; it always asks for errors to be shown.
      return updateComponents(true);
   }

   /**
    * Update the VPM list.
    */
   private boolean updateVpms(boolean showError) {
      // Returns false without touching vpmList when verification fails.
      if(!verify(showError)) {
         return false;
      }

      Vector list = new Vector();
      // Only names are kept; the handlers later look each VPM up again by the selected name.
      Enumeration vpms = getDataModel().getVirtualPrivateModels();

      while(vpms.hasMoreElements()) {
         VirtualPrivateModel vpm = (VirtualPrivateModel) vpms.nextElement();
         list.addElement(vpm.getName());
      }

      // Like the other two lists, the VPM list is shown sorted after each refresh.
      addToModel(list, (DefaultListModel) vpmList.getModel());

      return true;
   }

   /**
    * Set the buttons enabled properties.
    */
   private void setEnabled() {
      // Delete, properties and editor buttons of each list are enabled only while that list has a
      // selection, which is why the handlers can read getSelectedValue without checking for null.
      // The new view and new VPM buttons are never disabled here.
      deleteViewButton.setEnabled(physicalList.getSelectedIndex() >= 0);
      editViewButton.setEnabled(physicalList.getSelectedIndex() >= 0);
      showViewEditorButton.setEnabled(physicalList.getSelectedIndex() >= 0);
      // A new logical model can only be started once at least one physical view exists.
      newModelButton.setEnabled(physicalList.getModel().getSize() > 0);
      deleteModelButton.setEnabled(logicalList.getSelectedIndex() >= 0);
      editModelButton.setEnabled(logicalList.getSelectedIndex() >= 0);
      showModelEditorButton.setEnabled(logicalList.getSelectedIndex() >= 0);
      deleteVpmButton.setEnabled(vpmList.getSelectedIndex() >= 0);
      editVpmButton.setEnabled(vpmList.getSelectedIndex() >= 0);
      showVpmEditorButton.setEnabled(vpmList.getSelectedIndex() >= 0);
   }

   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      // Only vertical padding of 10 pixels is added around the whole panel; horizontal spacing
      // comes from the grid insets.
      setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
      physicalLabel = new JLabel();
      physicalScroll = new JScrollPane();
      // Each list is created with a DefaultListModel; the handlers and updateComponents cast
      // getModel() to that type and would fail if the model were replaced.
      physicalList = new JList(new DefaultListModel());
      physicalOpPanel = new JPanel();
      newViewButton = new JButton();
      deleteViewButton = new JButton();
      editViewButton = new JButton();
      logicalLabel = new JLabel();
      logicalScroll = new JScrollPane();
      logicalList = new JList(new DefaultListModel());
      logicalOpPanel = new JPanel();
      newModelButton = new JButton();
      deleteModelButton = new JButton();
      editModelButton = new JButton();
      deleteVpmButton = new JButton();
      editVpmButton = new JButton();
      newVpmButton = new JButton();
      vpmLabel = new JLabel();
      vpmList = new JList(new DefaultListModel());
      vpmOpPanel = new JPanel();
      vpmScroll = new JScrollPane();
      listPanel = new JPanel();
      showViewEditorButton = new JButton();
      showModelEditorButton = new JButton();
      showVpmEditorButton = new JButton();

      setLayout(new BorderLayout());

      // listPanel is a two-column grid: labels sit in column 0 on rows 0, 2 and 4, each list in
      // column 0 on the row below its label, and each button panel in column 1 beside its list.
      listPanel.setLayout(new GridBagLayout());

      physicalLabel.setText(catalog.getString("Physical Views"));
      GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
      gridBagConstraints39.gridx = 0;
      gridBagConstraints39.gridy = 0;
      gridBagConstraints39.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints39.anchor = GridBagConstraints.WEST;
      listPanel.add(physicalLabel, gridBagConstraints39);


      // Single selection lets each handler treat getSelectedValue and getSelectedIndex as
      // referring to the same one entry.
      physicalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // All three lists share listListener, so a selection change in any of them recomputes every
      // button state.
      physicalList.getSelectionModel()
         .addListSelectionListener(listListener);

      physicalScroll.setViewportView(physicalList);


      GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
      gridBagConstraints40.gridx = 0;
      gridBagConstraints40.gridy = 1;
      gridBagConstraints40.fill = GridBagConstraints.BOTH;
      gridBagConstraints40.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints40.anchor = GridBagConstraints.WEST;
      // With weights 0.85 against 0.15 for the button column, a list receives most extra width;
      // weighty 1.0 on each of the three lists splits extra height evenly among them.
      gridBagConstraints40.weightx = 0.85;
      gridBagConstraints40.weighty = 1.0;
      listPanel.add(physicalScroll, gridBagConstraints40);

      // Buttons in each operation panel are stacked in one column, with 3-pixel gaps between
      // neighbours and none at the outer edges.
      physicalOpPanel.setLayout(new GridBagLayout());

      newViewButton.setText(catalog.getString("New View"));
      newViewButton.addActionListener(newViewListener);
      GridBagConstraints gridBagConstraints41_6 = new GridBagConstraints();
      gridBagConstraints41_6.gridx = 0;
      gridBagConstraints41_6.gridy = 0;
      gridBagConstraints41_6.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints41_6.insets = new Insets(0, 0, 3, 0);
      gridBagConstraints41_6.weightx = 1.0;
      physicalOpPanel.add(newViewButton, gridBagConstraints41_6);


      deleteViewButton.setText(catalog.getString("Delete View"));
      deleteViewButton.addActionListener(deleteViewListener);

      GridBagConstraints gridBagConstraints41_7 = new GridBagConstraints();
      gridBagConstraints41_7.gridx = 0;
      gridBagConstraints41_7.gridy = 1;
      gridBagConstraints41_7.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints41_7.insets = new Insets(3, 0, 3, 0);
      gridBagConstraints41_7.weightx = 1.0;
      physicalOpPanel.add(deleteViewButton, gridBagConstraints41_7);

      editViewButton.setText(catalog.getString("Edit Properties"));
      editViewButton.addActionListener(editViewListener);

      GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
      gridBagConstraints54.gridx = 0;
      gridBagConstraints54.gridy = 2;
      gridBagConstraints54.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints54.insets = new Insets(3, 0, 3, 0);
      physicalOpPanel.add(editViewButton, gridBagConstraints54);

      showViewEditorButton.setText(catalog.getString("Edit View"));
      showViewEditorButton.addActionListener(showViewEditorListener);
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 0;
      gridBagConstraints18.gridy = 3;
      gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints18.insets = new Insets(3, 0, 0, 0);
      physicalOpPanel.add(showViewEditorButton, gridBagConstraints18);

      // Row 1 places the view buttons beside the physical list rather than beside its label.
      GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
      gridBagConstraints27.gridx = 1;
      gridBagConstraints27.gridy = 1;
      gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints27.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints27.weightx = 0.15;
      listPanel.add(physicalOpPanel, gridBagConstraints27);

      logicalLabel.setText(catalog.getString("Logical Models"));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 2;
      gridBagConstraints2.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints2.anchor = GridBagConstraints.WEST;
      listPanel.add(logicalLabel, gridBagConstraints2);

      logicalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      logicalList.getSelectionModel()
         .addListSelectionListener(listListener);
   
      logicalScroll.setViewportView(logicalList);


      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 3;
      gridBagConstraints1.fill = GridBagConstraints.BOTH;
      gridBagConstraints1.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints1.weightx = 0.85;
      gridBagConstraints1.weighty = 1.0;
      listPanel.add(logicalScroll, gridBagConstraints1);

      logicalOpPanel.setLayout(new GridBagLayout());

      newModelButton.setText(catalog.getString("New Model"));
      newModelButton.addActionListener(newModelListener);

      GridBagConstraints gridBagConstraints41_1 = new GridBagConstraints();
      gridBagConstraints41_1.gridx = 0;
      gridBagConstraints41_1.gridy = 0;
      gridBagConstraints41_1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints41_1.insets = new Insets(0, 0, 3, 0);
      gridBagConstraints41_1.weightx = 1.0;
      logicalOpPanel.add(newModelButton, gridBagConstraints41_1);

      deleteModelButton.setText(catalog.getString("Delete Model"));
      deleteModelButton.addActionListener(deleteModelListener);
      GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
      gridBagConstraints56.gridx = 0;
      gridBagConstraints56.gridy = 1;
      gridBagConstraints56.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints56.insets = new Insets(3, 0, 3, 0);
      gridBagConstraints56.weightx = 1.0;
      logicalOpPanel.add(deleteModelButton, gridBagConstraints56);

      editModelButton.setText(catalog.getString("Edit Properties"));
      editModelButton.addActionListener(editModelListener);

      GridBagConstraints gridBagConstraints41_10 = new GridBagConstraints();
      gridBagConstraints41_10.gridx = 0;
      gridBagConstraints41_10.gridy = 2;
      gridBagConstraints41_10.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints41_10.insets = new Insets(3, 0, 3, 0);
      gridBagConstraints41_10.weightx = 1.0;
    
      logicalOpPanel.add(editModelButton, gridBagConstraints41_10);

      showModelEditorButton.setText(catalog.getString("Edit Model"));
      showModelEditorButton.addActionListener(showModelEditorListener);
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.gridx = 0;
      gridBagConstraints21.gridy = 3;
      gridBagConstraints21.weightx = 1.0;
      gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints21.insets = new Insets(3, 0, 0, 0);
      logicalOpPanel.add(showModelEditorButton, gridBagConstraints21);

      // Row 3 matches the logical list's row, just as the VPM panel further down uses row 5.
      GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
      gridBagConstraints28.gridx = 1;
      gridBagConstraints28.gridy = 3;
      gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints28.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints28.weightx = 0.15;
      listPanel.add(logicalOpPanel, gridBagConstraints28);

      vpmLabel.setText(catalog.getString("Virtual Private Models"));
      GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
      gridBagConstraints19.gridx = 0;
      gridBagConstraints19.gridy = 4;
      gridBagConstraints19.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints19.anchor = GridBagConstraints.WEST;
      listPanel.add(vpmLabel, gridBagConstraints19);

      vpmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      vpmList.getSelectionModel()
         .addListSelectionListener(listListener);
      vpmScroll.setViewportView(vpmList);

      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.gridx = 0;
      gridBagConstraints20.gridy = 5;
      gridBagConstraints20.fill = GridBagConstraints.BOTH;
      gridBagConstraints20.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints20.weightx = 0.85;
      gridBagConstraints20.weighty = 1.0;
      listPanel.add(vpmScroll, gridBagConstraints20);

      vpmOpPanel.setLayout(new GridBagLayout());

      newVpmButton.setText(catalog.getString("New VPM"));
      newVpmButton.addActionListener(newVpmListener);
      GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
      gridBagConstraints53.gridx = 0;
      gridBagConstraints53.gridy = 0;
      gridBagConstraints53.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints53.insets = new Insets(0, 0, 3, 0);
      gridBagConstraints53.weightx = 1.0;
      vpmOpPanel.add(newVpmButton, gridBagConstraints53);

      deleteVpmButton.setText(catalog.getString("Delete VPM"));
      deleteVpmButton.addActionListener(deleteVpmListener);
      GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
      gridBagConstraints57.gridx = 0;
      gridBagConstraints57.gridy = 1;
      gridBagConstraints57.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints57.insets = new Insets(3, 0, 3, 0);
      gridBagConstraints57.weightx = 1.0;
      vpmOpPanel.add(deleteVpmButton, gridBagConstraints57);

      editVpmButton.setText(catalog.getString("Edit Properties"));
      editVpmButton.addActionListener(editVpmListener);
      GridBagConstraints gridBagConstraints58 = new GridBagConstraints();
      gridBagConstraints58.gridx = 0;
      gridBagConstraints58.gridy = 2;
      gridBagConstraints58.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints58.insets = new Insets(3, 0, 3, 0);
      gridBagConstraints58.weightx = 1.0;
      vpmOpPanel.add(editVpmButton, gridBagConstraints58);

      showVpmEditorButton.setText(catalog.getString("Edit VPM"));
      showVpmEditorButton.addActionListener(showVpmEditorListener);
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.gridx = 0;
      gridBagConstraints22.gridy = 3;
      gridBagConstraints22.weightx = 1.0;
      gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints22.insets = new Insets(3, 0, 0, 0);
      vpmOpPanel.add(showVpmEditorButton, gridBagConstraints22);

      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.gridx = 1;
      gridBagConstraints24.gridy = 5;
      gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints24.insets = new Insets(0, 10, 0, 10);
      gridBagConstraints24.weightx = 0.15;
      listPanel.add(vpmOpPanel, gridBagConstraints24);

      // Only listPanel is added, in the centre, so it takes all space inside the border.
      add(listPanel, BorderLayout.CENTER);
   }

   /**
    * Selection changes only update button enablement; they never edit the data model.
    */
   private ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         setEnabled();
      }
   };

   private ActionListener newViewListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // A null table array is taken to mean metadata has not been loaded yet, so it is fetched
         // once and getTables is asked again.
         XNode[] tables = getTables();

         if(tables == null) {
            try {
               refreshMetaData();
            }
            catch(Exception ex) {
               // On failure the error is logged and shown, and no wizard opens.
               ReportLog.print(ex, ReportLog.ERROR);
               GuiTool.showMessageDialog(DataModelProperty.this,
                  catalog.getString("common.errRetrievingMetadata"),
                  catalog.getString("Partition"), JOptionPane.ERROR_MESSAGE);
               return;
            }

            tables = getTables();
         }

         try {
            // Any exception while setting up or showing the wizard is logged and swallowed, so the
            // panel stays usable.
            PartitionWizard wizard = new PartitionWizard();

            wizard.setDataModel(getDataModel());
            wizard.setTables(tables);
            // add all the partition names to check

            Vector names = new Vector();
            DefaultListModel list = (DefaultListModel) physicalList.getModel();

            for(int i = 0; i < list.getSize(); i++) {
               names.addElement(list.elementAt(i));
            }

            // Passing every existing view name lets the wizard reject a name that is already
            // taken.
            wizard.setCurrentViewNames(names);

            // The callback adds the wizard's partition to the data model and appends its name at
            // the end of the list; alphabetical order returns only at the next updateComponents.
            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e1) {
                  XDataModel omodel = getDataModel();
                  XDataModel model = wizard.getDataModel();

                  XPartition partition = wizard.getPartition();

                  getDataModel().addPartition(partition);
                  list.addElement(partition.getName());

                  // valueChanged is called after each change so the parent learns the data model
                  // was modified.
                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener deleteViewListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The delete button is only enabled with a selection, so a name is always present here.
         String partition = (String) physicalList.getSelectedValue();
         Enumeration models = getDataModel().getLogicalModelNames();

         // Deletion is refused if any logical model's partition equals the selected view name; the
         // warning is shown and nothing is removed.
         while(models.hasMoreElements()) {
            String name = (String) models.nextElement();
            XLogicalModel model = getDataModel().getLogicalModel(name);

            if(model.getPartition() != null && model.getPartition().equals(partition)) {
               GuiTool.showMessageDialog(DataModelProperty.this,
                  catalog.getString("designer.qb.unableDeleteView"),
                  catalog.getString("Delete View"), JOptionPane.WARNING_MESSAGE);
               return;
            }
         }

         // The confirmation is only asked once the view is known to be unused.
         int res = GuiTool.showConfirmDialog(DataModelProperty.this,
            catalog.getString("designer.qb.dataModelProp.delPhysicalView"),
            catalog.getString("Delete View"), JOptionPane.YES_NO_OPTION);

         // OK_OPTION has the same value, 0, as YES_OPTION, so a Yes answer in this yes/no dialog
         // passes the test.
         if(res == JOptionPane.OK_OPTION) {
            // The data model entry is removed first, then the list row at the selected index,
            // keeping both in step.
            getDataModel().removePartition((String) physicalList.getSelectedValue());
            ((DefaultListModel) physicalList.getModel())
               .removeElementAt(physicalList.getSelectedIndex());
            valueChanged();
         }
      }
   };

   private ActionListener editViewListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // A wait cursor is shown because the metadata may have to be reloaded before the wizard
         // opens.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

         XNode[] tables = getTables();

         if(tables == null) {
            try {
               refreshMetaData();
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
               // The cursor is reset before the error dialog, since the early return skips the
               // reset further down.
               setCursor(Cursor.getDefaultCursor());
               GuiTool.showMessageDialog(DataModelProperty.this,
                  catalog.getString("common.errRetrievingMetadata"),
                  catalog.getString("Partition"), JOptionPane.ERROR_MESSAGE);
               return;
            }

            tables = getTables();
         }

         setCursor(Cursor.getDefaultCursor());

         try {
            // oname is final so the callback can compare the edited name with the original.
            final String oname = (String) physicalList.getSelectedValue();
            // The wizard edits a clone, so the stored partition is replaced only when the callback
            // runs.
            XPartition partition = (XPartition)
               getDataModel().getPartition(oname).clone();
            PartitionWizard wizard = new PartitionWizard();

            wizard.setDataModel(getDataModel());
            wizard.setPartition(partition);
            wizard.setTables(tables);
            wizard.setOriginalName(oname);

            Vector names = new Vector();
            DefaultListModel list = (DefaultListModel) physicalList.getModel();

            // The view's own name is left out, so keeping the same name is not reported as a
            // duplicate.
            for(int i = 0; i < list.getSize(); i++) {
               if(!list.elementAt(i).equals(oname)) {
                  names.addElement(list.elementAt(i));
               }
            }

            wizard.setCurrentViewNames(names);

            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e1) {
                  XPartition partition = wizard.getPartition();

                  // On a rename the data model renames the old entry and the list swaps the old
                  // name for the new one, which goes to the end of the list.
                  if(!oname.equals(partition.getName())) {
                     getDataModel().renamePartition(oname, partition.getName());
                     list.removeElement(oname);
                     list.addElement(partition.getName());
                  }

                  // The edited clone is stored whether or not the name changed.
                  getDataModel().addPartition(partition);

                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener newModelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Errors while building or showing the wizard are logged and the click has no other
         // effect.
         try {
            LogicalModelWizard wizard = new LogicalModelWizard();
            wizard.setDataModel(getDataModel());

            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  XLogicalModel model = wizard.getLogicalModel();
                  // A new logical model takes the data source of the data model that owns it.
                  model.setDataSource(getDataModel().getDataSource());
                  DefaultListModel list =
                     (DefaultListModel) logicalList.getModel();

                  // Duplicate names are checked against the list contents; a match shows an error
                  // and the model is not added. For example, creating "sales" when "sales" is
                  // already listed stops here.
                  for(int i = 0; i < list.getSize(); i++) {
                     String name = (String) list.getElementAt(i);

                     if(name.equals(model.getName())) {
                        GuiTool.showMessageDialog(DataModelProperty.this,
                           catalog.getString("designer.qb.dataModel.modelDefinedAlready",
                           model.getName()),
                           catalog.getString("Logical Model"), JOptionPane.ERROR_MESSAGE);
                        return;
                     }
                  }

                  // Data model and list are updated together, and the new name is appended
                  // unsorted.
                  getDataModel().addLogicalModel(model);
                  list.addElement(model.getName());
                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener deleteVpmListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Deleting a VPM needs confirmation but no reference check, unlike deleting a view.
         int res = GuiTool.showConfirmDialog(DataModelProperty.this,
            catalog.getString("designer.qb.dataModelProp.delVirtualPrivate"),
            catalog.getString("Delete Model"), JOptionPane.YES_NO_OPTION);

         if(res == JOptionPane.OK_OPTION) {
            // The VPM object is looked up by the selected name because removal takes the object,
            // not its name.
            VirtualPrivateModel model = getDataModel().
               getVirtualPrivateModel((String) vpmList.getSelectedValue());
            getDataModel().removeVirtualPrivateModel(model);
            ((DefaultListModel) vpmList.getModel()).
               removeElementAt(vpmList.getSelectedIndex());
            valueChanged();
         }
      }
   };

   private ActionListener editVpmListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
            // Unlike views and logical models, the VPM passed to the wizard is the one returned by
            // the data model, with no clone made here.
            final String oname = (String) vpmList.getSelectedValue();
            VpmWizard wizard = new VpmWizard();
            wizard.setDataModel(getDataModel());
            wizard.setVirtualPrivateModel(getDataModel().
               getVirtualPrivateModel(oname));

            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  VirtualPrivateModel vpm = wizard.getVirtualPrivateModel();
                  DefaultListModel list = (DefaultListModel) vpmList.getModel();

                  // When the name changed the VPM is removed and added again, and the list swaps
                  // the old name for the new one.
                  if(!oname.equals(vpm.getName())) {
                     getDataModel().removeVirtualPrivateModel(vpm);
                     getDataModel().addVirtualPrivateModel(vpm);
                     list.removeElement(oname);
                     list.addElement(vpm.getName());
                  }

                  // valueChanged runs even when the name is unchanged, since other properties may
                  // have been edited.
                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener newVpmListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
            VpmWizard wizard = new VpmWizard();
            wizard.setDataModel(getDataModel());

            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  VirtualPrivateModel model = wizard.getVirtualPrivateModel();
                  DefaultListModel list = (DefaultListModel) vpmList.getModel();

                  for(int i = 0; i < list.getSize(); i++) {
                     String name = (String) list.getElementAt(i);

                     if(name.equals(model.getName())) {
                        GuiTool.showMessageDialog(DataModelProperty.this,
                           catalog.getString("designer.qb.dataModel.virtualModelDefined",
                           model.getName()),
                           catalog.getString("Virtual Private Model"), JOptionPane.ERROR_MESSAGE);
                        return;
                     }
                  }

                  getDataModel().addVirtualPrivateModel(model);
                  list.addElement(model.getName());
                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener deleteModelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Deleting a logical model checks no references before asking to confirm.
         int res = GuiTool.showConfirmDialog(DataModelProperty.this,
            catalog.getString("designer.qb.dataModelProp.delLogicalModel"),
            catalog.getString("Delete Model"), JOptionPane.YES_NO_OPTION);

         if(res == JOptionPane.OK_OPTION) {
            // Removal is by name in the data model and by selected index in the list.
            getDataModel().removeLogicalModel(
               (String) logicalList.getSelectedValue());
            ((DefaultListModel) logicalList.getModel()).
               removeElementAt(logicalList.getSelectedIndex());
            valueChanged();
         }
      }
   };

   private ActionListener editModelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         try {
            // As with views, the wizard works on a clone of the stored logical model.
            final String oname = (String) logicalList.getSelectedValue();
            XLogicalModel model = (XLogicalModel)
               getDataModel().getLogicalModel(oname).clone();
            LogicalModelWizard wizard = new LogicalModelWizard();
            wizard.setDataModel(getDataModel());
            wizard.setLogicalModel(model);

            wizard.show(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  XLogicalModel model = wizard.getLogicalModel();
                  DefaultListModel list =
                     (DefaultListModel) logicalList.getModel();

                  // A rename moves the name to the end of the list and calls renameLogicalModel
                  // with the old and new names.
                  if(!oname.equals(model.getName())) {
                     list.removeElement(oname);
                     list.addElement(model.getName());

                     getDataModel().
                        renameLogicalModel(oname, model.getName());
                  }

                  // The edited copy is passed to updateLogicalModel after any rename, whether or
                  // not the name changed.
                  getDataModel().updateLogicalModel(model);
                  valueChanged();
               }
            });
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
   };

   private ActionListener showViewEditorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Only reachable with a selection, because the button is disabled otherwise.
         String oname = (String) physicalList.getSelectedValue();
         XPartition part = getDataModel().getPartition(oname);
         // The partition object itself becomes the event source for the edit listeners.
         fireEdit(part);
      }
   };

   private ActionListener showModelEditorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         String oname = (String) logicalList.getSelectedValue();
         XLogicalModel model = getDataModel().getLogicalModel(oname);
         // Passes the stored logical model, not a clone, so listeners receive the live object.
         fireEdit(model);
      }
   };

   private ActionListener showVpmEditorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         String oname = (String) vpmList.getSelectedValue();
         VirtualPrivateModel vpm = getDataModel().getVirtualPrivateModel(oname);
         // Passes the stored VPM object looked up by its selected name.
         fireEdit(vpm);
      }
   };

   /**
    * The data model set last, used to detect a data source change.
    */
   private XDataModel omodel;

   /**
    * Language catalog.
    */
   private Catalog catalog = Catalog.getCatalog();

   /**
    * All components are created in initComponents and never replaced afterwards.
    */
   private JButton deleteModelButton;
   private JButton deleteViewButton;
   private JButton editModelButton;
   private JButton editViewButton;
   private JLabel logicalLabel;
   private JList logicalList;
   private JPanel logicalOpPanel;
   private JScrollPane logicalScroll;
   private JButton newModelButton;
   private JButton newViewButton;
   private JLabel physicalLabel;
   private JList physicalList;
   private JPanel physicalOpPanel;
   private JScrollPane physicalScroll;
   private JButton deleteVpmButton;
   private JButton editVpmButton;
   private JLabel vpmLabel;
   private JList vpmList;
   private JPanel vpmOpPanel;
   private JScrollPane vpmScroll;
   private JButton newVpmButton;
   private JPanel listPanel;
   private JButton showModelEditorButton;
   private JButton showViewEditorButton;
   private JButton showVpmEditorButton;
   /**
    * Head of the listener chain built with AWTEventMulticaster; null while no edit listener is
    * registered.
    */
   private ActionListener editListener;
}
