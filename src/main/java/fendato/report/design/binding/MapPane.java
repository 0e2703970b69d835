/*
 * A Swing pane for editing a map binding: the user picks geography and aggregate columns and an
 * aggregate formula. populate clones the binding's MapAttr into a working copy. The copy is shared
 * by the available-fields list model, the aggregate combo model and the geography pane, and each
 * model listens to it for column changes. update writes a fresh clone of that copy back into the
 * binding. bindingListener drops the working copy when the binding changes from outside, so
 * setContext must run before populate, and populate before editing.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.FormulaPane;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.MapAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.map.MapLayer;
import fendato.uql.ColumnSelection;
import fendato.uql.erm.DataRef;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.SimpleTitledBorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * This class is a Map attribute panel.
 */
public class MapPane extends FilterPane {
   /**
    * Constructor.
    */
   public MapPane() {
      // Components are built once here. Both models report size zero until populate hands them a
      // MapAttr, so nothing is listed before then.
      super();
      initComponents();
   }

   /**
    * Get the name of this composite.
    */
   @Override
   public String getName() {
      return catalog.getString("Map Data");
   }

   /**
    * Update data binding/attribute.
    */
   @Override
   protected boolean update(boolean test) {
      // update zoom level from the first layer
      for(Enumeration e = mapAttr.getLayers(); e.hasMoreElements();) {
         // The loop breaks after one pass, so only the first layer's zoom threshold is used; with
         // no layers the zoom level is left unchanged.
         MapLayer layer = (MapLayer) e.nextElement();
         int zoomThreshold = layer.getZoomThreshold();
         mapAttr.setZoomLevel(zoomThreshold);
         break;
      }

      // The listener is taken off the binding and its current MapAttr before the swap, so any
      // event raised while the new MapAttr is set cannot reach bindingListener and null the
      // working copy; it is reattached to the binding and the new clone afterwards.
      mapBinding.removePropertyChangeListener(bindingListener);

      mapBinding.getMapAttr().removePropertyChangeListener(bindingListener);

      // A clone is stored rather than mapAttr itself, so further edits in the pane do not reach
      // the binding until the next update.
      MapAttr mattr = (MapAttr) mapAttr.clone();
      mattr.addPropertyChangeListener(bindingListener);
      mapBinding.setMapAttr(mattr);
      mapBinding.addPropertyChangeListener(bindingListener);
      geographyPane.stopEditing();

      // Always reports success; input is checked separately through verifyApply.
      return true;
   }

   /**
    * Populate the contents of the tab with the general properties.
    */
   @Override
   public void populate() {
      // Needs setContext to have run first, because it reads mapBinding and its MapAttr, which
      // setContext guarantees is non-null. The clone is then handed to both models and the
      // geography pane, so all three edit one instance.
      mapAttr = (MapAttr) mapBinding.getMapAttr().clone();

      ((FieldListModel) fieldsList.getModel()).setMapAttr(mapAttr);
      ((AggregateComboBoxModel) aggregateCombo.getModel()).setMapAttr(mapAttr);
      geographyPane.setMapAttr(mapAttr);

      // The formula pane gets the binding's column selection, so the formula can refer to its
      // columns, and it starts from the stored aggregate formula.
      formulaPane.setTable(mapBinding.getColumnSelectionAttr());
      formulaPane.setFormula(mapAttr.getAggregateFormula());

      setEnabled();
   }

   /**
    * Verify the input and display an error dialog if the input is invalid.
    */
   @Override
   public boolean verify(boolean showMessage) {
      // With showMessage false this returns true without checking anything; only a call that may
      // show dialogs runs the full check.
      return !showMessage || verifyApply(true);
   }

   /**
    * Verify the input and display an error dialog if the input is invalid.
    */
   @Override
   public boolean verifyApply() {
      return verifyApply(true);
   }

   // <p>Verify the input of the pane.</p>
   // @return true if input of the pane is valid.
   private boolean verifyApply(boolean showMessage) {
      // Checks run in order: formula, then geography count, then aggregate column. If the formula
      // fails, the later checks are skipped. A valid formula is written into mapAttr even when a
      // later check fails. Example: valid formula, zero geography columns gives the
      // selectGeography warning and false.
      boolean valid = true;

      if(mapAttr != null) {
         if(formulaPane.verify()) {
            mapAttr.setAggregateFormula(formulaPane.getFormula());

            if(mapAttr.getGeographyColumnCount() == 0) {
               if(showMessage) {
                  GuiTool.showMessageDialog(this,
                     catalog.getString("designer.map.selectGeography"),
                     catalog.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
               }

               valid = false;
            }
            else if(mapAttr.getAggregateColumn() == null) {
               if(showMessage) {
                  GuiTool.showMessageDialog(this,
                     catalog.getString("designer.map.selectAggregate"),
                     catalog.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
               }

               valid = false;
            }
         }
         else {
            if(showMessage) {
               GuiTool.showMessageDialog(this,
                  catalog.getString("Invalid aggregate formula"),
                  catalog.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
            }

            valid = false;
         }
      }
      else if(showMessage && mapBinding.getMapAttr() == null) {
         GuiTool.showMessageDialog(this,
            catalog.getString("designer.map.specifyGeography"),
            catalog.getString("Invalid"), JOptionPane.WARNING_MESSAGE);
         valid = false;
      }

      return valid;
   }

   @Override
   protected void cancel() {
      super.cancel();
      geographyPane.stopEditing();
   }

   /**
    * Set the filter context.
    */
   @Override
   public void setContext(DesignFilterContext context) {
      super.setContext(context);

      // Listeners on the previous binding and its MapAttr are removed first, so a replaced binding
      // no longer clears this pane's working copy.
      if(mapBinding != null) {
         mapBinding.removePropertyChangeListener(bindingListener);

         mapBinding.getMapAttr().removePropertyChangeListener(bindingListener);
      }

      mapBinding = (MapBindingAttr)getBindingAttr();
      mapBinding.addPropertyChangeListener(bindingListener);

      // A MapAttr is created when the binding has none. This keeps the listener registration
      // below, and the later clone in populate, from working on null.
      if(mapBinding.getMapAttr() == null) {
         mapBinding.setMapAttr(new MapAttr());
      }

      mapBinding.getMapAttr().addPropertyChangeListener(bindingListener);
   }

   private void initComponents() {
      // One row of two equal columns with a 4-pixel gap: available fields on the left, geography
      // and aggregate settings on the right.
      setLayout(new GridLayout(1, 2, 4, 0));

      add(createFieldsPanel());
      add(createMappingPanel());
   }

   private JComponent createFieldsPanel() {
      JPanel pn = new JPanel();
      pn.setLayout(new BorderLayout());

      SimpleTitledBorder fieldsTitledBorder = new SimpleTitledBorder(
         catalog.getString("Available Fields"));

      pn.setBorder(fieldsTitledBorder);

      fieldsList = new JList<>();
      fieldsList.setModel(new FieldListModel());
      fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // BaseField values are shown through toView; any other non-null value is shown as its string
      // looked up in the report catalog; null keeps the default rendering.
      fieldsList.setCellRenderer(
         new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean isFocused) {
               JLabel lb = (JLabel)
                  super.getListCellRendererComponent(list, value, index,
                                                     isSelected, isFocused);

               if(value != null) {
                  if(value instanceof BaseField) {
                     lb.setText(((BaseField)value).toView());
                  }
                  else {
                     lb.setText(Catalog.getCatalog(
                                   null, Catalog.REPORT).getString(
                                      value.toString()));
                  }
               }

               return lb;
            }
         });

      // The list is both a drop target and a drag source. A field dropped on it is released from
      // its aggregate or geography role, and a field dragged from it carries a FieldTransferable.
      new DropTarget(fieldsList, DnDConstants.ACTION_MOVE, dropListener);
      new DragSource().createDefaultDragGestureRecognizer(fieldsList,
         DnDConstants.ACTION_MOVE, dragListener);

      JScrollPane sp = new JScrollPane();
      sp.setViewportView(fieldsList);

      pn.add(sp, BorderLayout.CENTER);

      return pn;
   }

   private JComponent createMappingPanel() {
      JPanel pn = new JPanel();
      pn.setLayout(new BorderLayout(0, 4));

      geographyPane = new GeographyPane(catalog);

      // The geography pane takes the remaining height; the aggregate panel sits below it at its
      // preferred height.
      pn.add(geographyPane, BorderLayout.CENTER);
      pn.add(createAggregatePanel(), BorderLayout.SOUTH);

      return pn;
   }

   private JComponent createAggregatePanel() {
      JPanel pn = new JPanel();
      pn.setLayout(new GridBagLayout());

      SimpleTitledBorder aggregateTitledBorder = new SimpleTitledBorder(
         catalog.getString("Aggregate Column"));

      pn.setBorder(aggregateTitledBorder);

      JLabel lb = new JLabel();
      lb.setText(catalog.getString("Column") + ":");

      GridBagConstraints gridC = new GridBagConstraints();

      // Row 0 holds the right-aligned "Column" label and the combo, which stretches horizontally
      // with weight 0.75.
      gridC.gridx = 0;
      gridC.gridy = 0;
      gridC.anchor = GridBagConstraints.EAST;
      gridC.insets = new Insets(2, 2, 2, 1);

      pn.add(lb, gridC);

      aggregateCombo = new JComboBox<>();
      aggregateCombo.setModel(new AggregateComboBoxModel());

      lb.setLabelFor(aggregateCombo);

      // Same rendering rule as the fields list: BaseField through toView, other values through the
      // report catalog.
      aggregateCombo.setRenderer(
         new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean isFocused) {
               JLabel lb = (JLabel)
                  super.getListCellRendererComponent(list, value, index,
                                                     isSelected, isFocused);

               if(value != null) {
                  if(value instanceof BaseField) {
                     lb.setText(((BaseField)value).toView());
                  }
                  else {
                     lb.setText(Catalog.getCatalog(
                                   null, Catalog.REPORT).getString(
                                      value.toString()));
                  }
               }

               return lb;
            }
         });

      gridC = new GridBagConstraints();
      gridC.gridx = 1;
      gridC.gridy = 0;
      gridC.fill = GridBagConstraints.HORIZONTAL;
      gridC.weightx = 0.75;
      gridC.insets = new Insets(2, 1, 2, 2);

      pn.add(aggregateCombo, gridC);

      lb = new JLabel();
      lb.setText(catalog.getString("Formula") + ":");

      gridC = new GridBagConstraints();
      gridC.gridx = 0;
      gridC.gridy = 1;
      gridC.anchor = GridBagConstraints.EAST;
      gridC.insets = new Insets(2, 2, 2, 1);

      pn.add(lb, gridC);

      formulaPane = new FormulaPane(true);
      formulaPane.hidePercentage();

      lb.setLabelFor(formulaPane);

      // gridC is reused from the "Formula" label, so its anchor carries over. The changed cell,
      // span and fill put the formula pane on row 2, stretched across both columns.
      gridC.gridx = 0;
      gridC.gridy = 2;
      gridC.gridwidth = 2;
      gridC.fill = GridBagConstraints.HORIZONTAL;
      gridC.weightx = 1.0;
      gridC.insets = new Insets(2, 2, 2, 2);

      pn.add(formulaPane, gridC);

      return pn;
   }

   private void setEnabled() {
   }

   private DropTargetListener dropListener = new DropTargetAdapter() {
         @Override
         public void drop(DropTargetDropEvent evt) {
            try {
               Transferable data = evt.getTransferable();

               // Only drops carrying the field flavor are handled; anything else, or a drop while
               // the working copy is null, is rejected.
               if(data.isDataFlavorSupported(FieldList.FieldTransferable.fieldFlavor)) {
                  Field field = (Field) data.getTransferData(
                              FieldList.FieldTransferable.fieldFlavor);

                  if(field != null && mapAttr != null) {
                     evt.acceptDrop(DnDConstants.ACTION_MOVE);
                     evt.dropComplete(true);

                     // A field equal to the aggregate column clears it. Otherwise layers are
                     // scanned in order, and only the first layer whose geography column equals
                     // the field has that column removed, so a drop removes at most one column.
                     if(field.equals(mapAttr.getAggregateColumn())) {
                        mapAttr.setAggregateColumn(null);
                     }
                     else {
                        for(Enumeration e = mapAttr.getLayers();
                            e.hasMoreElements();)
                        {
                           MapLayer layer = (MapLayer) e.nextElement();
                           DataRef ref = mapAttr.getGeographyColumn(layer);

                           if(field.equals(ref)) {
                              mapAttr.removeGeographyColumn(ref);

                              break;
                           }
                        }
                     }
                  }
                  else {
                     evt.rejectDrop();
                  }
               }
               else {
                  evt.rejectDrop();
               }
            }
            catch(Exception ex) {
               // Any failure while reading the transfer or changing the map attribute is logged at
               // error level and the drop is rejected.
               ReportLog.print(ex, ReportLog.ERROR);
               evt.rejectDrop();
            }

            setEnabled();
         }
      };

   private DragGestureListener dragListener = new DragGestureListener() {
         @Override
         public void dragGestureRecognized(DragGestureEvent evt) {
            // The cast requires every list value to be a Field. With no selection no drag is
            // started.
            final Field field = (Field) fieldsList.getSelectedValue();

            if(field != null) {
               FieldList.FieldTransferable tdata = new FieldList.FieldTransferable(field);
               evt.startDrag(DragSource.DefaultMoveDrop, tdata);
            }
         }
      };

   private PropertyChangeListener bindingListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent event) {
         // "viewPosition" changes are ignored. Any other property change on the binding or its
         // MapAttr sets the pane's working copy to null, so verifyApply and drops treat the pane
         // as unpopulated until populate runs again. Each model keeps its own reference.
         if(!"viewPosition".equals(event.getPropertyName())) {
            mapAttr = null;
         }
      }
   };

   /**
    * A list model for the available fields list.
    */
   private class FieldListModel extends AbstractListModel implements PropertyChangeListener {
      /**
       * Maps index to the index-th valid column of the binding's column selection. Example:
       * visible A, aggregate B, visible C give size 2, and index 1 returns C. Returns null when no
       * MapAttr is set or the index is past the end.
       */
      @Override
      public Object getElementAt(int index) {
         DataRef ref = null;

         if(mapAttr != null) {
            ColumnSelection columns = mapBinding.getColumnSelectionAttr().getColumnSelection();
            int k = 0;

            for(int j = 0; j < columns.getAttributeCount(); j++) {
               DataRef attr = columns.getAttribute(j);

               if(isValidColumn(attr)) {
                  if(k == index) {
                     return attr;
                  }

                  k++;
               }
            }
         }

         return ref;
      }

      /**
       * Every attribute of the column selection must be a Field, or the cast fails. A valid column
       * is visible and is neither the aggregate column nor a geography column.
       */
      private boolean isValidColumn(DataRef ref) {
         Field field = (Field) ref;

         return field.isVisible() && !ref.equals(mapAttr.getAggregateColumn()) &&
                 !mapAttr.isGeographyColumn(ref);
      }

      @Override
      public int getSize() {
         int count = 0;

         if(mapAttr != null) {
            ColumnSelection columns = mapBinding.getColumnSelectionAttr().getColumnSelection();

            for(int i = 0; i < columns.getAttributeCount(); i++) {
               DataRef attr = columns.getAttribute(i);

               if(isValidColumn(attr)) {
                  count++;
               }
            }
         }

         return count;
      }

      @Override
      public void propertyChange(PropertyChangeEvent event) {
         String property = event.getPropertyName();

         // A column set to null goes back into the list, so the size grows and the new last row is
         // announced. A column newly assigned leaves the list, so the row at the new size, the
         // former last index, is announced as removed. Example: three fields, aggregate cleared,
         // so size 4 and row 3 added.
         if("geographyColumn".equals(property) ||
            "aggregateColumn".equals(property))
         {
            int size = getSize();

            if(event.getNewValue() == null) {
               fireIntervalAdded(this, size - 1, size - 1);
            }
            else if(event.getOldValue() == null) {
               fireIntervalRemoved(this, size, size);
            }

            fireContentsChanged(this, 0, size);
         }
      }

      /**
       * mapAttr must be non-null. The old reference is cleared before the removal event, so
       * listeners that query the model during it already see size zero.
       */
      public void setMapAttr(MapAttr mapAttr) {
         if(this.mapAttr != null) {
            int oldSize = getSize();

            this.mapAttr.removePropertyChangeListener(this);
            this.mapAttr = null;

            if(oldSize > 0) {
               fireIntervalRemoved(this, 0, oldSize - 1);
            }
         }

         this.mapAttr = mapAttr;
         this.mapAttr.addPropertyChangeListener(this);

         int size = getSize();

         if(size > 0) {
            fireIntervalAdded(this, 0, size - 1);
         }
      }

      /**
       * This shadows the pane's mapAttr, so the model keeps its instance even after
       * bindingListener clears the pane's field.
       */
      private MapAttr mapAttr;
   }

   /**
    * A combo box model for aggregate combo box.
    */
   private class AggregateComboBoxModel extends AbstractListModel
      implements ComboBoxModel, PropertyChangeListener
   {
      /**
       * The selection is not held by the model; it is read from the MapAttr's aggregate column, so
       * a change made elsewhere shows here too.
       */
      @Override
      public Object getSelectedItem() {
         DataRef ref = null;

         if(mapAttr != null) {
            ref = mapAttr.getAggregateColumn();
         }

         return ref;
      }

      @Override
      public void setSelectedItem(Object obj) {
         // Ignored while no MapAttr is set. Rows for both the old and new selection are refreshed;
         // indexOf returns -1 for a value no longer in the list.
         if(mapAttr != null) {
            Object old = getSelectedItem();

            mapAttr.setAggregateColumn((DataRef) obj);

            if(old != null) {
               int index = indexOf(old);
               fireContentsChanged(this, index, index);
            }

            if(obj != null) {
               int index = indexOf(obj);
               fireContentsChanged(this, index, index);
            }
         }
      }

      @Override
      public Object getElementAt(int index) {
         DataRef ref = null;

         // find the attribute w.r.t. the index of valid columns. only those
         // columns works for aggregate are counted.
         if(mapAttr != null) {
            ColumnSelection columns = mapBinding.getColumnSelectionAttr().getColumnSelection();
            int k = 0;

            for(int j = 0; j < columns.getAttributeCount(); j++) {
               DataRef attr = columns.getAttribute(j);

               if(isValidColumn(attr)) {
                  if(k == index) {
                     return attr;
                  }

                  k++;
               }
            }
         }

         return ref;
      }

      /**
       * Unlike the fields list, the current aggregate column stays listed, so the combo can show
       * it as selected.
       */
      private boolean isValidColumn(DataRef ref) {
         Field field = (Field) ref;

         return field.isVisible() && !mapAttr.isGeographyColumn(ref);
      }

      @Override
      public int getSize() {
         int count = 0;

         if(mapAttr != null) {
            ColumnSelection columns = mapBinding.getColumnSelectionAttr().getColumnSelection();

            for(int i = 0; i < columns.getAttributeCount(); i++) {
               DataRef attr = columns.getAttribute(i);

               if(isValidColumn(attr)) {
                  count++;
               }
            }
         }

         return count;
      }

      /**
       * Linear scan over getElementAt, which itself scans the columns. Returns -1 for null or for
       * a value not among the valid columns.
       */
      public int indexOf(Object obj) {
         int index = -1;
         int sz = getSize();

         if(obj != null) {
            for(int i = 0; i < sz; i++) {
               if(obj.equals(getElementAt(i))) {
                  index = i;
                  break;
               }
            }
         }

         return index;
      }

      @Override
      public void propertyChange(PropertyChangeEvent event) {
         // Only geography changes alter the combo's membership, since the aggregate column stays
         // listed. Added and removed rows follow the same rule as the fields list.
         if("geographyColumn".equals(event.getPropertyName())) {
            int size = getSize();

            if(event.getNewValue() == null) {
               fireIntervalAdded(this, size - 1, size - 1);
            }
            else if(event.getOldValue() == null) {
               fireIntervalRemoved(this, size, size);
            }

            fireContentsChanged(this, 0, size);
         }
      }

      /**
       * mapAttr must be non-null. As in the fields model, the old reference is cleared before the
       * removal event and the new rows are announced after registering.
       */
      public void setMapAttr(MapAttr mapAttr) {
         if(this.mapAttr != null) {
            int oldSize = getSize();

            this.mapAttr.removePropertyChangeListener(this);
            this.mapAttr = null;

            if(oldSize > 0) {
               fireIntervalRemoved(this, 0, oldSize - 1);
            }
         }

         this.mapAttr = mapAttr;
         this.mapAttr.addPropertyChangeListener(this);

         int size = getSize();

         if(size > 0) {
            fireIntervalAdded(this, 0, size - 1);
         }

         // refresh the selected item so the combo box shows the
         // current selection
         Object v = getSelectedItem();

         if(v != null) {
            int index = indexOf(v);
            fireContentsChanged(this, index, index);
         }
      }

      /**
       * Shadows the pane's mapAttr for the same reason as in the fields model.
       */
      private MapAttr mapAttr = null;
   }

   /**
    * The binding supplied by setContext; its MapAttr is replaced on each update.
    */
   private MapBindingAttr mapBinding = null;
   /**
    * The pane's working copy: null until populate, and set back to null by bindingListener.
    */
   private MapAttr mapAttr = null;
   private JList fieldsList = null;
   private GeographyPane geographyPane = null;
   private JComboBox aggregateCombo = null;
   private FormulaPane formulaPane = null;
}
