package fendato.report.design.ide;

import fendato.util.Catalog;
import fendato.util.gui.JTextField2;

import java.awt.GridLayout;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel of the number pair and insets property editors: an X and a Y field (width and
 * height, or position), or, made with no arguments, the four fields of an insets value (X holds
 * left, Y right, then top and bottom). Each change of a field's text is told to the text
 * listeners.
 */
public class EditorDialog extends JPanel {
   /**
    * An insets editor: left, right, top and bottom, all integers.
    */
   public EditorDialog() {
      this("Insets", "Left", "Right", true);
      top = addField("Top");
      bottom = addField("Bottom");
   }

   /**
    * A pair editor.
    * @param title the panel's title.
    * @param xlabel the label of the X field.
    * @param ylabel the label of the Y field.
    * @param isint true where the fields take integers.
    */
   public EditorDialog(String title, String xlabel, String ylabel, boolean isint) {
      setLayout(new GridLayout(0, 2, 4, 2));
      setBorder(BorderFactory.createTitledBorder(Catalog.getCatalog().getString(title)));
      xfield = addField(xlabel);
      yfield = addField(ylabel);
   }

   private JTextField addField(String label) {
      JTextField field = new JTextField2(6);
      add(new JLabel(Catalog.getCatalog().getString(label) + ":"));
      add(field);
      field.getDocument().addDocumentListener(docListener);
      return field;
   }

   public void addTextListener(TextListener listener) {
      listeners.addElement(listener);
   }

   public void removeTextListener(TextListener listener) {
      listeners.removeElement(listener);
   }

   public void setX(String val) {
      xfield.setText(val);
   }

   public void setY(String val) {
      yfield.setText(val);
   }

   public void setTop(String val) {
      top.setText(val);
   }

   public void setBottom(String val) {
      bottom.setText(val);
   }

   /**
    * The X field's number (an Integer, or a Float where isint is false), or null where it holds
    * no number.
    */
   public Number getX(boolean isint) {
      return getNumber(xfield, isint);
   }

   public Number getY(boolean isint) {
      return getNumber(yfield, isint);
   }

   public Integer getTop() {
      return (Integer) getNumber(top, true);
   }

   public Integer getBottom() {
      return (Integer) getNumber(bottom, true);
   }

   private static Number getNumber(JTextField field, boolean isint) {
      String text = field == null ? "" : field.getText().trim();

      try {
         return isint ? (Number) Integer.valueOf(text) : (Number) Float.valueOf(text);
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   private void fireTextEvent() {
      TextEvent evt = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
      Vector targets = (Vector) listeners.clone();

      for(int i = 0; i < targets.size(); i++) {
         ((TextListener) targets.elementAt(i)).textValueChanged(evt);
      }
   }

   private DocumentListener docListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
         fireTextEvent();
      }

      public void removeUpdate(DocumentEvent e) {
         fireTextEvent();
      }

      public void changedUpdate(DocumentEvent e) {
      }
   };

   private Vector listeners = new Vector();
   private JTextField xfield, yfield, top, bottom;
}
