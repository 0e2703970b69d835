package fendato.common.dep;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An asset of the server (a report, a query, a data source, a library item ...) whose
 * dependencies on other assets can be listed, and which can be exported to and imported from
 * jar entries.
 */
public interface XAsset extends Cloneable, java.io.Serializable {
   /**
    * Get the dependencies of this asset, i.e. the assets that this asset depends on.
    */
   public XAssetDependency[] getDependencies();

   /**
    * Get the path of the asset.
    */
   public String getPath();

   /**
    * Get the type key of the asset, e.g. REPLET.
    */
   public String getType();

   /**
    * Get the owner of the asset, or null for a global asset.
    */
   public String getUser();

   /**
    * Fill this asset from an identifier written by toIdentifier().
    */
   public void parseIdentifier(String identifier);

   /**
    * Fill this asset from a path and a user (null for a global asset).
    */
   public void parseIdentifier(String path, String user);

   /**
    * Get the identifier of this asset, which parseIdentifier(String) reads back.
    */
   public String toIdentifier();

   /**
    * Import the content of this asset from a jar entry's stream and store it.
    * @param config the import options.
    */
   public void parseContent(InputStream input, XAssetConfig config) throws Exception;

   /**
    * Export the content of this asset to the stream as jar entries.
    */
   public void writeContent(OutputStream output) throws Exception;
}
