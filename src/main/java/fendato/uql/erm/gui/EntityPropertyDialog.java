/*
 * Builds a modal dialog that either creates a new entity from a typed name and description or
 * edits an existing entity's name, description and attribute rows. createEntity and editEntity
 * construct and show it, then read the private ok flag, which only the OK listener sets and only
 * once the name is non-empty. In edit mode an attribute table is filled from the entity's
 * attributes in iterator order, and on OK each row is written back to the attribute at the same
 * position, so both passes must see the same order. The type and source columns use combo box
 * editors whose source choices come from the owning DataModelDialog, so an editing dialog must be
 * owned by one.
 */
package fendato.uql.erm.gui;

import fendato.uql.XNode;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XEntity;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class EntityPropertyDialog extends JDialog {
	// create a new entity
   public static XEntity createEntity(Dialog parent) {
      EntityPropertyDialog dialog = new EntityPropertyDialog(parent);

      Tool.show(dialog);
      
      XEntity entity = null;
      
		if(dialog.ok) {
			entity = new XEntity(dialog.nameTF.getText());
			entity.setDescription(dialog.descTA.getText());
		}
      
		return entity;
	}
   
   // show the edit entity dialog
   public static boolean editEntity(Dialog parent, XEntity entity) {
		// A null entity is rejected here because null would put the constructor into create mode.
		if(entity == null) {
			throw new NullPointerException();
		}

		EntityPropertyDialog dlg = new EntityPropertyDialog(parent, entity);

		Tool.show(dlg);

		return dlg.ok;
	}
	
	private EntityPropertyDialog(Dialog parent) {
		this(parent, null);
	}

	// create a dialog
	private EntityPropertyDialog(Dialog parent, XEntity entity) {
		// true makes the dialog modal.
		super(parent, true);
		this.entity = entity;
		
		initComponents();
	}
	
	private void initComponents() {
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		JPanel jPanel3 = new JPanel();
		JPanel jPanel4 = new JPanel();
		JPanel descriptionPanel = new JPanel();
		nameLabel = new JLabel();
		nameTF = new JTextField(20) {
         protected Document createDefaultModel() {
            return new PlainDocument() {
               public void insertString(int offs, String str, AttributeSet a)
                  throws BadLocationException 
               {
                  // The check runs on the text as it would be after the insert: inserting ":" at
                  // offset 3 of "ab:c" gives "ab::c", so a warning appears and nothing is
                  // inserted.
                  String text = nameTF.getText();
                  text = text.substring(0, offs) + str + text.substring(offs);
                  int index = text.indexOf("::");
                  
                  if(index >= 0) {
                     JOptionPane.showMessageDialog(
                        EntityPropertyDialog.this,
                        ":: " + Catalog.getString("cannot be part of an entity name."),
                        Catalog.getString("Illegal Name"), JOptionPane.WARNING_MESSAGE);
                  }
                  else {
                     super.insertString(offs, str, a);
                  }
               }
            };
         }
		};

		descTA = new JTextArea();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle(Catalog.getString("Entity Properties"));
		jPanel1.setLayout(new BorderLayout());

		jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		nameLabel.setText(Catalog.getString("Name") + ":");
		nameLabel.setForeground(new Color(0, 0, 0));
		nameLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		jPanel2.add(nameLabel);

		nameTF.setFont(new Font("SansSerif", Font.PLAIN, 12));

		// In edit mode the existing name is filled in, and that insert also passes the :: check
		// above.
		if(entity != null) {
			nameTF.setText(entity.getName());
		}

		jPanel2.add(nameTF);

		jPanel1.add(jPanel2, BorderLayout.NORTH);

		// The attribute table exists only in edit mode; otherwise attrTable stays null, which the
		// OK listener tests.
		if(entity != null) {
			JScrollPane jScrollPane1 = new JScrollPane();
			JPanel attributesPanel = new JPanel();
			attrTable = new AttributeTable(this);

			attributesPanel.setLayout(new BorderLayout());

			attributesPanel.setBorder(new TitledBorder(null,
				Catalog.getString("Attributes"), TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font("SansSerif", Font.PLAIN, 11)));

			String[] columnNames = new String[] {
				Catalog.getString("Name"), Catalog.getString("Data type"),
				Catalog.getString("Source"), Catalog.getString("Description")
			};

			// One row per attribute, filled in iterator order, so getAttributeCount must equal the
			// number of attributes the iterator yields.
			String[][] rowData = new String[entity.getAttributeCount()][4];
			int i = 0;
			
			for(Iterator iter = entity.getAttributes(); iter.hasNext();) {
				XAttribute attribute = (XAttribute) iter.next();

				rowData[i][0] = attribute.getName();
				rowData[i][1] = attribute.getDataType();
				// Source is shown as table.column, e.g. orders.id, and the OK listener splits it
				// back at the last dot.
				rowData[i][2] = attribute.getTable() + "." + attribute.getColumn();
				rowData[i][3] = attribute.getDescription();

				i++;
			}

			DefaultTableModel tableModel = new DefaultTableModel(rowData, columnNames);

			attrTable.setModel(tableModel);
			attrTable.setFont(new Font("SansSerif", Font.PLAIN, 12));
			jScrollPane1.setViewportView(attrTable);
			jScrollPane1.setPreferredSize(new Dimension(480, 280));
			attributesPanel.add(jScrollPane1, BorderLayout.CENTER);

			jPanel1.add(attributesPanel, BorderLayout.CENTER);
		}

		descriptionPanel.setLayout(new BorderLayout());

		descriptionPanel.setBorder(new TitledBorder(null,
			Catalog.getString("Description"), TitledBorder.DEFAULT_JUSTIFICATION,
			TitledBorder.DEFAULT_POSITION,
			new Font("SansSerif", Font.PLAIN, 11)));

		descTA.setWrapStyleWord(true);
		descTA.setLineWrap(true);
		descTA.setRows(4);
		descTA.setFont(new Font("SansSerif", Font.PLAIN, 12));

		// Only a new entity gets a fixed 35-column width; in edit mode the existing description is
		// shown instead.
		if(entity == null) {
			descTA.setColumns(35);
		}
		else {
			descTA.setText(entity.getDescription());
		}

		descriptionPanel.add(descTA, BorderLayout.CENTER);

		jPanel1.add(descriptionPanel, BorderLayout.SOUTH);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

		okButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
		okButton.setText(Catalog.getString("OK"));
		okButton.addActionListener(okListener);
		jPanel3.add(okButton);

		cancelButton.setFont(new Font("SansSerif", Font.PLAIN, 12));
		cancelButton.setText(Catalog.getString("Cancel"));
		cancelButton.addActionListener(cancelListener);
		jPanel3.add(cancelButton);

		getContentPane().add(jPanel3, BorderLayout.SOUTH);

		pack();
	}

	private ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // An empty name shows a warning and keeps the dialog open with ok still false.
         if(nameTF.getText() == null || nameTF.getText().equals("")) {
            JOptionPane.showMessageDialog(
               EntityPropertyDialog.this,
               Catalog.getString("You must enter a name."),
               Catalog.getString("Error"), JOptionPane.WARNING_MESSAGE);
            
            return;
         }

         // Ending any open cell edit first makes the table model hold the value being edited
         // before the rows are read back.
         if(attrTable != null) {
            CellEditor editor = attrTable.getCellEditor();
         
            if(editor != null) {
               editor.stopCellEditing();
            }
         }
         
         ok = true;

         // In create mode createEntity builds the entity from the fields, so only edit mode writes
         // values back here.
         if(entity != null) {
            entity.setName(nameTF.getText());
            entity.setDescription(descTA.getText());

            Iterator iter = entity.getAttributes();
         
            // Row i is matched to the i-th attribute of a fresh iterator, the same order used to
            // fill the table.
            for(int i = 0; iter.hasNext(); i++) {
               DefaultTableModel model = (DefaultTableModel) attrTable.getModel();
               XAttribute attribute = (XAttribute) iter.next();
            
               attribute.setName((String) model.getValueAt(i, 0));
               attribute.setDataType((String) model.getValueAt(i, 1));
            
               String column = (String) model.getValueAt(i, 2);
            
               // The split is at the last dot, so sales.orders.id maps to table sales.orders and
               // column id; a value with no dot gives lastIndexOf -1 and substring throws.
               attribute.mapToColumn(column.substring(0, column.lastIndexOf(".")),
                  column.substring(column.lastIndexOf(".") + 1));

               attribute.setDescription((String) model.getValueAt(i, 3));
            }
         }

         dispose();
      }
	};

	private ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Cancel leaves ok false and the entity untouched, and any table edits are dropped with
         // the dialog.
         dispose();
      }
	};

	/**
	 * Table whose Data type and Source columns use combo box editors built once in the
	 * constructor; other columns use JTable's default editor.
	 */
	static class AttributeTable extends JTable {
      public AttributeTable(EntityPropertyDialog dialog) {
         this.dialog = dialog;

         typeEditor = new ComboBoxCellEditor(dialog,
            new Object[] {
               "boolean", "byte", "char", "date", "double", "enum",
               "float", "integer", "long", "short", "string", "time",
               "timeInstant", "userDefined"
            });

         Vector columns = new Vector();
         // The owner must be a DataModelDialog or this cast throws; its logicalPane root supplies
         // table nodes whose children are columns.
         XNode root = ((DataModelDialog) dialog.getOwner()).logicalPane.getRoot();
   
         for(int i = 0; i < root.getChildCount(); i++) {
            XNode node = root.getChild(i);
   
            for(int j = 0; j < node.getChildCount(); j++) {
               XNode child = node.getChild(j);
               // Choices use the same table.column form as the Source cell, e.g. sales.orders.id,
               // so the current value can be preselected.
               columns.addElement(node.getName() + "." + child.getName());
            }
         }
   
         Object[] cols = new Object[columns.size()];

         columns.toArray(cols);
         sourceEditor = new ComboBoxCellEditor(dialog, cols);
      }

      /**
       * Column 1 is Data type and column 2 is Source, and each call returns the same editor
       * instance for that column.
       */
      public TableCellEditor getCellEditor(int row, int column) {
         if(column == 1) {
            return typeEditor;
         }
         else if(column == 2) {
            return sourceEditor;
         }

         return super.getCellEditor(row, column);
      }

      private ComboBoxCellEditor typeEditor;
      private ComboBoxCellEditor sourceEditor;
      private final EntityPropertyDialog dialog;
	}

	/**
	 * Combo box that is its own TableCellEditor and keeps its listeners itself; a listening table
	 * takes the selected item on editingStopped and drops the edit on editingCanceled.
	 */
	static class ComboBoxCellEditor extends JComboBox implements TableCellEditor {
      public ComboBoxCellEditor(EntityPropertyDialog dialog, Object[] list) {
         super(list);
         this.dialog = dialog;
         this.listeners = new Vector();
         this.setFont(new Font("SansSerif", Font.PLAIN, 12));
      }

      public void addCellEditorListener(CellEditorListener l) {
         listeners.addElement(l);
      }

      public void cancelCellEditing() {
         ChangeEvent e = new ChangeEvent(this);

         for(int i = 0; i < listeners.size(); i++) {
            ((CellEditorListener) listeners.elementAt(i)).editingCanceled(e);
         }
      }

      public Object getCellEditorValue() {
         return getSelectedItem();
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
         boolean isSelected, int row, int column) 
      {
         // Preselects the item equal to the cell value; if none matches, the previous selection
         // stays and is what a stopped edit writes, and a null cell value throws
         // NullPointerException.
         for(int i = 0; i < getItemCount(); i++) {
            if(value.equals(getItemAt(i))) {
               setSelectedIndex(i);
               break;
            }
         }

         return this;
      }

      public boolean isCellEditable(EventObject anEvent) {
         return true;
      }

      public void removeCellEditorListener(CellEditorListener l) {
         listeners.remove(l);
      }

      public boolean shouldSelectCell(EventObject anEvent) {
         return true;
      }

      /**
       * Always reports success, so an edit is never vetoed; nothing in this class calls it when an
       * item is picked, so a choice is committed only when the table ends the edit or the OK
       * listener calls it.
       */
      public boolean stopCellEditing() {
         ChangeEvent e = new ChangeEvent(this);

         for(int i = 0; i < listeners.size(); i++) {
            ((CellEditorListener) listeners.elementAt(i)).editingStopped(e);
         }

         return true;
      }

      private final EntityPropertyDialog dialog;
      Vector listeners;
	}

	private JTable attrTable;
	private JLabel nameLabel;
	private JTextArea descTA;
	private JButton okButton;
	private JButton cancelButton;
	JTextField nameTF;
	private boolean ok = false;
	private XEntity entity;
}
