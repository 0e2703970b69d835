/*
 * Names one user's dashboard by its name and user, and turns it to and from a '^'-joined
 * identifier. Its one dependency is on the viewsheet that the user's dashboard registry maps the
 * dashboard to. When no viewsheet is mapped, it has no dependencies.
 */
package fendato.common.dep;

import fendato.sree.web.dashboard.DashboardRegistry;
import fendato.uql.asset.AssetEntry;

/**
 * A dashboard of a user (DashboardRegistry), by its name and user. It depends on the viewsheet
 * it shows.
 */
public class DashboardAsset extends AbstractXAsset {
   public static final String DASHBOARD = "DASHBOARD";

   public DashboardAsset() {
   }

   public DashboardAsset(String dashboard, String user) {
      this.dashboard = dashboard;
      this.user = user;
   }

   public XAssetDependency[] getDependencies() {
      // The registry of the dashboard's user gives the viewsheet as an asset entry identifier
      // string, which createAssetEntry below turns back into an entry.
      String vs = DashboardRegistry.getRegistry(user).getViewsheet(dashboard);

      if(vs == null) {
         return new XAssetDependency[0];
      }

      AssetEntry entry = AssetEntry.createAssetEntry(vs);
      String desc = generateDescription(
         catalog.getString("common.xasset.dashboard", dashboard), entry.getDescription());

      // The dashboard text goes first and the viewsheet's second, since generateDescription puts
      // the depending side before the depended side.
      return new XAssetDependency[] {
         new XAssetDependency(new ViewsheetAsset(entry), this,
                              XAssetDependency.DASHBOARD_VIEWSHEET, desc)};
   }

   public String getPath() {
      return dashboard;
   }

   public String getType() {
      return DASHBOARD;
   }

   public String getUser() {
      return user;
   }

   /**
    * Identifiers look like "<class name>^<dashboard>^<user>", with __NULL__ for no user; an id
    * of another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(!id.substring(0, idx).equals(getClass().getName())) {
         return;
      }

      id = id.substring(idx + 1);
      // The last '^' splits off the user, so a dashboard name may hold '^' itself:
      // "fendato.common.dep.DashboardAsset^Sales^Q1^admin" gives the dashboard "Sales^Q1" and the
      // user "admin".
      idx = id.lastIndexOf("^");
      dashboard = id.substring(0, idx);
      user = id.substring(idx + 1);
      user = "__NULL__".equals(user) ? null : user;
   }

   public void parseIdentifier(String path, String user) {
      this.dashboard = path;
      this.user = user;
   }

   /**
    * equals and hashCode in AbstractXAsset use this identifier, so assets with the same dashboard
    * and user count as one.
    */
   public String toIdentifier() {
      return getClass().getName() + "^" + dashboard + "^" + (user == null ? "__NULL__" : user);
   }

   private String dashboard;
   private String user;
}
