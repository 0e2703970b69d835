package fendato.common.dep;

/**
 * A dependency of one asset (the depending one) on another (the depended one).
 */
public class XAssetDependency implements java.io.Serializable {
   public static final int REPORT_TABLESTYLE = 1;
   public static final int REPORT_BEAN = 2;
   public static final int REPORT_METAREPORT = 3;
   public static final int REPORT_PARAMETERSHEET = 4;
   public static final int REPORT_QUERY = 5;
   public static final int REPORT_SCRIPT = 6;
   public static final int REPORT_DATASOURCE = 7;
   public static final int REPORT_XLOGICALMODEL = 8;
   public static final int REPORT_WORKSHEET = 9;
   public static final int REPLET_DATACYCLE = 10;
   public static final int METRIC_WORKSHEET = 11;
   public static final int METRIC_REPLET = 12;
   public static final int TARGET_METRIC = 13;
   public static final int SNAPSHOT_VIEWSHEET = 14;
   public static final int SCHEDULETASK_REPLET = 15;
   public static final int QUERY_DATASOURCE = 16;
   public static final int XLOGICALMODEL_XPARTITION = 17;
   public static final int XPARTITION_DATASOURCE = 18;
   public static final int VPM_DATASOURCE = 19;
   public static final int VIEWSHEET_WORKSHEET = 20;
   public static final int WORKSHEET_WORKSHEET = 21;
   public static final int WORKSHEET_QUERY = 22;
   public static final int WORKSHEET_DATASOURCE = 23;
   public static final int DASHBOARD_VIEWSHEET = 24;
   public static final int DASHBOARD_REPLET = 25;

   /**
    * Create a dependency.
    * @param depended the asset depended on.
    * @param depending the asset that depends on it.
    * @param type the kind of dependency (one of the constants above).
    * @param desc a description of the dependency.
    */
   public XAssetDependency(XAsset depended, XAsset depending, int type, String desc) {
      this.depended = depended;
      this.depending = depending;
      this.type = type;
      this.desc = desc;
   }

   /**
    * Get the asset depended on.
    */
   public XAsset getDependedXAsset() {
      return depended;
   }

   /**
    * Get the asset that depends on the other.
    */
   public XAsset getDependingXAsset() {
      return depending;
   }

   /**
    * Get the kind of dependency.
    */
   public int getType() {
      return type;
   }

   /**
    * Two dependencies are one if they join the same assets in the same way, whatever their
    * descriptions say.
    */
   @Override
   public boolean equals(Object obj) {
      if(!(obj instanceof XAssetDependency)) {
         return false;
      }

      XAssetDependency dep = (XAssetDependency) obj;
      return type == dep.type && depended.equals(dep.depended) &&
         depending.equals(dep.depending);
   }

   @Override
   public int hashCode() {
      return depended.hashCode() * 31 + depending.hashCode() + type;
   }

   /**
    * Get the description.
    */
   @Override
   public String toString() {
      return desc;
   }

   private XAsset depended;
   private XAsset depending;
   private int type;
   private String desc;
}
