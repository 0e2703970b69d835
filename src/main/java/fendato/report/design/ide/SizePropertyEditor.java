/*
 * Edits a width and height Size through a two-field EditorDialog and paints it as inches, for
 * example 8.5" x 11". setValue fills the fields without triggering the listener. Typing updates
 * the stored size only when both fields pass isPositiveNumber. getValue always rebuilds the size
 * from the fields.
 */
package fendato.report.design.ide;

import fendato.report.Size;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * A PropertyEditor that allows for setting sizes.
 */
public class SizePropertyEditor extends BaseCustomPropertyEditor {
   /**
    * Construct the SizePropertyEditor.
    */
   public SizePropertyEditor() {
      setLayout(new BorderLayout(0, 0));
      add(ed, BorderLayout.CENTER);
      ed.addTextListener(textListener);
   }

   /**
    * Set the value.
    */
   public void setValue(Object val) {
      // An equal or identical value returns early without firing a change. A value that is not a
      // Size is ignored below.
      if(size == val || (size != null && size.equals(val))) {
         return;
      }

      if(val != null && !(val instanceof Size)) {
         return;
      }

      size = (Size) val;

      // The listener is removed while the fields are written, so loading a value does not run the
      // text listener and fire a second change.
      if(size != null) {
         ed.removeTextListener(textListener);
         ed.setX(String.valueOf(size.width));
         ed.setY(String.valueOf(size.height));
         ed.addTextListener(textListener);
      }

      firePropertyChange();
   }

   /**
    * Get the value.
    */
   public Object getValue() {
      float x, y;

      // Either field being null yields a null size. Otherwise the fields overwrite the stored
      // size, so they take precedence over the last setValue.
      if(ed.getX(false) != null && ed.getY(false) != null) {
         x = ed.getX(false).floatValue();
         y = ed.getY(false).floatValue();
         size = new Size(x, y);
      }

      else {
         size = null;
      }

      return size;
   }

   /**
    * This instructs the property inspector to generate the java
    * expression instead of using getValue().
    */
   public String getJavaInitializationString() {
      // The inspector uses this text to rebuild the value in generated code, relying on a
      // no-argument Size constructor when the size is null.
      if(size == null) {
         return "new fendato.report.Size()";
      }
      else {
         return "new fendato.report.Size(" + size.width + "," +
                 size.height + ")";
      }
   }

   /**
    * Return true to enable editor's paintValue function.
    */
   public boolean isPaintable() {
      return true;
   }

   /**
    * Paint the value.
    */
   public void paintValue(Graphics g, Rectangle box) {
      FontMetrics fm = g.getFontMetrics();

      String str = "";

      // Width 8.5 and height 11 render as 8.5" x 11". An empty string is drawn for null.
      if(size != null) {
         str = size.width + "\"" + " x " + size.height + "\"";
      }

      g.drawString(str, box.x + (box.width - fm.stringWidth(str)) / 2,
         box.y + (box.height - fm.getHeight()) / 2 +
         fm.getAscent());
   }

   TextListener textListener = new TextListener() {
      public void textValueChanged(TextEvent ev) {
         try {
            // If either field fails the check, the stored size and the inspector stay on the last
            // accepted value. Exceptions from parsing are swallowed with the same effect.
            if(isPositiveNumber(ed.getX(false)) &&
               isPositiveNumber(ed.getY(false))) {
               float x = ed.getX(false).floatValue();
               float y = ed.getY(false).floatValue();
               size = new Size(x, y);
               firePropertyChange();
            }
         }
         catch(Exception ex) {
         }
      }
   };

   private Size size = null;
   private EditorDialog ed = new EditorDialog("Size", "Width", "Height", false);
}
