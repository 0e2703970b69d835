package fendato.widget;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * A list cell renderer that shows an icon beside each item.
 */
public class ImageListCellRenderer extends DefaultListCellRenderer {
   /**
    * @param icon the icon of the items (an Icon, or an Image shown as by setImage), or null for
    * none.
    */
   public ImageListCellRenderer(Object icon) {
      if(icon instanceof java.awt.Image) {
         this.image = (java.awt.Image) icon;
      }
      else {
         this.icon = (Icon) icon;
      }
   }

   public Component getListCellRendererComponent(JList list, Object value, int index,
                                                 boolean isSelected, boolean cellHasFocus)
   {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setIcon(image != null ? new javax.swing.ImageIcon(image) : icon);
      return this;
   }

   /**
    * Show an image (e.g. a lock) in place of the icon; null for the icon again.
    */
   public void setImage(java.awt.Image image) {
      this.image = image;
      setIcon(image != null ? new javax.swing.ImageIcon(image) : icon);
   }

   private java.awt.Image image;

   private Icon icon;
}
