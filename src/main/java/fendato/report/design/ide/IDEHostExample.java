package fendato.report.design.ide;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * An example that plays the part of an IDE's property sheet over the bean infos of this package:
 * for an element it takes the element's bean info, lists its properties with their editors and
 * values, and sets properties through their editors, as a user does in the IDE.
 * <pre>
 * IDEHostExample                      lists every element's properties
 * IDEHostExample Text Alignment=Center "Font=Serif-BOLD-14" Foreground=255,0,0
 *                                     sets properties of a new text element and shows them
 * </pre>
 * A value is given to the editor as text; an editor that takes no text gets it typed into the
 * text fields and combo boxes of its custom editor (comma separated parts, one a field, e.g.
 * Size=2,1.5; a list editor enters each part in turn, e.g. TabStops=1,2.5; a line style is
 * picked by its number, e.g. GridStyle=4097), or, for a font or color, as a font or color.
 */
public class IDEHostExample {
   /**
    * The element types that have a bean info (ReportElementBeanInfo only serves as their base).
    */
   static final String[] TYPES = {
      "AreaBreak", "Bean", "Button", "Chart", "CheckBox", "Choice", "Composite", "CondPageBreak",
      "DateCombo", "Field", "Form", "Heading", "ImageButton", "Newline", "PageBreak",
      "PageLayout", "Painter", "RadioButton", "Section", "Separator", "Space", "Subreport", "TOC",
      "Tab", "Table", "TextArea", "TextBox", "Text", "TextField"};

   public static void main(String[] args) throws Exception {
      if(args.length == 0) {
         for(String type : TYPES) {
            list(type, createElement(type));
         }

         return;
      }

      Object elem = createElement(args[0]);
      BeanInfo info = getBeanInfo(args[0]);

      for(int i = 1; i < args.length; i++) {
         int eq = args[i].indexOf('=');

         if(eq < 0) {
            throw new IllegalArgumentException("Give Property=Value: " + args[i]);
         }

         String name = args[i].substring(0, eq);
         PropertyDescriptor desc = findProperty(info, name);

         if(desc == null) {
            throw new IllegalArgumentException("No property " + name + " in " + args[0]);
         }

         Object old = desc.getReadMethod().invoke(elem);
         setProperty(elem, desc, args[i].substring(eq + 1));
         System.out.println(name + ": " + show(old) + " -> " +
                            show(desc.getReadMethod().invoke(elem)));
      }

      list(args[0], elem);
   }

   private static String show(Object val) {
      return val instanceof double[] ? java.util.Arrays.toString((double[]) val) :
         val instanceof Object[] ? java.util.Arrays.toString((Object[]) val) : String.valueOf(val);
   }

   /**
    * The bean info of an element type, e.g. TextElementBeanInfo for "Text".
    */
   public static BeanInfo getBeanInfo(String type) throws Exception {
      return (BeanInfo) Class.forName(
         "fendato.report.design.ide." + type + "ElementBeanInfo").newInstance();
   }

   /**
    * A new element of a type, e.g. a TextElementDef for "Text".
    */
   public static Object createElement(String type) throws Exception {
      return Class.forName("fendato.report.internal." + type + "ElementDef").newInstance();
   }

   public static PropertyDescriptor findProperty(BeanInfo info, String name) {
      for(PropertyDescriptor desc : info.getPropertyDescriptors()) {
         if(desc.getName().equals(name)) {
            return desc;
         }
      }

      return null;
   }

   /**
    * The editor of a property: the one its descriptor names, else the one registered for its
    * type, or null.
    */
   public static PropertyEditor getEditor(PropertyDescriptor desc) throws Exception {
      Class cls = desc.getPropertyEditorClass();
      return cls != null ? (PropertyEditor) cls.newInstance() :
         PropertyEditorManager.findEditor(desc.getPropertyType());
   }

   /**
    * Print the properties of an element: name, editor and the value as the editor shows it.
    */
   public static void list(String type, Object elem) throws Exception {
      System.out.println(type + " (" + elem.getClass().getName() + ")");

      for(PropertyDescriptor desc : getBeanInfo(type).getPropertyDescriptors()) {
         PropertyEditor ed = getEditor(desc);
         String text = "";

         if(ed != null) {
            ed.setValue(desc.getReadMethod().invoke(elem));
            text = ed.getAsText();
         }

         System.out.printf("  %-28s %-36s %s%n", desc.getName(),
            ed == null ? "-" : ed.getClass().getSimpleName(), text);
      }
   }

   /**
    * Set a property through its editor from a text, and give the editor's value to the element.
    */
   public static void setProperty(Object elem, PropertyDescriptor desc, String text)
      throws Exception
   {
      PropertyEditor ed = getEditor(desc);

      if(ed == null) {
         throw new IllegalArgumentException("No editor for " + desc.getName());
      }

      ed.setValue(desc.getReadMethod().invoke(elem));

      try {
         ed.setAsText(text);
      }
      catch(IllegalArgumentException ex) {
         List<JComponent> fields = new ArrayList<>();

         if(ed.supportsCustomEditor()) {
            findFields(ed.getCustomEditor(), fields);
         }

         String[] parts = text.split(",");

         if(desc.getPropertyType() == Font.class) {
            ed.setValue(Font.decode(text));
         }
         else if(desc.getPropertyType() == Color.class && parts.length == 3) {
            ed.setValue(new Color(Integer.parseInt(parts[0].trim()),
               Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim())));
         }
         else if(fields.size() == 1) {
            // a list editor: each part is typed and entered in turn
            for(String part : parts) {
               type(fields.get(0), part);
            }
         }
         else if(fields.size() > 0) {
            for(int i = 0; i < fields.size() && i < parts.length; i++) {
               type(fields.get(i), parts[i]);
            }
         }
         else {
            throw ex;
         }
      }

      desc.getWriteMethod().invoke(elem, ed.getValue());
   }

   /**
    * Type a text into a field and press Enter, or pick the combo box item of the text.
    */
   private static void type(JComponent field, String text) {
      text = text.trim();

      if(field instanceof JComboBox) {
         JComboBox combo = (JComboBox) field;

         for(int i = 0; i < combo.getItemCount(); i++) {
            if(text.equals(String.valueOf(combo.getItemAt(i)))) {
               combo.setSelectedIndex(i);
            }
         }

         return;
      }

      ((JTextComponent) field).setText(text);

      if(field instanceof JTextField) {
         ((JTextField) field).postActionEvent();
      }
   }

   /**
    * The text fields and combo boxes of a custom editor, in their order.
    */
   private static void findFields(Component comp, List<JComponent> fields) {
      if(comp instanceof JTextComponent || comp instanceof JComboBox) {
         fields.add((JComponent) comp);
      }
      else if(comp instanceof Container) {
         for(Component child : ((Container) comp).getComponents()) {
            findFields(child, fields);
         }
      }
   }
}
