/*
 * Edits a report background as one of three exclusive choices (none, a solid color or an image),
 * plus the image's tile-or-center layout and its width and height. setValue selects a radio button
 * and loads the color or image location, and getValue reads back whichever choice is selected, or
 * a localized "None" string otherwise. Width and height are typed in the unit shown by the combo
 * box. currUnit is state shared by the unit listener, setBackgroundSize and getBackgroundSize,
 * which use it to convert between that unit and points. The radio-button listener enables only the
 * controls that belong to the selected choice.
 */
package fendato.report.design;

import fendato.report.internal.ImageLocation;
import fendato.report.internal.MetaImage;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * BackgroundPane lets the user choose no background, a background color
 * or a background image.
 */
class BackgroundPane extends Property2Panel {

/**
 * Create a default panel with 'Background' label.
 */
   public BackgroundPane() {
      this(null);
   }

/**
 * Create a panel with the specified label.
 */
   public BackgroundPane(String label) {
      // The catalog must be fetched first because the default label and every caption below are
      // looked up in it.
      this.catalog = Catalog.getCatalog();

      if(label == null)
         label = catalog.getString("Background");

      bgnoneRB = new JRadioButton(catalog.getString("(none)"));
      bgcolorRB = new JRadioButton(catalog.getString("Color"));
      bgimageRB = new JRadioButton(catalog.getString("Image"));
      bgcolor = new TypedColorComboBox("background");
      tile = new JRadioButton(catalog.getString("Tile"));
      center = new JRadioButton(catalog.getString("Center"));
 
      // The order of these three strings must match unitratios, since a combo index is used
      // directly as an index into that array.
      unitstrs[0] = catalog.getString("inches");
      unitstrs[1] = catalog.getString("mm");
      unitstrs[2] = catalog.getString("points");

      unit = new JComboBox(unitstrs);

      // Rows go top to bottom: the three choice buttons, the labelled color combo, then the image
      // pane, which gets its own Layout and Size rows just after.
      add(label, 
          new Object[][]{
            new Object[]{bgnoneRB, bgcolorRB, bgimageRB},
            new Object[]{new Object[]{catalog.getString("Color") + ":", bgcolor}},
            new Object[]{bgimage}
          });
      bgimage.add(catalog.getString("Layout"),
          new Object[][]{{tile, center}});
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
      panel.add(width);
      panel.add(new JLabel(" " + catalog.getString("by") + " "));
      panel.add(height);
      panel.add(new JLabel("  "));
      panel.add(unit);
      unit.setFont(new Font("Dialog", Font.PLAIN, 10));
      bgimage.add(catalog.getString("Size"),
          new Object[][]{{" ", panel, " "}});
      ButtonGroup group = new ButtonGroup();

      group.add(bgnoneRB);
      group.add(bgcolorRB);
      group.add(bgimageRB);

      // All three choice buttons share one listener, which runs on both the deselect and the
      // select of a change; each call recomputes enabled state from bgimageRB alone.
      bgnoneRB.addItemListener(bgListener);
      bgcolorRB.addItemListener(bgListener);
      bgimageRB.addItemListener(bgListener);

      ButtonGroup group1 = new ButtonGroup();

      group1.add(tile);
      group1.add(center);
      tile.setSelected(true);
      unit.addItemListener(unitListener);
 
      // A "Metric" preference starts currUnit at millimetres; the combo selection is only moved to
      // match when setBackgroundSize runs.
      String unitstr = DesignEnv.getProperty("measurement.unit");

      if(unitstr != null && unitstr.equals("Metric")) {
          currUnit = 1;
      }

      // Help IDs are attached only when the designer has a context-sensitive help listener.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(bgnoneRB, "popup.background.bgnone");
         CSH.setHelpIDString(bgcolorRB, "popup.background.bgcolor");
         CSH.setHelpIDString(bgimageRB, "popup.background.bgimage");
         CSH.setHelpIDString(bgcolor, "popup.background.color");
         CSH.setHelpIDString(tile, "popup.background.tile");
         CSH.setHelpIDString(center, "popup.background.center");
         CSH.setHelpIDString(width, "popup.background.width");
         CSH.setHelpIDString(height, "popup.background.height");
         CSH.setHelpIDString(unit, "popup.background.unit");
      }

      bgcolor.setAllowTransparent(false);
   }

/**
 * Set the value for this panel.
 * @param obj use this object as the value for this panel.
 */
   public void setValue(Object obj) {
      // A Color selects the color choice and a MetaImage the image choice; any other object,
      // including null, selects no background.
      if(obj instanceof Color) { // background color
         bgcolorRB.setSelected(true);
         bgcolor.setSelectedColor((Color) obj);
      }
      else if(obj instanceof MetaImage) { // background image
         bgimageRB.setSelected(true);
         bgimage.setImageLocation(((MetaImage) obj).getImageLocation());
      }
      else // no background
         bgnoneRB.setSelected(true);
   }

/**
 * Get the value for this panel.
 */
   public Object getValue() {
      if(bgcolorRB.isSelected()) {
         return bgcolor.getSelectedColor();
      }
      else if(bgimageRB.isSelected()) {
         return bgimage.getImageLocation();
      }

      return new String(catalog.getString("None"));
   }

//To check whether the width/height of the bg image is valid or not

   public boolean verify() {
      // The image location is checked only when the image choice is selected, but the width and
      // height fields are checked in every mode.
      if(bgimageRB.isSelected()) {
         if(!bgimage.verify()) {
            return false;
         }
      }
      
      if(!width.isDoubleValid(true) || !height.isDoubleValid(true)) {
         return false;
      }

      // When both are negative, width gets the focus, so the user corrects one field at a time.
      if(width.doubleValue() < 0 || height.doubleValue() < 0) {
         if(width.doubleValue() < 0) {
            width.selectAll();
            width.requestFocus();
         }
         else {
            height.selectAll();
            height.requestFocus();
         }

         GuiTool.showMessageDialog(this,
            catalog.getString("designer.gridCellProp.sizeValLarger"));
         return false;
      }

      return true;
   }

/**
 * Set the background image size for this panel.
 * @param Dimension, use the Dimension as the size of background image
 */
   public void setBackgroundSize(Dimension dim) {
      // A null size clears both fields and moves the combo to currUnit; since currUnit already
      // equals that index, the unit listener converts nothing.
      if(dim == null) {
          width.setValue(0);
          height.setValue(0);
          unit.setSelectedIndex(currUnit);
      }
      else {
          // Sizes arrive in points, so the combo is switched to points first, which makes the unit
          // listener convert the old values and set currUnit to 2. The new values are then stored,
          // and switching back converts them into the user's unit; for example, 144 by 72 points
          // shown in inches becomes 2 by 1.
          int currPUnit = currUnit;
          unit.setSelectedIndex(2);

          width.setValue(dim.width);
          height.setValue(dim.height);

          if(currPUnit != currUnit) {
             unit.setSelectedIndex(currPUnit);
          }
      }
   }

/**
 * Get the background image size for this panel.
 */
   public Dimension getBackgroundSize() {
      double widthValue = width.doubleValue();
      double heightValue = height.doubleValue();

      // Zero by zero means no explicit size and maps to null, the reverse of
      // setBackgroundSize(null).
      if (widthValue == 0 && heightValue == 0) {
         return null;
      }

      int unitIndx = currUnit;
      double scale = 0.0d;

      // scale converts from currUnit to points: 50.8 mm times 72 / 25.4 gives 144 points, and the
      // int cast then truncates any fraction rather than rounding.
      scale = unitratios[2] / unitratios[unitIndx];

      widthValue = 1.0 * widthValue * scale;
      heightValue = 1.0 * heightValue * scale;

      return new Dimension((int)widthValue, (int)heightValue);
   }

/**
 * Set the background image layout for this panel.
 * @param int, use the int as the layout value
 */
   public void setBackgroundLayout(int layout) {
      // Layout codes are 1 for tile and 2 for center; any code other than 2 falls back to tile.
      switch(layout) {
         case 2: // center
            center.setSelected(true);
            break;
         default:
            tile.setSelected(true);
      }
   }

/**
 * Get the layout to arrange the background image.
 */
   public int getBackgroundLayout() {
      int layout = 1; // tile

      if(center.isSelected()) {
         layout = 2; // center
      }

      return layout;
   }

   /** 
    * Return ImageLocation
    */
    public ImageLocation getImageLocation() {
       // Unlike getValue, this returns null whenever the image choice is not selected.
       if(bgimageRB.isSelected()) {
          if(bgimage.getImageLocation() != null) {
             return bgimage.getImageLocation();
          }
       }

       return null;
    }

/**
 * Round the value to the nearest integer if it is within 0.001 of it.
 */
   private double round(double value) {
      // Conversions through 25.4 can leave tiny floating-point errors, so a value within 0.001 of
      // an integer, such as 0.99999 after converting back from millimetres, is snapped to it.
      double value2 = Math.round(value);

      if(Math.abs(value - value2) < 0.001) {
         return value2;
      }

      return value;
   }

   ItemListener bgListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         // Closes any open color popup, then enables the color combo only for the color choice,
         // and the image pane, layout buttons, size fields and unit combo only for the image
         // choice.
         bgcolor.popdown();
         bgimage.setEnabled(bgimageRB.isSelected());
         bgcolor.setEnabled(bgcolorRB.isSelected());
         tile.setEnabled(bgimageRB.isSelected());
         center.setEnabled(bgimageRB.isSelected());
         width.setEnabled(bgimageRB.isSelected());
         height.setEnabled(bgimageRB.isSelected());
         unit.setEnabled(bgimageRB.isSelected());
      }
   };
   ItemListener unitListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         int i = unit.getSelectedIndex();


         // Values are scaled by the ratio of the new unit to the old: 2 inches to millimetres is 2
         // * 25.4 / 1 = 50.8. currUnit is updated only afterwards because the conversion needs the
         // old unit.
         if(currUnit != i) {
            double widthValue = width.doubleValue();
            double heightValue = height.doubleValue();

            width.setValue(round(1.0 * widthValue * 
                       unitratios[i] / unitratios[currUnit]));
            height.setValue(round(1.0 * heightValue * 
                       unitratios[i] / unitratios[currUnit]));
      
            currUnit = i;
         }
      }
   };

   private String unitstrs[] = new String[3];
   /**
    * Units per inch for inches, millimetres and points, in combo order.
    */
   private double unitratios[] = new double[]{1, 25.4, 72};
   private Catalog catalog = null;
   private JRadioButton bgnoneRB = null;
   private JRadioButton bgcolorRB = null;
   private JRadioButton bgimageRB = null;
   private ColorComboBox bgcolor = null;
   private JRadioButton tile = null;
   private JRadioButton center = null;
   /**
    * bgimage, width and height are created at field initialization, so they exist before the
    * constructor body lays them out.
    */
   private ImageLocationPane bgimage = new ImageLocationPane();
   private NumField width = new NumField(5, false, false);
   private NumField height = new NumField(5, false, false);
   private JComboBox unit;
   /**
    * Index into unitstrs and unitratios of the unit the width and height fields are currently
    * expressed in; 0 is inches.
    */
   private int currUnit = 0;
}
