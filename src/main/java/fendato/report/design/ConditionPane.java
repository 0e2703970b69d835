package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.WorksheetEngine;
import fendato.report.internal.BrowseSupport;
import fendato.report.internal.Util;
import fendato.report.internal.binding.Field;
import fendato.uql.AbstractCondition;
import fendato.uql.ColumnSelection;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.XCondition;
import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.WorksheetProcessor;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.erm.CompositeDataRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.DataRefWrapper;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.HierarchyListModel;
import fendato.uql.util.XSourceInfo;
import fendato.uql.util.gui.AbstractConditionPane;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel that lets the user edit a list of conditions. It contains a combo
 * box to select the field for a condition, a condition editor pane, a list
 * of added conditions, a pane to hold the operator and append/modify
 * buttons.
 */
public class ConditionPane extends AbstractConditionPane {
   /**
    * Create an empty condition pane.
    */
   public ConditionPane() {
      this(false);
   }

   /**
    * Browse stays at its default of true.
    */
   public ConditionPane(boolean hideField) {
      this.hideField = hideField;
      initLayout();
   }

   /**
    * Both flags are set before initLayout because createItemPane reads hideField and browse while
    * the item pane is built.
    */
   public ConditionPane(boolean hideField, boolean browse) {
      this.hideField = hideField;
      this.browse = browse;
      initLayout();
   }

   /**
    * Check if browse is enabled.
    */
   public boolean isBrowsable() {
      return browse;
   }

   /**
    * Set browse enabled state.
    */
   public void setBrowsable(boolean browse) {
      this.browse = browse;
   }

   /**
    * Ensure the popup is no longer shown.
    */
   public void popdown() {
      itemPane.popdown();
   }

   /**
    * Lay out the item pane and the operator pane in the first row and the
    * clauses pane below them.
    */
   protected void initLayout() {
      Grid2Layout layout = new Grid2Layout(new Insets(1, 1, 1, 1));
      setLayout(layout);

      // populate runs last because it updates itemPane, the list selection and the operator
      // buttons built by these calls.
      add(itemPane = createItemPane(), layout.at(0, 0, 1, 1).setWeightX(1));
      add(createOperatorPane(), layout.at(0, 1, 1, 1).setWeightX(0));
      add(createClausesPane(), layout.at(1, 0, 1, 2));
      populate(new ConditionList());
   }

   /**
    * Create an editor to edit the condition.
    * @param lt the type of the condition field.
    */
   protected ConditionEditor createCondEditor(XTypeNode lt, ColumnSelection columns, boolean browse) {
      ConditionEditor editor = new ConditionEditor(lt, browse);
      editor.init();
      return editor;
   }

   /**
    * Populate this pane from a condition list.
    * @param cl Specify the condition list of this pane. If it is null, the
    * condition list is empty.
    */
   public void populate(ConditionList cl) {
      // A null list is treated as an empty one, which leaves no selection and puts the pane in
      // Append mode.
      ConditionList cl0 = (cl == null) ? new ConditionList() : cl; 

      hierarchyMD = new ConditionModel(cl0);
      conditionLT.setModel(hierarchyMD);
      // The first element is selected so the edit pane shows it instead of a blank append form.
      if (hierarchyMD.getSize() > 0) {
         conditionLT.setSelectedIndex(0);
      }

      populateEditPane();
      // The flags are cleared after populateEditPane, because loading an item runs the field
      // listener, and that marks the pane as changed.
      changed = false;
      itemPane.setChanged(false);
      setEnabled();
   }

   /**
    * Set the valid columns.
    */
   public void validate(ColumnSelection columns) {
      this.columns = columns;

      // With the field combo hidden, the first column becomes the fixed field for every condition
      // built here.
      if(hideField) {
         fixedAttr = columns.getAttribute(0);
      }

      itemPane.validate(columns);
      setEnabled();
   }

   /**
    * Save the change of a condition item.
    */
   public boolean saveConditionChange() {
      // A pending edit is committed first, by Modify if it is enabled and otherwise by
      // Insert/Append; both may show an error dialog instead of committing.
      if(modifyB.isEnabled()) {
         modifyB.doClick();
      }
      else if(aoiB.isEnabled()) {
         aoiB.doClick();
      }

      // Only a selected condition item is checked; a selected junction operator always reports
      // success.
      int index = conditionLT.getSelectedIndex();

      if(hierarchyMD.isConditionItem(index)) {
         ConditionItem item = itemPane.getConditionItem();

         return item != null && item.getXCondition().isValid();
      }

      return true;
   }

   /**
    * Get the hierarchy condition list.
    */
   public ConditionList getConditionList() {
      return ((ConditionModel) hierarchyMD).getConditionList();
   }

   /**
    * Enable/disable this pane.
    */
   public void setEnabled(boolean b) {
      paneEnabled = b;
      setEnabled();
   }

   /**
    * Create a condition item panel.
    */
   protected AbstractItemPane createItemPane() {
      return new ConditionItemPane(hideField);
   }

   /**
    * Create an operator panel.
    */
   protected JPanel createOperatorPane() {
      andRB = new JRadioButton(catalog.getString("And"));
      orRB = new JRadioButton(catalog.getString("Or"));
      andRB.setSelected(true);

      ButtonGroup bg = new ButtonGroup();
      bg.add(andRB);
      bg.add(orRB);

      JPanel rbP = new JPanel(new BorderLayout());
      rbP.add(andRB, BorderLayout.WEST);
      rbP.add(orRB, BorderLayout.EAST);

      aoiB = new JButton(); 
      modifyB = new JButton(catalog.getString("Modify"));

      JPanel btnP = new JPanel(new BorderLayout(2, 2));
      btnP.add(aoiB, BorderLayout.NORTH); 
      btnP.add(modifyB, BorderLayout.SOUTH);

      JPanel operatorP = new JPanel(new BorderLayout());
      operatorP.add(rbP, BorderLayout.NORTH);
      operatorP.add(btnP, BorderLayout.SOUTH);

      aoiB.addActionListener(getInsertListener());
      modifyB.addActionListener(getModifyListener());

      setBorder(operatorP, catalog.getString("Operator"));

      andRB.setName("And Operator");
      orRB.setName("Or Operator");
      aoiB.setName("Apply");
      modifyB.setName("Modify");

      return operatorP;
   }

   protected static void setBorder(JPanel p, String s) {
      p.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createTitledBorder(s),
         BorderFactory.createEmptyBorder(5, 5, 5, 5)));
   }

   /**
    * Update the enabled state of the controls from the pane state and the
    * selected element.
    */
   private void setEnabled() {
      // The add button and operator radios follow the pane state alone; the rest also depend on
      // what the model allows at the selected index, which may be -1.
      int index = conditionLT.getSelectedIndex();

      itemPane.setEnabled(paneEnabled);
      aoiB.setEnabled(paneEnabled);
      andRB.setEnabled(paneEnabled);
      orRB.setEnabled(paneEnabled);

      modifyB.setEnabled(paneEnabled && hierarchyMD.isModifyable(index));
      removeB.setEnabled(paneEnabled && hierarchyMD.isRemoveable(index));
      clearB.setEnabled(paneEnabled && hierarchyMD.getSize() != 0);
      indentB.setEnabled(paneEnabled && hierarchyMD.isIndentable(index));
      unindentB.setEnabled(paneEnabled && hierarchyMD.isUnindentable(index));
      moveupB.setEnabled(paneEnabled && hierarchyMD.isMoveUpable(index));
      movedownB.setEnabled(paneEnabled && hierarchyMD.isMoveDownable(index));
   }

   /**
    * Set the source information which is used by Browse action.
    * This should be called before editing any condition started
    * from other panes.
    */
   public void setSourceInfo(XSourceInfo source) {
      this.source = source;
   }

   /**
    * Get the source information which is used by Browse action.
    */
   public XSourceInfo getSourceInfo() {
      return source;
   }

   /**
    * Populate the edit panel given the selected condition item.
    */
   protected void populateEditPane() {
      int selectedIndex = conditionLT.getSelectedIndex();

      // With no selection the button appends at the end, the editor is cleared and AND becomes the
      // default junction.
      if(selectedIndex == -1) {
         aoiB.setText(catalog.getString("Append"));
         itemPane.populate(null);
         andRB.setSelected(true);
      }
      else {
         // With a selection the new condition is inserted before the selected element.
         aoiB.setText(catalog.getString("Insert"));

         if(hierarchyMD.isConditionItem(selectedIndex)) {
            ConditionItem item = (ConditionItem)
               hierarchyMD.getElementAt(selectedIndex);
            itemPane.populate(item);
         }

         if(hierarchyMD.isJunctionOperator(selectedIndex)) {
            int andOr = ((JunctionOperator)
               hierarchyMD.getElementAt(selectedIndex)).getJunction();
            andRB.setSelected(andOr == JunctionOperator.AND);
            orRB.setSelected(andOr == JunctionOperator.OR);
            // An operator has no field or condition, so the item pane is cleared.
            itemPane.populate(null);
         }
      }
      // This is the baseline isChanged compares against to detect an AND/OR switch.
      lastAndOr = andRB.isSelected();
      setEnabled();
   }

   /**
    * Get action listener of modify button. A custom listener can be
    * created to override the default to customize the condition item.
    */
   public ActionListener getModifyListener() {
      return modifyListener;
   }

   private ActionListener modifyListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
         int index = conditionLT.getSelectedIndex();

         if(hierarchyMD.isConditionItem(index)) {
            ConditionItem item = itemPane.getConditionItem();

            if(item == null) {
               GuiTool.showMessageDialog(ConditionPane.this, selMsg);
               return;
            }

            if(!item.getXCondition().isValid()) {
               GuiTool.showMessageDialog(null, catalog.getString(
                  "common.condition.inputConditionValue"));
               return;
            }

            // isConditionValid shows its own error dialog when it fails.
            if(!isConditionValid(item)) {
               return;
            }

            if(item != null) {
               ((ConditionModel) hierarchyMD).setConditionItem(
                  index, item.getAttribute(), item.getXCondition());
            }
         }
         else {
            // setJunctionOperator ignores an index that is not an operator, so with no selection
            // the model is unchanged.
            int junc = JunctionOperator.AND;
            if(orRB.isSelected()) {
               junc = JunctionOperator.OR;
            }
            ((ConditionModel) hierarchyMD).setJunctionOperator(index, junc);
         }
         // The commit becomes the new baseline for isChanged.
         lastAndOr = andRB.isSelected();
         changed = false;
         itemPane.setChanged(false);
      }
   };

   /**
    * Get action listener of insert button. A custom listener can be
    * created to override the default to customize the condition item.
    */
   public ActionListener getInsertListener() {
      return insertListener;
   }

   private ActionListener insertListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
         int index = conditionLT.getSelectedIndex();
         int junc = JunctionOperator.AND;

         if(orRB.isSelected()) {
            junc = JunctionOperator.OR;
         }

         ConditionItem item = itemPane.getConditionItem();

         if(item == null) {
            GuiTool.showMessageDialog(ConditionPane.this, selMsg);
            return;
         }

         if(!item.getXCondition().isValid()) {
            GuiTool.showMessageDialog(null, catalog.getString(
               "common.condition.inputConditionValue"));
            return;
         }

         if(!isConditionValid(item)) {
            return;
         }

         ((ConditionModel) hierarchyMD).insert(
            index, item.getAttribute(), item.getXCondition(), junc);

         // After an append, the new last element is selected. After an insert, index holds the new
         // element. For example, with [c0, AND, c1] and c1 selected at 2, the list becomes [c0,
         // AND, new, OR, c1] and index 2 is the new item. With the operator at 1 selected, index 1
         // holds the new operator.
         index = index == -1 ? hierarchyMD.getSize() - 1 : index;

         conditionLT.setSelectedIndex(index);
         populateEditPane();
         changed = false;
         itemPane.setChanged(false);
      }
   };

   protected ColumnSelection columns;
   protected AbstractItemPane itemPane;

   /**
    * Check if a condition item is valid.
    * @return <tt>false</tt> if any string value of its Condition fails the
    * value check for the condition type.
    */
   private boolean isConditionValid(ConditionItem item) {
      // Null items and XConditions that are not plain Conditions are not checked here.
      if(item == null || !(item.getXCondition() instanceof Condition)) {
         return true;
      }

      Condition cond = item.getCondition();
      String type = cond.getType();

      Vector vals = cond.getValues();
      for(int i = 0; i < vals.size(); i++) {
         Object val = vals.get(i);

         // Only String values are checked against the condition type; other values pass.
         if(val instanceof String) {
            try {
               AbstractCondition.checkValueString((String) val, type);
            }
            catch(Exception ex) {
               // The first value that fails stops the check, and its exception message is shown to
               // the user.
               GuiTool.showMessageDialog(
                  this, ex.getMessage(), catalog.getString("Error"),
                  JOptionPane.ERROR_MESSAGE);

               return false;
            }
         }
      }

      return true;
   }

   /**
    * An abstract class for a condition item pane. It contains a field
    * picker and a condition appender for the ConditionPane. The subclass
    * must implement the methods:<ul>
    * <li>populate(ConditionItem item), to populate this pane from a condition.
    * <li>validate(ColumnSelection columns), to examine whether the fields
    * in the pane is valided against the new column selection.
    * <li>popdown(), to popdown the combobox.
    * </ul>
    */
   public abstract static class AbstractItemPane extends JPanel {
      public abstract void populate(ConditionItem item);
      public abstract ConditionItem getConditionItem();
      public abstract void validate(ColumnSelection columns);
      public abstract boolean isChanged();
      public abstract void setChanged(boolean changed);
      public abstract void popdown();
      public abstract void setEnabled(boolean b);
   }

   /**
    * A panel that has a column combo box and a condition editor.
    */
   protected class ConditionItemPane extends AbstractItemPane {
      public ConditionItemPane(boolean hideField) {
         Grid2Layout layout = new Grid2Layout(new Insets(0, 1, 0, 0));
         setLayout(layout);

         // The combo shows each DataRef by its toString.
         fieldCB = new XComboBox() {
            protected String itemToString(Object item) {
               return (item == null) ? null : ((DataRef) item).toString();
            }
         };

         // anchor flags for Grid2Layout
         int align = 64 | 8;

         if(!hideField) {
            fieldCB.setName("FieldCB");
            // The combo is always created and wired; it is only left out of the layout when the
            // field is hidden.
            add(fieldCB, layout.at(0, 0, 1, 1, align).setWeightX(0));
         }

         // This inner columns field is still null here, so the first editor has no column
         // selection and gets no date range provider.
         editor = createCondEditor(new StringType(), columns, browse);
         // The condition area spans two columns and starts at column 0 when the field combo is
         // hidden.
         add(condP, layout.at(0, hideField ? 0 : 1, 1, 2, align).setWeightX(1));

         // When built from initLayout the clauses list does not exist yet, so this first editor is
         // wired to the insert listener.
         if(conditionLT == null || conditionLT.getSelectedIndex() == -1) {
            editor.addInsertModifyActionListener(getInsertListener());
            editor.removeInsertModifyActionListener(getModifyListener());
         }
         else {
            editor.addInsertModifyActionListener(getModifyListener());
            editor.removeInsertModifyActionListener(getInsertListener());
         }

         setCondE(editor);
         ConditionPane.setBorder(this, catalog.getString("Condition"));

         fieldCB.addItemListener(fieldListener);
         fieldCB.setFont(ConditionEditor.bFont);
         setEnabled();

         // Fixes the combo width at 95 and keeps its natural height.
         Dimension dim = fieldCB.getPreferredSize();
         fieldCB.setPreferredSize(new Dimension(95, dim.height));

         fieldCB.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus)
            {
               super.getListCellRendererComponent(
                  list, value, index, isSelected, cellHasFocus);

               // Null shows as blank, and a Field shows its view text.
               if(value == null) {
                  this.setText("");
               }
               else if(value instanceof Field) {
                  this.setText(((Field) value).toView());
               }
               else {
                  this.setText(value.toString());
               }

               return this;
            }
         });
      }

      /**
       * Validate against new columns.
       * @param columns the new specified column selection.
       */
      public void validate(ColumnSelection columns) {
         this.columns = columns;

         // The listener is detached while the model is refilled, so clearing and adding do not
         // rebuild the editor on every change.
         fieldCB.removeItemListener(fieldListener);
         fieldMD.removeAllElements();

         for(int i = 0; i < this.columns.getAttributeCount(); i++) {
            addFieldToComboBox(fieldMD, this.columns.getAttribute(i));
         }

         fieldCB.setModel(fieldMD);
         fieldCB.addItemListener(fieldListener);
         setEnabled();
      }

      /**
       * Populate this item pane from a given condition item.
       * @param item the specified condition item.
       */
      @Override
      public void populate(ConditionItem item) {
         // The pane works on a clone, so the caller's item is unchanged until Modify or Insert
         // commits.
         this.item = (item == null) ? new ConditionItem() : (ConditionItem) item.clone();

         if(columns != null) {
            // Swing fires no item event when the selection stays the same. The listener is called
            // directly so the editor is always rebuilt for the column type.
            fieldCB.setSelectedItem(columns.findAttribute(this.item.getAttribute()));
            fieldListener.itemStateChanged(null);
         }

         // Values are loaded after the rebuild so they go into the new editor.
         editor.populate(this.item.getXCondition());

         if(item == null) {
            editor.setBrowsedData(null);
         }

         // Clears the change flag the field listener set while loading.
         setChanged(false);
      }

      /**
       * Get the condition item in this pane. This is always clones of the
       * item previously used in populate() or itself except that the fields
       * have been modified in the pane (the original item will not be
       * changed).
       * @return the current condition item in the pane, null if the field
       * cannot be determined since the condition field is not set properly
       * and fixedAttr is null.
       */
      @Override
      public ConditionItem getConditionItem() {
         // A fixed field overrides whatever the hidden combo holds.
         DataRef ref = fixedAttr != null ? fixedAttr :
            (DataRef) fieldCB.getSelectedItem(); 

         if(ref == null) {
            return null;
         }

         // The pane's own item is updated and returned, so repeated calls return the same object.
         item.setAttribute(ref);
         item.setXCondition(editor.getCondition());
         
         return item;
      }

      /**
       * Enable or diable this pane.
       * @param b true to enabled the pane, false otherwise.
       */
      @Override
      public void setEnabled(boolean b) {
         enabled = b;
         setEnabled();
      }

      /**
       * Check if the value of this pane has been changed.
       */
      @Override
      public boolean isChanged() {
         return changed || editor.isChanged();
      }

      /**
       * Set the changed state.
       */
      @Override
      public void setChanged(boolean changed) {
         // This writes the outer pane's flag, which the outer pane also resets.
         ConditionPane.this.changed = changed;
         editor.setChanged(changed);
      }

      /**
       * Popdown the combobox if it is showing.
       */
      @Override
      public void popdown() {
         editor.popdown();
      }

      private void setEnabled() {
         fieldCB.setEnabled(enabled);

         editor.setEnabled(enabled);
      }

      private void setCondE(ConditionEditor editor) {
         // The previous editor is dropped, then validate() lays out the replacement.
         condP.removeAll();
         condP.setLayout(new BorderLayout());
         condP.add(editor, BorderLayout.NORTH);

         if(columns != null) {
            editor.setDateRangeProvider(getDateRangeProvider());
         }

         validate();
      }

      // add the field, expanding composite refs into their attributes
      private void addFieldToComboBox(DefaultComboBoxModel model, DataRef ref) {
         // Composite refs are flattened recursively; only leaf refs become combo entries.
         if (ref instanceof CompositeDataRef) {
            CompositeDataRef cRef = (CompositeDataRef) ref;
            for (int i = 0; i < cRef.getAttributeCount(); i++) {
               addFieldToComboBox(model, cRef.getAttribute(i));
            }
         }
         else {
            model.addElement(ref);
         }
      }

      ItemListener fieldListener = new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e) {
            int index = fieldCB.getSelectedIndex();

            if(index != -1) {
               changed = true;
            }

            // With no field selected, the editor uses typeNode, which is StringType unless
            // setTypeNode was called.
            DataRef ref = (index == -1) ? null : (DataRef) fieldCB.getSelectedItem();

            XTypeNode lt = (ref == null) ? typeNode : ref.getTypeNode();

            if(ref instanceof DataRefWrapper) {
               ((DataRefWrapper) ref).getDataRef();
            }

            // A new editor is built on every field change, so values typed into the old one are
            // lost.
            editor = createCondEditor(lt, columns, browse);

            // Enter in the editor modifies the selected element or, with no selection, inserts.
            if(conditionLT != null && conditionLT.getSelectedIndex() != -1) {
               editor.addInsertModifyActionListener(getModifyListener());
               editor.removeInsertModifyActionListener(getInsertListener());
            }
            else {
               editor.addInsertModifyActionListener(getInsertListener());
               editor.removeInsertModifyActionListener(getModifyListener());
            }

            // Only editors built here get the browse listener; the one from the constructor does
            // not.
            editor.addBrowseListener(browseListener);
            setCondE(editor);
         }     
      };

      private ActionListener browseListener = new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            int index = fieldCB.getSelectedIndex();

            if(index != -1) {
               changed = true;
            }

            DataRef ref = (index == -1) ? null : (DataRef) fieldCB.getSelectedItem();
            XTypeNode lt = (ref == null) ? typeNode : ref.getTypeNode();

            try {
               // Browsing goes through the overridable hooks below, which return null in this
               // class.
               BrowseSupport supp = new BrowseSupport() {
                  @Override
                  public XQuery getLocalQuery(String name) {
                     return ConditionPane.this.getLocalQuery(name);
                  }

                  @Override
                  public WorksheetProcessor getWorksheetProcessor() {
                     return ConditionPane.this.getWorksheetProcessor();
                  }

                  @Override
                  public XQueryRepository getLocalQueryRepository() {
                     return ConditionPane.this.getLocalQueryRepository();
                  }
               };

               editor.setBrowsedData(Util.getBrowsedData(source, ref, lt, supp));
            }
            catch(Exception ex) {
               editor.setBrowsedData(null);
            }
         }
      };

      DefaultComboBoxModel fieldMD = new DefaultComboBoxModel<>();
      JComboBox fieldCB;

      JPanel condP = new JPanel();

      ConditionEditor editor;
      ConditionItem item;
      ColumnSelection columns;
      /**
       * The item pane stays disabled until setEnabled(true) is called on it.
       */
      boolean enabled = false;
   }

   class ConditionModel extends HierarchyListModel {
      public ConditionModel(ConditionList condList) {
         super(condList);
      }

      /**
       * Get the condition list.
       */
      public ConditionList getConditionList() {
         return (ConditionList) hierarchyList;
      }

      /**
       * Insert the condition item, operator before the cursor index.
       * @param index the cursor index.
       * @param item the condition item to be added/inserted.
       * @param operator the operator to be added/inserted.
       */
      public void insert(int index, ConditionItem item, JunctionOperator operator) {
         // Inserting discards any pending edit state.
         changed = false;
         itemPane.setChanged(false);

         if(((ConditionList) hierarchyList).isConditionItem(index)) {
            ((ConditionList) hierarchyList).insert(index, item);
            ((ConditionList) hierarchyList).insert(index + 1, operator);

            // Two rows were added at index and index + 1. An index that is neither an item nor an
            // operator adds nothing.
            fireIntervalAdded(this, index, index + 1);
         }
         else if(((ConditionList) hierarchyList).isJunctionOperator(index)) {
            ((ConditionList) hierarchyList).insert(index, operator);
            ((ConditionList) hierarchyList).insert(index + 1, item);

            fireIntervalAdded(this, index, index + 1);
         }
      }

      /**
       * Replace the condition item at the given index.
       * @param index index of the item to be replaced.
       * @param field DateRef to be set.
       * @param condition XCondition to be set.
       */
      public void setConditionItem(
         int index, DataRef field, XCondition condition)
      {
         if(((ConditionList) hierarchyList).isConditionItem(index)) {
            ((ConditionList) hierarchyList).setConditionItem(
               index, field, condition);
            fireContentsChanged(this, index, index);
         }
      }

      /**
       * Change an operator of a condition list.
       * @param index index of the operator to be changed.
       * @param junc operator (AND or OR)
       */
      public void setJunctionOperator(int index, int junc) {
         if(((ConditionList) hierarchyList).isJunctionOperator(index)) {
            ((ConditionList) hierarchyList).setJunctionOperator(index, junc);

            fireContentsChanged(this, index, index);
         }
      }

      /**
       * Add a new condition to the condition list.
       * @param index the currently selected element index. If -1, the
       * condition will be appended. Otherwise, the condition will be inserted
       * before the selected element.
       * @param field the field in the condition.
       * @param condition the condition to be added/inserted.
       * @param junc operator (AND or OR)
       */
      public void insert(
         int index, DataRef field, XCondition condition, int junc)
      {
         // The first condition goes in without an operator at level 0, and junc is ignored.
         if(((ConditionList) hierarchyList).getSize() == 0) {
            append(new ConditionItem(field, condition, 0));
         }
         else if(index == -1) {
            // An appended pair takes the nesting level of the current last element.
            int level = ((ConditionList) hierarchyList).getItem(getSize() - 1).getLevel();

            append(new JunctionOperator(junc, level));
            append(new ConditionItem(field, condition, level));
         }
         else {
            // An inserted pair takes the level of the selected element.
            int level = ((ConditionList) hierarchyList).getItem(index).getLevel();

            insert(index,
               new ConditionItem(field, condition, level),
               new JunctionOperator(junc, level));
         }
      }

      /**
       * Exchange the two condition elements in the condition list.
       * @param index one of the element to be exchanged.
       * @param i the other element to be exchanged.
       * @return i if succeeded, index otherwise.
       */
      public int exchangeConditionItem(int index, int i) {
         // Only field and condition are swapped; each position keeps its own level. The returned
         // index lets the caller move the selection.
         if(((ConditionList) hierarchyList).isConditionItem(index) &&
            ((ConditionList) hierarchyList).isConditionItem(i))
         {
            ConditionItem item0 = ((ConditionList)
               hierarchyList).getConditionItem(index);
            ConditionItem item1 = ((ConditionList)
               hierarchyList).getConditionItem(i);

            DataRef field = item0.getAttribute();
            XCondition condition = item0.getXCondition();

            setConditionItem(index, item1.getAttribute(), item1.getXCondition());
            setConditionItem(i, field, condition);

            return i;
         }
         else {
            return index;
         }
      }

      /**
       * Check the condition attributes against the column selection.
       * @return false if the selection is null or contains any of the
       * attributes at the condition item positions; true otherwise.
       */
      private boolean isMatching(ColumnSelection columnSelection) {
         if(columnSelection == null) {
            return false;
         }

         for(int i = 0; i < getSize(); i += 2) {
            DataRef datef = ((ConditionList) hierarchyList).getAttribute(i);

            if(columnSelection.containsAttribute(datef)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Set column field type.
    */
   public void setTypeNode(XTypeNode typeNode) {
      this.typeNode = typeNode;
   }

   /**
    * Return true if the value has been changed.
    */
   public boolean isChanged() {
      // Switching AND/OR since the last load or commit also counts as a change.
      return itemPane.isChanged() || andRB.isSelected() != lastAndOr;
   }

   /**
    * Get a local query with query name.
    */
   protected XQuery getLocalQuery(String qname) {
      return null;
   }

   /**
    * Get a date range repository or <tt>null</tt> if no repository available.
    */
   protected DateRangeProvider getDateRangeProvider() {
      return null;
   }

   /**
    * Get the worksheet processor.
    */
   protected WorksheetProcessor getWorksheetProcessor() {
      return null;
   }

   /**
    * Get the query repository.
    */
   protected XQueryRepository getLocalQueryRepository() {
      return null;
   }

   /**
    * Get a date range repository or <tt>null</tt> if no repository available.
    */
   protected DateRangeProvider getDateRangeProvider(ReportSheet ws) {
      AssetRepository rep = AssetUtil.getAssetRepository(true);

      // Without an asset repository there is no date range provider.
      if(rep == null) {
         return null;
      }

      return WorksheetEngine.getDateRangeProvider(rep, ws);
   }

   protected XSourceInfo source = null;
   private boolean browse = true; // enable browse
   private boolean hideField = false;
   /**
    * The pane starts disabled until setEnabled(true) is called.
    */
   private boolean paneEnabled;
   private boolean changed = false; // if the value is changed or not
   private boolean lastAndOr = true; // true for and (default)
   private DataRef fixedAttr = null; // used when the field selector is hidden
   // type of the condition field
   private XTypeNode typeNode = new StringType();
   private Catalog catalog = Catalog.getCatalog();
}
