package fendato.common.dep;

/**
 * A virtual private model of a data model, by "<data model>^<model>". It depends on its data
 * source.
 */
public class VirtualPrivateModelAsset extends AbstractXAsset {
   public static final String VPM = "VPM";

   public VirtualPrivateModelAsset() {
   }

   public VirtualPrivateModelAsset(String path) {
      this.path = path;
   }

   public XAssetDependency[] getDependencies() {
      int idx = path.indexOf("^");
      String model = path.substring(0, idx);
      String ds = XAssetUtil.getDataSource(model);
      String desc = generateDescription(catalog.getString(
         "common.xasset.vpm", path.substring(idx + 1), model),
         catalog.getString("common.xasset.dataSource", ds));

      return new XAssetDependency[] {
         new XAssetDependency(new XDataSourceAsset(ds), this,
                              XAssetDependency.VPM_DATASOURCE, desc)};
   }

   public String getPath() {
      return path;
   }

   public String getType() {
      return VPM;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<data model>^<model>"; an id of another class is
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
