package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.uql.XQuery;
import fendato.uql.service.QueryRegistry;

/**
 * A query, by its name: a query of the query registry, or a report's local query. It depends on
 * its data source.
 */
public class XQueryAsset extends AbstractXAsset {
   public static final String XQUERY = "XQUERY";

   public XQueryAsset() {
   }

   public XQueryAsset(String query) {
      this.query = query;
   }

   /**
    * Create the asset of a report's local query.
    */
   public XQueryAsset(String query, ReportSheet report) {
      this(query);
      this.report = report;
   }

   /**
    * Check if this is a report's local query.
    */
   public boolean isLocal() {
      return report != null;
   }

   public XAssetDependency[] getDependencies() {
      XQuery xquery = null;

      try {
         xquery = isLocal() ? report.getQuery(query) :
            QueryRegistry.getRegistry().getQuery(query);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      if(xquery == null || xquery.getDataSource() == null) {
         return new XAssetDependency[0];
      }

      String ds = xquery.getDataSource().getName();
      String desc = generateDescription(catalog.getString(
         isLocal() ? "common.xasset.localQuery" : "common.xasset.query1", query),
         catalog.getString("common.xasset.dataSource", ds));

      return new XAssetDependency[] {
         new XAssetDependency(new XDataSourceAsset(ds), this,
                              XAssetDependency.QUERY_DATASOURCE, desc)};
   }

   public String getPath() {
      return query;
   }

   public String getType() {
      return XQUERY;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<query>"; an id of another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         query = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.query = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + query;
   }

   private String query;
   private transient ReportSheet report;
}
