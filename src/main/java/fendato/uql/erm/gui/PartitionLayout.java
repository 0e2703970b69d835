package fendato.uql.erm.gui;

import fendato.uql.erm.XPartition;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * PartitionLayout implements a LayoutManager for a partition design
 * window.
 */
public class PartitionLayout implements LayoutManager {
   /**
    * Removes the specified component from the layout.
    * @param c the component to be removed
    */
   public void removeLayoutComponent(Component c) {
   }
	
   /**
    * Lays out the container in the specified panel.
    * @param c the component which needs to be laid out
    */
   public void layoutContainer(Container c) {
      // Only a PartitionGraph supplies the partition and zoom ratio this layout reads.
      if(!(c instanceof PartitionGraph)) {
         throw new IllegalArgumentException(
            "PartitionLayout only supports PartitionGraph components");
      }

      PartitionGraph graph = (PartitionGraph) c;
      XPartition partition = graph.getPartition();
      double ratio = graph.getZoomRatio();

      // With no partition, no child is moved or resized.
      if(partition != null) {
         for(int i = 0; i < c.getComponentCount(); i++) {
            Component table = c.getComponent(i);
            
            if(table instanceof PartitionTable) {
               PartitionTable ptable = (PartitionTable) table;
               // Stored bounds are in unzoomed units. preferredLayoutSize stores bounds for any
               // table that had none, so it has to run before this.
               Rectangle bd = partition.getBounds(ptable.getTableName());
               Dimension ps = ptable.getPreferredSize();
               // The origin is scaled and rounded. For example, ratio 1.5 and bd.x 7 gives
               // round(10.5) = 11.
               int x = new Double(Math.round(ratio * bd.x)).intValue();
               int y = new Double(Math.round(ratio * bd.y)).intValue();
               // A height of 0 or less, such as the -1 placeholder added by SelectTableWizard,
               // falls back to the preferred height. A positive height is scaled and truncated, so
               // 25 at ratio 1.5 gives 37. The width is always the unscaled preferred width.
               int h = bd.height > 0 ? (int) (bd.height * ratio) : ps.height;
               ptable.setLocation(x, y);
               ptable.setSize(ps.width, h);
            }
         }
      }
   }
	
   /**
    * Adds the specified component with the specified name to the layout.
    * @param name the component name
    * @param c the component to be added
    */
   public void addLayoutComponent(String name, Component c) {
   }
	
   /**
    * Calculates the minimum size dimensions for the specified panel given
    * the components in the specified parent container.
    * @param parent the component to be laid out
    */
   public Dimension minimumLayoutSize(Container parent) {
      // The minimum size is the same as the preferred size, so the graph never shrinks below its
      // tables.
      return preferredLayoutSize(parent);
   }
	
   /**
    * Calculates the preferrd size dimensions for the specified panel given
    * the components in the specified parent container.
    * @param c the component to be laid out
    */
   public Dimension preferredLayoutSize(Container c) {
      if(!(c instanceof PartitionGraph)) {
         throw new IllegalArgumentException(
            "PartitionLayout only supports PartitionGraph components");
      }

      PartitionGraph graph = (PartitionGraph) c;
      XPartition partition = graph.getPartition();
      // A null partition or no PartitionTable children gives a 0 x 0 size.
      int w = 0;
      int h = 0;
      double ratio = graph.getZoomRatio();
      int x = 0;

      if(partition != null) {
         for(int i = 0; i < c.getComponentCount(); i++) {
            Component table = c.getComponent(i);
            
            if(table instanceof PartitionTable) {
               PartitionTable ptable = (PartitionTable) table;
               Rectangle bd = partition.getBounds(ptable.getTableName());
               Dimension ps = ptable.getPreferredSize();

               // tables without bounds are placed side by side in a row
               if(bd == null) {
                  // Sizing also changes the partition. A table without bounds gets bounds stored
                  // at y 0, placed left to right with a 10-pixel gap. For example, widths 100 and
                  // 80 give x 0 and x 110.
                  bd = new Rectangle(x, 0, ps.width, ps.height);
                  partition.setBounds(ptable.getTableName(), bd);
                  x += ps.width + 10;
               }

               int left = new Double(Math.round(ratio * bd.x)).intValue();
               int y = new Double(Math.round(ratio * bd.y)).intValue();
               // The extent adds the unscaled preferred width and the height layoutContainer uses
               // to the scaled origin, matching how layoutContainer places each table.
               int th = bd.height > 0 ? (int) (bd.height * ratio) : ps.height;
               w = Math.max(w, left + ps.width);
               h = Math.max(h, y + th);
            }
         }
      }

      return new Dimension(w, h);
   }
}
