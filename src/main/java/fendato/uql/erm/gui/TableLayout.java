package fendato.uql.erm.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/**
 * TableLayout place components in a partition table.
 */
public class TableLayout implements LayoutManager {
   /**
    * Create a table layout manager.
    */
   public TableLayout(PartitionTable table) {
      this.table = table;
   }

   /**
    * Scroll the layout to a specified vertical offset.
    */
   public void scrollTo(Container parent, int offset) {
      this.offset = offset;
      // Lays out immediately instead of waiting for revalidation.
      layoutContainer(parent);
   }

   /**
    * Removes the specified component from the layout.
    */
   public void removeLayoutComponent(Component comp) {
   }

   /**
    * Lays out the specified container using this layout.
    */
   public void layoutContainer(Container parent) {
      // Stacks the components top to bottom in container order. Each one gets its preferred height
      // and the table's width less a 1-pixel margin on each side.
      int ncomps = parent.getComponentCount();
      int x = 1;
      int y = 1;
      // For example, a table 200 pixels wide gives components at x=1 with width 198.
      int width = table.getPreferredSize().width - 2;

      // Shifting everything up scrolls the list. With offset 30, the first component sits at
      // y=-29.
      y -= offset;

      for(int i = 0; i < ncomps; i++) {
         Component comp = parent.getComponent(i);

         comp.setLocation(x, y);
         comp.setSize(width, comp.getPreferredSize().height);
         y += comp.getPreferredSize().height;
      }
   }

   /**
    * Adds the specified component with the specified name to the layout.
    */
   public void addLayoutComponent(String name, Component comp) {
   }

   /**
    * See AWT API document.
    */
   public Dimension minimumLayoutSize(Container parent) {
      // The minimum equals the preferred size, so the container never shrinks below the table.
      return preferredLayoutSize(parent);
   }

   /**
    * See AWT API document.
    */
   public Dimension preferredLayoutSize(Container parent) {
      return table.getPreferredSize();
   }

   private int offset = 0;
   private PartitionTable table;
}
