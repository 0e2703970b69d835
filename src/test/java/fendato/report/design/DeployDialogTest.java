/*
 * Exercises the designer's deploy command end to end against a local HTTP receiver. setUp points
 * the designer and report environments at a fresh temporary directory, registers a JDBC data
 * source named sales and a query named customers in the repository, starts ReportServerReceiver on
 * a free port that writes into dir/received, and builds a Designer on the event thread; tearDown
 * stops the server and disposes the designer. Each test adds a report frame, calls open to fire
 * DeployAction and catch the dialog it shows, then calls deploy to fill in address, password and
 * report name and press Deploy. Results are read from the files the receiver writes and from
 * DialogWatcher's next message.
 */
package fendato.report.design;

import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.design.action.DeployAction;
import fendato.report.design.action.DesignAction;
import fendato.report.internal.BindableElement;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.io.Builder;
import fendato.sree.web.ReportServerReceiver;
import fendato.uql.XFactory;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.util.Catalog;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The deploy command: a report made in the designer is posted to the report server (the local
 * receiver) at the address typed in the deploy dialog.
 */
public class DeployDialogTest {
   @BeforeEach
   public void setUp() throws Exception {
      // setUp runs before each test, so every test gets its own directory for registries, library
      // and received files.
      dir = Files.createTempDirectory("deploy").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      // The query below needs a registered data source; the URL names an in-memory database, so
      // nothing is written to disk for it.
      JDBCDataSource ds = new JDBCDataSource("sales");
      ds.setURL("jdbc:h2:mem:deploy");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("CUSTOMERS", "CUSTOMERS");
      JDBCQuery query = new JDBCQuery();
      query.setName("customers");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);
      // Port 0 lets the system choose a free port; the tests read it back with
      // server.getAddress().getPort().
      server = ReportServerReceiver.start(0, new File(dir, "received"));
      // invokeAndWait makes setUp return only once the designer has been built on the event
      // thread.
      SwingUtilities.invokeAndWait(() -> {
         designer = new Designer();
         designer.setExitOnClose(false);
      });
   }

   @AfterEach
   public void tearDown() throws Exception {
      // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
      server.stop(0);
      SwingUtilities.invokeAndWait(() -> designer.dispose());
   }

   /**
    * Deploy sends the report, its registry queries imported as its own, to the address typed:
    * the server holds a report.srt that opens with them; the designer's report keeps its
    * binding to the registry. An address of no protocol is refused with the URL message.
    */
   @Test
   public void deployPostsReportToServer() throws Exception {
      // A one-slot array lets the event-thread lambda hand the report back to the test thread.
      final ReportSheet[] made = new ReportSheet[1];
      SwingUtilities.invokeAndWait(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         ((TextElementDef) pane.getElement(pane.insertText(true))).setText("Sales");
         BindableElement table = (BindableElement) pane.getElement(pane.insertTable(2, 2, true));
         BindingAttr binding = new BindingAttr();
         // The table is bound by name to the registry query customers; the checks below expect the
         // server's copy to hold it as a local query instead.
         binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, null, "customers"));
         table.setBindingAttr(binding);
         made[0] = frame.getReport();
      });

      DeployDialog dialog = open();
      String url = "http://localhost:" + server.getAddress().getPort() + "/deploy";
      deploy(dialog, url, "sales");
      // The test waits up to 30000 ms for the message that follows the HTTP round trip.
      assertEquals(Catalog.getString("viewer.replet.deploy.success"),
                   DialogWatcher.nextMessage(30000));

      // a deployed report closes the dialog
      for(int i = 0; i < 300 && dialog.isShowing(); i++) {
         Thread.sleep(50);
      }

      // Polling 300 times at 50 ms gives the dialog up to about 15 seconds to close after the
      // success message.
      assertFalse(dialog.isShowing());

      ReportSheet sent;

      // Here the receiver has stored the deployment under its context path and report name,
      // deploy/sales, as report.srt.
      try(InputStream in = new FileInputStream(new File(dir, "received/deploy/sales/report.srt"))) {
         sent = Builder.getBuilder(Builder.TEMPLATE, in).read();
      }

      assertEquals("Sales", ((TextElementDef) sent.getElement(0)).getText());
      SourceAttr source = ((BindableElement) sent.getElement(1)).getSourceAttr();
      // On the server side the binding has become LOCAL_QUERY, and the query has been copied into
      // the report under its own name, still tied to the sales data source.
      assertEquals(SourceAttr.LOCAL_QUERY, source.getType());
      assertEquals("sales", sent.getQuery("customers").getDataSource().getName());
      // The designer's report only gains deploy.path set to the report name; its binding stays
      // QUERY and it holds no local query.
      assertEquals("sales", made[0].getProperty("deploy.path"));
      assertEquals(SourceAttr.QUERY,
                   ((BindableElement) made[0].getElement(1)).getSourceAttr().getType());
      assertNull(made[0].getQuery("customers"));

      DeployDialog bad = open();
      deploy(bad, "localhost/deploy", "sales");
      String msg = DialogWatcher.nextMessage(30000);
      // The refused dialog stays open, so it is disposed here; the first dialog closed itself
      // after its success.
      SwingUtilities.invokeAndWait(bad::dispose);
      assertTrue(msg.startsWith(DeployDialog.url_err), msg);
   }

   /**
    * A subreport whose template can't be found is skipped: the deploy goes on, and the found
    * one is sent under the index its element names.
    */
   @Test
   public void deploySkipsMissingSubreport() throws Exception {
      // A real empty template is written so one subreport resolves; missing.srt is a relative name
      // that is never created.
      File found = new File(dir, "found.srt");

      try(java.io.OutputStream out = new java.io.FileOutputStream(found)) {
         Builder.getBuilder(Builder.TEMPLATE, out).write(new StyleSheet());
      }

      StyleSheet report = new StyleSheet();
      report.addElement(subreport(report, "missing.srt"));
      report.addElement(subreport(report, found.getPath()));
      SwingUtilities.invokeAndWait(() -> designer.addFrame(report, null));

      DeployDialog dialog = open();
      deploy(dialog, "http://localhost:" + server.getAddress().getPort() + "/deploy", "sales");
      assertEquals(Catalog.getString("viewer.replet.deploy.success"),
                   DialogWatcher.nextMessage(30000));
      File received = new File(dir, "received/deploy/sales");
      // The found template is the report's second element yet arrives as __SUBREPORT_sales_0.srt,
      // and the sent report points at it as $(TEMPLATES)/__SUBREPORT_sales/0.srt, while the
      // missing one keeps its resource unchanged.
      assertTrue(new File(received, "__SUBREPORT_sales_0.srt").isFile());
      ReportSheet sent;

      try(InputStream in = new FileInputStream(new File(received, "report.srt"))) {
         sent = Builder.getBuilder(Builder.TEMPLATE, in).read();
      }

      assertEquals("missing.srt", ((SubreportElementDef) sent.getElement(0)).getResource());
      assertEquals("$(TEMPLATES)/__SUBREPORT_sales/0.srt",
                   ((SubreportElementDef) sent.getElement(1)).getResource());
   }

   /**
    * The password goes to the server in a request header, out of the address that servers
    * and proxies log.
    */
   @Test
   public void deployKeepsPasswordOutOfAddress() throws Exception {
      String[] got = new String[2];
      // An extra context on the same server records the raw query string and the password header,
      // drains the body, then answers 200 with the success text so the dialog shows success and
      // the test can go on.
      server.createContext("/peek", ex -> {
         got[0] = ex.getRequestURI().getRawQuery();
         got[1] = ex.getRequestHeaders().getFirst("password");
         ex.getRequestBody().readAllBytes();
         // The content length must match the bytes sent, so the length of the UTF-8 byte array is
         // used rather than the string length.
         byte[] answer = Catalog.getString("viewer.replet.deploy.success").getBytes("UTF-8");
         ex.sendResponseHeaders(200, answer.length);
         ex.getResponseBody().write(answer);
         ex.close();
      });
      SwingUtilities.invokeAndWait(() -> designer.addFrame(new StyleSheet(), null));
      deploy(open(), "http://localhost:" + server.getAddress().getPort() + "/peek", "sales");
      // Waiting for the message means the handler has already run and filled got before the checks
      // read it.
      DialogWatcher.nextMessage(30000);
      assertFalse(got[0].contains("password"), got[0]);
      // The header carries the password in hashed form; unhashPassword must turn it back into the
      // typed secret.
      assertEquals("secret", fendato.util.Tool.unhashPassword(got[1]));
   }

   /**
    * Builds a subreport element owned by report whose resource is the given path; nothing checks
    * here that the path exists.
    */
   private static SubreportElementDef subreport(ReportSheet report, String resource)
      throws Exception
   {
      SubreportElementDef sub = new SubreportElementDef(report);
      sub.setResource(resource);
      return sub;
   }

   /**
    * Run the deploy command as its menu item does; give the dialog it opens.
    */
   private DeployDialog open() throws Exception {
      // Firing the registered action with the designer as source takes the same path as the menu
      // item; it is queued because the dialog is modal and would block invokeAndWait.
      DesignAction action = DesignAction.findAction(DeployAction.class);
      SwingUtilities.invokeLater(() -> action.actionPerformed(
         new ActionEvent(designer, ActionEvent.ACTION_PERFORMED, "")));

      // Polls every 50 ms, up to 300 times or about 15 seconds, and returns the first showing
      // DeployDialog found.
      for(int i = 0; i < 300; i++) {
         for(Window win : Window.getWindows()) {
            if(win instanceof DeployDialog && win.isShowing()) {
               return (DeployDialog) win;
            }
         }

         Thread.sleep(50);
      }

      throw new AssertionError("no deploy dialog");
   }

   /**
    * All fields are set in one event-thread task so they are in place before the click, which is
    * queued with invokeLater because the outcome is shown in a modal message.
    */
   private void deploy(DeployDialog dialog, String url, String report) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         dialog.urlCB.setSelectedItem(url);
         dialog.passwordTF.setText("secret");
         dialog.reportTF.setText(report);
      });
      SwingUtilities.invokeLater(dialog.deployB::doClick);
   }

   /**
    * Set fresh by setUp for each test.
    */
   private File dir;
   private HttpServer server;
   private Designer designer;
}
