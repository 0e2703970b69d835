package fendato.widget;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer that draws an image (e.g. a lock) after the label
 * of a cell.
 */
public class ImageTreeCellRenderer extends DefaultTreeCellRenderer {
   public ImageTreeCellRenderer() {
   }

   public ImageTreeCellRenderer(Image image) {
      this.image = image;
   }

   /**
    * Set the image drawn after the label, null for none.
    */
   public void setImage(Image image) {
      this.image = image;
   }

   public Image getImage() {
      return image;
   }

   public java.awt.Dimension getPreferredSize() {
      java.awt.Dimension size = super.getPreferredSize();

      if(size != null && image != null) {
         size.width += image.getWidth(null) + 2;
      }

      return size;
   }

   public void paint(Graphics g) {
      super.paint(g);

      if(image != null) {
         int w = image.getWidth(null);
         g.drawImage(image, getWidth() - w - 1,
            (getHeight() - image.getHeight(null)) / 2, null);
      }
   }

   private Image image;
}
