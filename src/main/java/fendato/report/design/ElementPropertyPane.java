/*
 * Shows the bean properties of one or more report elements as name/value rows in an inherited
 * table model and writes edits back to every element. populateEditors builds the rows from each
 * element's property descriptors (for a cube element, those of its current element). It merges
 * same-named properties into one row and drops rows that not all elements share. When a value cell
 * changes, tmlistener range-checks a few properties and calls setProperty, which validates through
 * the property selector, invokes each element's write method and notifies registered listeners.
 * descs and syncs hold per-row descriptors and whether all elements showed the same value, which
 * decorateLabel uses to gray out rows.
 */
package fendato.report.design;

import fendato.report.BeanElement;
import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.bean.BeanUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementPropertyPane extends BeanPropertyPane {
   /**
    * Supplied through setPropertySelector, and populateEditors skips the isVisible filter while
    * none is set. validateChange rejects a change only by throwing, since setProperty ignores the
    * returned boolean.
    */
   protected interface PropertySelector {
      // predicate whether a property shall be shown
      boolean isVisible(ReportElement element, String property);
      // define content validation
      boolean validateChange(ReportElement element, String property, Object value,
         Object oldValue) throws Exception;
   }

   // Set the elements being viewed
   public void setElements(ReportElement[] elems) {
      this.elems = elems;

      // The listener is detached while rows are rebuilt so that filling the model does not feed
      // values back into setProperty; it is reattached after either branch.
      tableMD.removeTableModelListener(tmlistener);

      // With zero or several elements the rows are built here directly, while a single element is
      // handed to the inherited setElement.
      if(elems == null || elems.length != 1) {
         populateEditors();
      }
      else {
         super.setElement(elems[0]);
      }

      tableMD.addTableModelListener(tmlistener);
   }

   public void addPropertyChangeListener(PropertyChangeListener l) {
      listeners.add(l);
   }

   public void removePropertyChangeListener(PropertyChangeListener l) {
      listeners.remove(l);
   }

   // Get the describing class for a report element
   private BeanInfo getBeanInfo(ReportElement elem) {
      // For a cube element the descriptors come from the class of its current element, which is
      // the object populateEditors and setProperty read and write.
      Class c = elem instanceof CubeElement ?
         ((CubeElement)elem).getCurrentElement().getClass() :
         elem.getClass();
      return BeanUtil.getBeanInfo(c);
   }

   // Set property at row to report element(s)
   private void setProperty(int row) {
      // Applies the row's name and value to each element in array order; any exception from
      // reflection or the table is logged and skips the remaining elements.
      try {
         if(elems == null) {
            return;
         }

         for(int i = 0; i < elems.length; i++) {
            ReportElement elem = elems[i];
            String pname = (String) tableMD.getValueAt(row, 0);
            Object value = tableMD.getValueAt(row, 1);
            Object oval = null;

            if(elem instanceof CubeElement) {
               elem = ((CubeElement) elem).getCurrentElement();
            }

            // Rows ahead of the descriptor rows have no descs entry, so their count is subtracted:
            // with 7 rows and 5 descriptor rows the offset is 2, row 4 maps to descriptor row 2,
            // and row 1 maps to -1 and takes the bean-property branch.
            int crow = row - (tableMD.getRowCount() - descs.size());

            if(!(crow >= 0 && crow < descs.size())) {
               // it's a bean property? use set/getBeanProperty method
               if(elem instanceof BeanElement) {
                  oval = ((BeanElement) elem).getBeanProperty(pname);
                  ((BeanElement) elem).setBeanProperty(pname, value);
               }

               // The event is fired even when the element is not a bean element, in which case the
               // old value is null.
               fireEvent(elems[i], pname, oval, value);
               continue;
            }

            Vector vector = (Vector) descs.get(crow);
            // Index i matches element i because, with several elements, only rows holding one
            // descriptor per element, collected in element order, survive populateEditors.
            PropertyDescriptor desc = (PropertyDescriptor) vector.get(i);
            Method wmethod = desc.getWriteMethod();
            Method rmethod = desc.getReadMethod();
            oval = rmethod.invoke(elem);

            // validate against old value
            try {
               propSelector.validateChange(elem, pname, value, oval);
            }
            catch(Exception ex) {
               String msg = Catalog.getCatalog().getString(
                  "designer.elementProp.cannotChangeProp", pname, ex.getMessage());
               String title = Catalog.getCatalog().getString("Property Change Error");
               GuiTool.showMessageDialog(this, msg, title, JOptionPane.ERROR_MESSAGE);

               // The old value is written back with the listener detached so the reset does not
               // trigger another setProperty for this row.
               tableMD.removeTableModelListener(tmlistener);
               tableMD.setValueAt(oval, row, 1);
               tableMD.addTableModelListener(tmlistener);
               continue;
            }

            wmethod.invoke(elem, new Object[] { value });
            // The event source is the selected element from the array, even when the write went to
            // a cube's current element.
            fireEvent(elems[i], pname, oval, value);
         }

         // The row index should be checked to be valid.
         if(row < syncs.size()) {
            // A row that was just written counts as synced again, so decorateLabel draws its label
            // in black.
            syncs.setElementAt(Boolean.TRUE, row);
         }
      }
      catch(Exception e) {
         ReportLog.print(e.toString());
      }
   }

   // create editors
   protected void populateEditors() {
      // Rows added by the inherited method stay ahead of the descriptor rows; descs and syncs are
      // cleared here and rebuilt in step with editors.
      super.populateEditors();

      descs.removeAllElements();
      syncs.removeAllElements();

      if(elems == null) {
         tableMD.setRowCount(0);
         return;
      }

      // Maps each property name to the row created for its first occurrence, so later elements
      // with the same property join that row instead of adding one.
      Hashtable hash = new Hashtable();

      for(int i = 0; i < elems.length; i++) {
         ReportElement elem = elems[i];
         BeanInfo bean = getBeanInfo(elem);

         // A missing BeanInfo ends the loop, so later elements contribute no descriptors and, with
         // several elements, every row fails the size check below.
         if(bean == null) {
            ReportLog.print("No BeanInfo found for element: " + elem);
            break;
         }

         if(elem instanceof CubeElement) {
            elem = ((CubeElement) elem).getCurrentElement();
         }

         PropertyDescriptor[] desc = bean.getPropertyDescriptors();
         int alen = desc.length;

         for(int j = 0; j < alen; j++) {
            String name = desc[j].getName();

            // BeanName is never listed for bean elements, and the selector may hide further names.
            if(name == null || elem instanceof BeanElement &&
               name.equals("BeanName") ||
               propSelector != null && !propSelector.isVisible(elem, name))
            {
               continue;
            }

            Integer row = (Integer) hash.get(name);
            Object editor;
            Object value = null;
            Method rmeth = desc[j].getReadMethod();

            try {
               // A failing getter is logged and leaves the value null, so the row still appears
               // with an empty value.
               value = rmeth.invoke(elem);
            }
            catch(Exception e) {
               ReportLog.print(e.toString());
            }

            // The stored row is an editors index and is used unchanged to reach the descs and
            // syncs entries.
            if(row != null) {
               ((Vector) descs.get(row.intValue())).add(desc[j]);

               // syncd to first element?
               if(((Boolean) syncs.get(row.intValue())).booleanValue()) {
                  Object old = tableMD.getValueAt(row.intValue(), 1);
                  boolean same = Tool.equals(value, old);
                  syncs.setElementAt(new Boolean(same), row);
               }
            }
            else {
               Vector dvec = new Vector();

               editor = getEditor(desc[j]);
               dvec.add(desc[j]);
               editors.add(editor);
               syncs.add(Boolean.TRUE);
               descs.add(dvec);
               // The row index is the position of the editor just added, so later elements with
               // this name find the same row through hash.
               row = new Integer(editors.size() - 1);
               hash.put(name, row);

               // a negative dataset index is shifted up by one
               if("FirstDatasetOfSecondaryAxis".equals(name)) {
                  // For example a stored -1 is shown as 0, while values of 0 or more are shown
                  // unchanged.
                  int val = ((Integer)value).intValue();
                  value = val < 0 ? new Integer(val + 1) : value;
               }

               tableMD.addRow(new Object[] { name, value });
            }
         }
      }

      // offset counts table rows with no descs entry and maps table rows to descs and syncs
      // indexes in the removal passes below.
      int offset = tableMD.getRowCount() - descs.size();

      if(elems.length > 1) {
         // remove property if one of elements does not support it
         for(int j = editors.size() - 1; j >= 0; j--) {
            // Walking backwards keeps unvisited indexes valid while rows are removed. A row goes
            // when fewer descriptors than elements were collected, and the ID row always goes when
            // several elements are selected.
            if(((Vector) descs.get(j)).size() != elems.length ||
               tableMD.getValueAt(j, 0).equals("ID"))
            {
               editors.removeElementAt(j);
               tableMD.removeRow(j);

               // Rows below the offset have no descs or syncs entry to remove.
               if(j - offset >= 0) {
                  descs.removeElementAt(j - offset);
                  syncs.removeElementAt(j - offset);
               }
            }
            else {
               Object ed = editors.get(j);

               if(ed instanceof TableCellEditor) {
                  final int row = j;
                  final TableCellEditor editor = (TableCellEditor) ed;
                  // The component this editor returns for the row gets a focus listener that
                  // pushes the edited value into the model.
                  Component ed2 = editor.getTableCellEditorComponent(table,
                     tableMD.getValueAt(row, 1), true, row, 1);

                  // update table for multiple editors; the row is looked up when focus is lost,
                  // since rows below it may be removed after this listener is added
                  ed2.addFocusListener(new FocusAdapter() {
                     public void focusLost(FocusEvent e) {
                        // Looking the editor up by identity gives its current row; -1 means its
                        // row has since been removed, and nothing is written.
                        int erow = editors.indexOf(editor);

                        if(erow >= 0) {
                           tableMD.setValueAt(editor.getCellEditorValue(), erow, 1);
                           // This column-1 event reaches tmlistener, which applies the value to
                           // all selected elements through setProperty.
                           tableMD.fireTableChanged(new TableModelEvent(tableMD,
                              erow, erow, 1));
                        }
                     }
                  });
               }
            }
         }
      }

      // This pass also runs for a single element and removes any row whose property BeanUtil does
      // not report as supported by every element.
      for(int j = editors.size() - 1; j >= 0; j--) {
         String name = (String) tableMD.getValueAt(j, 0);

         if(!isSupported(elems, name)) {
            editors.removeElementAt(j);
            tableMD.removeRow(j);

            if(j - offset >= 0) {
               descs.removeElementAt(j - offset);
               syncs.removeElementAt(j - offset);
            }
         }
      }

      table.repaint();
   }

   // decorate labels for non-synced props
   protected void decorateLabel(int row, TableCellRenderer label) {
      // Rows at or past the end of syncs keep their foreground unchanged.
      if(row < syncs.size()) {
         boolean sync = ((Boolean) syncs.get(row)).booleanValue();
         ((Component) label).setForeground(sync ? Color.black : Color.gray);
      }
   }

   protected void setPropertySelector(PropertySelector psel) {
      this.propSelector = psel;
   }

   // notify listeners
   private void fireEvent(ReportElement src, String prop, Object oval, Object nval) {
      // Each listener receives the same event, in registration order, with the selected element as
      // its source.
      PropertyChangeEvent evt = new PropertyChangeEvent(src, prop, oval, nval);

      for(int i = 0; i < listeners.size(); i++) {
         ((PropertyChangeListener) listeners.get(i)).propertyChange(evt);
      }
   }

   // check if element list supply that property
   private boolean isSupported(ReportElement[] elems, String pname) {
      // One unsupported element excludes the property, and an empty array supports every name.
      for(int i = 0; i < elems.length; i++) {
         if(!BeanUtil.isPropertySupported(elems[i], pname, false)) {
            return false;
         }
      }

      return true;
   }

   TableModelListener tmlistener = new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
         // Only value-column edits are handled; whole-table events report a column other than 1
         // and are ignored.
         if(e.getColumn() == 1) {
            String ppname = tableMD.getValueAt(e.getFirstRow(), 0) + "";
            Object ppval = tableMD.getValueAt(e.getFirstRow(), 1);
            Catalog catalog = Catalog.getCatalog();

            if("FirstDatasetOfSecondaryAxis".equals(ppname)) {
               int val = Integer.parseInt(ppval + "");

               // Values outside 0 to 9 are replaced by 0 after a warning and are not applied to
               // the elements by this event.
               if(val < 0 || val > 9) {
                  GuiTool.showMessageDialog(null,
                     catalog.getString(
                                "designer.elementProp.firstDatasetWarning"));
                  tableMD.setValueAt(new Integer(0), e.getFirstRow(), 1);
                  return;
               }
            }

            if("LineWidth".equals(ppname)) {
               float val = Float.parseFloat(ppval + "");

               if(val < 0 || val > 5) {
                  GuiTool.showMessageDialog(null,
                     catalog.getString(
                                "designer.elementProp.lineWidthWarning"));
                  // Out-of-range widths are clamped instead, so 7.5 becomes 5 and -1 becomes 0.
                  float valNew = val > 5 ? 5 : 0;
                  tableMD.setValueAt(new Float(valNew), e.getFirstRow(), 1);
                  return;
               }
            }

            setProperty(e.getFirstRow());
         }
      }
   };

   private PropertySelector propSelector;
   private ReportElement[] elems;
   private Vector listeners = new Vector();
   /**
    * One Vector per descriptor row, holding that property's PropertyDescriptor from each element
    * in element order.
    */
   private Vector descs = new Vector();
   private Vector syncs = new Vector(); // editors sync'd to First element?
}
