/*
 * Stacks one input widget per supported type name on a CardLayout and shows the one picked by
 * showEditor, so setValue and getValue touch only the widget for the current type name. The card
 * names double as the type names: string, boolean, float, double, char, byte, short, integer,
 * long, timeInstant, date and time, plus a disabled null card. showEditor must be called before
 * setValue, since setValue routes the value by the current type. getValue converts the visible
 * widget's content into a matching Java object, returns null for blank numeric or char input, and
 * throws NumberFormatException when numeric text fails validation.
 */
package fendato.report.design.composition;

import fendato.util.Tool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.NumField;
import fendato.widget.DateCombo;
import fendato.widget.DateTimeCombo;
import fendato.widget.TimeSpinner;

import java.awt.CardLayout;
import java.sql.Timestamp;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  VariableValueEditor  returns value and editor of the specific type depending on
 *  type selection given. To get value simply call getValue(). Before calling this
 *  method please note on that showEditor(type) should select proper editor type.
 */
public class VariableValueEditor extends JPanel {
   public VariableValueEditor() {
      this.setLayout(editorLO);
      // Disabled placeholder shown by setEnabled(false) instead of any real editor.
      final JTextField null_editor = new JTextField(15);
      null_editor.setEnabled(false);
      this.add(null_editor, "null");
      this.add(stringTF,"string");
      this.add(booleanCB,"boolean");
      this.add(floatTF,"float");
      this.add(doubleTF,"double");
      this.add(charTF,"char");
      this.add(byteTF,"byte");
      this.add(shortTF,"short");
      this.add(integerTF,"integer");
      this.add(longTF,"long");
      this.add(datetimeCB, "timeInstant");
      this.add(dateCB, "date");
      this.add(timeSP, "time");
      // Starts on the string card, so editorType is never null after construction.
      editorLO.show(this, "string");
      editorType = "string";
   }

   /**
    * CardLayout ignores an unknown name, but editorType still changes, so setValue then does
    * nothing and getValue returns null.
    */
   public void showEditor(String type) {
      editorLO.show(this, type);
      this.editorType = type;
   }

   public void setValue(Object obj) {
      // A value that converts to null leaves the numeric fields and the boolean box unchanged;
      // date, char, string, time and timeInstant are set from the conversion result directly.
      if(obj != null) {
         if(editorType.equals("boolean")) {
            Boolean bol = Tool.getBooleanData(obj);

            if(bol != null) {
               booleanCB.setSelected(bol.booleanValue());
            }
         }
         else if(editorType.equals("date")) {
            dateCB.setDate(Tool.getDateData(obj));
         }
         else if(editorType.equals("double")) {
            Double d = Tool.getDoubleData(obj);
            if(d != null) doubleTF.setValue(d.doubleValue());
         }
         else if(editorType.equals("float")) {
            Float f = Tool.getFloatData(obj);
            if(f != null) floatTF.setValue(f.floatValue());
         }
         else if(editorType.equals("char")) {
            charTF.setText(Tool.getCharData(obj));
         }
         else if(editorType.equals("byte")) {
            Byte b = Tool.getByteData(obj);
            if(b != null) byteTF.setValue(b.byteValue());
         }
         else if(editorType.equals("short")) {
            Short s = Tool.getShortData(obj);
            if(s != null) shortTF.setValue(s.shortValue());
         }
         else if(editorType.equals("integer")) {
            Integer i = Tool.getIntegerData(obj);
            if(i != null) integerTF.setValue(i.intValue());
         }
         else if(editorType.equals("long")) {
            Long l = Tool.getLongData(obj);
            if(l != null) longTF.setValue(l.longValue());
         }
         else if(editorType.equals("string")) {
            stringTF.setText(Tool.getStringData(obj));
         }
         else if(editorType.equals("timeInstant")) {
            datetimeCB.setDate(Tool.getTimeInstantData(obj));
         }
         else if(editorType.equals("time")) {
            timeSP.setDate(Tool.getTimeData(obj));
         }
      }
      else {
         // A null value resets every widget regardless of the current type; the date is cleared,
         // while date-time and time are set to the current time.
         booleanCB.setSelected(false);
         dateCB.setDate(null);
         datetimeCB.setDate(new Date());
         timeSP.setDate(new Date());
         doubleTF.setText("");
         floatTF.setText("");
         charTF.setText("");
         byteTF.setText("");
         shortTF.setText("");
         integerTF.setText("");
         longTF.setText("");
         stringTF.setText("");
      }
   }

   public Object getValue() throws NumberFormatException
   {
      Object value = null;

      if(editorType.equals("boolean")) {
         value = new Boolean(booleanCB.isSelected());
      }
      else if(editorType.equals("date")) {
         value = dateCB.getDate();
      }
      else if(editorType.equals("double")) {
         // Blank text passes through as null; only non-blank text that fails validation throws.
         if (doubleTF.isDoubleValid(true)) {
            value = doubleTF.getText().trim().length() == 0 ? null :
               new java.lang.Double(doubleTF.doubleValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("float")) {
         if (floatTF.isFloatValid(true)) {
            value = floatTF.getText().trim().length() == 0 ? null :
               new java.lang.Float(floatTF.floatValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("char")) {
         String chvalue = charTF.getText().trim();
         if (chvalue.length() > 0) {
            // Only the first character of the trimmed text is kept, so " xy " gives 'x'.
            char ch = chvalue.charAt(0);
            value = new Character(ch);
         }
         else {
            value = null;
         }
      }
      else if(editorType.equals("byte")) {
         if (byteTF.isIntValid(true)) {
            // The int is narrowed to a byte, so if the field accepts 300 the result is 44; short
            // narrows the same way.
            value = byteTF.getText().trim().length() == 0 ? null:
               new java.lang.Byte((byte)byteTF.intValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("short")) {
         if (shortTF.isIntValid(true)) {
            value = shortTF.getText().trim().length() == 0 ? null :
               new java.lang.Short((short)shortTF.intValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("integer")) {
         if (integerTF.isIntValid(true)) {
            value = integerTF.getText().trim().length() == 0 ? null :
               new java.lang.Integer(integerTF.intValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("long")) {
         if (longTF.isLongValid(true)) {
            value = longTF.getText().trim().length() == 0 ? null :
               new java.lang.Long(longTF.longValue());
         }
         else {
            throw new NumberFormatException("Number format incorrect");
         }
      }
      else if(editorType.equals("string")) {
         // Whitespace-only text becomes the empty string rather than null; any other text is
         // returned untrimmed.
         value = (stringTF.getText().trim().length() == 0) ? "" : stringTF.getText();
      }
      else if(editorType.equals("timeInstant")) {
         Date date = datetimeCB.getDate();
         // The date-time picker's Date is returned as a java.sql.Timestamp with the same
         // milliseconds.
         value = date == null ? null : new Timestamp(date.getTime());
      }
      else if(editorType.equals("time")) {
         value = timeSP.getDate();
      }

      return value;
   }

   /**
    * Disabling switches to the null card, but re-enabling does not switch back; editorType is
    * unchanged, so showEditor must be called again to show the real editor.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      if(!enabled) {
         editorLO.show(this, "null");
      }
   }

   /**
    * Shared by the constructor, showEditor and setEnabled; card names must match the type strings
    * tested in setValue and getValue.
    */
   private CardLayout editorLO= new CardLayout();
   private JTextField stringTF = new JTextField2(15);
   private JCheckBox booleanCB = new JCheckBox("");
   private NumField floatTF = new NumField(5, false);
   private NumField doubleTF = new NumField(5, false);
   private JTextField charTF = new JTextField2(1);
   private NumField byteTF = new NumField(5, true);
   private NumField shortTF = new NumField(5, true);
   private NumField integerTF = new NumField(5, true);
   private NumField longTF = new NumField(5, true);
   private DateTimeCombo datetimeCB = new DateTimeCombo();
   private DateCombo dateCB = new DateCombo();
   private TimeSpinner timeSP = new TimeSpinner();
   private String editorType = null;
}
