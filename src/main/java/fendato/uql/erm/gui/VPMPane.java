/*
 * Builds a Swing editor for the virtual private models of one data model: a left list of models
 * with add and remove buttons, and a right side with the private name, per-entity conditions and
 * hidden attributes of the selected model. The shared vector vpms and the field currentVPM hold
 * all editing state; both list models read them live rather than keeping copies. Selecting a model
 * sets currentVPM and calls updateFields to reload every editor, and each edit writes straight
 * back into currentVPM and then notifies registered ChangeListeners. Callers fill the entity combo
 * with updateEntities, check names with verify and read the result with getVirtualPrivateModels.
 */
package fendato.uql.erm.gui;

import fendato.uql.XLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataModelEvent;
import fendato.uql.erm.DataModelListener;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.gui.ConditionPane;
import fendato.uql.jdbc.gui.JDBCSubqueryWizard;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * VPMPane is an interface to add virtual private models.
 */
public class VPMPane extends JPanel {
   /**
    * Constructor.
    */
   public VPMPane(XDataModel datamodel, XRepository repository, 
      XNode srcNode, Object session) {
      this.datamodel = datamodel;
      this.repository = repository;
      this.session = session;

      // The enumeration is turned into an array before the loop, so if reading the models throws,
      // no model is added and the pane starts with an empty list.
      try {
         VirtualPrivateModel[] vpms = 
            Collections.list(datamodel.getVirtualPrivateModels()).toArray(
               new VirtualPrivateModel[0]);

         for(int i = 0; i < vpms.length; i++) {
            this.vpms.addElement(vpms[i]);
         }
      }
      catch(Exception ex) {
         XLog.print(ex);
      }

      // Every component is created in initComponents, so the models and listeners below can only
      // be attached after this call.
      initComponents(srcNode);

      // VPMListModel reads pane.vpms directly, so the vector must already hold the loaded models
      // when the model is installed.
      vpmList.setModel(new VPMListModel(this));
      vpmList.addListSelectionListener(listListener);
      addModelB.addActionListener(addModelListener);
      deleteModelB.addActionListener(deleteModelListener);
      deleteModelB.setEnabled(false);
      nameTF.getDocument().addDocumentListener(nameListener);
      nameTF.setEnabled(false);
      // The same listener serves both lists; for hiddenList it only re-runs setEnabled so the Show
      // button follows the hidden-list selection.
      hiddenList.addListSelectionListener(listListener);
      hiddenList.setModel(new HiddenListModel(this));
      hideB.addActionListener(hideListener);
      hideB.setEnabled(false);
      showB.addActionListener(showListener);
      showB.setEnabled(false);

      // currentVPM is still null here, so every editing control starts disabled until a model is
      // selected or added.
      setEnabled();
   }

   /**
    * Subcomponent initialization.
    */
   private void initComponents(XNode srcNode) {
      split = new javax.swing.JSplitPane();
      listPanel = new javax.swing.JPanel();
      vpmScroll = new javax.swing.JScrollPane();
      vpmList = new javax.swing.JList();
      addModelB = new javax.swing.JButton();
      deleteModelB = new javax.swing.JButton();
      propPanel = new javax.swing.JPanel();
      namePanel = new javax.swing.JPanel();
      nameLabel = new javax.swing.JLabel();
      nameTF = new javax.swing.JTextField();
      tab = new javax.swing.JTabbedPane();
      conditionPanel = new javax.swing.JPanel(new BorderLayout());
      ceditPane = new ConditionPane();
      hiddenPanel = new javax.swing.JPanel();
      hiddenScroll = new javax.swing.JScrollPane();
      hiddenList = new javax.swing.JList();
      hideB = new javax.swing.JButton();
      showB = new javax.swing.JButton();

      setLayout(new GridBagLayout());
      split.setDividerSize(3);
      listPanel.setLayout(new GridBagLayout());
      vpmList.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      vpmScroll.setViewportView(vpmList);

      GridBagConstraints gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.gridwidth = 2;
      gbc1.fill = java.awt.GridBagConstraints.BOTH;
      gbc1.anchor = GridBagConstraints.NORTH;
      gbc1.weightx = 1;
      gbc1.weighty = 1;

      listPanel.add(vpmScroll, gbc1);
      addModelB.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      addModelB.setText(Catalog.getString("Add VPM"));

      gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 1;
      gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gbc1.insets = new Insets(5, 5, 5, 3);
      gbc1.anchor = GridBagConstraints.WEST;
      gbc1.weightx = 0.5;
      listPanel.add(addModelB, gbc1);

      deleteModelB.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      deleteModelB.setText(Catalog.getString("Remove VPM"));
      gbc1 = new GridBagConstraints();
      gbc1.gridx = 1;
      gbc1.gridy = 1;
      gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gbc1.insets = new Insets(5, 3, 5, 5);
      gbc1.anchor = GridBagConstraints.EAST;
      gbc1.weightx = 0.5;
      listPanel.add(deleteModelB, gbc1);

      split.setLeftComponent(listPanel);

      propPanel.setLayout(new BorderLayout());
      namePanel.setLayout(new GridBagLayout());
      namePanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

      nameLabel.setText(Catalog.getString("Private Name") + ":");
      nameLabel.setForeground(new java.awt.Color(0, 0, 0));
      nameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
      gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.anchor = GridBagConstraints.WEST;
      namePanel.add(nameLabel, gbc1);

      nameTF.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      gbc1 = new GridBagConstraints();
      gbc1.gridx = 1;
      gbc1.gridy = 0;
      gbc1.fill = GridBagConstraints.HORIZONTAL;
      gbc1.insets = new Insets(0, 5, 0, 0);
      gbc1.anchor = GridBagConstraints.EAST;
      gbc1.weightx = 1;
      namePanel.add(nameTF, gbc1);
      propPanel.add(namePanel, BorderLayout.NORTH);

      tab.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
      tab.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

      // Builds one qualified column name per grandchild of srcNode, treating its children as
      // entities and their children as columns; for example entity orders with schema sales and
      // catalog db, no catalogSep, and column id gives db.sales.orders.id.
      Vector fieldItems = new Vector();

      for(int i = 0; i < srcNode.getChildCount(); i++) {
         XNode entityNode = srcNode.getChild(i);

         for (int j = 0; j < entityNode.getChildCount(); j++) {
            XNode colNode = entityNode.getChild(j);
            String item = entityNode.getName() + "." + colNode.getName();

            if(entityNode.getAttribute("schema") != null) {
               item = entityNode.getAttribute("schema") + "." + item;
            }

            if(entityNode.getAttribute("catalog") != null) {
               // The catalog separator may differ from the dot used elsewhere; a missing
               // catalogSep falls back to a dot.
               String catalogSep = (String) entityNode.getAttribute("catalogSep");

               if(catalogSep == null) {
                  catalogSep = ".";
               }

               item = entityNode.getAttribute("catalog") + catalogSep + item;
            }

            fieldItems.addElement(item);
         }
      }

      String[] items = new String[fieldItems.size()];
      fieldItems.copyInto(items);

      ceditPane.setFieldItems(items);
      ceditPane.addPropertyChangeListener(condListener);

      JPanel cpane = new JPanel(new FlowLayout(FlowLayout.LEFT));
      cpane.add(new JLabel(Catalog.getString("Entity") + ":"));
      entityCB = new JComboBox();
      // Conditions are stored per entity, so switching the entity reloads the fields and the
      // condition editor shows that entity's conditions for the current model.
      entityCB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            updateFields();
         }
      });

      cpane.add(entityCB);
      conditionPanel.add(cpane, BorderLayout.NORTH);
      conditionPanel.add(ceditPane, BorderLayout.CENTER);

      tab.addTab(Catalog.getString("Conditions"), conditionPanel);
      hiddenPanel.setLayout(new GridBagLayout());

      hiddenList.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      hiddenScroll.setViewportView(hiddenList);

      gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.gridwidth = 2;
      gbc1.fill = java.awt.GridBagConstraints.BOTH;
      gbc1.anchor = GridBagConstraints.NORTH;
      gbc1.weightx = 1;
      gbc1.weighty = 1;
      hiddenPanel.add(hiddenScroll, gbc1);

      hideB.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      hideB.setText(Catalog.getString("Hide"));

      gbc1 = new GridBagConstraints();
      gbc1.gridx = 0;
      gbc1.gridy = 1;
      gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gbc1.insets = new Insets(5, 5, 5, 3);
      gbc1.anchor = GridBagConstraints.WEST;
      gbc1.weightx = 0.5;
      hiddenPanel.add(hideB, gbc1);

      showB.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
      showB.setText(Catalog.getString("Show"));
      gbc1 = new GridBagConstraints();
      gbc1.gridx = 1;
      gbc1.gridy = 1;
      gbc1.fill = java.awt.GridBagConstraints.HORIZONTAL;
      gbc1.insets = new Insets(5, 3, 5, 5);
      gbc1.anchor = GridBagConstraints.EAST;
      gbc1.weightx = 0.5;

      hiddenPanel.add(showB, gbc1);
      tab.addTab(Catalog.getString("Hidden Attributes"), hiddenPanel);
      propPanel.add(tab, BorderLayout.CENTER);
      split.setRightComponent(propPanel);

      GridBagConstraints gbc = new java.awt.GridBagConstraints();
      gbc.fill = java.awt.GridBagConstraints.BOTH;
      gbc.anchor = java.awt.GridBagConstraints.CENTER;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      add(split, gbc);
   }

   /**
    * Update entity combobox.
    */
   public void updateEntities() {
      // The array is sized by getEntityCount and filled from getEntities, so both must agree on
      // the number of entities or the loop overruns the array.
      Object[] entities = new Object[datamodel.getEntityCount()];
      Iterator iterator = datamodel.getEntities();
      int i = 0;

      while(iterator.hasNext()) {
         entities[i] = ((XEntity) iterator.next()).getName();
         i++;
      }

      entityCB.setModel(new DefaultComboBoxModel(entities));
   }

   /**
    * Add a change listener.
    */
   public void addChangeListener(ChangeListener l) {
      listeners.addElement(l);
   }

   /**
    * Get the virtual private models.
    */
   public VirtualPrivateModel[] getVirtualPrivateModels() {
      // Builds a new array over the same model objects, so changes made to the returned models
      // also change the ones shown in this pane.
      VirtualPrivateModel[] array;

      if(vpms == null) {
         array = new VirtualPrivateModel[0];
      }
      else {
         array = new VirtualPrivateModel[vpms.size()];

         for(int i = 0; i < vpms.size(); i++) {
            array[i] = (VirtualPrivateModel) vpms.elementAt(i);
         }
      }

      return array;
   }

   /**
    * Verify whether names of models is correct.
    */
   public boolean verify() {
      // Keys the table by private name and stops at the first repeat; with names a, b, a the third
      // entry is found, a message naming a is shown and false is returned. Names are compared
      // exactly, so case differences count as distinct.
      Hashtable nameTable = new Hashtable();

      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = (VirtualPrivateModel) vpms.elementAt(i);

         if(nameTable.get(vpm.getPrivateName()) != null) {
            JOptionPane.showMessageDialog(this, Catalog.getString(
               "Virtual private models with duplicate names") + ": " +
               vpm.getPrivateName());

            return false;
         }

         nameTable.put(vpm.getPrivateName(), "");
      }

      return true;
   }

   /**
    * Fire a change event.
    */
   private void valueChanged() {
      // Listeners are called in the order they were added, each with a fresh ChangeEvent whose
      // source is this pane.
      Enumeration iterator = listeners.elements();

      while(iterator.hasMoreElements()) {
         ((ChangeListener) iterator.nextElement()).stateChanged(
            new ChangeEvent(this));
      }
   }

   /**
    * Check all the buttons and proprety pane to enable or not.
    */
   private void setEnabled() {
      // Editing controls need a current model; Show additionally needs a selected entry in the
      // hidden list, while Hide only needs the model.
      boolean enabled = (currentVPM != null);
      deleteModelB.setEnabled(enabled);
      nameTF.setEnabled(enabled);
      hideB.setEnabled(enabled);
      showB.setEnabled(enabled && hiddenList.getSelectedValue() != null);
      entityCB.setEnabled(enabled);
      ceditPane.setEnabled(enabled);
   }

   /**
    * Update name, condition and hidden list fields.
    */
   private void updateFields() {
      // setText fires a remove and then an insert event; with the listener attached, the remove
      // would briefly rename the current model to an empty name and fire spurious change events,
      // so it is detached while the text is reloaded.
      nameTF.getDocument().removeDocumentListener(nameListener);

      // update the all items when the selected item changed
      if(currentVPM == null) {
         nameTF.setText("");
         ceditPane.setCondition(null);
      }
      else {
         nameTF.setText(currentVPM.getPrivateName());
         // Conditions are looked up by the entity name selected in the combo, so the editor only
         // shows conditions for that one entity.
         ceditPane.setCondition(
            currentVPM.getConditions((String) entityCB.getSelectedItem()));
      }

      ((HiddenListModel) hiddenList.getModel()).update();
      Dimension dim = hiddenList.getSize();
      hiddenList.repaint(new Rectangle(0, 0, dim.width, dim.height));
      nameTF.getDocument().addDocumentListener(nameListener);
   }

   /**
    * Check if a vpm exists.
    */
   private boolean isVPMExists(String name) {
      // Exact, case-sensitive comparison of private names, used to reject a name typed for a new
      // model.
      for(int i = 0; i < vpms.size(); i++) {
         if(((VirtualPrivateModel) vpms.elementAt(i)).getPrivateName()
            .equals(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Edit subquery.
    */
   public void editSubquery(UniformSQL sql) {
      try {
         // The wizard's query uses the repository data source named by the data model, and the
         // wizard edits a copy of sql so that closing it without the action leaves the caller's
         // object untouched.
         JDBCSubqueryWizard wizard = new JDBCSubqueryWizard();
         XQuery query = new JDBCQuery();
         query.setDataSource(repository.getDataSource(datamodel.getDataSource()));
         wizard.setSession(session);
         wizard.setQuery(query);
         wizard.setSQL(new UniformSQL(sql));
         wizard.show(Common2D.findFrame(this), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // On confirmation the wizard result is read back into the same sql object passed
               // in, so the caller sees the edit in place; any failure is only logged.
               wizard.update();
               sql.read((UniformSQL) wizard.getSQL());
            }
         });
      }
      catch(Exception ex) {
         XLog.print(ex);
      }
   }

   /**
    * Condition change listener.
    */
   private PropertyChangeListener condListener =
      new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent e) {
            // update condition when it is changed
            if(currentVPM != null && ceditPane.isValueChanged()) {
               currentVPM.setConditions((String) entityCB.getSelectedItem(),
                  ceditPane.getCondition());
               ceditPane.setValueChanged(false);
               valueChanged();
            }
         }
      };

   /**
    * Add model button listener.
    */
   ActionListener addModelListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // query an unique name
            String msg = Catalog.getString("Private Name") + ":";
            String title = Catalog.getString("New Virtual Private Model");
            String privateName = null;

            // Keeps asking until the name is unused or the dialog is cancelled; cancel returns
            // null and aborts without adding anything.
            while(true) {
               privateName = JOptionPane.showInputDialog(VPMPane.this, msg,
                  title, JOptionPane.QUESTION_MESSAGE);

               if(privateName == null) {
                  return;
               }

               if(!isVPMExists(privateName)) {
                  break;
               }

               JOptionPane.showMessageDialog(VPMPane.this,
                  Catalog.getString("Model already exists. Please select a " +
                  "different name."));
            }

            VirtualPrivateModel vpm = new VirtualPrivateModel();

            // An empty name gets an automatic one; with vpm1 and vpm2 already present, count rises
            // 1, 2, 3 as each name is found, and vpm3 is used. Each increment restarts the scan
            // from the first model.
            if(privateName.equals("")) {
               int count = 1;

               while(true) {
                  privateName = "vpm" + count;
                  boolean found = false;

                  for(int i = 0; i < vpms.size(); i++) {
                     if(((VirtualPrivateModel) vpms.get(i)).getPrivateName()
                        .equals(privateName)) {
                        count++;
                        found = true;
                        break;
                     }
                  }

                  if(!found) {
                     break;
                  }
               }
            }

            vpm.setPrivateName(privateName);
            ((VPMListModel) vpmList.getModel()).addVPM(vpm);
            currentVPM = vpm;
            valueChanged();
            updateFields();
         }
      };

   /**
    * Delete model button listener.
    */
   ActionListener deleteModelListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // The list model mirrors vpms in order, so the list's selected index is also the
            // model's position in the vector.
            int ind = vpmList.getSelectedIndex();

            if(ind >= 0) {
               VirtualPrivateModel vpm =
                  (VirtualPrivateModel) vpms.elementAt(ind);
               ((VPMListModel) vpmList.getModel()).removeVPM(vpm);
               valueChanged();
            }
         }
      };

   /**
    * List listener. For VPM list and hidden attribute list.
    */
   ListSelectionListener listListener = new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            if(e.getSource() == vpmList) {
               int ind = ((JList) e.getSource()).getSelectedIndex();

               // A cleared selection gives index -1 and leaves currentVPM as it was; only
               // removeVPM resets it to null.
               if(ind >= 0) {
                  currentVPM = (VirtualPrivateModel) vpms.elementAt(ind);
                  updateFields();
               }
            }

            setEnabled();
         }
      };

   /**
    * Show attribute button listener.
    */
   ActionListener showListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Unhides the entry at the selected row; the button is only enabled when such a row is
            // selected.
            int ind = hiddenList.getSelectedIndex();
            ((HiddenListModel) hiddenList.getModel()).removeHiddenAttribute(ind);
            valueChanged();
         }
      };

   /**
    * Hide attribute button listener.
    */
   ActionListener hideListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            JDialog parent = null;

            // find the parent dialog
            for(Component p = VPMPane.this; p != null; p = p.getParent()) {
               if(p instanceof JDialog) {
                  parent = (JDialog) p;
                  break;
               }
            }

            HideAttributeDialog hideAttDialog =
               new HideAttributeDialog(VPMPane.this, parent);
            // This call shows the modal picker and returns only after it closes; null means
            // cancelled or nothing picked.
            AttributeRef[] attRefs = hideAttDialog.getAttributeRefs();

            if(attRefs != null) {
               // Each reference is added separately, so the hidden list receives one add event per
               // attribute.
               for(int i = 0; i < attRefs.length; i++) {
                  ((HiddenListModel) hiddenList.getModel())
                     .addHiddenAttribute(attRefs[i]);
               }

               valueChanged();
            }
         }
      };

   /**
    * Private name text field listener.
    */
   DocumentListener nameListener = new DocumentListener() {
         @Override
         public void insertUpdate(DocumentEvent e) {
            // Every keystroke renames the current model at once and fires a change event, so the
            // list row and any listeners stay in step with the field.
            String name = nameTF.getText();
            ((VPMListModel) vpmList.getModel()).changePrivateName(name);
            valueChanged();
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            insertUpdate(e);
         }

         @Override
         public void changedUpdate(DocumentEvent e) {
         }
      };

   /**
    * Model for VPM list.
    */
   static class VPMListModel extends AbstractListModel {
      /**
       * Constructor.
       */
      VPMListModel(VPMPane pane) {
         // Holds no data of its own; size and rows are read from the pane's vpms vector on each
         // call, and rows show the private names.
         this.pane = pane;
      }

      /**
       * Get the number of models.
       */
      @Override
      public int getSize() {
         return pane.vpms.size();
      }

      /**
       * Get the element at given index.
       */
      @Override
      public Object getElementAt(int ind) {
         return ((VirtualPrivateModel) pane.vpms.elementAt(ind))
            .getPrivateName();
      }

      /**
       * Add a virtual private model to the list.
       */
      public void addVPM(VirtualPrivateModel model) {
         // Appends at the end and fires the add for that last index; selecting the row then drives
         // listListener, which makes the new model current.
         pane.vpms.addElement(model);
         int ind = pane.vpms.size() - 1;
         fireIntervalAdded(this, ind, ind);
         pane.vpmList.setSelectedIndex(ind);
         pane.updateFields();
         pane.setEnabled();
      }

      /**
       * Remove a virtual private model from the list.
       */
      public void removeVPM(VirtualPrivateModel model) {
         // Looks the model up by equals; a model not in the vector is ignored.
         int ind = pane.vpms.indexOf(model);

         if(ind < 0) {
            return;
         }

         pane.vpms.removeElementAt(ind);
         fireIntervalRemoved(this, ind, ind);
         // After removal nothing is selected in the editors, so currentVPM is cleared and the
         // fields and buttons are reset to the empty state.
         pane.currentVPM = null;
         pane.updateFields();
         pane.setEnabled();
      }

      /**
       * Change the private name of current virtual private model.
       */
      public void changePrivateName(String name) {
         if(pane.currentVPM == null) {
            return;
         }

         pane.currentVPM.setPrivateName(name);
         // Repaints only the selected row, which is taken to be the row of currentVPM whose name
         // just changed.
         int ind = pane.vpmList.getSelectedIndex();
         fireContentsChanged(this, ind, ind);
      }

      private final VPMPane pane;
   }

   /**
    * Model for hidden attribute list.
    */
   static class HiddenListModel extends AbstractListModel {
      /**
       * Constructor.
       */
      HiddenListModel(VPMPane pane) {
         // currentCount is the number of rows the JList was last told about; update compares it
         // with the current model's hidden count.
         this.pane = pane;
         currentCount = 0;
      }

      /**
       * Get the number of hidden attributes.
       */
      @Override
      public int getSize() {
         return (pane.currentVPM == null) ?
            0 : pane.currentVPM.getHiddenAttributeCount();
      }

      /**
       * Get the element at given index.
       */
      @Override
      public Object getElementAt(int ind) {
         // Rows are entity.attribute strings built from the hidden attribute references of the
         // current model; an index past the count yields null.
         if(pane.currentVPM == null) {
            return "";
         }

         if(ind >= pane.currentVPM.getHiddenAttributeCount()) {
            return null;
         }

         AttributeRef attributeRef = pane.currentVPM.getHiddenAttributeAt(ind);
         return attributeRef.getEntity() + "." + attributeRef.getAttribute();
      }

      /**
       * Add a hidden attribute to the list.
       */
      public void addHiddenAttribute(AttributeRef attRef) {
         if(pane.currentVPM == null) {
            return;
         }

         pane.currentVPM.hideAttribute(attRef.getEntity(), attRef.getAttribute());
         // The new entry is reported at the last index, count minus one, and then selected so Show
         // becomes usable at once.
         int ind = pane.currentVPM.getHiddenAttributeCount() - 1;
         fireIntervalAdded(this, ind, ind);
         pane.hiddenList.setSelectedIndex(ind);
         pane.setEnabled();
      }

      /**
       * Remove a hidden attribute from the list.
       */
      public void removeHiddenAttribute(int ind) {
         if(pane.currentVPM == null) {
            return;
         }

         // The reference is read before showAttribute removes it, since afterwards the index would
         // point at a different entry or past the end.
         AttributeRef attRef = pane.currentVPM.getHiddenAttributeAt(ind);
         pane.currentVPM.showAttribute(attRef.getEntity(), attRef.getAttribute());
         fireIntervalRemoved(this, ind, ind);
         pane.setEnabled();
      }

      /**
       * Update the list and fire contents changed.
       */
      public void update() {
         // With no current model, every row last reported is announced as removed; for example a
         // previous count of 4 fires removal of rows 0 to 3.
         if(pane.currentVPM == null && currentCount > 0) {
            fireIntervalRemoved(this, 0, currentCount - 1);
            currentCount = 0;
         }
         else if(pane.currentVPM != null &&
            pane.currentVPM.getHiddenAttributeCount() > 0)
         {
            // Shrinking: with 5 rows shown and 3 now hidden, rows 0 to 2 are marked changed and
            // rows 3 to 4 removed.
            if(currentCount > pane.currentVPM.getHiddenAttributeCount()) {
               fireContentsChanged(this, 0,
                  pane.currentVPM.getHiddenAttributeCount() - 1);
               fireIntervalRemoved(this, pane.currentVPM.getHiddenAttributeCount(),
                  currentCount - 1);
            }
            else if(currentCount > 0) {
               // Growing or equal: with 2 rows shown and 4 now hidden, rows 0 to 1 are marked
               // changed and rows 2 to 3 added.
               fireContentsChanged(this, 0, currentCount - 1);

               if(currentCount < pane.currentVPM.getHiddenAttributeCount()) {
                  fireIntervalAdded(this, currentCount,
                     pane.currentVPM.getHiddenAttributeCount() - 1);
               }
            }
            else {
               // Nothing was shown before, so all current rows, 0 to count minus one, are reported
               // as added.
               fireIntervalAdded(this, 0,
                  pane.currentVPM.getHiddenAttributeCount() - 1);
            }
         }

         // The count is only recorded while a model exists; the null case above already reset it
         // to 0.
         if(pane.currentVPM != null) {
            currentCount = pane.currentVPM.getHiddenAttributeCount();
         }
      }

      int currentCount;
      private final VPMPane pane;
   }

   /**
    * Dialog for hidden attributes.
    */
   static class HideAttributeDialog extends JDialog {
      /**
       * Constructor.
       * @param pane vpm pane.
       * @param parent the parent dialog.
       */
      public HideAttributeDialog(VPMPane pane, Dialog parent) {
         // The dialog is modal, so show in getAttributeRefs blocks until OK or Cancel disposes it.
         super(parent, Catalog.getString("Hide Attribute"), true);
         this.pane = pane;

         okListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ok = true;
               dispose();
            }
         };

         cancelListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               ok = false;
               dispose();
            }
         };

         tableListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               // OK stays disabled until at least one row is selected, so confirming always
               // returns some attributes.
               okB.setEnabled(table.getSelectedRow() >= 0);
            }
         };

         ok = false;

         okB = new JButton("  " + Catalog.getString("OK") + "  ");
         cancelB = new JButton(Catalog.getString("Cancel"));

         Vector columns = new Vector();
         columns.addElement(Catalog.getString("Entity"));
         columns.addElement(Catalog.getString("Attribute"));
         Vector data = new Vector();
         // Lists every attribute of every entity that the current model does not hide yet; it
         // reads pane.currentVPM, which Hide only allows when a model is selected.
         Iterator eiterator = pane.datamodel.getEntities();

         while(eiterator.hasNext()) {
            XEntity entity = (XEntity) eiterator.next();
            Iterator iterator = entity.getAttributes().asIterator();

            while(iterator.hasNext()) {
               XAttribute att = (XAttribute) iterator.next();

               if(!pane.currentVPM.isHidden(entity.getName(), att.getName())) {
                  Vector vec = new Vector();
                  vec.addElement(entity.getName());
                  vec.addElement(att.getName());

                  data.addElement(vec);
               }
            }
         }

         // Cells are read-only so the table acts purely as a multi-row picker.
         table = new JTable(data, columns) {
            @Override
            public boolean isCellEditable(int r, int c) {
               return false;
            }
         };

         table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         table.setRowSelectionAllowed(true);
         table.getSelectionModel().addListSelectionListener(tableListener);

         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(new JLabel(Catalog.getString("Select Attribute")
            + ":"), BorderLayout.NORTH);
         getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

         JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
         p.add(okB);
         okB.addActionListener(okListener);
         okB.setEnabled(false);
         p.add(cancelB);
         cancelB.addActionListener(cancelListener);
         getContentPane().add(p, BorderLayout.SOUTH);
         setSize(400, 250);
      }

      /**
       * Show dialog and get attributes.
       */
      public AttributeRef[] getAttributeRefs() {
         // show blocks until the dialog is disposed; closing the window without a button leaves ok
         // false and returns null.
         show();

         if(ok) {
            int[] sel = table.getSelectedRows();

            if(sel.length == 0) {
               return null;
            }

            AttributeRef[] attRefs = new AttributeRef[sel.length];

            for(int i = 0; i < sel.length; i++) {
               // Column 0 holds the entity name and column 1 the attribute name, matching the row
               // vectors built in the constructor.
               attRefs[i] = new AttributeRef(
                  (String) table.getValueAt(sel[i], 0),
                  (String) table.getValueAt(sel[i], 1));
            }

            return attRefs;
         }

         return null;
      }

      ActionListener okListener;
      ActionListener cancelListener;
      ListSelectionListener tableListener;
      boolean ok;
      JTable table;
      JButton okB;
      JButton cancelB;
      private final VPMPane pane;
   }

   /**
    * Data model listener to sync vpm attributes with the data model.
    */
   private DataModelListener modelListener = new DataModelListener() {
         @Override
         public void entityAdded(DataModelEvent evt) {
         }

         // clean up the conditions of the removed entity
         @Override
         public void entityRemoved(DataModelEvent evt) {
            // When an entity disappears, its stored conditions are cleared in every model by
            // setting them to null.
            for(int i = 0; i < vpms.size(); i++) {
               ((VirtualPrivateModel) vpms.get(i)).setConditions(
                  evt.getEntity(), null);
            }
         }

         @Override
         public void attributeAdded(DataModelEvent evt) {
         }

         @Override
         public void entityRenamed(DataModelEvent evt) {
         }

         @Override
         public void entityChanged(DataModelEvent evt) {
         }

         @Override
         public void attributeRenamed(DataModelEvent evt) {
         }

         @Override
         public void attributeChanged(DataModelEvent evt) {
         }

         @Override
         public void attributeRemoved(DataModelEvent evt) {
            // When an attribute disappears, every model unhides it so no hidden reference outlives
            // the attribute.
            for(int i = 0; i < vpms.size(); i++) {
               ((VirtualPrivateModel) vpms.get(i)).showAttribute(
                  evt.getEntity(), evt.getAttribute());
            }
         }
      };

   private XDataModel datamodel;
   private XRepository repository;
   private Object session;
   private Vector listeners = new Vector();
   /**
    * Shared with both list models and all listeners; its order is the display order of vpmList.
    */
   Vector vpms = new Vector();
   /**
    * The model being edited; null means none is selected and the editing controls are disabled.
    */
   VirtualPrivateModel currentVPM = null;
   javax.swing.JList vpmList;
   javax.swing.JList hiddenList;
   javax.swing.JScrollPane vpmScroll;
   javax.swing.JScrollPane hiddenScroll;
   javax.swing.JPanel listPanel;
   javax.swing.JPanel namePanel;
   javax.swing.JPanel propPanel;
   javax.swing.JPanel hiddenPanel;
   javax.swing.JPanel conditionPanel;
   javax.swing.JButton addModelB;
   javax.swing.JButton deleteModelB;
   javax.swing.JButton showB;
   javax.swing.JButton hideB;
   javax.swing.JTextField nameTF;
   javax.swing.JSplitPane split;
   javax.swing.JLabel nameLabel;
   javax.swing.JTabbedPane tab;
   ConditionPane ceditPane;
   javax.swing.tree.TreeSelectionModel selectionModel;
   javax.swing.JComboBox entityCB;
}
