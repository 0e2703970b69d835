package fendato.report.jbuilder;

import fendato.report.BeanElement;
import fendato.report.ReportElement;
import fendato.report.design.BeanPropertyPane;
import fendato.report.design.DesignPane;
import fendato.report.ReportLog;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.CellEditor;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

public class JBBeanPropertyPane extends BeanPropertyPane {
	public JBBeanPropertyPane(DesignPane pane) {
		this.pane = pane;
	}
	
	/** 
	 * Sets the report element to be represented in this pane.
	 * @param elem ReportElement that provides the bean for introspection.
	 */	
	public void setElement(ReportElement elem) {
	    // Selecting the same element again skips rebuilding the table.
	    if((this.elem != null) && (this.elem == elem)) {
	        return;
	    }
	    
		// Any edit in progress is committed to the previous element before switching.
		if(table.getCellEditor() != null) {
		    table.getCellEditor().stopCellEditing();
		}
		this.elem = elem;
		// The listener is detached while rows are refilled, so filling the table does not write
		// values back into the element through setProperty.
		tableMD.removeTableModelListener(tmlistener);
		
		// Bean elements are introspected by the superclass. Other elements use a design-time
		// BeanInfo found by getBeanInfo.
		if(elem instanceof BeanElement) {
			super.setElement(elem);
		}
		else {
			populateInfoEditors();
		}
		
		tableMD.addTableModelListener(tmlistener);
	}
	
	/**
	 * Returns the general BeanInfo for report elements
	 */
	private BeanInfo getBeanInfo(ReportElement elem) {
		// Walks the class and its superclasses over directly implemented interfaces named
		// "...Element", but not "...BindableElement". For example, an interface a.b.TextElement
		// maps to fendato.report.design.ide.TextElementBeanInfo. The first one that loads is
		// used, and null is returned if none does.
		Class oclass = elem.getClass();
		BeanInfo info = null;

		// find implemented interfaces
		while(oclass != null && info == null) {
			Class[] adds = oclass.getInterfaces();

			for(int i = 0; i < adds.length; i++) {
				String name = adds[i].getName();

				if(!name.endsWith("Element")
				   || name.endsWith("BindableElement")) {
					continue;
				}

				name = name.substring(name.lastIndexOf('.') + 1);
				name = "fendato.report.design.ide." + name + "BeanInfo";

				// A BeanInfo class that fails to load is logged, and the next interface is tried.
				try {
				  info = (BeanInfo) Class.forName(name).newInstance();
					break;
				}
				catch(Exception ex) {
				    ReportLog.print(ex.toString());
				}
			}

			oclass = oclass.getSuperclass();
		}

		return info;
	}

	/**
	 * Update the property in the bean in the Element.
	 */
	private void setProperty(int rowidx) {
		try {
			if (elem != null) {
				String name = (String)tableMD.getValueAt(rowidx, 0);
				Object val = tableMD.getValueAt(rowidx, 1);
	      if (elem instanceof BeanElement) {
				  ((BeanElement)elem).setBeanProperty(name, val);
	      }
	      else {
				  // rowidx indexes descs, because populateInfoEditors filled row i from descs[i]. A
				  // null value is never written through the setter.
				  Method setter = descs[rowidx].getWriteMethod();

				  if (val != null) {
            setter.invoke(elem, new Object[] { val });
          }
	      }
			  // Reprints and notifies after every edit, even when a null value was skipped.
			  pane.reprint(elem);
			  pane.fireEvent();
			}
		}
		catch (Exception e) {
			ReportLog.print(e.toString());
		}
	}
	
	/**
	 * Creates a cell editor for each property declared in the BeanInfo
	 * for the current bean object.
	 */
	private void populateInfoEditors() {

	    BeanInfo info = getBeanInfo(elem);

	    if(info != null) {
	        // Any edit in progress is finished before the rows are replaced.
	        if(table.getCellEditor() != null) {
	            table.getCellEditor().stopCellEditing();
	        }

		    editors.removeAllElements();

		    descs = info.getPropertyDescriptors();
		    tableMD.setNumRows(descs.length);

		    for(int i = 0; i < descs.length; i++) {
			    Object editor = getEditor(descs[i]);
			    editors.addElement(editor);

			    String name = descs[i].getName();
			    Object val = null;
			    Method getter = descs[i].getReadMethod();

			    try {
				    val = getter.invoke(elem, new Object[0]);
			    }
			    catch(Exception exc) {
          ReportLog.print(exc.toString());
			    }

			    // Null names and values are shown as empty strings.
			    tableMD.setValueAt((name==null) ? "" : name, i, 0);
			    tableMD.setValueAt((val==null) ? "" : val, i, 1);

			    if(editor instanceof TableCellEditor) {
				    final CellEditor cellEditor = (CellEditor)editor;
				    final int row = i;

				    // The editor component is fetched once per row to attach a focus listener.
				    // Firing the change event on focus loss reaches tmlistener and so setProperty.
				    Component c = ((TableCellEditor)editor).getTableCellEditorComponent(table, val, true, row, 1);

				    // commit the edited value when the editor loses focus
				    c.addFocusListener(new FocusAdapter(){
					    public void focusLost(FocusEvent e) {
						    tableMD.setValueAt(cellEditor.getCellEditorValue(), row, 1);
						    tableMD.fireTableChanged(new TableModelEvent(tableMD,
																							   row, row, 1));
					    }
				    });
			    }
		    }
	    }
	    else {
		    ReportLog.print(new StringBuffer("No BeanInfo found for element: ").append(elem).toString());
		    editors.removeAllElements();
		    tableMD.setNumRows(0);
	    }

	    table.repaint();
	}

    TableModelListener tmlistener = new TableModelListener() {
	    public void tableChanged(TableModelEvent e) {
		    // Only column 1 holds values; column 0 is the property name. Edits there are not
		    // written back.
		    if (e.getColumn() == 1) {
			    setProperty(e.getFirstRow());
		    }
	    }
    };

	private PropertyDescriptor[] descs;
	private DesignPane pane;
}
