/*
 * Drives the JDBC query pane against H2 in-memory databases registered in the XFactory repository,
 * with both registry files kept in a temp directory. Each test builds the pane on the event
 * thread, changes its tab selection or drops tables on it, and then reads the query back. Reads
 * come only after an empty invokeAndWait has drained the work the pane queued. The databases are
 * opened with DB_CLOSE_DELAY=-1, so their tables outlive each connection and are shared by every
 * test that uses the same name. For that reason open() creates and fills its tables idempotently.
 */
package fendato.uql.jdbc.gui;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.*;
import fendato.uql.jdbc.*;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.*;

/**
 * The JDBC query pane: tables dropped on the links graph are joined by their key relation; its
 * tabs left and shown again keep the query.
 */
public class JDBCQueryPropertyTest {
   @BeforeAll
   public static void registry() throws Exception {
      // The data source and query registries are written to a fresh directory whose files do not
      // exist yet, so the data sources registered below are the only ones there.
      File dir = Files.createTempDirectory("uqlpane").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
   }

   @Test
   public void droppedTablesAreJoined() throws Exception {
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database for the life of the JVM, so the data
      // source can connect later by the plain URL and see these tables.
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:pane;DB_CLOSE_DELAY=-1");
      // H2 runs both statements in one execute call; the foreign key from ORDERS.CUST to
      // CUSTOMERS.ID is the key relation that the drop must turn into the join asserted below.
      conn.createStatement().execute("create table CUSTOMERS(ID int primary key); " +
         "create table ORDERS(OID int, CUST int references CUSTOMERS(ID))");
      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL("jdbc:h2:mem:pane");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      JDBCQuery query = new JDBCQuery();
      query.setDataSource(ds);
      query.setSQLDefinition(new UniformSQL());
      // One-element arrays carry results out of the lambdas, which can capture only effectively
      // final locals.
      UniformSQL[] sql = new UniformSQL[1];
      // The returned node's children are looked up by table name when the tables are dropped.
      XNode tables = XFactory.getRepository().getMetaData(null, ds, null);

      // The pane is built and changed on the event dispatch thread, as Swing components must be.
      SwingUtilities.invokeAndWait(() -> {
         JDBCQueryProperty pane = new JDBCQueryProperty();
         pane.setQuery(query);
         // The pane's first child is a split pane whose right side is the QueriesTab; mainTab()
         // walks the same path.
         QueriesTab tabs = (QueriesTab) ((javax.swing.JSplitPane) pane.getComponent(0))
            .getRightComponent();
         tabs.addTableNodes(new XNode[] {tables.getChild("CUSTOMERS"),
            tables.getChild("ORDERS")}, new Point(10, 10));
         sql[0] = (UniformSQL) ((JDBCQuery) pane.getQuery()).getSQLDefinition();
      });

      // the pane goes on changing the query on the event thread: read it there, after that
      String[] sentence = new String[1];
      // This empty task returns only after every event queued before it has run, including those
      // the pane posted during the drop, so the sentence is generated from the finished model.
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() ->
         sentence[0] = SQLHelper.getSQLHelper(sql[0]).generateSentence());
      assertEquals(2, sql[0].getTableCount());
      // Two tables in drop order, joined by the foreign key: CUSTOMERS.ID = ORDERS.CUST.
      assertEquals("SELECT * FROM CUSTOMERS, ORDERS WHERE CUSTOMERS.ID = ORDERS.CUST",
         sentence[0]);
      // Closing the connection leaves the database in place, because of DB_CLOSE_DELAY=-1.
      conn.close();
   }

   @Test
   public void conditionsTabLeftTwiceKeepsOneJoin() throws Exception {
      JDBCQueryProperty pane = open("select CUSTOMERS.CITY from CUSTOMERS, ORDERS " +
         "where CUSTOMERS.ID = ORDERS.CUST");
      SwingUtilities.invokeAndWait(() -> {
         // Leaving tab 2 for tab 1 twice must not add a second copy of the one join each time the
         // conditions are carried back.
         for(int i = 0; i < 2; i++) {
            mainTab(pane).setSelectedIndex(2);
            mainTab(pane).setSelectedIndex(1);
         }
      });
      assertEquals(1, mainTab(pane).getSQL().getJoins().length);
   }

   @Test
   public void conditionsTabLeftKeepsANegatedOr() throws Exception {
      JDBCQueryProperty pane = open("select CUSTOMERS.CITY from CUSTOMERS where not " +
         "(CUSTOMERS.ID = 1 or CUSTOMERS.ID = 2) and CUSTOMERS.CITY = 'Oslo'");
      // The NOT over the parenthesised OR must come back with its grouping intact, next to the
      // ANDed condition.
      SwingUtilities.invokeAndWait(() -> {
         mainTab(pane).setSelectedIndex(2);
         mainTab(pane).setSelectedIndex(1);
      });
      assertEquals("NOT (CUSTOMERS.ID = 1 OR CUSTOMERS.ID = 2) AND CUSTOMERS.CITY = 'Oslo'",
         mainTab(pane).getSQL().getWhere().toSQL(new SQLHelper(), null));
   }

   @Test
   public void aggregateOfQualifiedColumnIsGroupedByTheOthers() throws Exception {
      JDBCQueryProperty pane = open("select CUSTOMERS.CITY, COUNT(ORDERS.ID) from CUSTOMERS, " +
         "ORDERS where CUSTOMERS.ID = ORDERS.CUST group by CUSTOMERS.CITY order by CUSTOMERS.CITY");
      // invokeLater rather than invokeAndWait, so that a modal message raised by the tab switch
      // cannot block the test thread; assertNoMessage then closes such a window and fails.
      SwingUtilities.invokeLater(() -> {
         mainTab(pane).setSelectedIndex(4);
         mainTab(pane).setSelectedIndex(1);
      });
      assertNoMessage();
      XTableNode rows = (XTableNode) XFactory.getRepository().execute(new Object(),
         pane.getQuery(), new VariableTable(), true);
      // The data from open() gives customer 1 (Oslo) orders 1 and 2, and customer 2 (Rome) order
      // 3. Grouped and ordered by city, that is Oslo 2 and then Rome 1, with no third row.
      assertTrue(rows.next());
      assertEquals("Oslo", rows.getObject(0));
      assertEquals(2L, ((Number) rows.getObject(1)).longValue());
      assertTrue(rows.next());
      assertEquals(1L, ((Number) rows.getObject(1)).longValue());
      assertFalse(rows.next());
   }

   @Test
   public void modelWrittenSQLCountsAsParsed() throws Exception {
      JDBCQueryProperty pane = open("select CUSTOMERS.CITY from CUSTOMERS");
      // mainTab is the first tab of the QueriesTab, so its parent is that QueriesTab.
      QueriesTab tabs = (QueriesTab) mainTab(pane).getParent();
      SwingUtilities.invokeLater(() -> {
         tabs.setSelectedIndex(1);
         tabs.setSelectedIndex(0);
      });
      assertNoMessage();
      // Going back to tab 0 must take effect without a message, though the SQL text was written by
      // the model and not typed.
      assertEquals(0, tabs.getSelectedIndex());
   }

   @Test
   public void readonlyJoinDialogOffersNoRightOuter() throws Exception {
      // The first element is null and the second is a Relation on column CUST with operator "=".
      fendato.uql.util.rgraph.TableColumn[] pair = {null,
         new fendato.uql.util.rgraph.Relation(null, "CUST", "=")};
      // Shown later on the event thread, so the test thread is not blocked if the dialog is modal;
      // the third argument is true.
      SwingUtilities.invokeLater(() -> fendato.uql.util.rgraph.RelationDialog.showDialog(
         new fendato.uql.util.rgraph.TableGraph(), pair, true));
      java.awt.Window dlg = null;

      // Polls every 100 ms for up to 50 tries, about five seconds, until a showing RelationDialog
      // appears among all windows.
      for(int i = 0; i < 50 && dlg == null; i++) {
         Thread.sleep(100);

         for(java.awt.Window w : java.awt.Window.getWindows()) {
            // A match replaces dlg; any other window leaves it as it was.
            dlg = w instanceof fendato.uql.util.rgraph.RelationDialog && w.isShowing() ? w : dlg;
         }
      }

      java.awt.Window shown = dlg;
      boolean[] right = new boolean[1];
      SwingUtilities.invokeAndWait(() -> {
         // The button is found by its exact label text.
         right[0] = button(shown, "Right Outer [=*]").isEnabled();
         shown.dispose();
      });
      assertFalse(right[0]);
   }

   /**
    * Depth-first search of nested containers for the first AbstractButton with exactly this text;
    * returns null if there is none.
    */
   private static javax.swing.AbstractButton button(java.awt.Container cont, String text) {
      for(java.awt.Component comp : cont.getComponents()) {
         javax.swing.AbstractButton found = comp instanceof javax.swing.AbstractButton &&
            text.equals(((javax.swing.AbstractButton) comp).getText()) ?
            (javax.swing.AbstractButton) comp : comp instanceof java.awt.Container ?
            button((java.awt.Container) comp, text) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * The pane on a query of the SQL, written by the model as the registry keeps a parsed one.
    */
   private static JDBCQueryProperty open(String text) throws Exception {
      // Shared by several tests. "if not exists" and merge keep repeat calls from failing or
      // adding rows: CUSTOMERS merges on its primary key, and ORDERS, which has none, merges on
      // the ID column named by key(ID).
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:cities;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table if not exists CUSTOMERS(ID int primary " +
         "key, CITY varchar(10)); create table if not exists ORDERS(ID int, CUST int); " +
         "merge into CUSTOMERS values(1, 'Oslo'), (2, 'Rome'); " +
         "merge into ORDERS key(ID) values(1, 1), (2, 1), (3, 2)");
      JDBCDataSource ds = new JDBCDataSource("cities");
      ds.setURL("jdbc:h2:mem:cities");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      UniformSQL sql = new UniformSQL(text);
      // The SQL is parsed into the model and the text is cleared, so the pane has only the parsed
      // model and the text must be regenerated from it.
      sql.setSQLString(null);
      JDBCQuery query = new JDBCQuery();
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      JDBCQueryProperty[] pane = new JDBCQueryProperty[1];
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = new JDBCQueryProperty();
         pane[0].setQuery(query);
      });
      return pane[0];
   }

   /**
    * The first tab of the QueriesTab; the tests switch its own tabs by index (1, 2 and 4).
    */
   private static QueryTab mainTab(JDBCQueryProperty pane) {
      return (QueryTab) ((QueriesTab) ((javax.swing.JSplitPane) pane.getComponent(0))
         .getRightComponent()).getComponentAt(0);
   }

   /**
    * No message was shown on the event thread (one shown is closed).
    */
   private static void assertNoMessage() throws Exception {
      // Drains the events queued before this call, so that a message they open is already showing
      // when the windows are checked.
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> {
         for(java.awt.Window w : java.awt.Window.getWindows()) {
            // Any showing window counts as a message; it is disposed before failing so that it
            // does not stay open.
            if(w.isShowing()) {
               w.dispose();
               fail("Message shown");
            }
         }
      });
   }
}
