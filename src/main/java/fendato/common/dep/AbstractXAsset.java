package fendato.common.dep;

import fendato.util.Catalog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarOutputStream;

/**
 * The base of the assets: identity by identifier, the description and jar entry helpers, and
 * no content of its own to import or export.
 */
public abstract class AbstractXAsset implements XAsset {
   /**
    * An asset without content of its own imports nothing.
    */
   public void parseContent(InputStream input, XAssetConfig config) throws Exception {
   }

   /**
    * An asset without content of its own writes no jar entry.
    */
   public void writeContent(OutputStream output) throws Exception {
   }

   /**
    * Join the description of the depending side with that of the depended side.
    */
   protected String generateDescription(String src, String dest) {
      return catalog.getString("common.xasset.depends", src, dest);
   }

   /**
    * Make a path fit a jar entry name: separators and characters that a file name can't hold
    * become '_'.
    */
   protected String replaceFilePath(String path) {
      return path == null ? null : path.replaceAll("[/\\\\:*?\"<>|]", "_");
   }

   /**
    * Get the stream as a jar stream, wrapping it if it is not one.
    */
   protected JarOutputStream getJarOutputStream(OutputStream out) throws Exception {
      return out instanceof JarOutputStream ? (JarOutputStream) out : new JarOutputStream(out);
   }

   /**
    * Two assets are one if they are of one class and have one identifier.
    */
   @Override
   public boolean equals(Object obj) {
      return obj != null && obj.getClass() == getClass() &&
         toIdentifier().equals(((XAsset) obj).toIdentifier());
   }

   @Override
   public int hashCode() {
      return toIdentifier().hashCode();
   }

   @Override
   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   @Override
   public String toString() {
      return getType() + ":" + getPath();
   }

   protected static final Catalog catalog = Catalog.getCatalog();
}
