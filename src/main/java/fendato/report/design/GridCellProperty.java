/*
 * A modal dialog that edits one cell of a TabularSheet grid, along with the row and column that
 * hold it. setElement must be called first. It stores the sheet, row and column, then loads into
 * the tabs the cell's borders, border color, background and repeat flag, and the row's height,
 * fit-page flag, margin, orientation and column width. populateElement runs on OK. It validates
 * the background, margin and column width, writes the values back to the sheet, then passes the
 * number of undo entries it just recorded to undoN. Listeners keep the row height field and the
 * default-margin check box consistent while the user edits.
 */
package fendato.report.design;

import fendato.report.Margin;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.TabularSheet;
import fendato.report.internal.ImageLocation;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.MetricNumField;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This is the property dialog for the grid cell.
 *
 */
class GridCellProperty extends PropertyDialog {
   /**
    * Constructor.
    *
    * @param view the design view.
    */
   public GridCellProperty(DesignView view) {
      // Field initializers (catalog, bgpane, the border combos, the margin fields and others) run
      // right after this super call, so every control used below already exists.
      super(view);

      repeat = new JCheckBox(catalog.getString("Repeat Contents on Each Page"));
      fillLastPage = new JCheckBox(catalog.getString("Fill Last Page"));
      fillPage = new JCheckBox(catalog.getString("Fill Page"));
      rowPortrait = new JRadioButton(catalog.getString("Portrait"));
      rowLandscape = new JRadioButton(catalog.getString("Landscape"));
      // The item order here must match COL_PROPORTION (0), COL_PERCENTAGE (1) and COL_POINT (2),
      // because the width code compares the selected index against those constants.
      widthCb = new JComboBox<>(new String[]{
         catalog.getString("Proportion of Columns"),
         catalog.getString("Percentage of Page"),
         catalog.getString("Size in Points")
      });
      widthDesc = new JTextArea(catalog.getString("designer.gridCell.widthDesc0") +
         catalog.getString("designer.gridCell.widthDesc1"));

      setModal(true);
      setTitle(catalog.getString("Cell Properties"));

      new Property2Panel();
      Property2Panel format = new Property2Panel();

      format.add(catalog.getString("Borders"), new Object[][] {
         { catalog.getString("Top") + ":", topBorder,
           catalog.getString("Right") + ":", rightBorder },
         { catalog.getString("Left") + ":", leftBorder,
           catalog.getString("Bottom") + ":", bottomBorder },
         { catalog.getString("Color") + ":", borderColor }
      });
      format.add(catalog.getString("Printing"), new Object[][] {
         { repeat },
      });

      folder.addTab(catalog.getString("Format"), null, format,
                    catalog.getString("Format"));

      folder.addTab(catalog.getString("Background"), null, bgpane,
                    catalog.getString("Background"));

      Property2Panel rowPane = new Property2Panel();
      rowPane.add(catalog.getString("Size"), new Object[][] {
         { catalog.getString("Minimum Height") + ":", rowHeight,
           fillPage, fillLastPage },
      });
      rowPane.add(catalog.getString("Orientation"), new Object[][] {
         { rowPortrait, rowLandscape, rowDefault },
      });

      // Each margin field is placed together with its own unit label from getLabel().
      rowPane.add(catalog.getString("Margin"), new Object[][] {
         { defMargin },
         { catalog.getString("Top") + ":", new Object[] { top, top.getLabel() },
           catalog.getString("Left") + ":", new Object[] { left, left.getLabel() },
           catalog.getString("Bottom") + ":", new Object[] { bottom, bottom.getLabel() },
           catalog.getString("Right") + ":", new Object[] { right, right.getLabel() }
         }
      });
      folder.addTab(catalog.getString("Row"), null, rowPane,
                    catalog.getString("Row"));

      Property2Panel colPane = new Property2Panel();
      JPanel wgap = new JPanel();
      wgap.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 0));
      JLabel westLabel = new JLabel(catalog.getString("Width") + ": ");
      wgap.add(westLabel);
      // This is only a starting value; setElement replaces it through showColWidth.
      colWidth.setValue(1);
      wgap.add(colWidth);
      wgap.add(widthCb);

      colPane.add(catalog.getString("Size"), new Object[][] {
         { wgap }
      });

      folder.addTab(catalog.getString("Column"), null, colPane,
                    catalog.getString("Column"));

      widthDesc.setEditable(false);
      widthDesc.setBackground(getBackground());

      // Grouping makes the three orientation choices mutually exclusive, so populateElement can
      // rely on exactly one of them being selected.
      ButtonGroup group = new ButtonGroup();
      group.add(rowPortrait);
      group.add(rowLandscape);
      group.add(rowDefault);

      // Both fill check boxes rerun setEnabled, but only fillLastPage decides whether the row
      // height field is enabled.
      fillLastPage.addActionListener(fillLastPageListener);
      fillPage.addActionListener(fillLastPageListener);
      defMargin.addActionListener(defMarginListener);

      // Any edit to a margin field rechecks whether all four now hold numbers, and if so unchecks
      // the default-margin box.
      top.getDocument().addDocumentListener(marginListener);
      left.getDocument().addDocumentListener(marginListener);
      bottom.getDocument().addDocumentListener(marginListener);
      right.getDocument().addDocumentListener(marginListener);

      // register context helps
      if(Designer.getCSHelpListener() != null) {
         // Help IDs are assigned only when the designer has a context-help listener installed.
         CSH.setHelpIDString(borderColor,"popup.gridcell.bordercolor");
         CSH.setHelpIDString(topBorder,"popup.gridcell.topborder");
         CSH.setHelpIDString(leftBorder,"popup.gridcell.leftborder");
         CSH.setHelpIDString(bottomBorder,"popup.gridcell.bottomborder");
         CSH.setHelpIDString(rightBorder,"popup.gridcell.rightborder");
         CSH.setHelpIDString(repeat,"popup.gridcell.repeat");
         CSH.setHelpIDString(rowHeight,"popup.gridcell.rowheight");
         CSH.setHelpIDString(rowPortrait,"popup.gridcell.rowportrait");
         CSH.setHelpIDString(rowLandscape,"popup.gridcell.rowlandscape");
         CSH.setHelpIDString(rowDefault,"popup.gridcell.rowdefault");
         CSH.setHelpIDString(colWidth,"popup.gridcell.colwidth");
         CSH.setHelpIDString(fillLastPage,"popup.gridcell.fillpage");
         CSH.setHelpIDString(top, "popup.page.top");
         CSH.setHelpIDString(left, "popup.page.left");
         CSH.setHelpIDString(bottom, "popup.page.bottom");
         CSH.setHelpIDString(right, "popup.page.right");
         CSH.setHelpIDString(defMargin,"popup.gridcell.margindefault");
      }

      // populateElement records its changes in this undo manager.
      this.undo = view.getUndoMgr();
      borderColor.setAllowTransparent(false);
   }

   /**
    * Set the sheet and the cell whose properties are edited.
    */
   public void setElement(TabularSheet sheet, int row, int col) {
      // populateElement writes back to these three fields, so this method must run before OK is
      // pressed.
      this.sheet = sheet;
      this.row = row;
      this.col = col;

      // The edited target is a sheet cell rather than a ReportElement, so the base dialog is given
      // no element.
      super.setElement((ReportElement)null);

      repeat.setSelected(sheet.isCellRepeat(row, col));
      Insets borders = sheet.getCellBorders(row, col);

      // When the sheet returns no borders, the line combos keep whatever they showed before.
      if(borders != null) {
         topBorder.setSelectedLineStyle(borders.top);
         leftBorder.setSelectedLineStyle(borders.left);
         bottomBorder.setSelectedLineStyle(borders.bottom);
         rightBorder.setSelectedLineStyle(borders.right);
      }
      Color bc = sheet.getCellBorderColor(row, col);
      // A cell with no border color is shown as black.
      borderColor.setSelectedColor(bc == null ? Color.black : bc);

      Object bg = sheet.getCellBackground(row, col);
      bgpane.setValue(bg);
      Dimension dim = sheet.getCellBackgroundSize(row, col);
      bgpane.setBackgroundSize(dim);
      int layout = sheet.getCellBackgroundLayout(row, col);
      bgpane.setBackgroundLayout(layout);

      if(sheet.isFitPage(row, col)) {
         fillPage.setSelected(true);
      }

      int minRowHeight = sheet.getMinRowHeight(row);

      // A negative minimum height means "fill last page", and populateElement stores -1 for it. In
      // that case rowHeight is not set here, and setEnabled may then replace a non-positive value
      // with the default.
      if(minRowHeight < 0) {
         fillLastPage.setSelected(true);
      }
      else {
         fillLastPage.setSelected(false);
         rowHeight.setValue(minRowHeight);
      }
      // Row 0 has no editable margin: the fields and the default box are disabled, and the box is
      // forced on.
      if(row == 0) {
         top.setEnabled(false);
         left.setEnabled(false);
         bottom.setEnabled(false);
         right.setEnabled(false);
         defMargin.setSelected(true);
         defMargin.setEnabled(false);
      }
      else {
         Margin margin = sheet.getRowMargin(row);

         // A null row margin means the row uses the default, so the fields stay as they were and
         // the box is checked.
         if(margin != null) {
            top.setValue(margin.top);
            left.setValue(margin.left);
            bottom.setValue(margin.bottom);
            right.setValue(margin.right);
         }
         else {
            defMargin.setSelected(true);
         }
      }

      showColWidth(col);

      // The orientation encoding is null for default, 0 for landscape and any other value for
      // portrait. populateElement writes back null, 0 or 1.
      Integer o = sheet.getRowOrientation(row);

      if(o == null) {
         rowDefault.setSelected(true);
      }
      else if(o.intValue() == 0) {
         rowLandscape.setSelected(true);
      }
      else {
         rowPortrait.setSelected(true);
      }

      setEnabled();
   }

   /**
    * This method is called when the ok button is pressed. The
    * subclass should override this method to add the validation
    * and implement what to do to the element. Normally the subclass
    * should obtain the element information from the property sheets
    * that are added to this dialog and apply them to the element.
    * If anything goes wrong, the subclass should display an error
    * messge and return false. Otherwise it should return true.
    * @return true if the element is populated successfully.
    */
   @Override
   public boolean populateElement() {
      // checkImage becomes false when the image was already stored in the verify-failure branch
      // below, so the later ImageLocation branch does not load it a second time.
      boolean checkImage = true;

      // If verification fails, the dialog can continue only when the value is an ImageLocation.
      // Any other value aborts with false before the sheet is changed.
      if (!bgpane.verify()) {
         // bad input from BackgroundPane, but if possible, save the
         // loaded image to the TabularSheet
         if(!(bgpane.getValue() instanceof ImageLocation)) {
            return false;
         }

         // image file missing, but we may still use the loaded image
         ImageLocation loc = (ImageLocation) bgpane.getValue();

         // A non-embedded location is loaded through getImage and stored at once. A load error is
         // shown and aborts. An embedded location is neither stored nor rechecked.
         if (!loc.isEmbedded()) {
            try {
               Image img = loc.getImage();

               sheet.setCellBackground(row, col, img);
            }
            catch(Exception e) {
               GuiTool.showMessageDialog(this, e.toString());
               return false;
            }
         }

         checkImage = false;
      }

      // margin verification

      Double dtop = top.doubleObject();
      Double dbottom = bottom.doubleObject();
      Double dleft = left.doubleObject();
      Double dright = right.doubleObject();
      Margin m = null;

      // If any of the four fields is blank, the margin is null, meaning the default. For example,
      // clearing only the bottom field still drops the whole custom margin.
      if((dtop == null || dbottom == null || dleft == null || dright == null)) {
         m = null;
      }
      else {
         if(!top.isDoubleValid(true)) {
            return false;
         }

         if(!bottom.isDoubleValid(true)) {
            return false;
         }

         if(!left.isDoubleValid(true)) {
            return false;
         }

         if(!right.isDoubleValid(true)) {
            return false;
         }

        // Only left and right must be non-negative; top and bottom may be negative. When both
        // sides are negative, focus goes to the left field.
        if(dleft < 0 || dright < 0) {
          if(dleft < 0) {
            left.selectAll();
            left.requestFocus();
          }
          else {
            right.selectAll();
            right.requestFocus();
          }

           GuiTool.showMessageDialog(this, catalog.getString(
           "designer.pageProp.leftRightValLargerZero"));

           return false;
        }

         m = new Margin(dtop, dleft, dbottom, dright);
      }

      // The width is checked before setRowMargin, the first write in this part of the method, so a
      // bad width leaves the margin, borders and row settings untouched.
      if(!isColWidthValid()) {
         return false;
      }

      sheet.setRowMargin(row, m);
      // The previous column width and minimum row height are captured before any change so the
      // resize undo entries can record the old and new values.
      String oldWidth = sheet.getColWidth(col);
      int minRowHeight = sheet.getMinRowHeight(row);

      Insets newBorder = new Insets(topBorder.getSelectedLineStyle(),
         leftBorder.getSelectedLineStyle(),
         bottomBorder.getSelectedLineStyle(),
         rightBorder.getSelectedLineStyle());

      // A line style of -1 from a combo is stored as 0.
      if(newBorder.top == -1) {
         newBorder.top = 0;
      }

      if(newBorder.left == -1) {
         newBorder.left = 0;
      }

      if(newBorder.bottom == -1) {
         newBorder.bottom = 0;
      }

      if(newBorder.right == -1) {
         newBorder.right = 0;
      }

      sheet.setCellBorders(row, col, newBorder);

      // When all four sides end up 0 the border color is cleared to null; otherwise the selected
      // color is saved.
      if(newBorder.top == 0 && newBorder.left == 0 &&
         newBorder.bottom == 0 && newBorder.right == 0) {
         sheet.setCellBorderColor(row, col, null);
      }
      else {
         sheet.setCellBorderColor(row, col, borderColor.getSelectedColor());
      }

      sheet.setCellRepeat(row, col, repeat.isSelected());

      Object bg = bgpane.getValue();

      // The background value is either a Color, an ImageLocation, or anything else, which clears
      // the background.
      if(bg instanceof Color) {
         sheet.setCellBackground(row, col, (Color) bg);
      }
      else if(bg instanceof ImageLocation) {
         if(checkImage) {
            ImageLocation loc = (ImageLocation) bg;

            // A location with a blank path is rejected with a prompt to choose an image file.
            if(loc.isBlankPath()) {
               GuiTool.showMessageDialog(this,
                  catalog.getString("Please select image file."));
               return false;
            }

            try {
               Image img = loc.getImage();

               sheet.setCellBackground(row, col, img);
            }
            catch(Exception e) {
               GuiTool.showMessageDialog(this, e.toString());
               return false;
            }
         }
      }
      else {
         sheet.setCellBackground(row, col, (Color) null);
      }

      // Size and layout are written whichever background kind was chosen, including when it was
      // cleared.
      sheet.setCellBackgroundSize(row, col, bgpane.getBackgroundSize());
      sheet.setCellBackgroundLayout(row, col, bgpane.getBackgroundLayout());

      // set cell[0..n,row] as a single page.
      for(int i = 0; i < sheet.getColCount(); i++) {
         sheet.setFitPage(row, i, fillPage.isSelected());
      }

      // -1 is the marker setElement reads back as "fill last page"; otherwise the typed height is
      // stored.
      if(fillLastPage.isSelected()) {
         sheet.setMinRowHeight(row, -1);
      }
      else {
         sheet.setMinRowHeight(row, rowHeight.intValue());
      }

      // The width checks repeat here and pass after isColWidthValid. Only the unit suffix is added
      // before storing.
      if(!setColWidth(col)) {
         return false;
      }

      // null, 0 and 1 here match the decoding in setElement.
      if(rowDefault.isSelected()) {
         sheet.setRowOrientation(row, null);
      }
      else if(rowLandscape.isSelected()) {
         sheet.setRowOrientation(row, new Integer(0));
      }
      else {
         sheet.setRowOrientation(row, new Integer(1));
      }

      // undo the cell border and cell properties
      int cnt = undo.getUndoCount();

      undo.undoGrid();
      undo.undoGridCell(row, col);
      undo.undoRowResize(row, minRowHeight, sheet.getMinRowHeight(row));
      undo.undoColResize(col, oldWidth, sheet.getColWidth(col));
      undo.undoN(undo.getUndoCount() - cnt);

      return true;
   }

   /**
    * The height field is editable only when fill-last-page is off. A height of zero or less is
    * reset to the grid.min.height environment property, or 10 when that is unset. For example, a
    * row stored with -1 shows 10 here.
    */
   private void setEnabled() {
      rowHeight.setEnabled(!(fillLastPage.isSelected()));

      if(rowHeight.intValue() <= 0) {
         rowHeight.setValue(Integer.parseInt(
                            ReportEnv.getProperty("grid.min.height", "10")));
      }
   }

   /**
    * Shared by both fill check boxes so the height field follows each click.
    */
   ActionListener fillLastPageListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setEnabled();
      }
   };

   /**
    * A leading minus sign gets its own message. Otherwise the result is NumField's float check.
    */
   private boolean isColWidthValid() {
      if(colWidth.getText().startsWith("-")) {
         GuiTool.showMessageDialog(this,
            catalog.getString("designer.common.gridCellProp.noNegativeWidth"));
         return false;
      }

      return colWidth.isFloatValid(true);
   }

   /**
    * The unit comes from the combo. For example, "3" with proportion becomes "3*", "50" with
    * percentage becomes "50%", and "72" in points is stored unchanged.
    */
   private boolean setColWidth(int col) {
      if(colWidth.getText().startsWith("-")) {
         GuiTool.showMessageDialog(this,
            catalog.getString("designer.common.gridCellProp.noNegativeWidth"));
         return false;
      }

      if(!colWidth.isFloatValid(true)) {
         return false;
      }

      String val = colWidth.getText();

      if(widthCb.getSelectedIndex() == COL_PROPORTION) {
         val += "*";
      }
      else if(widthCb.getSelectedIndex() == COL_PERCENTAGE) {
         val += "%";
      }

      sheet.setColWidth(col, val);

      return true;
   }

   /**
    * This reverses setColWidth. For example, "25%" shows 25 with percentage, and "2*" shows 2 with
    * proportion. Any other text is parsed as points, such as "72" giving 72.0, and
    * Float.parseFloat throws NumberFormatException for text it cannot parse.
    */
   private void showColWidth(int col) {
      String curWidth = sheet.getColWidth(col);

      if(curWidth.indexOf("%") > -1) {
         colWidth.setText(curWidth.substring(0, curWidth.indexOf("%")));
         widthCb.setSelectedIndex(COL_PERCENTAGE);
      }
      else if(curWidth.indexOf("*") > -1) {
         colWidth.setText(curWidth.substring(0, curWidth.indexOf("*")));
         widthCb.setSelectedIndex(COL_PROPORTION);
      }
      else {
         colWidth.setValue(Float.parseFloat(curWidth));
         widthCb.setSelectedIndex(COL_POINT);
      }
   }

   /**
    * Action listener for using default margin.
    */
   ActionListener defMarginListener = new ActionListener() {
      // Emptying the fields makes populateElement see a blank value and store a null margin. The
      // setText calls fire marginListener, but blank fields leave the box checked.
      public void actionPerformed(ActionEvent e) {
         if(defMargin.isSelected()) {
            top.setText("");
            left.setText("");
            bottom.setText("");
            right.setText("");
         }
      }
   };

   /**
    * Fields listener.
    */
   DocumentListener marginListener = new DocumentListener() {
      // The box is unchecked only when all four fields parse as numbers. The other two callbacks
      // reuse this check so removals and attribute changes behave the same way.
      public void insertUpdate(DocumentEvent e) {
         if(top.doubleObject() != null && left.doubleObject() != null &&
            bottom.doubleObject() != null && right.doubleObject() != null &&
            defMargin.isSelected()) {
            defMargin.setSelected(false);
         }
      }

      public void removeUpdate(DocumentEvent e) {
         insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
         insertUpdate(e);
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   private TabularSheet sheet;
   private int row;
   private int col;
   private BackgroundPane bgpane = new BackgroundPane();
   private UndoMgr undo;
   /**
    * populateElement uses this color only when at least one border side is non-zero.
    */
   private ColorComboBox borderColor = new TypedColorComboBox("line");
   private LineCombo topBorder = new LineCombo(2);
   private LineCombo leftBorder = new LineCombo(2);
   private LineCombo bottomBorder = new LineCombo(2);
   private LineCombo rightBorder = new LineCombo(2);
   /**
    * Holds the minimum row height; it is ignored when fill-last-page is on.
    */
   private NumField rowHeight = new NumField(3, true);
   private JRadioButton rowDefault = new JRadioButton(Catalog.getCatalog().getString("Default"));
   /**
    * Holds only the number; the unit is chosen with widthCb.
    */
   private NumField colWidth = new NumField(8, false);
   private JCheckBox repeat;
   private JCheckBox fillLastPage;
   private JCheckBox fillPage;
   private JRadioButton rowPortrait;
   private JRadioButton rowLandscape;
   private JComboBox widthCb;
   private JTextArea widthDesc;
   /**
    * Checked means the row uses the default margin, which is stored as a null Margin.
    */
   private JCheckBox defMargin =
      new JCheckBox(Catalog.getCatalog().getString("Default"));
   private MetricNumField top = new MetricNumField(3);
   private MetricNumField left = new MetricNumField(3);
   private MetricNumField bottom = new MetricNumField(3);
   private MetricNumField right = new MetricNumField(3);
   /**
    * These indexes match the item order of widthCb.
    */
   final int COL_PROPORTION = 0;
   final int COL_PERCENTAGE = 1;
   final int COL_POINT = 2;
}
