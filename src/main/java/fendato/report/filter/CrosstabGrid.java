package fendato.report.filter;

import fendato.report.StyleConstants;

import java.awt.Color;

/**
 * The grid lines of a crosstab: a line style and color for each kind of border (the order of
 * the kinds is the one the crosstab grid pane lists).
 */
public class CrosstabGrid implements java.io.Serializable, Cloneable {
   /**
    * The number of border kinds.
    */
   public static final int BORDER_COUNT = 16;

   public int getBorder(int type) {
      return borders[type];
   }

   public void setBorder(int type, int style) {
      borders[type] = style;
   }

   public Color getBorderColor(int type) {
      return colors[type];
   }

   public void setBorderColor(int type, Color color) {
      colors[type] = color;
   }

   public Object clone() {
      try {
         CrosstabGrid grid = (CrosstabGrid) super.clone();
         grid.borders = borders.clone();
         grid.colors = colors.clone();
         return grid;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int[] borders = new int[BORDER_COUNT];
   private Color[] colors = new Color[BORDER_COUNT];

   {
      java.util.Arrays.fill(borders, StyleConstants.THIN_LINE);
      java.util.Arrays.fill(colors, Color.black);
   }
}
