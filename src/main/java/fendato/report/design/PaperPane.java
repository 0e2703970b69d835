/*
 * A Swing property panel lets the user pick a page size, either by standard name or as a custom
 * width and height in inches, millimetres or points. setPaper and setPaperSize load a size into
 * the controls, verify checks custom entries, and getPaper returns either the standard name or a
 * "WxH" string in inches. Three listeners keep the controls in step: a unit change rescales the
 * fields, a standard choice fills them, and text in both fields selects the custom button.
 * currUnit indexes unitratios, through which all unit conversions pass.
 */
package fendato.report.design;

import fendato.report.Size;
import fendato.report.internal.PaperSize;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The paper pane supports standard and customized paper sizes.
 */
class PaperPane extends Property2Panel {
   /**
    * Create a paper pane.
    */
   public PaperPane() {
      // Field initializers run before this body, so unitstrs and the combo boxes were already
      // built with the catalog set at its declaration.
      catalog = Catalog.getCatalog();

      std = new JRadioButton(catalog.getString("Standard") + ":");
      custom = new JRadioButton(catalog.getString("Custom") + ":");

      JPanel cust = new JPanel();
      cust.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      cust.add(width);
      cust.add(new JLabel(" " + catalog.getString("by") + " "));
      cust.add(height);
      cust.add(new JLabel("  "));
      cust.add(unit);
      unit.setFont(new Font("Dialog", Font.PLAIN, 10));

      add(catalog.getString("Page Size"),
         new Object[][] {{std, size}, {custom, cust}});

      ButtonGroup bg = new ButtonGroup();
      bg.add(std);
      bg.add(custom);
      std.setSelected(true);
      size.setSelectedIndex(0);

      // Listeners are attached only after the initial selections, so those setup calls do not
      // trigger them.
      unit.addItemListener(unitListener);
      size.addItemListener(sizeListener);
      width.addTextListener(customListener);
      height.addTextListener(customListener);

      // Help IDs are registered only when a context-sensitive help listener exists.
      if (Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(std, "popup.page.std");
         CSH.setHelpIDString(custom, "popup.page.custom");
         CSH.setHelpIDString(size, "popup.page.size");
         CSH.setHelpIDString(width, "popup.page.width");
         CSH.setHelpIDString(height, "popup.page.height");
         CSH.setHelpIDString(unit, "popup.page.unit");
      }
   }

   public void setPaper(String paper) {
      setPaperSize(PaperSize.getSize(paper));
   }

   public void setPaperSize(Size paper) {
      // set default unit system based on the measurement.unit setting
      String sunit = DesignEnv.getProperty("measurement.unit");

      // A Metric setting switches to millimetres (index 1); any other value leaves currUnit
      // unchanged rather than resetting it to inches.
      if(sunit != null && sunit.equals("Metric")) {
         currUnit = 1;
         unit.setSelectedIndex(currUnit);
      }

      // A negative index means the size matches no standard entry, so it is shown as custom.
      int index = PaperSize.getIndex(paper);

      if(index >= 0) {
         std.setSelected(true);
         // If this changes the selection, sizeListener also fills width and height with that size
         // in the current unit.
         size.setSelectedIndex(index);
      }
      else {
         custom.setSelected(true);

         // convert unit from inches to the current unit if necessary
         if(currUnit != 0) {
            // Sizes arrive in inches, so in mm or points mode they are scaled, e.g. 8.5 x 11
            // becomes 215.9 x 279.4 mm.
            paper = new Size((paper.width * unitratios[currUnit]) / 
                             unitratios[0], 
                             (paper.height * unitratios[currUnit]) / 
                             unitratios[0]);
         }

         width.setValue(paper.width);
         height.setValue(paper.height);
      }
   }

   public boolean verify() {
      // check for double boundary only if custom is selected
      if(custom.isSelected()) {
         if(!width.isDoubleValid(true)) {
            return false;
         }

         if(!height.isDoubleValid(true)) {
            return false;
         }

         // When both values are zero or negative, focus goes to width first.
         if(width.doubleValue() <= 0 || height.doubleValue() <= 0) {
            if(width.doubleValue() <= 0) {
               width.selectAll();
               width.requestFocus();
            }
            else {
               height.selectAll();
               height.requestFocus();
            }

            GuiTool.showMessageDialog(this, catalog.getString(
               "designer.page.widthHeightLargerZero"));
            return false;
         }
      }

      return true;
   }

   public String getPaper() {
      if(std.isSelected()) {
         return (String) size.getSelectedItem();
      }
      else {
         double wvalue = width.doubleValue();
         double hvalue = height.doubleValue();

         // convert unit to inches if necessary
         wvalue = wvalue * (unitratios[0] / unitratios[currUnit]);
         // Values are turned back into inches, e.g. 215.9 x 279.4 mm divides by 25.4 to give about
         // 8.5 x 11.
         hvalue = hvalue * (unitratios[0] / unitratios[currUnit]);

         return wvalue + "x" + hvalue;
      }
   }

   ItemListener unitListener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
         int unit = PaperPane.this.unit.getSelectedIndex();

         if(currUnit != unit) {
            double wvalue = width.doubleValue();
            double hvalue = height.doubleValue();

            // Converting goes through the old unit's ratio, e.g. 8.5 inches becomes 8.5 * 72 / 1 =
            // 612 points.
            wvalue = wvalue * unitratios[unit] / unitratios[currUnit];
            hvalue = hvalue * unitratios[unit] / unitratios[currUnit];

            // Millimetres and points are rounded to whole numbers, so 8.5 inches shows as 216 mm,
            // not 215.9; inches keep their fractions.
            if(unit > 0) {
               wvalue = (int) Math.round(wvalue);
               hvalue = (int) Math.round(hvalue);
            }

            width.setValue(wvalue);
            height.setValue(hvalue);
            // currUnit is updated only after conversion, because the old value is the divisor
            // above.
            currUnit = unit;
         }
      }
   };

   ItemListener sizeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
         String psize = (String) size.getSelectedItem();
         Size sz = PaperSize.getSize(psize);
         // Standard sizes are in inches and unitratios[0] is 1.0, so one multiplication converts
         // them, e.g. 8.5 x 11 gives 612 x 792 points.
         double wvalue = sz.width * unitratios[currUnit];
         double hvalue = sz.height * unitratios[currUnit];

         if(currUnit > 0) {
            wvalue = (int) Math.round(wvalue);
            hvalue = (int) Math.round(hvalue);
         }

         width.setValue(wvalue);
         height.setValue(hvalue);
         // Standard is selected last so it stays chosen after the fields are filled.
         std.setSelected(true);
      }
   };

   TextListener customListener = new TextListener() {
      public void textValueChanged(TextEvent evt) {
         // Custom is selected only while both fields hold text.
         custom.setSelected(width.getText().length() > 0 &&
            height.getText().length() > 0);
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   final String[] unitstrs = {
      catalog.getString("inches"),
      catalog.getString("mm"),
      catalog.getString("points")
   };
   /**
    * The amount of each unit in one inch, indexed in the same order as unitstrs and the unit combo
    * box.
    */
   final static double[] unitratios = {1.0, 25.4, 72.0};

   JRadioButton std = null;
   JRadioButton custom = null;
   JComboBox size = new JComboBox(PaperSize.getList());
   NumField width = new NumField(5, false);
   NumField height = new NumField(5, false);
   JComboBox unit = new JComboBox(unitstrs);
   /**
    * Index into unitratios for the unit the fields currently show; 0 means inches.
    */
   int currUnit = 0;
}
