package fendato.report.design;

import fendato.report.StyleFont;
import fendato.report.style.XTableStyle;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * StyleDesigner edits a table style: its name, and the look (foreground, background, font,
 * border and border color) of each of its regions (the table's outer borders, header and
 * trailer rows and columns, body) and of its row, column and group patterns, which the pattern
 * dialog makes and defines. show() returns a copy of the style with the edits (a new one for
 * null) named as typed, or null when cancelled or left blank.
 */
public class StyleDesigner extends JDialog {
   public static XTableStyle show(Frame parent, XTableStyle style) {
      StyleDesigner dialog = new StyleDesigner(parent, style);
      dialog.setVisible(true);
      return dialog.result;
   }

   private StyleDesigner(Frame parent, XTableStyle style) {
      super(parent, true);
      setTitle(catalog.getString("Table Style"));
      this.style = style == null ? new XTableStyle("") : copy(style);
      nameF.setText(this.style.getName());
      list = new JList(new SpecModel(this.style, true));
      backgroundCB.setAllowTransparent(true);
      foregroundCB.setAllowTransparent(true);
      borderColorCB.setAllowTransparent(true);

      JPanel north = new JPanel(new BorderLayout(5, 5));
      north.add(new JLabel(catalog.getString("Name") + ":"), BorderLayout.WEST);
      north.add(nameF, BorderLayout.CENTER);
      north.setBorder(new EmptyBorder(5, 5, 0, 5));

      JPanel regions = new JPanel(new BorderLayout(2, 2));
      regions.setBorder(new TitledBorder(catalog.getString("Regions")));
      regions.add(new JScrollPane(list), BorderLayout.CENTER);
      regions.add(patternB, BorderLayout.SOUTH);

      JPanel look = new JPanel(new GridLayout(5, 2, 5, 5));
      look.setBorder(new TitledBorder(catalog.getString("Format")));
      String[] labels = {"Foreground", "Background", "Font", "Border", "Border Color"};
      java.awt.Component[] comps = {foregroundCB, backgroundCB, fontC, borderCB, borderColorCB};

      for(int i = 0; i < labels.length; i++) {
         look.add(new JLabel(catalog.getString(labels[i]) + ":"));
         look.add(comps[i]);
      }

      JPanel center = new JPanel(new GridLayout(1, 2, 5, 5));
      center.setBorder(new EmptyBorder(0, 5, 0, 5));
      center.add(regions);
      center.add(look);

      JPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(north, BorderLayout.NORTH);
      getContentPane().add(center, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(okB);

      list.addListSelectionListener(e -> populate());
      ActionListener changeListener = e -> update();
      foregroundCB.addActionListener(changeListener);
      backgroundCB.addActionListener(changeListener);
      fontC.addActionListener(changeListener);
      borderCB.addActionListener(changeListener);
      borderColorCB.addActionListener(changeListener);
      patternB.addActionListener(e -> {
         Object sel = list.getSelectedValue();
         SpecificationDialog.show(parent, sel instanceof XTableStyle.Specification ?
            (XTableStyle.Specification) sel : null, this.style);
         list.setModel(new SpecModel(this.style, true));
         list.setSelectedValue(sel, true);
      });
      okB.addActionListener(e -> {
         String name = nameF.getText().trim();

         if(name.length() > 0) {
            this.style.setName(name);
            result = this.style;
         }

         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      list.setSelectedIndex(0);
      pack();
      setLocationRelativeTo(parent);
   }

   /**
    * Show the look of the region or pattern selected.
    */
   private void populate() {
      ignore = true;
      foregroundCB.setSelectedColor(toColor(get("foreground")));
      backgroundCB.setSelectedColor(toColor(get("background")));
      borderColorCB.setSelectedColor(toColor(get("borderColor")));
      fontC.setDisplayFont(get("font") == null ? null : StyleFont.decode(get("font")));
      borderCB.setSelectedLineStyle(get("border") == null ? fendato.report.StyleConstants.NONE :
                                    Integer.parseInt(get("border")));
      ignore = false;
   }

   /**
    * Keep the look shown in the region or pattern selected.
    */
   private void update() {
      if(ignore || list.getSelectedValue() == null) {
         return;
      }

      set("foreground", toString(foregroundCB.getSelectedColor()));
      set("background", toString(backgroundCB.getSelectedColor()));
      set("borderColor", toString(borderColorCB.getSelectedColor()));
      Font font = fontC.getDisplayFont();
      set("font", font == null ? null : StyleFont.toString(font));
      set("border", Integer.toString(borderCB.getSelectedLineStyle()));
   }

   /**
    * A setting of the selected region (a style property named after the region) or pattern,
    * or null.
    */
   private String get(String name) {
      Object sel = list.getSelectedValue();
      String val = sel instanceof XTableStyle.Specification ?
         ((XTableStyle.Specification) sel).getProperty(name) : sel == null ? null :
         style.getProperty(REGIONS[list.getSelectedIndex()] + "." + name);
      return val == null || val.length() == 0 ? null : val;
   }

   private void set(String name, String val) {
      Object sel = list.getSelectedValue();

      if(sel instanceof XTableStyle.Specification) {
         ((XTableStyle.Specification) sel).setProperty(name, val);
      }
      else {
         style.setProperty(REGIONS[list.getSelectedIndex()] + "." + name, val);
      }
   }

   /**
    * A copy of a style (through its XML), which the dialog edits, so Cancel leaves the style
    * given as it was.
    */
   private static XTableStyle copy(XTableStyle style) {
      try {
         java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
         style.export(out);
         return XTableStyle.getXTableStyle(null,
            new java.io.ByteArrayInputStream(out.toByteArray()));
      }
      catch(Exception ex) {
         throw new RuntimeException(ex);
      }
   }

   private static Color toColor(String str) {
      return str == null ? null : new Color(Integer.parseInt(str.substring(1), 16));
   }

   private static String toString(Color color) {
      return color == null ? null : String.format("#%06x", color.getRGB() & 0xFFFFFF);
   }

   /**
    * The list of a style's patterns (row, column and group specifications), after its regions
    * when they are listed too; the selected item is a pattern or a region's name.
    */
   public static class SpecModel extends AbstractListModel implements ComboBoxModel {
      public SpecModel(XTableStyle style, boolean regions) {
         this.style = style;
         this.first = regions ? REGIONS.length : 0;
      }

      public int getSize() {
         return first + style.getSpecificationCount();
      }

      public Object getElementAt(int idx) {
         return idx < first ? Catalog.getCatalog().getString(REGION_NAMES[idx]) :
            style.getSpecification(idx - first);
      }

      public void addSpecification(XTableStyle.Specification spec) {
         style.addSpecification(spec);
         fireIntervalAdded(this, getSize() - 1, getSize() - 1);
      }

      /**
       * Remove the pattern at an index of the list.
       */
      public void removeSpecification(int idx) {
         style.removeSpecification(idx - first);
         fireIntervalRemoved(this, idx, idx);
      }

      /**
       * Tell the list a pattern changed.
       */
      public void setChanged(XTableStyle.Specification spec) {
         for(int i = first; i < getSize(); i++) {
            if(getElementAt(i) == spec) {
               fireContentsChanged(this, i, i);
            }
         }
      }

      public void setSelectedItem(Object item) {
         this.selected = item;
      }

      public Object getSelectedItem() {
         return selected;
      }

      private XTableStyle style;
      private int first;
      private Object selected;
   }

   /**
    * The regions of a table style: the names their settings are kept under, and shown.
    */
   static final String[] REGIONS = {"topBorder", "bottomBorder", "leftBorder", "rightBorder",
      "headerRow", "headerCol", "trailerRow", "trailerCol", "body"};
   private static final String[] REGION_NAMES = {"Top Border", "Bottom Border", "Left Border",
      "Right Border", "Header Row", "Header Column", "Trailer Row", "Trailer Column", "Body"};

   private Catalog catalog = Catalog.getCatalog();
   private XTableStyle style;
   private JList list;
   private JTextField nameF = new JTextField(20);
   private ColorComboBox foregroundCB = new ColorComboBox();
   private ColorComboBox backgroundCB = new ColorComboBox();
   private ColorComboBox borderColorCB = new ColorComboBox();
   private FontCanvas fontC = new FontCanvas();
   private LineCombo borderCB = new LineCombo(2);
   private JButton patternB = new JButton(catalog.getString("Row/Column Patterns") + "...");
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private XTableStyle result;
   private boolean ignore = false;
}
