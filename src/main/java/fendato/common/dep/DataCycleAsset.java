package fendato.common.dep;

/**
 * A data cycle of the server (DataCycleManager), by its name. It depends on no other asset.
 */
public class DataCycleAsset extends AbstractXAsset {
   public static final String DATACYCLE = "DATACYCLE";

   public DataCycleAsset() {
   }

   public DataCycleAsset(String cycle) {
      this.cycle = cycle;
   }

   public XAssetDependency[] getDependencies() {
      return new XAssetDependency[0];
   }

   public String getPath() {
      return cycle;
   }

   public String getType() {
      return DATACYCLE;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<cycle name>"; an id of another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         cycle = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.cycle = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + cycle;
   }

   private String cycle;
}
