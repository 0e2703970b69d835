package fendato.report.internal;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * A small flat button showing an image (a toolbar or a close button).
 */
public class ToolButton extends JButton {
   /**
    * @param img the image, or null for a text "x".
    * @param gap the gap around the image.
    */
   public ToolButton(Image img, int gap) {
      if(img != null) {
         setIcon(new ImageIcon(img));
      }
      else {
         setText("x");
      }

      setFocusPainted(false);
      setContentAreaFilled(false);
      setBorderGap(gap);
   }

   /**
    * Set the gap around the image.
    */
   public void setBorderGap(int gap) {
      setBorder(new EmptyBorder(gap, gap, gap, gap));
   }
}
