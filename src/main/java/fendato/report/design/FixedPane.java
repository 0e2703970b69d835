/*
 * Edits a painter element's size, anchor position and rotation through numeric fields. setElement
 * copies the element's values into the fields and keeps the element. populateElement later
 * validates the fields and writes them back to that same element, so setElement has to come first.
 */
package fendato.report.design;

import fendato.report.Position;
import fendato.report.Size;
import fendato.report.internal.PainterElementDef;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import javax.swing.JCheckBox;

/**
 * The layout page of an element drawn by a painter: its size, its anchor and its rotation.
 */
public class FixedPane extends Property2Panel {
   public FixedPane() {
      add(Catalog.getString("Size") + " (" + Catalog.getString("inches") + ")", new Object[][] {
         {Catalog.getString("Width") + ":", widthTF, Catalog.getString("Height") + ":", heightTF}
      });
      add(Catalog.getString("Anchor") + " (" + Catalog.getString("inches") + ")",
          new Object[][] {
         {anchorCB},
         {Catalog.getString("X") + ":", anchorX, Catalog.getString("Y") + ":", anchorY}
      });
      add(Catalog.getString("Rotation"), new Object[][] {
         {Catalog.getString("Degrees") + ":", rotation}
      });
   }

   /**
    * A missing size leaves both size fields blank. A missing anchor unchecks the box and shows 0,
    * 0. A rotation attribute that is not a Number shows as 0.
    */
   public void setElement(PainterElementDef elem) {
      this.elem = elem;
      Size size = elem.getSize();
      widthTF.setText(size == null ? "" : Float.toString(size.width));
      heightTF.setText(size == null ? "" : Float.toString(size.height));
      Position anchor = elem.getAnchor();
      anchorCB.setSelected(anchor != null);
      anchorX.setValue(anchor == null ? 0 : anchor.x);
      anchorY.setValue(anchor == null ? 0 : anchor.y);
      Object rot = elem.getAttr("rotation");
      rotation.setValue(rot instanceof Number ? ((Number) rot).intValue() : 0);
   }

   /**
    * Set the element from the page; false if a number is wrong.
    */
   public boolean populateElement() {
      // With no element there is nothing to write, which counts as success.
      if(elem == null) {
         return true;
      }

      // A blank width means no size at all. The height field is then ignored and the element's
      // size is set to null.
      boolean sized = widthTF.getText().trim().length() > 0;

      if(sized && (!widthTF.isDoubleValid() || !heightTF.isDoubleValid() ||
                   widthTF.doubleValue() < 0 || heightTF.doubleValue() < 0))
      {
         GuiTool.showMessageDialog(this,
            Catalog.getString("designer.propDialog.negativeDimention"));
         return false;
      }

      elem.setSize(sized ? new Size(widthTF.doubleValue(), heightTF.doubleValue()) : null);
      elem.setAnchor(anchorCB.isSelected() ?
         new Position(anchorX.doubleValue(), anchorY.doubleValue()) : null);
      // A rotation of 0 is stored as null instead of the number, so an unrotated element carries
      // no rotation value.
      elem.setAttr("rotation", rotation.intValue() == 0 ? null :
                   Integer.valueOf(rotation.intValue()));
      return true;
   }

   NumField rotation = new NumField(4, false);
   private PainterElementDef elem;
   private NumField widthTF = new NumField(5, true);
   private NumField heightTF = new NumField(5, true);
   private JCheckBox anchorCB = new JCheckBox(Catalog.getString("Anchored"));
   private NumField anchorX = new NumField(5, true);
   private NumField anchorY = new NumField(5, true);
}
