/*
 * Tests the asset DAO and its helpers against real H2 databases and temporary folders. They cover
 * rebuilding the asset and dependency tables, creating and dropping them, and the connection pool
 * across a change of database settings. They also cover creating assets of every type, listing
 * worksheets, and moving a library bean through a jar. Each test points the report environment at
 * its own settings through ReportEnv.init, mostly via configure. The private helpers run one
 * parameterized statement through the shared DBConnectionPool and return the first column of its
 * first row, so the assertions read what the DAO wrote.
 */
package fendato.common.dep;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportEnv;
import fendato.report.internal.DesignAssetEngine;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.Worksheet;
import fendato.uql.asset.internal.AssetUtil;
import fendato.util.db.DBConfig;
import fendato.util.db.DBConnectionPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

public class XAssetDAOTest {
   /**
    * The example's stores give the rows of both tables: one row an asset, a placeholder row
    * (existing 0, owner NONE) for the report the task names and nobody made, and one
    * dependency row for the two tables that use one query.
    */
   @Test
   public void updateXAssetsRebuildsTablesFromStores(@TempDir Path dir) throws Exception {
      // The test configures no database itself, so the lookups below rely on the settings the
      // example leaves in place, read through the same pool the DAO uses.
      DependencyExample.main(new String[] {dir.toString()});
      // a second rebuild gives the same rows
      XAssetDAO.getXAssetDAO().updateXAssets();

      // Each id() call also asserts that a matching row exists, so these five lines check every
      // expected asset row, owner and existing flag included.
      int ds = id("XDATASOURCE", "NONE", "orders", 1);
      int query = id("XQUERY", "NONE", "order totals", 1);
      int report = id("REPLET", "NONE", "Sales/Order Totals", 1);
      int task = id("SCHEDULETASK", "admin", "Nightly", 1);
      int missing = id("REPLET", "NONE", "Sales/Forecast", 0);

      // Five asset rows are the four real assets plus the single placeholder. Four dependency rows
      // are exactly the four pairs counted below, so the second rebuild added no duplicates.
      assertEquals(5, count("select count(*) from assets_table"));
      assertEquals(4, count("select count(*) from assets_dependency_table"));
      // deps takes the first id as from_id and the second as to_id, so each check also fixes the
      // direction of the link; the task is to_id for both reports.
      assertEquals(1, deps(ds, query));
      assertEquals(1, deps(query, report));
      assertEquals(1, deps(report, task));
      assertEquals(1, deps(missing, task));
   }

   @Test
   public void tablesSetUpAndTornDown(@TempDir Path dir) throws Exception {
      // The nanoTime suffix gives each run a fresh in-memory database. DB_CLOSE_DELAY=-1 keeps it
      // alive between pool connections, so tables made by setUp are still there when isAvailable
      // looks.
      configure(dir, "jdbc:h2:mem:setup" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
      XAssetDAO dao = XAssetDAO.getXAssetDAO();

      assertFalse(dao.isAvailable());
      dao.setUp();
      assertTrue(dao.isAvailable());
      dao.tearDown();
      assertFalse(dao.isAvailable());
   }

   /**
    * A connection taken before the database settings change and given back after is not
    * handed out as one of the new database.
    */
   @Test
   public void poolGivesNoConnectionOfFormerDatabase(@TempDir Path dir) throws Exception {
      DBConnectionPool pool = DBConnectionPool.getDBConnectionPool();
      configure(dir, "jdbc:h2:mem:old" + System.nanoTime());
      Connection old = pool.getConnection();
      String url = "jdbc:h2:mem:new" + System.nanoTime();
      // The new settings are written to a db.properties in a separate subfolder, leaving the file
      // the former connection was configured from untouched.
      configure(java.nio.file.Files.createDirectory(dir.resolve("new")), url);
      // A connection of the new database is taken and given back first, then the former one. That
      // order makes the stale connection the most recently returned when getConnection runs next.
      pool.releaseConnection(pool.getConnection());
      pool.releaseConnection(old);
      Connection conn = pool.getConnection();

      try {
         assertEquals(url, conn.getMetaData().getURL());
      }
      finally {
         pool.releaseConnection(conn);
      }
   }

   @Test
   public void noDAOWithoutDatabaseAndNoUpdateWithoutConnection(@TempDir Path dir)
      throws Exception
   {
      // With empty properties no database is configured, and getXAssetDAO returns null rather than
      // a DAO.
      ReportEnv.init(new Properties());
      assertNull(XAssetDAO.getXAssetDAO());

      // A URL with an unknown JDBC scheme still yields a DAO, but it reports itself unavailable
      // and updateXAssets fails with a RuntimeException.
      configure(dir, "jdbc:nosuchdriver:x");
      XAssetDAO dao = XAssetDAO.getXAssetDAO();
      assertFalse(dao.isAvailable());
      assertThrows(RuntimeException.class, dao::updateXAssets);
   }

   /**
    * Every kind is made from its type key, path and owner, and its identifier reads back as the
    * same asset.
    */
   @Test
   public void assetsMadeByTypeParseTheirIdentifiersBack() throws Exception {
      ReportEnv.init(new Properties());

      for(Object obj : XAssetUtil.getXAssetTypes()) {
         String type = (String) obj;
         // Logical models, partitions and VPMs get a path joined by '^', and the other kinds get
         // one with a slash and a space. The round trip below must carry these characters through
         // unchanged.
         String path = type.matches("XLOGICALMODEL|XPARTITION|VPM") ? "orders^a b" : "a/b c";
         String owner = type.matches("REPLET|SCHEDULETASK|TARGET|DASHBOARD|WORKSHEET|" +
                                     "VIEWSHEET|VSSNAPSHOT") ? "bob" : null;
         XAsset asset = XAssetDAO.createXAsset(type, path, owner);

         assertEquals(type, asset.getType());
         assertEquals(path, asset.getPath(), type);
         assertEquals(owner, asset.getUser(), type);

         // The copy is made with the concrete class's no-argument constructor and filled only from
         // the identifier string. Equality and the separate owner check therefore show
         // toIdentifier keeps all of it.
         XAsset copy = asset.getClass().getDeclaredConstructor().newInstance();
         copy.parseIdentifier(asset.toIdentifier());
         assertEquals(asset, copy, type);
         assertEquals(owner, copy.getUser(), type);
      }

      // An unknown type key such as CHART is rejected when creating an asset, and a null type is
      // rejected when asking for an enumeration.
      assertThrows(RuntimeException.class, () -> XAssetDAO.createXAsset("CHART", "a", null));
      assertThrows(RuntimeException.class, () -> XAssetDAO.getXAssetEnumeration(null));
   }

   /**
    * The worksheets of the asset repository's folders are listed, and a worksheet depends on
    * the worksheet it is built on.
    */
   @Test
   public void worksheetsListedWithTheSheetsTheyAreBuiltOn(@TempDir Path dir) throws Exception {
      ReportEnv.init(new Properties());
      // A design asset engine over the temporary folder becomes the global repository, and the
      // finally block puts null back so later tests do not see it.
      DesignAssetEngine rep = new DesignAssetEngine(dir.toFile());
      AssetUtil.setAssetRepository(false, rep);

      try {
         AssetEntry base = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.WORKSHEET,
                                          "/sales/orders", null);
         AssetEntry top = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.WORKSHEET,
                                         "/top", null);
         Worksheet ws = new Worksheet();
         // Naming base as an outer dependent of top's worksheet is what the check below expects to
         // come back as one WORKSHEET_WORKSHEET dependency.
         ws.addOuterDependent(base);
         rep.setSheet(base, new Worksheet());
         rep.setSheet(top, ws);

         List<String> paths = new ArrayList<>();
         XAssetEnumeration assets = XAssetDAO.getXAssetEnumeration("WORKSHEET");

         while(assets.hasMoreElements()) {
            paths.add(((XAsset) assets.nextElement()).getPath());
         }

         assertEquals(List.of("/sales/orders", "/top"), paths);

         XAssetDependency[] deps = new WorksheetAsset(top).getDependencies();
         assertEquals(1, deps.length);
         assertEquals(new WorksheetAsset(base), deps[0].getDependedXAsset());
         assertEquals(XAssetDependency.WORKSHEET_WORKSHEET, deps[0].getType());
      }
      finally {
         AssetUtil.setAssetRepository(false, null);
      }
   }

   /**
    * A bean written as a jar entry, with its comment, is read into another library; an
    * existing bean is kept unless overwriting is asked.
    */
   @Test
   public void beanExportedAndImported(@TempDir Path dir) throws Exception {
      Properties props = new Properties();
      props.setProperty("stylereport.library.file", dir.resolve("lib1.xml").toString());
      ReportEnv.init(props);
      LibManager.getManager().setBean("header", new BeanSheet());
      LibManager.getManager().setBeanComment("header", "page header");

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      JarOutputStream jar = new JarOutputStream(bytes);
      new BeanAsset("header").writeContent(jar);
      jar.close();

      // The same Properties object is changed without a new init. The later check that lib2.xml
      // exists shows that the import lands in the second library, which has no header bean yet.
      props.setProperty("stylereport.library.file", dir.resolve("lib2.xml").toString());
      JarInputStream in = new JarInputStream(new ByteArrayInputStream(bytes.toByteArray()));
      JarEntry entry = in.getNextJarEntry();
      // The entry name joins the BEAN type key and the asset class name, then '^' and the bean
      // name.
      assertEquals("BEAN_fendato.common.dep.BeanAsset^header", entry.getName());
      byte[] content = in.readAllBytes();

      new BeanAsset("header").parseContent(new ByteArrayInputStream(content),
                                           new XAssetConfig(false));
      assertNotNull(LibManager.getManager().getBean("header"));
      assertEquals("page header\n", LibManager.getManager().getBeanComment("header"));
      assertTrue(dir.resolve("lib2.xml").toFile().isFile());

      // The header bean now exists in the second library. The unchanged "kept" comment after the
      // second import with XAssetConfig(false) shows the bean was not replaced.
      LibManager.getManager().setBeanComment("header", "kept");
      new BeanAsset("header").parseContent(new ByteArrayInputStream(content),
                                           new XAssetConfig(false));
      assertEquals("kept", LibManager.getManager().getBeanComment("header"));
   }

   /**
    * Writes an H2 db.properties into dir and re-initializes the environment with only
    * DBConfig.CONFIG_FILE pointing at it; calling it again is how the tests switch databases.
    */
   private static void configure(Path dir, String url) throws Exception {
      File file = dir.resolve("db.properties").toFile();

      try(Writer writer = new FileWriter(file)) {
         writer.write("db.type=h2\ndb.url=" + url + "\n");
      }

      Properties props = new Properties();
      props.setProperty(DBConfig.CONFIG_FILE, file.getPath());
      ReportEnv.init(props);
   }

   private static int id(String type, String owner, String path, int existing)
      throws Exception
   {
      return query("select id from assets_table where type=? and owner=? and path=? " +
                   "and existing=?", type, owner, path, existing);
   }

   private static int deps(int from, int to) throws Exception {
      return query("select count(*) from assets_dependency_table where from_id=? and to_id=?",
                   from, to);
   }

   private static int count(String sql) throws Exception {
      return query(sql);
   }

   /**
    * Parameters bind in order to the '?' marks starting at index 1, and only the first row's first
    * column is returned as an int. Statement and result set close before the connection is
    * released in finally, even when the query or the row assertion fails.
    */
   private static int query(String sql, Object... params) throws Exception {
      Connection conn = DBConnectionPool.getDBConnectionPool().getConnection();

      try(PreparedStatement stmt = conn.prepareStatement(sql)) {
         for(int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
         }

         try(ResultSet rs = stmt.executeQuery()) {
            assertTrue(rs.next(), sql);
            return rs.getInt(1);
         }
      }
      finally {
         DBConnectionPool.getDBConnectionPool().releaseConnection(conn);
      }
   }
}
