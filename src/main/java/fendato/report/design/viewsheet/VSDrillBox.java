/*
 * Paints a drill box viewsheet component from its DrillBoxVSAssemblyInfo. A title row gets a
 * format background, the title text and a line beneath it. Below that, each drill level is drawn
 * on one band: its name in the left half and its selected values in the right half. paintComponent
 * collects each level's selected labels and hands them to drawValues, which draws them according
 * to the selection mode. The static gap and cell-size constants set the layout shared by both
 * methods.
 */
package fendato.report.design.viewsheet;

import fendato.report.TableDataPath;
import fendato.report.internal.Common;
import fendato.uql.viewsheet.DrillBoxInfo;
import fendato.uql.viewsheet.DrillLevel;
import fendato.uql.viewsheet.FormatInfo;
import fendato.uql.viewsheet.SelectionList;
import fendato.uql.viewsheet.SelectionValue;
import fendato.uql.viewsheet.VSFormat;
import fendato.uql.viewsheet.Viewsheet;
import fendato.uql.viewsheet.internal.DrillBoxVSAssemblyInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.util.Vector;

/**
 * Drill box.
 */
public class VSDrillBox extends VSFloatable {

   /**
    * Context constructor.
    */
   public VSDrillBox(Viewsheet vs) {
      super(vs);
   }

   /**
    * Get the margin of this object.
    */
   @Override
   public Insets getMargin() {
      return new Insets(0, 0, 0, 0);
   }

   /**
    * Paint the component.
    */
   @Override
   public void paintComponent(Graphics2D g) {
      // With no assembly info nothing is painted, not even the title.
      DrillBoxVSAssemblyInfo box = (DrillBoxVSAssemblyInfo) getAssemblyInfo();

      if(box == null) {
         return;
      }

      DrillBoxInfo boxInfo = box.getDrillBoxInfo();
      // A missing DrillBoxInfo counts as zero levels, so only the title row and its line are
      // drawn.
      int levelCount = boxInfo == null ? 0 : boxInfo.getDrillLevelCount();
      DrillLevel[] levels = 
         boxInfo == null ? new DrillLevel[0] : boxInfo.getDrillLevels();

      // The first level band starts below the title row, one border gap and one label gap lower.
      int posY = getContentY() + getRowHeight(0) + BORDER_GAP + LABEL_GAP; 
      String title = box.getTitle();
      VSFormat vsf = new VSFormat();
      VSFormat fmt = box.getFormat();
      FormatInfo finfo = box.getFormatInfo();
      
      // The object-level format from the format info replaces the empty default and styles the
      // title background, text and border line; fmt is used only for the level names.
      if(finfo != null) {
         vsf = finfo.getFormat(new TableDataPath(-1, TableDataPath.OBJECT));
      }

      // draw title label
      drawBackground(g, vsf, new Dimension(getPixelSize().width, getRowHeight(0)));
      drawString(g, BORDER_GAP, BORDER_GAP, getPixelSize().width - 2 * BORDER_GAP,
         getRowHeight(0) - 2 * BORDER_GAP, title, vsf);

      // draw border lines
      int lineWidth = getContentX() + getContentWidth() - BORDER_GAP;      

      // Without border colors, the separator falls back to a fixed dark gray.
      if(vsf != null && vsf.getBorderColors() != null) {
         g.setColor(vsf.getBorderColors().bottomColor);
      }
      else {
         g.setColor(new Color(80, 80, 80));
      }

      // The separator sits exactly at the bottom of the title row and ends one border gap before
      // the right edge of the content.
      g.drawLine(getContentX(), getRowHeight(0), lineWidth, getRowHeight(0));

      for(int i = 0; i < levelCount; i++) {
         // draw label
         int nameWidth = getContentWidth() / 2 - CELL_GAP;
         Dimension dim = new Dimension(nameWidth, CELL_HEIGHT);
         String label = levels[i].getName();

         drawString(g, BORDER_GAP, posY, nameWidth, CELL_HEIGHT, label, fmt);

         // draw selected values
         SelectionList list = levels[i].getSelectionList();
         Vector vect = new Vector();

         // Labels are gathered in selection-list order, keeping only entries in the selected
         // state.
         for(int j = 0; j < list.getSelectionValueCount(); j++) {
            // Only selected values are listed.
            if(list.getSelectionValue(j).getState() == SelectionValue.STATE_SELECTED) {
               vect.add(list.getSelectionValue(j).getLabel());
            }
         }

         String[] slist = (String[]) vect.toArray(new String[vect.size()]);
         drawValues(g, getContentWidth() / 2, posY,
                    getContentWidth() / 2, CELL_HEIGHT, slist);
         // Each level takes one cell per selected value (at least one, for the label) plus
         // LABEL_GAP, so three values advance posY by 18 * 3 + 2 = 56.
         posY += CELL_HEIGHT * Math.max(1, slist.length) + LABEL_GAP;
      }
   }

   /**
    * Draw values.
    */
   private void drawValues(Graphics g, int x, int y, int width, int height,
                           String[] list) {
      int mode =
         ((DrillBoxVSAssemblyInfo) getAssemblyInfo()).getSelectionMode();
      String label;

      // Single-select shows only the first selected label, or an empty string when none is
      // selected, over a combo-box skin image; 18 pixels on the right are left free of text.
      if(mode == DrillBoxVSAssemblyInfo.SINGLE_SELECT) {
         label = list.length > 0 ? list[0] : "";

         Image img = getTheme().getImage("ComboBox", "upSkin", width, height);
         int btnWidth = 18;
   
         g.drawImage(img, x, y, null);

         // draw label
         drawString(g, x, y, width - btnWidth, height, label, new VSFormat());
      }
      else {
         Color defaultColor = Color.lightGray;

         // Multi-select draws one frame that is height times the number of values tall, so a level
         // with no selected values gets a zero-height frame.
         width = width - 2;
         g.setColor(defaultColor);
         g.drawRect(x, y, width, height * list.length);

         for(int i = 0; i < list.length; i++) {
            drawString(g, x, y + i * height, width, height, list[i], new VSFormat());
         }
      }
   }

   /**
    * Draw background.
    */
   protected void drawBackground(Graphics g, VSFormat format, Dimension size) {
      // A null format draws no background at all.
      if(format != null) {
         Color clr = format.getBackground();
         Common.drawBackground(g, new Point(0, 0), size, clr);
      }
   }

   /**
    * Pixel sizes: each value cell is 18 tall, and the gaps space the title, border and level
    * bands.
    */
   static private int CELL_HEIGHT = 18;
   static private int CELL_GAP = 10;
   static private int BORDER_GAP = 1;
   static private int LABEL_GAP = 2;
}
