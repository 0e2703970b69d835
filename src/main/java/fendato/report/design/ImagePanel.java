/*
 * Draws one image at its own size, loaded from a class resource path or set directly, and reports
 * that size as its layout size.
 */
package fendato.report.design;

import fendato.util.Tool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * An AWT Component to render an Image.
 *
 */
class ImagePanel extends Component {
  public ImagePanel() {
  }

  public ImagePanel(String imageURL) {
     setImageURL(imageURL);
  }

  public String getImageURL() {
     return imageURL;
  }

  public void setImageURL(String imageURL) {
     this.imageURL = imageURL;

     // The path is resolved with getResource against this class, so a relative name is looked up
     // in this class's package; the load is waited on before repainting.
     URL url = getClass().getResource(imageURL);
     image = java.awt.Toolkit.getDefaultToolkit().getImage(url);

     Tool.waitForImage(image);

     repaint();
  }

  public Image getImage() {
     return image;
  }

  public void setImage(Image image) {
     this.image = image;
  }

  /**
   * The preferred, maximum and minimum sizes all report the image's own width and height.
   */
  public Dimension getPreferredSize() {
     return new Dimension(image.getWidth(null), image.getHeight(null));
  }

  public Dimension getMaximumSize() {
     return new Dimension(image.getWidth(null), image.getHeight(null));
  }

  public Dimension getMinimumSize() {
     return new Dimension(image.getWidth(null), image.getHeight(null));
  }

  public void paint(Graphics g) {
     // Only the image-sized area is cleared, then the image is drawn unscaled at the origin.
     g.clearRect(0, 0, image.getWidth(null), image.getHeight(null));
     g.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), this);
  }

  public void update(Graphics g) {
     // Goes straight to paint, which does its own clearing of the image area.
     paint(g);
  }

  private String imageURL;
  private Image image = null;
}
