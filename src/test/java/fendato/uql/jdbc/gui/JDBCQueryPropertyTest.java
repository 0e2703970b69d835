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
 * The JDBC query pane: tables dropped on the links graph are joined by their key relation.
 */
public class JDBCQueryPropertyTest {
   @Test
   public void droppedTablesAreJoined() throws Exception {
      File dir = Files.createTempDirectory("uqlpane").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:pane;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table CUSTOMERS(ID int primary key); " +
         "create table ORDERS(OID int, CUST int references CUSTOMERS(ID))");
      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL("jdbc:h2:mem:pane");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      JDBCQuery query = new JDBCQuery();
      query.setDataSource(ds);
      query.setSQLDefinition(new UniformSQL());
      UniformSQL[] sql = new UniformSQL[1];
      XNode tables = XFactory.getRepository().getMetaData(null, ds, null);

      SwingUtilities.invokeAndWait(() -> {
         JDBCQueryProperty pane = new JDBCQueryProperty();
         pane.setQuery(query);
         QueriesTab tabs = (QueriesTab) ((javax.swing.JSplitPane) pane.getComponent(0))
            .getRightComponent();
         tabs.addTableNodes(new XNode[] {tables.getChild("CUSTOMERS"),
            tables.getChild("ORDERS")}, new Point(10, 10));
         sql[0] = (UniformSQL) ((JDBCQuery) pane.getQuery()).getSQLDefinition();
      });

      // the pane goes on changing the query on the event thread: read it there, after that
      String[] sentence = new String[1];
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() ->
         sentence[0] = SQLHelper.getSQLHelper(sql[0]).generateSentence());
      assertEquals(2, sql[0].getTableCount());
      assertEquals("SELECT * FROM CUSTOMERS, ORDERS WHERE CUSTOMERS.ID = ORDERS.CUST",
         sentence[0]);
      conn.close();
   }
}
