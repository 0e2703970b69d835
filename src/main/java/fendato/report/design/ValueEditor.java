/*
 * A Swing panel for editing one typed value, with a type combo box below an editor pane that holds
 * one editor per type. Tool.getDataType maps the starting or newly set value to a type name, which
 * both picks the editor from the static editor fields and selects the combo item. When the user
 * changes the combo, tlistener carries the current data over into the editor for the new type.
 * getData reads the shown editor and passes the result through fixData, so the returned object
 * matches the selected type name. The editor instances are static, so every ValueEditor shares the
 * same editor components.
 */
package fendato.report.design;

import fendato.uql.util.gui.AbstractEditorPane;
import fendato.uql.util.gui.BooleanEditor;
import fendato.uql.util.gui.DateEditor;
import fendato.uql.util.gui.DateTimeEditor;
import fendato.uql.util.gui.NumberEditor;
import fendato.uql.util.gui.TextEditor;
import fendato.uql.util.gui.TimeEditor;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class implements a value editor.
 */
public class ValueEditor extends JPanel {
   /**
    * Construct the default value editor.
    */
   public ValueEditor() {
      // Uses an empty string as the starting value, with string-only mode off and the type
      // selector shown.
      this("");
   }

   /**
    * Construct a value editor with a default value.
    * @param data default data value.
    */
   public ValueEditor(Object data) {
      this(data, false);
   }

   /**
    * Construct a value editor with a default value.
    * @param data default data value.
    * @param string string only mode.
    */
   public ValueEditor(Object data, boolean string) {
      this(data, string, true);
   }

   /**
    * Construct a value editor with a default value and string only mode.
    * @param data default data value.
    * @param string string only mode.
    */
   public ValueEditor(Object data, boolean string, boolean nullable) {
      // Shows the type selector by default.
      this(data, string, nullable, true);
   }

   /**
    * Construct a value editor with a default value.
    * @param data default data value.
    * @param string string only mode.
    * @param display to display the type_pane or not.
    */
   public ValueEditor(Object data, boolean string, boolean nullable, boolean display) {
      stringOnly = string;

      // In string-only mode a non-string value is turned into its toString text, so its type and
      // editor resolve from a String.
      if(string && data != null && !(data instanceof String)) {
	 data = data.toString();
      }

      Grid2Layout gridpad = new Grid2Layout();
      setLayout(gridpad);

      type_pane = new JPanel();
      type_pane.setLayout(new BorderLayout());

      DefaultComboBoxModel model = new DefaultComboBoxModel();
      // String-only mode offers just the stypes names in the combo.
      String[] types = stringOnly ? stypes : ValueEditor.types;

      for(int i = 0; i < types.length; i++) {
         // "null" is left out of the model in both lists, so the user cannot pick it from the
         // combo.
         if(!types[i].equals("null")) {
            model.addElement(types[i]);
         }
      }

      // The combo reports a preferred width 6 pixels narrower than normal, and editor_pane adds
      // those 6 pixels back below, so the editor is at least as wide as the combo's natural width.
      type_combo = new JComboBox(model) {
         public Dimension getPreferredSize() {
	    Dimension dim = super.getPreferredSize();
	    return new Dimension(dim.width - 6, dim.height);
	 }
      };
      type_combo.setName("valueeditor.typecombo");

      // The model keeps the raw type names that fixData and getTypeEditor compare against, and the
      // renderer shows only their localized text from Catalog.
      type_combo.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value,
						       int index, boolean isSelected, boolean cellHasFocus)
         {
	    JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

	    if(value != null) {
	       label.setText(Catalog.getCatalog().getString(value.toString()));
	       label.setOpaque(true);
	    }

	    return label;
	 }});

      // The initial item is selected before tlistener is attached at the end of the constructor,
      // because tlistener reads editor, which is still null at this point.
      type_combo.setSelectedItem(getDataType(data));
      type_pane.add(type_combo, "Center");

      Font font = type_combo.getFont();

      // Shrinks the font by one point and makes it plain, only above size 6; for example, 12
      // becomes 11, while 6 stays as it is.
      if(font != null && font.getSize() > 6) {
	 font = font.deriveFont((float) (font.getSize() - 1.0)).deriveFont(Font.PLAIN);
	 type_combo.setFont(font);
      }

      editor_pane = new JPanel() {
         public Dimension getPreferredSize() {
	    Dimension dim = super.getPreferredSize();
	    Dimension dim2 = type_pane.getPreferredSize();
	    // Example: if the combo would naturally be 100 wide, it reports 94, and editor_pane asks
	    // for at least 94 + 6 = 100, so the two rows line up.
	    return new Dimension(Math.max(dim.width, dim2.width + 6), dim.height);
	 }

	 public Dimension getMinimumSize() {
	    Dimension dim = super.getMinimumSize();
	    Dimension dim2 = type_pane.getMinimumSize();
	    return new Dimension(Math.max(dim.width, dim2.width + 6), dim.height);
	 }
      };

      editor_pane.setLayout(new BorderLayout());
      // resetGUI runs before setData, so the shared editor drops state left by its last use before
      // it takes the new value.
      editor = getDataEditor(data);
      editor.resetGUI();
      editor.setData(data);
      editor_pane.add(editor, "Center");
      add(editor_pane, gridpad.at(0, 0, 1, 1));
      add(type_pane, gridpad.at(0, 1, 1, 1));
      // With display false the selector is hidden, but its selected item still decides how fixData
      // converts the result.
      type_pane.setVisible(display);

      // Attached last, so the setup calls above fire no type switch.
      type_combo.addItemListener(tlistener);
   }

   /**
    * For editor close the popup.
    */
   public void popdown() {
     // Closes the type list and asks the current editor to close its own popup.
     type_combo.hidePopup();
     editor.popdown();      
   }

   /**
    * Set the data object to edit.
    * @param data data object to edit.
    */
   public void setData(Object data) {
      // A null value is mapped to an empty string before the editor and type are picked.
      if(data == null) {
	 data = "";
      }

      if(stringOnly && data != null && !(data instanceof String)) {
	 data = data.toString();
      }

      // The editor follows the type of the new value, not the item currently selected in the
      // combo.
      editor = getDataEditor(data);
      editor.resetGUI();
      repaintEditorPart();
      editor.setData(data);
      String typename = getDataType(data);
      // The listener is detached while the combo is synced, so tlistener does not pull data from
      // the editor and set it again.
      type_combo.removeItemListener(tlistener);
      type_combo.setSelectedItem(typename);
      type_combo.addItemListener(tlistener);
      // Focus is requested later on the event thread, after the editor swap has been laid out.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
	    editor.getEditorComponent().requestFocus();
	 }});
   }

   /**
    * Get the data object.
    * @return data object.
    */
   public Object getData() {
      Object val = editor.getData();
      // The raw editor value is converted to the type named in the combo; for example, a number
      // editor result under "short" becomes a Short.
      val = fixData(val);
      return val;
   }

   /**
    * Fix data object because selected type is not always same as object's
    * intended type.
    */
   private Object fixData(Object value) {
      // Matches the selected name without regard to case; any name not listed below throws.
      String tname = (String) type_combo.getSelectedItem();

      if(tname.equalsIgnoreCase("null")) {
	 return value;
      }
      else if(tname.equalsIgnoreCase("string")) {
	 return value;
      }
      else if(tname.equalsIgnoreCase("boolean")) {
	 return value;
      }
      else if(tname.equalsIgnoreCase("byte")) {
	 // A value that is not a Number converts to null; otherwise it is narrowed like a cast, so
	 // Integer 300 becomes byte 44 (300 - 256).
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Byte(num.byteValue());
      }
      else if(tname.equalsIgnoreCase("char")) {
	 return value;
      }
      else if(tname.equalsIgnoreCase("character")) {
	 // Only the first character of a non-empty String is kept; an empty or non-String value gives
	 // null.
	 String str = (value instanceof String) ? (String) value : null;

	 if(str == null || str.length() == 0) {
	    return null;
	 }
	 else {
	    return new Character(str.charAt(0));
	 }
      }
      else if(tname.equalsIgnoreCase("double")) {
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Double(num.doubleValue());
      }
      else if(tname.equalsIgnoreCase("float")) {
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Float(num.floatValue());
      }
      else if(tname.equalsIgnoreCase("integer")) {
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Integer(num.intValue());
      }
      else if(tname.equalsIgnoreCase("long")) {
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Long(num.longValue());
      }
      else if(tname.equalsIgnoreCase("short")) {
	 if(!(value instanceof Number)) {
	    return null;
	 }

	 Number num = (Number) value;
	 return new Short(num.shortValue());
      }
      else if(tname.equalsIgnoreCase("date")) {
	 // A java.sql.Date is returned as is; any other java.util.Date, Timestamp included, is rebuilt
	 // as a java.sql.Date with the same millisecond value.
	 if(value instanceof Date) {
	    return value;
	 }
	 else if(value instanceof java.util.Date) {
	    return new Date(((java.util.Date)value).getTime());
	 }
	 else {
	    return null;
	 }
      }
      else if(tname.equalsIgnoreCase("timeInstant")) {
	 // The same rule applies for the date-time type: a Timestamp passes through, any other
	 // java.util.Date is copied into a new Timestamp by its milliseconds, and anything else gives
	 // null.
	 if(value instanceof Timestamp) {
	    return value;
	 }
	 else if(value instanceof java.util.Date) {
	    return new Timestamp(((java.util.Date)value).getTime());
	 }
	 else {
	    return null;
	 }
      }
      else if(tname.equalsIgnoreCase("time")) {
	 if(value instanceof Time) {
	    return value;
	 }
	 else if(value instanceof java.util.Date) {
	    return new Time(((java.util.Date)value).getTime());
	 }
	 else {
	    return null;
	 }
      }
      else {
	 throw new RuntimeException("Unsupported type found: " + tname);
      }
   }

   /**
    * Repaint editor part when editor is changed.
    */
   private void repaintEditorPart() {
      // The pane is laid out again and repainted once the new editor is in place.
      editor_pane.removeAll();
      // removeAll drops the previous editor, so only one editor ever sits in the center.
      editor_pane.setLayout(new BorderLayout());
      editor_pane.add(editor, BorderLayout.CENTER);
      editor_pane.revalidate();
      editor_pane.repaint();
   }

   /**
    * Convert a data object to a types.
    * @param data data object to test.
    * @return type name.
    */
   private String getDataType(Object data) {
      return Tool.getDataType(data);
   }

   /**
    * Get the editor of specified type.
    * @param tname type name.
    * @return editor of specified type.
    */
   private AbstractEditorPane getTypeEditor(String tname) {
      // Maps a type name, matched without regard to case, to its shared static editor and throws
      // on any unknown name.
      if(tname.equalsIgnoreCase("null")) {
	 return nullEditor;
      }
      else if(tname.equalsIgnoreCase("string")) {
	 return stringEditor;
      }
      else if(tname.equalsIgnoreCase("boolean")) {
	 return booleanEditor;
      }
      else if(tname.equalsIgnoreCase("byte")) {
	 return byteEditor;
      }
      else if(tname.equalsIgnoreCase("char")) {
	 return charEditor;
      }
      else if(tname.equalsIgnoreCase("character")) {
	 return characterEditor;
      }
      else if(tname.equalsIgnoreCase("double")) {
	 return doubleEditor;
      }
      else if(tname.equalsIgnoreCase("float")) {
	 return floatEditor;
      }
      else if(tname.equalsIgnoreCase("integer")) {
	 return integerEditor;
      }
      else if(tname.equalsIgnoreCase("long")) {
	 return longEditor;
      }
      else if(tname.equalsIgnoreCase("short")) {
	 return shortEditor;
      }
      else if(tname.equalsIgnoreCase("date")) {
	 return dateEditor;
      }
      else if(tname.equalsIgnoreCase("timeInstant")) {
	 return dateTimeEditor;
      }
      else if(tname.equalsIgnoreCase("time")) {
	 return timeEditor;
      }
      else {
	 throw new RuntimeException("Unsupported type found: " + tname);
      }
   }

   /**
    * Get the editor for the data object.
    * @param data data object.
    * @return editor for specified data object.
    */
   private AbstractEditorPane getDataEditor(Object data) {
      return getTypeEditor(getDataType(data));
   }

   /**
    * Reads the data from the outgoing editor before switching, so the value the user typed is
    * handed to the editor of the new type, which reads it in its own way.
    */
   private ItemListener tlistener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
	 String typename = (String) type_combo.getSelectedItem();
	 Object data = editor.getData();
	 editor = getTypeEditor(typename);
	 editor.resetGUI();
	 repaintEditorPart();
	 editor.setData(data);
	 editor.getEditorComponent().requestFocus();
      }
   };

   /**
    * Shows a fixed, read-only "null" text; its getters always return null and its setters ignore
    * their input, only resetting the text and firing a change.
    */
   private static class NullEditor extends AbstractEditorPane {
      public NullEditor() {
	 setLayout(new BorderLayout());
	 label.setText("null");
	 label.setEditable(false);
	 add(label, BorderLayout.CENTER);
      }

      public Component getEditorComponent() {
	 return label;
      }

      public String getValue() {
	 return null;
      }

      public void setValue(String value) {
	 label.setText("null");
	 fireEditorChange();
      }

      public Object getData() {
	 return null;
      }

      public void setData(Object value) {
	 label.setText("null");
	 fireEditorChange();
      }

      /**
       * Nothing to reset and no listeners to keep, since the shown value never changes.
       */
      public void reset() {
      }

      public void addActionListener(ActionListener l) {
      }

      public void addChangeListener(ActionListener l) {
      }

      private JTextField label = new JTextField();
   };

   // editor pane for each type of data
   private static final AbstractEditorPane nullEditor = new NullEditor();
   /**
    * One editor per type, shared by all instances; byte and short reuse integer number editors,
    * and float reuses a double one, with fixData narrowing the result.
    */
   private static final AbstractEditorPane stringEditor = new TextEditor(false);
   private static final AbstractEditorPane booleanEditor = new BooleanEditor();
   private static final AbstractEditorPane byteEditor = new NumberEditor("integer", false);
   private static final AbstractEditorPane charEditor = new TextEditor(false);
   private static final AbstractEditorPane characterEditor = new TextEditor(false);
   private static final AbstractEditorPane doubleEditor = new NumberEditor("double", false);
   private static final AbstractEditorPane floatEditor = new NumberEditor("double", false);
   private static final AbstractEditorPane integerEditor = new NumberEditor("integer", false);
   private static final AbstractEditorPane longEditor = new NumberEditor("long", false);
   private static final AbstractEditorPane shortEditor = new NumberEditor("integer", false);
   private static final AbstractEditorPane dateEditor = new DateEditor(false);
   private static final AbstractEditorPane dateTimeEditor = new DateTimeEditor(false);
   private static final AbstractEditorPane timeEditor = new TimeEditor(false);

   /**
    * Combo order; "null" is skipped when the model is built.
    */
   private static final String[] types = {
      "string",
      "null",
      "boolean",
      "byte",
      "character",
      "double",
      "float",
      "integer",
      "long",
      "short",
      "date",
      "timeInstant",
      "time" };

   private static final String[] stypes = {
      "string",
      "null"
   };

   private JPanel type_pane;
   private JPanel editor_pane;
   private JComboBox type_combo;
   /**
    * The editor now in editor_pane; getData, popdown and tlistener all work on it.
    */
   private AbstractEditorPane editor;
   /**
    * Set once in the constructor; setData also reads it to turn incoming values into strings.
    */
   private boolean stringOnly = false;
}
