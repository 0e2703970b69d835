package fendato.widget;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A grid bag layout whose constraints are made by at(row, col, rows, cols, flags, insets). The
 * flags give the anchor and fill: WEST, EAST, NORTH, SOUTH, CENTER, HFILL and VFILL; a cell
 * without flags is anchored west and filled horizontally.
 */
public class Grid2Layout extends GridBagLayout {
   public static final int WEST = 1;
   public static final int EAST = 2;
   public static final int NORTH = 4;
   public static final int SOUTH = 8;
   public static final int CENTER = 16;
   public static final int HFILL = 64;
   public static final int VFILL = 128;

   public Grid2Layout() {
      this(new Insets(2, 2, 2, 2));
   }

   public Grid2Layout(Insets insets) {
      this.insets = insets;
   }

   public Constraints at(int row, int col) {
      return at(row, col, 1, 1);
   }

   public Constraints at(int row, int col, int rows, int cols) {
      return at(row, col, rows, cols, WEST | HFILL, insets);
   }

   public Constraints at(int row, int col, int rows, int cols, int flags) {
      return at(row, col, rows, cols, flags, insets);
   }

   public Constraints at(int row, int col, int rows, int cols, int flags, Insets insets) {
      Constraints c = new Constraints();
      c.gridy = row;
      c.gridx = col;
      c.gridheight = rows;
      c.gridwidth = cols;
      c.insets = insets;
      c.weightx = 1;
      c.fill = (flags & HFILL) != 0 ?
         ((flags & VFILL) != 0 ? Constraints.BOTH : Constraints.HORIZONTAL) :
         ((flags & VFILL) != 0 ? Constraints.VERTICAL : Constraints.NONE);

      boolean north = (flags & NORTH) != 0, south = (flags & SOUTH) != 0;
      boolean west = (flags & WEST) != 0, east = (flags & EAST) != 0;
      c.anchor = north ?
         (west ? Constraints.NORTHWEST : east ? Constraints.NORTHEAST : Constraints.NORTH) :
         south ?
         (west ? Constraints.SOUTHWEST : east ? Constraints.SOUTHEAST : Constraints.SOUTH) :
         west ? Constraints.WEST : east ? Constraints.EAST : Constraints.CENTER;

      return c;
   }

   /**
    * Lay out by the preferred sizes always: where the container is smaller, the weighted cells
    * shrink, instead of every cell falling back to its minimum size.
    */
   protected java.awt.GridBagLayoutInfo getLayoutInfo(java.awt.Container parent, int flag) {
      return super.getLayoutInfo(parent, PREFERREDSIZE);
   }

   /**
    * Set the insets of the cells made from now on.
    */
   public void setGaps(Insets insets) {
      this.insets = insets;
   }

   /**
    * The constraints of a cell, with chained weight setters.
    */
   public static class Constraints extends GridBagConstraints {
      public Constraints setWeightX(double w) {
         weightx = w;
         return this;
      }

      public Constraints setWeightY(double w) {
         weighty = w;
         return this;
      }
   }

   private Insets insets;
}
