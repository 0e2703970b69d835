/*
 * Drives the Swing data modeler over the repository, as a user would, and checks what reaches the
 * registry. Each GUI test points both registry files at a new temp directory, registers its data
 * sources and queries, and then builds an XBuilder on the event thread with invokeAndWait.
 * Components are located with the helpers at the end by class, name or button text, then clicked
 * or filled. Actions that open modal dialogs are posted with invokeLater, so the test thread stays
 * free to find those dialogs with window and answer them. Asynchronous results are awaited by
 * bounded polling, and each GUI test disposes its builder. previewAnnouncesEachRowOnce instead
 * checks the preview table model directly, using a gated row source.
 */
package fendato.uql.builder;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.*;
import fendato.uql.jdbc.*;
import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.*;
import java.util.List;
import javax.swing.*;
import org.junit.jupiter.api.*;

/**
 * The data modeler window over the registry: the tree of data sources and queries, a query
 * shown, edited and previewed, and the listeners told of renames.
 */
public class XBuilderTest {
   @Test
   public void modelerShowsEditsAndPreviewsAQuery() throws Exception {
      File dir = Files.createTempDirectory("uqlbuilder").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:builder;DB_CLOSE_DELAY=-1");
      // The test's connection stays open until the end, and DB_CLOSE_DELAY=-1 keeps the database
      // alive for the data source's URL, which names the same database.
      conn.createStatement().execute("create table ITEMS(ID int, NAME varchar(10)); " +
         "insert into ITEMS values(1, 'pen'), (2, 'ink'), (3, 'pad')");

      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL("jdbc:h2:mem:builder");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      JDBCQuery query = new JDBCQuery();
      query.setName("items");
      query.setDataSource(ds);
      query.setSQLDefinition(new UniformSQL("select ID, NAME from ITEMS"));
      XFactory.getRepository().updateQuery(query, null);

      List<String> renamed = new ArrayList<>();
      // A one-element array lets lambdas run on the event thread hand the builder to the test
      // thread.
      XBuilder[] builder = new XBuilder[1];

      // invokeAndWait returns only after the builder is built and the query is shown, so the
      // asserts that follow see that state.
      SwingUtilities.invokeAndWait(() -> {
         builder[0] = new XBuilder(XFactory.getRepository());
         builder[0].addRenameListener(e -> renamed.add(e.getOldName() + ">" + e.getNewName()));
         builder[0].showQuery("items", 0);
      });

      assertSame(builder[0], XBuilder.getXBuilder());
      assertEquals("items", builder[0].getSelectedItem().name);
      assertEquals("shop", builder[0].getSelectedDataSource());

      // the query's property pane opens on its SQL string tab
      SwingUtilities.invokeAndWait(() -> {
         // The first text area is the query's SQL string; Preview runs the edited text instead of
         // the saved one.
         find(builder[0], JTextArea.class).get(0).setText(
            "select NAME from ITEMS where ID > 1 order by NAME");
         button(builder[0], "Preview").doClick();
      });

      JTable rows = find(builder[0], JTable.class).get(0);

      // The preview fills its table asynchronously; this polls up to 50 times at 100 ms, about 5
      // seconds.
      for(int i = 0; i < 50 && rows.getRowCount() < 2; i++) {
         Thread.sleep(100);
      }

      assertEquals(2, rows.getRowCount());
      // ID > 1 keeps ink and pad, and ordering by NAME puts ink first.
      assertEquals("ink", rows.getValueAt(0, 0));
      // Apply writes the edited SQL text into the repository unchanged.
      SwingUtilities.invokeAndWait(() -> button(builder[0], "Apply").doClick());
      JDBCQuery saved = (JDBCQuery) XFactory.getRepository().getQuery("items");
      assertEquals("select NAME from ITEMS where ID > 1 order by NAME",
         saved.getSQLDefinition().getSQLString());

      // a data source renamed in its form is renamed for the listeners
      SwingUtilities.invokeAndWait(() -> {
         // Row 0 of the tree is the data source, and the first text field of its form is the name.
         builder[0].tree.setSelectionRow(0);
         find(builder[0], JTextField.class).get(0).setText("store");
         button(builder[0], "Apply").doClick();
      });

      // The listener receives exactly one event, written as old>new, and the old name is no longer
      // registered.
      assertEquals(Arrays.asList("shop>store"), renamed);
      assertNull(XFactory.getRepository().getDataSource("shop"));
      SwingUtilities.invokeAndWait(() -> builder[0].dispose());
      conn.close();
   }

   @Test
   public void renamedDataSourceTakesNoTakenOrEmptyName() throws Exception {
      File dir = Files.createTempDirectory("uqlrename").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      XFactory.getRepository().updateDataSource(new JDBCDataSource("sales"), null);
      XFactory.getRepository().updateDataSource(new JDBCDataSource("tmpdb2"), null);
      XBuilder[] builder = new XBuilder[1];
      SwingUtilities.invokeAndWait(() -> builder[0] = new XBuilder(XFactory.getRepository()));

      for(String name : new String[] {"sales", " "}) {
         // Apply opens a modal message here, so it is posted with invokeLater; invokeAndWait would
         // block until the dialog closed.
         SwingUtilities.invokeLater(() -> {
            builder[0].tree.setSelectionRow(1);
            find(builder[0], JTextField.class).get(0).setText(name);
            button(builder[0], "Apply").doClick();
         });
         Window msg = window(w -> w instanceof JDialog && !find((JDialog) w,
            JOptionPane.class).isEmpty());
         String text = find((JDialog) msg, JOptionPane.class).get(0).getMessage().toString();
         // The blank name " " trims to empty and gives "Enter a name.", while "sales" is already
         // used by the other source.
         assertEquals(name.trim().isEmpty() ? "Enter a name." : "The name is taken: sales", text);
         SwingUtilities.invokeAndWait(msg::dispose);
      }

      // Both renames are refused, so the registry still holds the two original names.
      assertEquals(Arrays.asList("sales", "tmpdb2"),
         Arrays.asList(XFactory.getRepository().getDataSourceNames()));
      SwingUtilities.invokeAndWait(() -> builder[0].dispose());
   }

   @Test
   public void textSourceColumnsComeFromTheSample() throws Exception {
      File dir = Files.createTempDirectory("uqltext").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      File file = new File(dir, "people.txt");
      // The file has a header line and two data rows, all delimited by '|'.
      Files.write(file.toPath(), Arrays.asList("name|age", "Ann|31", "Bob|42"));
      fendato.uql.text.TextDataSource ds = new fendato.uql.text.TextDataSource();
      ds.setName("people");
      ds.setURL(file.getPath());
      ds.addRequest("data");
      XFactory.getRepository().updateDataSource(ds, null);
      XBuilder[] builder = new XBuilder[1];

      SwingUtilities.invokeAndWait(() -> {
         builder[0] = new XBuilder(XFactory.getRepository());
         builder[0].tree.setSelectionRow(0);
         // Both delimiters are set before the header is imported, so that the header splits into
         // two columns.
         named(builder[0], JTextField.class, "HeaderDelimiter").setText("|");
         named(builder[0], JTextField.class, "Delimiter").setText("|");
      });

      // Import Header asks whether to read the data source's file: yes
      SwingUtilities.invokeLater(() -> named(builder[0], JButton.class, "ImportHeader").doClick());

      // The loop has no count limit; it checks every 100 ms for a showing Confirm dialog and ends
      // once its yes button is found and clicked.
      for(JButton yes = null; yes == null; Thread.sleep(100)) {
         for(Window w : Window.getWindows()) {
            if(w instanceof JDialog && w.isShowing() && "Confirm".equals(((JDialog) w).getTitle())) {
               // The yes button's text comes from the look-and-feel defaults, so the lookup
               // matches whatever locale is in use.
               yes = button((JDialog) w, UIManager.getString("OptionPane.yesButtonText"));
            }
         }

         if(yes != null) {
            SwingUtilities.invokeLater(yes::doClick);
         }
      }

      SwingUtilities.invokeAndWait(() -> {
         fendato.grid.Grid grid = named(builder[0], fendato.grid.Grid.class, "Selection");
         // The imported header gives two columns, name and age; the later query expects age to be
         // read as the number 31.
         assertEquals(2, grid.getColCount());
         grid.getModel().setObject(2, 1, "integer");
         button(builder[0], "Apply").doClick();
      });

      // a new query of the source picks its request and fields in the text query wizard
      SwingUtilities.invokeLater(() -> button(builder[0], "New Query").doClick());
      // New Query first asks for a name in a dialog titled New Query; OK then opens the Query
      // Wizard.
      Window prompt = window(w -> w instanceof JDialog && "New Query".equals(((JDialog) w).getTitle()));
      SwingUtilities.invokeLater(() -> {
         find(prompt, JTextField.class).get(0).setText("ages");
         button((Container) prompt, "OK").doClick();
      });
      Window wizard = window(w -> w instanceof JDialog && "Query Wizard".equals(((JDialog) w).getTitle()));
      SwingUtilities.invokeAndWait(() -> {
         find(wizard, JTree.class).get(0).setSelectionRow(0);
         named((Container) wizard, JButton.class, "Add").doClick();
         // Several buttons are named AddAll, and the reduce keeps the last one in depth-first
         // order.
         find(wizard, JButton.class).stream().filter(b -> "AddAll".equals(b.getName()))
            .reduce((a, b) -> b).get().doClick();
      });
      SwingUtilities.invokeLater(() -> button((Container) wizard, "Finish").doClick());

      // Finish saves the query asynchronously, so this polls up to about 5 seconds for it to
      // appear in the repository.
      for(int i = 0; i < 50 && XFactory.getRepository().getQuery("ages") == null; i++) {
         Thread.sleep(100);
      }

      XQuery query = XFactory.getRepository().getQuery("ages");
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);
      // Column 1 is age, and the first data row is Ann's, with 31.
      assertEquals("age", rows.getName(1));
      assertTrue(rows.next());
      assertEquals(31, rows.getObject(1));
      SwingUtilities.invokeAndWait(() -> builder[0].dispose());
   }

   @Test
   public void physicalViewIsMadeAndEditedInTheModeler() throws Exception {
      File dir = Files.createTempDirectory("uqlview").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:views;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table CUSTOMERS(ID int, NAME varchar(10))");
      JDBCDataSource ds = new JDBCDataSource("crm");
      ds.setURL("jdbc:h2:mem:views");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      // An empty data model named after the source is registered, and row 1 of the tree selects it
      // for New View.
      XFactory.getRepository().updateDataModel(new fendato.uql.erm.XDataModel("crm"), null);
      XBuilder[] builder = new XBuilder[1];

      SwingUtilities.invokeAndWait(() -> {
         builder[0] = new XBuilder(XFactory.getRepository());
         builder[0].tree.setSelectionRow(1);
      });

      // the view wizard takes a name
      SwingUtilities.invokeLater(() -> button(builder[0], "New View").doClick());
      Window wizard = window(w -> w instanceof fendato.uql.erm.gui.PartitionWizard);
      SwingUtilities.invokeLater(() -> {
         find(wizard, JTextField.class).get(0).setText("people");
         button((Container) wizard, "Finish").doClick();
      });

      // the view's pane lists the data source's tables by type; OK keeps its changes
      for(int i = 0; i < 50 && find(builder[0], JList.class).get(0).getModel().getSize() == 0; i++) {
         Thread.sleep(100);
      }

      // The loop above waits until the view's list has been filled with the data source's tables;
      // Edit View opens a modal dialog titled with the view's name, so it is posted with
      // invokeLater.
      SwingUtilities.invokeLater(() -> {
         find(builder[0], JList.class).get(0).setSelectedIndex(0);
         button(builder[0], "Edit View").doClick();
      });
      Window edit = window(w -> w instanceof JDialog && "people".equals(((JDialog) w).getTitle()));
      SwingUtilities.invokeAndWait(() -> {
         fendato.uql.erm.gui.PhysicalModelProperty pane =
            find(edit, fendato.uql.erm.gui.PhysicalModelProperty.class).get(0);
         fendato.uql.util.gui.XNodeTree tables =
            find(pane, fendato.uql.util.gui.XNodeTree.class).get(0);
         // The pane's table tree groups tables under a TABLE node by type.
         assertEquals("CUSTOMERS", tables.getRoot().getChild("TABLE").getChild(0).getName());
         // The table is added to the partition being edited; the test then expects the OK button
         // to keep that change.
         pane.getPartition().addTable("CUSTOMERS");
      });
      SwingUtilities.invokeLater(() -> button((Container) edit, "OK").doClick());

      // The edit dialog closes asynchronously, so this waits for it before Apply saves the model.
      for(int i = 0; i < 50 && edit.isShowing(); i++) {
         Thread.sleep(100);
      }

      SwingUtilities.invokeAndWait(() -> button(builder[0], "Apply").doClick());
      fendato.uql.erm.XPartition view =
         XFactory.getRepository().getDataModel("crm").getPartition("people");
      assertEquals("CUSTOMERS", view.getTables().nextElement());
      SwingUtilities.invokeAndWait(() -> builder[0].dispose());
      conn.close();
   }

   @Test
   public void previewAnnouncesEachRowOnce() throws Exception {
      List<Object[]> data = new ArrayList<>();

      for(int i = 0; i < 25; i++) {
         data.add(new Object[] {i});
      }

      // Each next() call takes one permit, so the test decides how many rows the model can read at
      // a time.
      java.util.concurrent.Semaphore go = new java.util.concurrent.Semaphore(0);
      java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
      // This is the status text for 25 fetched rows; the overridden setStatus releases the latch
      // only when it sees this message.
      String fetched = fendato.util.Catalog.getCatalog().getString(
         "designer.qb.fetchedRowNumber", Integer.valueOf(25));
      fendato.uql.util.gui.XJTableNodeModel model = new fendato.uql.util.gui.XJTableNodeModel(
         new XTableNode(new String[] {"ID"}, new String[] {"integer"}, data) {
            public boolean next() throws Exception {
               go.acquire();
               return super.next();
            }
         }, new PropertyPane() {
            public void setStatus(String msg) {
               if(fetched.equals(msg)) {
                  done.countDown();
               }
            }
         });
      java.util.concurrent.atomic.AtomicInteger announced =
         new java.util.concurrent.atomic.AtomicInteger();
      // Each model event adds the size of its row range; events with lastRow below firstRow add
      // zero because of Math.max.
      model.addTableModelListener(e ->
         announced.addAndGet(Math.max(0, e.getLastRow() - e.getFirstRow() + 1)));

      // 10 rows read at one poll, the other 15 by a later one
      go.release(10);

      for(int i = 0; i < 50 && announced.get() == 0; i++) {
         Thread.sleep(100);
      }

      go.release(16);
      assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS));
      // A total of exactly 25 means that no row was announced twice or skipped across the two
      // reads.
      assertEquals(25, announced.get());
   }

   /**
    * Wait for a window to show.
    */
   public static Window window(java.util.function.Predicate<Window> test) throws Exception {
      // Polls up to 100 times at 100 ms, about 10 seconds, and returns the first showing window
      // that passes the test; otherwise the test fails.
      for(int i = 0; i < 100; i++) {
         for(Window w : Window.getWindows()) {
            if(w.isShowing() && test.test(w)) {
               return w;
            }
         }

         Thread.sleep(100);
      }

      throw new AssertionError("No window");
   }

   /**
    * Returns the first component of the class with that name in depth-first order, or fails the
    * test.
    */
   private static <T extends Component> T named(Container root, Class<T> cls, String name) {
      for(T c : find(root, cls)) {
         if(name.equals(c.getName())) {
            return c;
         }
      }

      throw new AssertionError("No " + name);
   }

   /**
    * The last button with the text (the modeler's own come after its pane's).
    */
   private static JButton button(Container root, String text) {
      JButton button = null;

      for(JButton b : find(root, JButton.class)) {
         // Every match overwrites the previous one, so the last button in depth-first order wins.
         button = text.equals(b.getText()) ? b : button;
      }

      assertNotNull(button, text);
      return button;
   }

   /**
    * Walks the tree depth-first, with each parent before its children, and leaves out root itself;
    * the order decides what get(0) and button return.
    */
   private static <T> List<T> find(Container root, Class<T> cls) {
      List<T> list = new ArrayList<>();

      for(Component c : root.getComponents()) {
         if(cls.isInstance(c)) {
            list.add(cls.cast(c));
         }

         if(c instanceof Container) {
            list.addAll(find((Container) c, cls));
         }
      }

      return list;
   }
}
