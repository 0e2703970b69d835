package fendato.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays components out top to bottom, each at its preferred height and the container's width
 * (less the horizontal gap on each side), a vertical gap apart.
 */
public class VFlowLayout implements LayoutManager, java.io.Serializable {
   public static final int TOP = 16;
   public static final int CENTER = 32;
   public static final int BOTTOM = 64;

   public VFlowLayout() {
      this(TOP, 5, 5);
   }

   public VFlowLayout(int align) {
      this(align, 5, 5);
   }

   /**
    * @param align TOP, CENTER or BOTTOM.
    * @param hgap the gap at the left and right.
    * @param vgap the gap between the components.
    */
   public VFlowLayout(int align, int hgap, int vgap) {
      this.align = align;
      this.hgap = hgap;
      this.vgap = vgap;
   }

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
      Insets in = parent.getInsets();
      Dimension size = new Dimension(0, 0);
      int n = 0;

      for(int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);

         if(comp.isVisible()) {
            Dimension psize = comp.getPreferredSize();
            size.width = Math.max(size.width, psize.width);
            size.height += psize.height;
            n++;
         }
      }

      size.width += in.left + in.right + hgap * 2;
      size.height += in.top + in.bottom + vgap * (n + 1);
      return size;
   }

   public Dimension minimumLayoutSize(Container parent) {
      return preferredLayoutSize(parent);
   }

   public void layoutContainer(Container parent) {
      Insets in = parent.getInsets();
      int width = parent.getWidth() - in.left - in.right - hgap * 2;
      int extra = parent.getHeight() - preferredLayoutSize(parent).height;
      int y = in.top + vgap + (align == CENTER ? extra / 2 : align == BOTTOM ? extra : 0);

      for(int i = 0; i < parent.getComponentCount(); i++) {
         Component comp = parent.getComponent(i);

         if(comp.isVisible()) {
            int h = comp.getPreferredSize().height;
            comp.setBounds(in.left + hgap, y, width, h);
            y += h + vgap;
         }
      }
   }

   private int align, hgap, vgap;
}
