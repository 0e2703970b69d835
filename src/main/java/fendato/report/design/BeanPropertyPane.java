/*
 * Edits the bean properties of a report element in a two-column table, with property names on the
 * left and values on the right. setElement stores the element and calls populateEditors, which
 * builds one editor object per property and fills the rows. It keeps the editors vector parallel
 * to the rows, so the table's renderer and editor lookups can find a row's editor by its index.
 * Each editor writes the user's changes straight into the table model at the row and column it
 * recorded when editing began. populateElement ends any open edit, clears the element's bean
 * properties, and copies every row back into the element.
 */
package fendato.report.design;

import fendato.report.BeanElement;
import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.bean.BeanUtil;
import fendato.report.bean.ElementPropertyDescriptor;
import fendato.report.design.ide.ColorPropertyEditor;
import fendato.report.design.ide.DimensionPropertyEditor;
import fendato.report.design.ide.FontPropertyEditor;
import fendato.report.design.ide.HyperlinkPropertyEditor;
import fendato.report.design.ide.ImagePropertyEditor;
import fendato.report.design.ide.InsetsPropertyEditor;
import fendato.report.design.ide.PositionPropertyEditor;
import fendato.report.design.ide.TextIDsPropertyEditor;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BeanElementDef;
import fendato.report.internal.CubeElementDef;
import fendato.util.BaseCellEditor;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.NumField;
import fendato.widget.DateCombo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

public class BeanPropertyPane extends JPanel {
   /**
    * The table, tableMD and editors field initializers run after super() and before this body, so
    * they already exist when the constructor uses them.
    */
   public BeanPropertyPane() {
      super();
      this.setLayout(new BorderLayout(0, 0));

      JScrollPane js = new JScrollPane(table);
      js.setPreferredSize(new Dimension(300, 200));

      this.add(js, BorderLayout.CENTER);

      // A plain JTable starts with no columns, and setModel creates them from the two-column
      // model. The getColumn(0) and getColumn(1) calls below therefore depend on this line running
      // first.
      table.setModel(tableMD);
      table.setRowHeight(18);
      table.setFont(new Font("Dialog", Font.PLAIN, 10));

      TableColumnModel cm = table.getColumnModel();
      
      cm.getColumn(0).setHeaderValue("");
      cm.getColumn(1).setHeaderValue("");
      
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Gives the table the panel's background, so unused rows blend into the pane.
      table.setBackground(getBackground());
      table.setSelectionBackground(new Color(152, 130, 255));
   }

   /**
    * Set the report element associated with this panel.
    */
   public void setElement(ReportElement elem) {
      // For a cube element, the element it currently wraps is edited, not the wrapper.
      if(elem instanceof CubeElementDef) {
         elem = ((CubeElementDef) elem).getCurrentElement();
      }

      this.elem = elem;
      populateEditors();
   }

   protected void populateEditors() {
      // stop the editing
      stopEditing();

      // Rows and editors are cleared together to keep them parallel. stopEditing runs first, so
      // any open editor finishes against the old rows before they disappear.
      tableMD.setRowCount(0);
      editors.removeAllElements();

      // For any element that is not a BeanElement, including null, the table stays empty.
      if(!(elem instanceof BeanElement))
         return;

      // Casts to BeanElementDef to reach the bean sheet that defines which properties exist.
      BeanSheet bean = ((BeanElementDef) elem).getBean();

      // With no bean sheet, the table stays empty.
      if(bean == null)
         return;

      Enumeration e = bean.getBeanPropertyDefinitions();
      Vector v = new Vector();

      // Properties whose editor lookup yields null are skipped. The editors and v vectors grow
      // only together, so index i in both refers to the same row. For example, with definitions a,
      // b, c, where b gets no editor, the rows are a and c, and the editors are those of a and c.
      while(e.hasMoreElements()) {
         String prop = (String) e.nextElement();
         Object editor = findEditor(bean, bean.getBeanPropertyDefinition(prop));

         if(editor != null) {
            editors.addElement(editor);
            v.addElement(prop);
         }
      }

      // Sets the row count once, then fills the name and value of each row from the element's
      // current bean property.
      tableMD.setRowCount(v.size());

      for(int i = 0; i < v.size(); i++) {
         String prop = (String) v.elementAt(i);
         // The value shown is the one stored on the element, not a default from the definition.
         Object value = ((BeanElement) elem).getBeanProperty(prop);

         tableMD.setValueAt(prop, i, 0);
         tableMD.setValueAt(value, i, 1);
      }
   }

   public boolean populateElement() {
      // stop the editing
      stopEditing();

      // update the element property
      if(elem instanceof BeanElement) {
         ((BeanElement) elem).removeAllBeanProperties();

         // All bean properties were removed just above. Any property not present as a row is
         // therefore dropped, and rows are written back in table order.
         for(int i = 0; i < tableMD.getRowCount(); i++) {
            String prop = (String) tableMD.getValueAt(i, 0);
            Object value = tableMD.getValueAt(i, 1);

            ((BeanElement) elem).setBeanProperty(prop, value);
         }
      }

      // Always reports success. No branch here returns false.
      return true;
   }

   /**
    * Prefers the descriptor of the element property that the bean property targets, since it may
    * declare its own PropertyEditor. Otherwise it falls back to an editor chosen from the
    * definition's declared type.
    */
   private Object findEditor(BeanSheet bean, BeanPropertyDefinition bdef) {
      ElementPropertyDescriptor desc = 
         BeanUtil.getPropertyDescriptor(bean, bdef.getElementID(),
                                        bdef.getElementProperty());

      if(desc != null) {
         return getEditor(desc);
      }

      return getEditor(bdef.getType());
   }

   /**
    * Force any currently running cell editor to stop editing.
    */
   protected void stopEditing() {
      // stopCellEditing commits the pending value through the editor's getCellEditorValue into the
      // model before the caller reads or rebuilds rows.
      TableCellEditor editor = table.getCellEditor();

      if(editor != null) {
         editor.stopCellEditing();
      }
   }

   /**
    * Maps a value type to an editor. For numeric types, the flag passed is true for wrapper
    * classes and false for primitives. For example, Integer.class gives IntegerEditor(true) and
    * int.class gives IntegerEditor(false). Any type that matches no branch, such as String, gets a
    * TextEditor.
    */
   protected Object getEditor(Class type) {
      if(type == Boolean.TYPE || type == Boolean.class) {
         return new BooleanEditor();
      }
      else if(type == Integer.TYPE || type == Integer.class) {
         return new IntegerEditor(type != Integer.TYPE);
      }
      else if(type == Long.TYPE || type == Long.class) {
         return new LongEditor(type != Long.TYPE);
      }
      else if(type == Float.TYPE || type == Float.class) {
         return new FloatEditor(type != Float.TYPE);
      }
      else if(type == Double.TYPE || type == Double.class ||
              Number.class.isAssignableFrom(type)) {
         return new DoubleEditor(type != Double.TYPE);
      }
      else if(Date.class.isAssignableFrom(type)) {
         return new DateEditor();
      }
      else if(Font.class.isAssignableFrom(type)) {
         // getCustomEditor returns null if building the editor throws, and populateEditors then
         // leaves this property out of the table.
         return getCustomEditor(new FontPropertyEditor(), "Font");
      }
      else if(Color.class.isAssignableFrom(type)) {
         return getCustomEditor(new ColorPropertyEditor(), "Color");
      }
      else if(Dimension.class.isAssignableFrom(type)) {
         return getCustomEditor(new DimensionPropertyEditor(), "Size");
      }
      else if(Insets.class.isAssignableFrom(type)) {
         return getCustomEditor(new InsetsPropertyEditor(), "Insets");
      }
      else if(Image.class.isAssignableFrom(type)) {
         return getCustomEditor(new ImagePropertyEditor(), "Image");
      }

      return new TextEditor();
   }

   protected Object getEditor(PropertyDescriptor desc) {
      // An editor class declared on the descriptor wins. Without one, the choice falls back to the
      // property's type.
      Class cls = desc.getPropertyEditorClass();

      if(cls == null) {
         return getEditor(desc.getPropertyType());
      }

      try {
         // newInstance needs an accessible no-argument constructor. Any failure here or in setup
         // is logged, and the property is edited as plain text instead.
         PropertyEditor ped = (PropertyEditor) cls.newInstance();

         // Position and text-ID editors are given the element being edited before use.
         if(ped instanceof PositionPropertyEditor) {
            ((PositionPropertyEditor) ped).setElement(elem);
         }
         else if(ped instanceof TextIDsPropertyEditor) {
            ((TextIDsPropertyEditor) ped).setElement(elem);
         }

         return getCustomEditor(ped, desc.getName());
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         return new TextEditor();
      }
   }

   /**
    * Get a custom editor for a property. Returns null if a custom editor
    * is not supported.
    */
   protected Object getCustomEditor(PropertyEditor ped, String name) {
      try {
         BaseEditor editor = null;
         // Chooses by capability in order: a custom component gives CustomEditor, else a non-null
         // getTags gives a combo box, else a text field through getAsText and setAsText.
         Component comp = ped.getCustomEditor();

         if(comp != null) {
            editor = new CustomEditor(ped, name, comp);
         }
         else if(ped.getTags() != null) {
            editor = new TagsEditor(ped);
         }
         else {
            editor = new AsTextEditor(ped);
         }

         // A hyperlink editor is handed the element's report, reached by casting the element to
         // BaseElement, after the editor has been chosen.
         if(ped instanceof HyperlinkPropertyEditor && elem != null) {
            ((HyperlinkPropertyEditor) ped).setReport(((BaseElement) elem).getReport());
         }

         return editor;
      }
      catch(Exception e) {
         // Returning null here causes populateEditors to skip the property.
         ReportLog.print(e, ReportLog.ERROR);
         return null;
      }
   }

   /**
    * Hook called each time a name cell is rendered, so subclasses can style the label of a given
    * row. It does nothing here.
    */
   protected void decorateLabel(int row, TableCellRenderer comp) {
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Disabling the pane also disables the table, so no cell can be edited.
      super.setEnabled(enabled);
      table.setEnabled(enabled);
   }

   /**
    * Each subclass serves as both the renderer and the editor for its row. The default rendering
    * shows value.toString, or empty text for null, in a label that is created on first use.
    */
   abstract class BaseEditor extends BaseCellEditor
      implements TableCellRenderer, TableCellEditor
   {
      public Component getTableCellRendererComponent(JTable table, Object value,
                              boolean isSelected, boolean hasFocus, int row, int col)
      {
         if(label == null) {
            label = new JLabel();
         }

         label.setText(value == null ? "" : value.toString());
         return label;
      }

      /**
       * Shared by text-like editors: pressing Enter in their field writes the current editor value
       * into the model at the recorded cell.
       */
      ActionListener fieldListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            tableMD.setValueAt(getCellEditorValue(), row, col);
         }
      };

      /**
       * Set by each subclass when it hands out its editing component. Listeners use them to know
       * which cell to update.
       */
      int row, col;
      JLabel label;
   }

   /**
    * TagsEditor uses the getTags method to display multi-choice property.
    */
   class TagsEditor extends BaseEditor {
      /**
       * Listing the tags in a combo box lets the user pick only the choices the property editor
       * offers.
       */
      public TagsEditor(PropertyEditor ped) {
         prop = ped;
         cbox = new JComboBox(ped.getTags());
         cbox.setFont(new Font("Dialog", Font.PLAIN, 10));
         cbox.addActionListener(cboxListener);
      }

      /**
       * Passes the value through the property editor, so the cell shows the same tag text the
       * combo box uses. This class's own eagerly created label hides the base class's lazy one.
       */
      public Component getTableCellRendererComponent(JTable table, Object value,
                              boolean isSelected, boolean cellHasFocus, int row, int col)
      {
         prop.setValue(value);
         label.setText(prop.getAsText());
         return label;
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
                                boolean isSelected, int row, int col)
      {
         this.row = row;
         this.col = col;

         // The listener is detached while the combo box is set from the cell value. Otherwise
         // setSelectedItem would fire it and write the value straight back into the model.
         cbox.removeActionListener(cboxListener);
         prop.setValue(value);

         cbox.setSelectedItem(prop.getAsText());
         cbox.addActionListener(cboxListener);
         return cbox;
      }

      public Object getCellEditorValue() {
         return prop.getValue();
      }

      /**
       * Choosing a tag converts it with setAsText and stores the resulting value in the model at
       * once, without waiting for editing to stop.
       */
      ActionListener cboxListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            prop.setAsText((String) cbox.getSelectedItem());
            tableMD.setValueAt(prop.getValue(), row, col);
         }
      };

      PropertyEditor prop;
      JComboBox cbox;
      JLabel label = new JLabel();
   }

   /**
    * CustomEditor uses the custom editor component of the property editor.
    */
   class CustomEditor extends BaseEditor {
      /**
       * The component is shown inside the cell only when its preferred height is above 0 and below
       * 25. For example, a height of 20 embeds it, while 0 or 30 puts it in a modal dialog opened
       * by a "..." button.
       */
      public CustomEditor(PropertyEditor prop, String name, Component comp) {
         this.prop = prop;
         this.comp = comp;

         Dimension prefSize = comp.getPreferredSize();
         embed = prefSize.height > 0 && prefSize.height < 25;

         // Paintable property editors draw their value in the cell themselves.
         if(this.prop.isPaintable()) {
            painter = new CustomPainter();
         }

         if(!embed) {
            editB = new JButton("...");
            editB.setPreferredSize(new Dimension(24, 20));
            editB.setFont(new Font("Dialog", Font.PLAIN, 10));
            editD = new EditDialog(name);

            editB.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  Tool.show(editD);
               }
            });
         }

         // Every change made inside the custom component is forwarded to the model through
         // propListener.
         this.prop.addPropertyChangeListener(propListener);
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
                              boolean isSelected, boolean hasFocus, int row, int col)
      {
         // make sure to remove listener so value isn't posted back
         prop.removePropertyChangeListener(propListener);
         prop.setValue(value);
         prop.addPropertyChangeListener(propListener);

         // Picks the rendering in order: the painter if there is one; otherwise a label when the
         // component is not embedded or the text is non-empty; otherwise the base label. The label
         // falls back to value.toString, or empty text, when getAsText returns null.
         String text = prop.getAsText();
  
         if(painter != null) {
            return painter;
         }
         else if(!embed || text != null && !text.equals("")) {
            if(label == null) {
               label = new JLabel();
            }

            if(text == null) {
               text = value == null ? "" : value.toString();
            }
    
            label.setText(text);
            return label;
         }
         
         return super.getTableCellRendererComponent(table, value, isSelected,
            hasFocus, row, col);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
                                boolean isSelected, int row, int col)
      {
         this.row = row;
         this.col = col;

         // make sure to remove listener so value isn't posted back
         prop.removePropertyChangeListener(propListener);
         prop.setValue(value);
         prop.addPropertyChangeListener(propListener);

         // An embedded component is edited in place. Otherwise the cell shows the rendered value
         // with the "..." button beside it.
         if(embed) {
            return comp;
         }

         JPanel panel = new JPanel();
         panel.setLayout(new BorderLayout(1, 0));
         panel.add(getTableCellRendererComponent(
            table, value, isSelected, false, row, col), BorderLayout.CENTER);
         // The same button is added to a new panel on each edit. AWT moves a component to its
         // newest parent.
         panel.add(editB, BorderLayout.EAST);
         return panel;
      }

      public Object getCellEditorValue() {
         return prop.getValue();
      }

      /**
       * Fixed preferred size of 100 by 20. The painting is delegated to paintValue over the whole
       * current bounds.
       */
      class CustomPainter extends Component {
         public Dimension getPreferredSize() {
            return new Dimension(100, 20);
         }

         public void paint(Graphics g) {
            Dimension d = getSize();
            prop.paintValue(g, new Rectangle(0, 0, d.width, d.height));
         }
      }

      class EditDialog extends JDialog {
         public EditDialog(String name) {
            // Owned by the frame that contains this pane, so the modal dialog stays on top of it.
            super(Common2D.findFrame(BeanPropertyPane.this));

            setTitle(name);
            setModal(true);

            getContentPane().setLayout(new BorderLayout(0, 0));

            JPanel mnp = new JPanel();

            mnp.setLayout(new FlowLayout());
            mnp.add(comp);
            getContentPane().add(mnp, BorderLayout.CENTER);

            JPanel pn = new CommandPanel();
            JButton b = new JButton(Catalog.getCatalog().getString("Close"));

            b.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  // After the dialog closes, table editing is stopped, so the value set in the
                  // component is committed through getCellEditorValue.
                  dispose();

                  TableCellEditor editor = table.getCellEditor();

                  if(editor != null) {
                     editor.stopCellEditing();
                  }

               }
            });

            pn.add(b);
            getContentPane().add(pn, BorderLayout.SOUTH);
         }
      }

      /**
       * Writes the property editor's value into the model each time the editor reports a change,
       * using the row and column recorded when editing began.
       */
      PropertyChangeListener propListener = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            tableMD.setValueAt(prop.getValue(), row, col);
         }
      };

      PropertyEditor prop;
      Component comp;
      boolean embed = false;
      CustomPainter painter;

      JLabel label = null;
      JButton editB = null;
      EditDialog editD = null;
   }

   /**
    * AsTextEditor uses the getAsText of the property.
    */
   class AsTextEditor extends BaseEditor {
      /**
       * No renderer override, so cells show value.toString through the base label. Editing
       * converts to and from text through the property editor.
       */
      public AsTextEditor(PropertyEditor prop) {
         this.prop = prop;
         field.addActionListener(fieldListener);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
                                   boolean isSelected, int row, int col) {
         this.row = row;
         this.col = col;
         prop.setValue(value);
         field.setText(prop.getAsText());
         return field;
      }

      public Object getCellEditorValue() {
         // PropertyEditor.setAsText throws IllegalArgumentException when the text cannot be
         // parsed; the property then keeps its current value.
         try {
            // The text is trimmed before parsing, so " 12 " is parsed as "12".
            prop.setAsText(field.getText().trim());
         }
         catch(IllegalArgumentException ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         return prop.getValue();
      }

      JTextField field = new JTextField(10);
      PropertyEditor prop;
   }

   /**
    * The same checkbox serves both rendering and editing, so the cell always shows a checkbox
    * rather than text.
    */
   class BooleanEditor extends BaseEditor {
      public BooleanEditor() {
         cbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Each click stores the new Boolean in the model right away.
               tableMD.setValueAt(new Boolean(cbox.isSelected()), row, col);
            }
         });
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
                              boolean isSelected, boolean hasFocus, int row, int col)
      {
         return getTableCellEditorComponent(table, value, isSelected, row, col);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
                                boolean isSelected, int row, int col) {
         this.row = row;
         this.col = col;

         // Only a Boolean updates the checkbox. Any other value, null included, leaves it in its
         // last state.
         if(value instanceof Boolean) {
            cbox.setSelected(((Boolean) value).booleanValue());
         }

         return cbox;
      }

      public Object getCellEditorValue() {
         return new Boolean(cbox.isSelected());
      }

      JCheckBox cbox = new JCheckBox();
   }

   /**
    * Rendering is inherited, so a date cell shows value.toString until it is edited.
    */
   class DateEditor extends BaseEditor {
      public DateEditor() {
         cbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Choosing a date in the combo writes it into the model immediately.
               tableMD.setValueAt(cbox.getDate(), row, col);
            }
         });
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
         this.row = row;
         this.col = col;

         // Non-Date values leave the combo showing whatever date it held before.
         if(value instanceof Date) {
            cbox.setDate((Date) value);
         }

         return cbox;
      }

      public Object getCellEditorValue() {
         return cbox.getDate();
      }

      DateCombo cbox = new DateCombo();
   }

   /**
    * Single-line values are edited in a text field. Values containing a newline are edited in a
    * one-row text area beside a "..." button, which opens a larger dialog.
    */
   class TextEditor extends BaseEditor {
      public TextEditor () {
         super();

         field.addActionListener(fieldListener);
         editB.addActionListener(editListener);
         // The button is made 20 pixels wide while keeping its natural height, so it fits beside
         // the one-row area.
         editB.setPreferredSize(new Dimension(20,
            editB.getPreferredSize().height));
         pnl.setLayout(new BorderLayout());
         pnl.add(area, BorderLayout.CENTER);
         pnl.add(editB, BorderLayout.EAST);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
         this.row = row;
         this.col = col;

         JComponent comp;

         // Null is edited as empty single-line text.
         if(value == null) {
            field.setText("");
            current = field;
            comp = field;
         }
         else {
            String text = value.toString();

            // multi-line text is edited in the text area with an edit button
            if(text.indexOf('\n') >= 0) {
               current = area;
               comp = pnl;
            }
            else {
               current = field;
               comp = field;
            }

            current.setText(text);
         }

         return comp;
      }

      public Object getCellEditorValue() {
         // Reads from whichever component was used for the current edit, trimming surrounding
         // whitespace.
         return current.getText().trim();
      }

      ActionListener editListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Tool.show(new EditDialog(area));
         }
      };

      class EditDialog extends JDialog {
         /**
          * Copies the area's text into a larger 8 by 30 area for editing.
          */
         public EditDialog(final JTextComponent area) {
            super(Common2D.findFrame(BeanPropertyPane.this));

            setTitle(Catalog.getCatalog().getString("Edit Text"));
            setModal(true);

            getContentPane().setLayout(new BorderLayout(2, 2));

            final JTextArea comp = new JTextArea(8, 30);
            JScrollPane scp = new JScrollPane(comp);

            comp.setText(area.getText());
            scp.setPreferredSize(comp.getPreferredSize());
            getContentPane().add(scp, BorderLayout.CENTER);

            JPanel pn = new JPanel();

            pn.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 2));

            JButton b = new JButton(Catalog.getCatalog().getString("Close"));

            b.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  dispose();
                  // Copies the text back into the area and then fires fieldListener. Because
                  // current is the area while the dialog is open, the edited text is written into
                  // the model.
                  area.setText(comp.getText());
                  fieldListener.actionPerformed(e);
               }
            });

            pn.add(b);
            getContentPane().add(pn, BorderLayout.SOUTH);
         }
      }

      JTextField field = new JTextField(15);
      JTextArea area = new JTextArea(1, 15);
      JTextComponent current = field;
      JButton editB = new JButton("...");
      JPanel pnl = new JPanel();
   }

   class IntegerEditor extends BaseEditor {
      /**
       * The one-argument form always allows negative input.
       */
      public IntegerEditor(boolean object) {
         this(true, object);
      }

      public IntegerEditor(boolean allow_neg, boolean object) {
         super();
         // NumField does the numeric input. The allow_neg flag is passed to it.
         field = new NumField(15, allow_neg);
         this.object = object;
         field.addActionListener(fieldListener);
      }

      public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int col) {
         this.row = row;
         this.col = col;
         field.setText(value == null ? "" : value.toString());
         // Asks for focus, so typing goes into the field as soon as editing starts.
         field.requestFocus();
         return field;
      }

      public Object getCellEditorValue() {
         // Wrapper-typed properties get their value from field.intObject. Primitive ones always
         // get a new Integer built from field.intValue.
         return object ? field.intObject() : new Integer(field.intValue());
      }

      NumField field;
      /**
       * True when the property type is a wrapper class rather than a primitive. Subclasses read it
       * to choose between the object and primitive accessors of the field.
       */
      boolean object = false;
   }

   /**
    * Reuses the integer editor's field, built with negative input allowed, and only changes how
    * the value is read out.
    */
   class LongEditor extends IntegerEditor {
      public LongEditor(boolean object) {
         super(object);
      }

      public Object getCellEditorValue() {
         return object ? field.longObject() : new Long(field.longValue());
      }
   }

   class FloatEditor extends IntegerEditor {
      public FloatEditor(boolean object) {
         // Float editors, and DoubleEditor through this constructor, pass true, so their fields
         // accept negative input.
         super(true, object);
      }

      /**
       * Same choice as the integer editor, between floatObject and a new Float.
       */
      public Object getCellEditorValue() {
         return object ? field.floatObject() : new Float(field.floatValue());
      }
   }

   /**
    * Inherits the float editor's field and constructor. Only the conversion to Double differs.
    */
   class DoubleEditor extends FloatEditor {
      public DoubleEditor(boolean object) {
         super(object);
      }

      public Object getCellEditorValue() {
         return object ? field.doubleObject() : new Double(field.doubleValue());
      }
   }

   protected JTable table = new JTable() {
      // Name cells get a fresh renderer on each call that translates the property name through the
      // catalog. Value cells use the row's editor as renderer, or the JTable default if there is
      // none.
      public TableCellRenderer getCellRenderer(int row, int col) {
         if(col == 0) {
            DefaultTableCellRenderer comp = new DefaultTableCellRenderer() {
               protected void setValue(Object value) {
                  setText(value == null ? "" : Catalog.getCatalog().getString((String)value));
               }
            };

            decorateLabel(row, comp);
            return comp;
         }

         TableCellRenderer comp = null;

         // A row beyond the editors list falls back to the default renderer.
         if(row < editors.size()) {
            comp = (TableCellRenderer) editors.get(row);
         }

         return (comp == null) ? super.getCellRenderer(row, col) : comp;
      }

      public TableCellEditor getCellEditor(int row, int col) {
         if(col == 0) {
            return super.getCellEditor(row, col);
         }

         // The editor is taken from the entry at the same index as the row, which populateEditors
         // keeps aligned with the table rows.
         TableCellEditor editor = (TableCellEditor) editors.elementAt(row);

         return (editor == null) ? super.getCellEditor(row, col) : editor;
      }
   };

   protected ReportElement elem;
   /**
    * Two columns and no rows at first. populateEditors sets the row count.
    */
   protected DefaultTableModel tableMD= new DefaultTableModel(0, 2) {
      // only the value column is editable
      public boolean isCellEditable(int row, int col) {
         return col == 1;
      }
   };
   /**
    * Entry i is the renderer and the editor for table row i.
    */
   protected Vector editors = new Vector();
}
