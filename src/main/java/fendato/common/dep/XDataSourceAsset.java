package fendato.common.dep;

/**
 * A data source of the data source registry, by its name. It depends on no other asset.
 */
public class XDataSourceAsset extends AbstractXAsset {
   public static final String XDATASOURCE = "XDATASOURCE";

   public XDataSourceAsset() {
   }

   public XDataSourceAsset(String datasource) {
      this.datasource = datasource;
   }

   public XAssetDependency[] getDependencies() {
      return new XAssetDependency[0];
   }

   public String getPath() {
      return datasource;
   }

   public String getType() {
      return XDATASOURCE;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<data source>"; an id of another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         datasource = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.datasource = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + datasource;
   }

   private String datasource;
}
