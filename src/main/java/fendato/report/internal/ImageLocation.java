package fendato.report.internal;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

/**
 * Where an image comes from: none, a file, a resource on the class path or a URL, or embedded
 * in the report (its bytes kept with it).
 */
public class ImageLocation implements java.io.Serializable, Cloneable {
   public static final int NONE = 0;
   public static final int FILE = 1;
   public static final int RESOURCE = 2;
   public static final int URL_PATH = 3;
   public static final int EMBEDDED = 4;

   public ImageLocation() {
   }

   public ImageLocation(String path, int type) {
      this.path = path;
      this.type = type;
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public int getPathType() {
      return type;
   }

   public void setPathType(int type) {
      this.type = type;
   }

   public boolean isNone() {
      return type == NONE;
   }

   public boolean isEmbedded() {
      return type == EMBEDDED;
   }

   public boolean isBlankPath() {
      return type != EMBEDDED && (path == null || path.trim().length() == 0);
   }

   public byte[] getData() {
      return data;
   }

   /**
    * Keep the image's bytes with the report.
    */
   public void setData(byte[] data) {
      this.data = data;
   }

   /**
    * Load the image, or null if it can't be had.
    */
   public Image getImage() {
      try {
         Toolkit kit = Toolkit.getDefaultToolkit();

         switch(type) {
         case FILE:
            return new File(path).exists() ? kit.getImage(path) : null;
         case RESOURCE:
            URL url = ImageLocation.class.getResource(path);
            return url == null ? null : kit.getImage(url);
         case URL_PATH:
            return kit.getImage(new URL(path));
         case EMBEDDED:
            return data == null ? null : kit.createImage(data);
         default:
            return null;
         }
      }
      catch(Exception ex) {
         return null;
      }
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return path == null ? "" : path;
   }

   private String path;
   private int type = NONE;
   private byte[] data;
}
