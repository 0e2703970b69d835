/*
 * Edits an element's x/y Position through a two-field EditorDialog and paints the current value as
 * "{x, y}". Two paths write to the position field. setValue loads an incoming value into the
 * fields, and the text listener rebuilds the position as the user types, checking x against the
 * page width. The width check needs the element supplied through setElement. getValue and
 * getJavaInitializationString read the same field, so what the inspector gets depends on which of
 * these paths ran last.
 */
package fendato.report.design.ide;

import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.internal.BaseElement;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.SwingUtilities;

/**
 * A PropertyEditor that allows for setting positions.
 */
public class PositionPropertyEditor extends BaseCustomPropertyEditor {
   /**
    * Construct the PositionPropertyEditor.
    */
   public PositionPropertyEditor() {
      setLayout(new BorderLayout(0, 0));
      add(ed, BorderLayout.CENTER);
      ed.addTextListener(textListener);
   }

   /**
    * Set the value.
    */
   public void setValue(Object val) {
      // Skips the reload when the value is unchanged. Without this, no change event is fired and
      // the fields keep their current text.
      if(position == val || (position != null && position.equals(val))) {
         return;
      }

      // Values of other types are ignored silently and the current position is kept.
      if(val != null && !(val instanceof Position)) {
         return;
      }

      position = (Position) val;

      // The listener is detached while the fields are filled, so these programmatic edits do not
      // run the width check or fire extra changes. A null position leaves the fields as they are.
      if(position != null) {
         ed.removeTextListener(textListener);
         ed.setX(String.valueOf(position.x));
         ed.setY(String.valueOf(position.y));
         ed.addTextListener(textListener);
      }

      firePropertyChange();
   }

   /**
    * Must be called before typing is useful. Until then, the cast in the text listener fails on
    * null and the error is swallowed, so the position is not updated.
    */
   public void setElement(ReportElement elem) {
      this.elem = elem;
   }

   /**
    * Get the value.
    */
   public Object getValue() {
      float x, y;

      // The position is rebuilt from the fields on every call, replacing the stored one. If either
      // field yields null, the result is null.
      if(ed.getX(false) != null && ed.getY(false) != null) {
         x = ed.getX(false).floatValue();
         y = ed.getY(false).floatValue();
         position = new Position(x, y);
      }

      else {
         position = null;
      }

      return position;
   }

   /**
    * This instructs the property inspector to generate the java
    * expression instead of using getValue().
    */
   public String getJavaInitializationString() {
      if(position == null) {
         return "new fendato.report.Position()";
      }
      else {
         return "new fendato.report.Position(" + position.x + "," +
                 position.y + ")";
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

      if(position != null) {
         str = "{" + position.x + ", " + position.y + "}";
      }

      // Centers the text in the box. For a box 100 wide at x 0 and a string 40 wide, drawing
      // starts at (100 - 40) / 2 = 30. The baseline is the vertical center offset plus the ascent.
      g.drawString(str, box.x + (box.width - fm.stringWidth(str)) / 2,
         box.y + (box.height - fm.getHeight()) / 2 +
         fm.getAscent());
   }

   TextListener textListener = new TextListener() {
      public void textValueChanged(TextEvent ev) {
         try {
            float x = ed.getX(false).floatValue();
            float y = ed.getY(false).floatValue();
            // printBox width is in points. For non-4 alignments the element's preferred width is
            // subtracted so the element fits on the page. Example: 540 minus 108 gives 432, and
            // 432 / 72 gives 6 inches.
            float maxX = ((BaseElement) elem).getReport().printBox.width;

            // elements with alignment 4 may use the full print width
            if(elem.getAlignment() != 4) {
               maxX -= elem.getPreferredSize().width;
            }

            // points to inches
            maxX = maxX / 72f;

            if(x > maxX) {
               final float fMaxX = maxX;

               // The warning and the field reset are deferred until the current text event has
               // finished, rather than changing the field from inside its own notification. With a
               // limit of 6, an entry of 7 is replaced by 6, or by -6 when the alignment is 4.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     GuiTool.showMessageDialog(null,
                        Catalog.getCatalog().getString("designer.fixedPane.xAnchorLargerPage", elem.getID()));
                     ed.removeTextListener(textListener);

                     if(elem.getAlignment() == 4) {
                        ed.setX(String.valueOf(-fMaxX));
                     }
                     else {
                        ed.setX(String.valueOf(fMaxX));
                     }

                     ed.addTextListener(textListener);
                     firePropertyChange();
                  }
               });
            }
            else {
               // Only an in-range x updates the stored position. Unparsable or missing fields
               // throw, the exception is discarded, and the last position is kept.
               position = new Position(x, y);
               firePropertyChange();
            }
         }
         catch(Exception ex) {
         }
      }
   };

   private ReportElement elem = null;
   private Position position = null;
   private EditorDialog ed = new EditorDialog("Position", "X", "Y", false);
}
