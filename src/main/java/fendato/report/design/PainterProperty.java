/*
 * Edits the size, anchor, colors and flow options of one report element in a General tab.
 * setElement copies the element's values into the fields and keeps the element in pelem, and
 * populateElement later checks the fields and writes them back to that same element, so setElement
 * must come first. Size is read and written only for a BaseElement and the anchor only for a
 * PainterElement, while colors, visibility and keep-with-next apply to any ReportElement.
 */
package fendato.report.design;

import fendato.report.PainterElement;
import fendato.report.Position;
import fendato.report.ReportElement;
import fendato.report.Size;
import fendato.report.internal.BaseElement;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import javax.swing.JCheckBox;

/**
 * The property dialog of an element drawn by a painter (an image, a chart, a map ...): its
 * size, its anchor, its colors and flow options.
 */
public class PainterProperty extends PropertyDialog {
   /**
    * The field initializers below run right after super(view) returns, so every field and check
    * box already exists when the panel is built here.
    */
   public PainterProperty(DesignView view) {
      super(view);
      setTitle(catalog.getString("Painter Properties"));

      Property2Panel general = new Property2Panel();
      general.add(catalog.getString("Size") + " (" + catalog.getString("inches") + ")",
                  new Object[][] {
         {catalog.getString("Width") + ":", widthTF, catalog.getString("Height") + ":",
          heightTF}
      });
      general.add(catalog.getString("Anchor") + " (" + catalog.getString("inches") + ")",
                  new Object[][] {
         {anchorCB},
         {catalog.getString("X") + ":", anchorX, catalog.getString("Y") + ":", anchorY}
      });
      general.add(catalog.getString("Color"), new Object[][] {
         {catalog.getString("Foreground") + ":", fgCB,
          catalog.getString("Background") + ":", bgCB}
      });
      general.add(catalog.getString("Options"), new Object[][] {{visibleCB, keepCB}});
      folder.add(general, catalog.getString("General"));
      // Only the background may be set to transparent; the foreground combo keeps its default.
      bgCB.setAllowTransparent(true);
      pack();
   }

   public void setElement(ReportElement elem) {
      super.setElement(elem);
      this.pelem = elem;

      // With no element, super.setElement still runs but the fields keep whatever they showed
      // before.
      if(elem == null) {
         return;
      }

      // An element without a size, or one that is not a BaseElement, leaves both size fields
      // blank; blank later means "no size".
      Size size = elem instanceof BaseElement ? ((BaseElement) elem).getSize() : null;
      widthTF.setText(size == null ? "" : Float.toString(size.width));
      heightTF.setText(size == null ? "" : Float.toString(size.height));
      Position anchor = elem instanceof PainterElement ?
         ((PainterElement) elem).getAnchor() : null;
      anchorCB.setSelected(anchor != null);
      // Without an anchor the coordinates show 0, which is written back only if the box is then
      // checked.
      anchorX.setValue(anchor == null ? 0 : anchor.x);
      anchorY.setValue(anchor == null ? 0 : anchor.y);
      // Anchoring is offered only where populateElement can store it, on a PainterElement.
      anchorCB.setEnabled(elem instanceof PainterElement);
      fgCB.setSelectedColor(elem.getForeground());
      bgCB.setSelectedColor(elem.getBackground());
      visibleCB.setSelected(elem.isVisible());
      keepCB.setSelected(elem.isKeepWithNext());
   }

   public boolean populateElement() {
      if(!super.populateElement()) {
         return false;
      }

      // pelem is the element last given to setElement, or null if none was given.
      ReportElement elem = pelem;

      if(elem == null) {
         return true;
      }

      // Entering either dimension counts as sizing, so both must then hold valid, non-negative
      // numbers; otherwise a message is shown and false is returned before the size, anchor,
      // colors or options are written.
      boolean sized = widthTF.getText().trim().length() > 0 ||
         heightTF.getText().trim().length() > 0;

      if(sized && (!widthTF.isDoubleValid() || !heightTF.isDoubleValid() ||
                   widthTF.doubleValue() < 0 || heightTF.doubleValue() < 0))
      {
         GuiTool.showMessageDialog(this, catalog.getString("designer.propDialog.negativeDimention"));
         return false;
      }

      // Both fields blank clears the size to null instead of writing 0 by 0.
      if(elem instanceof BaseElement) {
         ((BaseElement) elem).setSize(sized ?
            new Size(widthTF.doubleValue(), heightTF.doubleValue()) : null);
      }

      // An unchecked box removes the anchor.
      if(elem instanceof PainterElement) {
         ((PainterElement) elem).setAnchor(anchorCB.isSelected() ?
            new Position(anchorX.doubleValue(), anchorY.doubleValue()) : null);
      }

      elem.setForeground(fgCB.getSelectedColor());
      elem.setBackground(bgCB.getSelectedColor());
      elem.setVisible(visibleCB.isSelected());
      elem.setKeepWithNext(keepCB.isSelected());
      return true;
   }

   private ReportElement pelem;
   private NumField widthTF = new NumField(5, true);
   private NumField heightTF = new NumField(5, true);
   private JCheckBox anchorCB = new JCheckBox(catalog.getString("Anchored"));
   private NumField anchorX = new NumField(5, true);
   private NumField anchorY = new NumField(5, true);
   private ColorComboBox fgCB = new ColorComboBox();
   private ColorComboBox bgCB = new ColorComboBox();
   private JCheckBox visibleCB = new JCheckBox(catalog.getString("Visible"));
   private JCheckBox keepCB = new JCheckBox(catalog.getString("Keep with Next"));
}
