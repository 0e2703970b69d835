package fendato.common.dep;

import fendato.report.ReportEnv;
import fendato.report.StyleSheet;
import fendato.report.io.Builder;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.sree.RepletRegistry;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.util.db.DBConfig;
import fendato.util.db.DBConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

/**
 * Example: plays the report server that keeps the asset dependency tables. In a folder (the
 * first argument, default target/dep-example) it writes the server's settings and stores: a
 * data source on an H2 database, a query on it, a report whose two tables are bound to the
 * query, the report in the repository, and a scheduled task that runs the report and a report
 * that is not in the repository. It then sets up the tables in an H2 database, rebuilds them
 * with updateXAssets() and prints them.
 */
public class DependencyExample {
   public static void main(String[] args) throws Exception {
      File home = new File(args.length > 0 ? args[0] : "target/dep-example").getAbsoluteFile();
      home.mkdirs();

      // the server's settings: its folder, its database and its registry files
      Properties settings = new Properties();
      settings.setProperty("sree.home", home.getPath());
      settings.setProperty(DBConfig.CONFIG_FILE, new File(home, "db.properties").getPath());
      settings.setProperty(DataSourceRegistry.FILE_PROPERTY, "datasource.xml");
      settings.setProperty(QueryRegistry.FILE_PROPERTY, "query.xml");
      ReportEnv.init(settings);

      try(Writer writer = new FileWriter(new File(home, "db.properties"))) {
         writer.write("db.type=h2\ndb.driver=org.h2.Driver\n" +
                      "db.url=jdbc:h2:mem:assets;DB_CLOSE_DELAY=-1\ndb.user=sa\n");
      }

      // a data source and a query on it
      JDBCDataSource ds = new JDBCDataSource("orders");
      ds.setDriver("org.h2.Driver");
      ds.setURL("jdbc:h2:mem:orders");
      DataSourceRegistry.getRegistry().setDataSource(ds, null);
      DataSourceRegistry.getRegistry().save();

      JDBCQuery query = new JDBCQuery();
      query.setName("order totals");
      query.setDataSource(ds);
      query.setSQLDefinition(new UniformSQL("select customer, sum(total) from orders " +
                                            "group by customer"));
      QueryRegistry.getRegistry().setQuery(query, null);
      QueryRegistry.getRegistry().save();

      // a report whose two tables (totals, top customers) show the query, saved as a template
      StyleSheet report = new StyleSheet();

      for(int i = 0; i < 2; i++) {
         TableElementDef table = new TableElementDef(report);
         table.setID("Table" + (i + 1));
         BindingAttr binding = new BindingAttr();
         binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "orders", "order totals"));
         table.setBindingAttr(binding);
         report.addElement(table);
      }

      try(OutputStream out = new FileOutputStream(new File(home, "sales.srt"))) {
         Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      }

      // the report in the repository
      RepletRegistry registry = RepletRegistry.getRegistry();
      registry.register("Sales/Order Totals", "", null, "Totals by customer", "default", 5,
                        null, null);
      registry.setTemplate("Sales/Order Totals", "sales.srt");
      registry.addFolder("Sales");
      registry.save();

      // a scheduled task that runs it, and a report nobody has made yet
      try(Writer writer = new FileWriter(new File(home, "schedule.xml"))) {
         writer.write("<Schedule>\n  <Task name=\"Nightly\" owner=\"admin\">\n" +
                      "    <Action report=\"Sales/Order Totals\"/>\n" +
                      "    <Action report=\"Sales/Forecast\"/>\n  </Task>\n</Schedule>\n");
      }

      // the dependency tables
      XAssetDAO dao = XAssetDAO.getXAssetDAO();

      if(!dao.isAvailable()) {
         dao.setUp();
      }

      dao.updateXAssets();

      Connection conn = DBConnectionPool.getDBConnectionPool().getConnection();

      try {
         print(conn, "select * from assets_table order by id");
         print(conn, "select * from assets_dependency_table order by from_id, to_id");
      }
      finally {
         DBConnectionPool.getDBConnectionPool().releaseConnection(conn);
      }
   }

   private static void print(Connection conn, String sql) throws Exception {
      System.out.println(sql);

      try(Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
         ResultSetMetaData meta = rs.getMetaData();
         StringBuilder line = new StringBuilder();

         for(int i = 1; i <= meta.getColumnCount(); i++) {
            line.append(i > 1 ? " | " : "").append(meta.getColumnName(i).toLowerCase());
         }

         System.out.println(line);

         while(rs.next()) {
            line.setLength(0);

            for(int i = 1; i <= meta.getColumnCount(); i++) {
               line.append(i > 1 ? " | " : "").append(rs.getString(i));
            }

            System.out.println(line);
         }

         System.out.println();
      }
   }
}
