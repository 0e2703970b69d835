package fendato.common.dep;

/**
 * A partition (physical view) of a data model, by "<data model>^<partition>". It depends on
 * its data source.
 */
public class XPartitionAsset extends AbstractXAsset {
   public static final String XPARTITION = "XPARTITION";

   public XPartitionAsset() {
   }

   public XPartitionAsset(String path) {
      this.path = path;
   }

   public XAssetDependency[] getDependencies() {
      int idx = path.indexOf("^");
      String model = path.substring(0, idx);
      String ds = XAssetUtil.getDataSource(model);
      String desc = generateDescription(catalog.getString(
         "common.xasset.partition", path.substring(idx + 1), model),
         catalog.getString("common.xasset.dataSource", ds));

      return new XAssetDependency[] {
         new XAssetDependency(new XDataSourceAsset(ds), this,
                              XAssetDependency.XPARTITION_DATASOURCE, desc)};
   }

   public String getPath() {
      return path;
   }

   public String getType() {
      return XPARTITION;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<data model>^<partition>"; an id of another class is
    * ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         path = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.path = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + path;
   }

   private String path;
}
