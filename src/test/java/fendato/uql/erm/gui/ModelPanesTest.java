/*
 * Tests the entity-relation model panes directly, without the modeler window. Some tests build
 * panes on the event thread over in-memory H2 databases that are registered as data sources, then
 * check the model objects that the panes change. Others act on panes through a real mouse drag
 * with Robot, through menu items and input dialogs, or through tree events. Modal prompts are
 * opened with invokeLater and answered from the test thread, with windows found by
 * XBuilderTest.window. A local find collects components depth-first.
 */
package fendato.uql.erm.gui;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.XFactory;
import fendato.uql.erm.*;
import fendato.uql.jdbc.JDBCDataSource;
import java.awt.*;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import java.util.List;
import javax.swing.*;
import org.junit.jupiter.api.*;

/**
 * The model panes: a table of the view dragged onto a logical model becomes an entity of its
 * columns; a view's auto join offers the tables' key relations; the print templates are read;
 * a condition of a virtual private model keeps its trigger when it is deselected.
 */
public class ModelPanesTest {
   @Test
   public void draggedTableBecomesAnEntity() throws Exception {
      File dir = Files.createTempDirectory("uqllm").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:lm;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table ITEMS(ID int, NAME varchar(10))");
      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL("jdbc:h2:mem:lm");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      XDataModel model = new XDataModel("shop");
      // The logical model is based on the partition "view", which holds ITEMS, so ITEMS appears in
      // the pane's table tree.
      model.addPartition("view").addTable("ITEMS");
      XLogicalModel lm = new XLogicalModel("goods");
      lm.setPartition("view");
      model.addLogicalModel(lm);
      JFrame frame = new JFrame();
      Point[] from = new Point[2];

      SwingUtilities.invokeAndWait(() -> {
         try {
            LogicalModelProperty pane = new LogicalModelProperty();
            pane.setDataModel(model);
            pane.setLogicalModel(lm, true);
            frame.getContentPane().add(pane);
            frame.setBounds(0, 0, 900, 600);
            frame.setVisible(true);
            frame.validate();
            // The table tree is the showing JTree that is not the entity tree.
            JTree tables = find(pane, JTree.class).stream()
               .filter(t -> !(t instanceof LogicalModelTree) && t.isShowing()).findFirst().get();
            Rectangle row = tables.getRowBounds(0);
            // The drag starts 10 px into the first row at half its height, and both points are
            // converted to screen coordinates for Robot.
            from[0] = new Point(row.x + 10, row.y + row.height / 2);
            SwingUtilities.convertPointToScreen(from[0], tables);
            JTree entities = find(pane, LogicalModelTree.class).get(0);
            from[1] = new Point(entities.getWidth() / 2, entities.getHeight() / 2);
            SwingUtilities.convertPointToScreen(from[1], entities);
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });

      // Robot moves the real mouse pointer, so this test needs a display and the frame on screen.
      Robot robot = new Robot();
      robot.setAutoDelay(40);
      robot.mouseMove(from[0].x, from[0].y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);

      // The pointer moves in 20 equal steps; for example, step 10 lands halfway between the table
      // row and the centre of the entity tree.
      for(int i = 1; i <= 20; i++) {
         robot.mouseMove(from[0].x + (from[1].x - from[0].x) * i / 20,
            from[0].y + (from[1].y - from[0].y) * i / 20);
      }

      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);

      // The drop is handled asynchronously, so this waits up to about 3 seconds for the entity to
      // appear.
      for(int i = 0; i < 30 && lm.getEntity("ITEMS") == null; i++) {
         Thread.sleep(100);
      }

      SwingUtilities.invokeAndWait(frame::dispose);
      // The entity takes the table's name, and its NAME attribute maps to the NAME column.
      assertEquals("NAME", lm.getEntity("ITEMS").getAttribute("NAME").getColumn());
      conn.close();
   }

   @Test
   public void alphabeticalEntityOrderSortsTheTree() {
      XLogicalModel lm = new XLogicalModel("goods");
      lm.addEntity(new XEntity("items"));
      lm.addEntity(new XEntity("Customers"));
      // With alphabetical order, "Customers" comes first even though it was added second.
      lm.setEntityOrder(true);
      assertEquals("Customers", ((XEntity) new LogicalModelTreeModel(lm, lm.getEntityOrder())
         .getChild(lm, 0)).getName());
   }

   @Test
   public void autoJoinOffersTheKeyRelations() throws Exception {
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:keys;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table CUSTOMERS(ID int primary key); " +
         "create table ORDERS(OID int, CUST int references CUSTOMERS(ID))");
      JDBCDataSource ds = new JDBCDataSource("keys");
      ds.setURL("jdbc:h2:mem:keys");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      String[][] joined = new String[2][];

      SwingUtilities.invokeAndWait(() -> {
         try {
            PhysicalModelProperty pane = new PhysicalModelProperty();
            pane.setDataModel(new XDataModel("keys"));
            // refreshMetaData loads the database's tables, so getTables returns both CUSTOMERS and
            // ORDERS for the wizard.
            pane.refreshMetaData();
            AutoJoinWizard wizard = new AutoJoinWizard(pane);
            wizard.setTables(new fendato.uql.util.rgraph.TableNode[] {
               pane.getTableMetaData(pane.getTables()[0]),
               pane.getTableMetaData(pane.getTables()[1])});
            joined[0] = wizard.getJoinedTables("ORDERS.CUST", true);
            joined[1] = wizard.getJoinedColumns("ORDERS.CUST");
            wizard.dispose();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });

      // The foreign key on ORDERS.CUST gives CUSTOMERS as the only joined table and ID as its
      // column.
      assertArrayEquals(new String[] {"CUSTOMERS"}, joined[0]);
      assertArrayEquals(new String[] {"ID"}, joined[1]);
      conn.close();
   }

   @Test
   public void printTemplatesHoldTheirTables() throws Exception {
      // Each pair holds a template resource name and the element that it must contain.
      for(String[] tpl : new String[][] {{"PhysicalModelPrint", "RelationsTable"},
         {"LogicalModelPrint", "LogicalTable"}})
      {
         fendato.report.ReportSheet report = (fendato.report.ReportSheet)
            fendato.report.io.Builder.getBuilder(fendato.report.io.Builder.TEMPLATE, getClass().getResourceAsStream(
            "/fendato/uql/erm/gui/" + tpl[0] + ".srt")).read(null);
         assertNotNull(report.getElement(tpl[1]), tpl[0]);
      }
   }

   @Test
   public void deselectedVpmConditionKeepsItsTrigger() throws Exception {
      File dir = Files.createTempDirectory("uqlvpm").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:vpm;DB_CLOSE_DELAY=-1");
      conn.createStatement().execute("create table ITEMS(ID int)");
      JDBCDataSource ds = new JDBCDataSource("vpm");
      ds.setURL("jdbc:h2:mem:vpm");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      VirtualPrivateModel vpm = new VirtualPrivateModel("v");
      VpmCondition cond = new VpmCondition("c1");
      cond.setScript("'ID = 1'");
      vpm.addCondition(cond);

      SwingUtilities.invokeAndWait(() -> {
         try {
            VpmProperty pane = new VpmProperty();
            pane.setDataModel(new XDataModel("vpm"));
            pane.setVirtualPrivateModel(vpm, true);
            JList list = find(pane, JList.class).stream().filter(l ->
               l.getModel().getSize() == 1 && "c1".equals(l.getModel().getElementAt(0)))
               .findFirst().get();
            list.setSelectedIndex(0);
            // Selecting the condition and then clearing the selection must leave its script as it
            // was.
            list.clearSelection();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });

      assertEquals("'ID = 1'", cond.getScript());
      conn.close();
   }

   @Test
   public void addedPartitionTellsThePaneListeners() throws Exception {
      PhysicalPane[] pane = new PhysicalPane[1];
      List<Object> sources = new java.util.ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = new PhysicalPane(new XDataModel("parts"), new fendato.uql.XNode("meta"), true);
         pane[0].addChangeListener(e -> sources.add(e.getSource()));
      });
      // addPartition opens a modal input dialog, so it is posted with invokeLater.
      SwingUtilities.invokeLater(pane[0]::addPartition);
      JOptionPane ask = find(fendato.uql.builder.XBuilderTest.window(
         w -> !find(w, JOptionPane.class).isEmpty()), JOptionPane.class).get(0);
      SwingUtilities.invokeAndWait(() -> {
         // Setting the input value and then OK on the option pane acts like typing the name and
         // pressing OK.
         ask.setInputValue("east");
         ask.setValue(JOptionPane.OK_OPTION);
      });
      Window wizard = fendato.uql.builder.XBuilderTest.window(w -> w instanceof SelectTableWizard);
      // The table selection wizard is closed without choosing any table.
      SwingUtilities.invokeAndWait(wizard::dispose);
      PartitionGraph[] graph = new PartitionGraph[1];
      SwingUtilities.invokeAndWait(() -> {
         // Tab 1 holds the new partition's pane.
         graph[0] = ((PhysicalPane.PartitionPane) pane[0].tab.getComponentAt(1)).graph;
         graph[0].autoLayout();
      });
      // The change listener receives an event whose source is the partition graph after
      // autoLayout.
      assertTrue(sources.contains(graph[0]));
   }

   @Test
   public void treeStructureChangeRefreshesTheTable() {
      XLogicalModel lm = new XLogicalModel("goods");
      XEntity items = new XEntity("items");
      items.addAttribute(new XAttribute("ID"));
      lm.addEntity(items);
      LogicalModelTableModel tmodel = new LogicalModelTableModel(lm);
      JTable table = new JTable(tmodel);
      // Expanding items gives its attribute a row, so row 0 is the entity and row 1 is ID.
      tmodel.treeExpanded(new javax.swing.event.TreeExpansionEvent(this,
         new javax.swing.tree.TreePath(new Object[] {lm, items})));
      table.setRowSelectionInterval(1, 1);
      // A structure change from the root rebuilds the rows, and with them the selection is
      // cleared.
      tmodel.treeStructureChanged(new javax.swing.event.TreeModelEvent(this, new Object[] {lm}));
      // the attribute row is gone, so it is no longer selected
      assertEquals(-1, table.getSelectedRow());
   }

   @Test
   public void renameToAnotherPartitionsNameIsRefused() throws Exception {
      XDataModel dm = new XDataModel("parts");
      XPartition east = dm.addPartition("east");
      dm.addPartition("west");
      PhysicalPane[] pane = new PhysicalPane[1];
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = new PhysicalPane(dm, new fendato.uql.XNode("meta"), true);
         // modTab selects the tab that the modify menu's rename item acts on.
         pane[0].modTab = 1;
      });
      // renaming west to east, then adding east, are both refused
      Runnable[] steps = {
         () -> ((JMenuItem) pane[0].modifyPartMenu.getComponent(1)).doClick(),
         pane[0]::addPartition };

      // Each step opens an input dialog that is answered with "east", followed by a refusal
      // message that is closed.
      for(Runnable step : steps) {
         SwingUtilities.invokeLater(step);
         JOptionPane ask = find(fendato.uql.builder.XBuilderTest.window(
            w -> !find(w, JOptionPane.class).isEmpty()), JOptionPane.class).get(0);
         SwingUtilities.invokeAndWait(() -> {
            ask.setInputValue("east");
            ask.setValue(JOptionPane.OK_OPTION);
         });
         // The refusal is another window with an option pane, told apart from the input dialog by
         // not containing ask.
         Window refused = fendato.uql.builder.XBuilderTest.window(w ->
            !find(w, JOptionPane.class).contains(ask) && !find(w, JOptionPane.class).isEmpty());
         SwingUtilities.invokeAndWait(refused::dispose);
      }

      // east is the same object as before, west still exists, and the tab count stays at 3.
      assertSame(east, dm.getPartition("east"));
      assertNotNull(dm.getPartition("west"));
      assertEquals(3, pane[0].tab.getTabCount());
   }

   private static <T> List<T> find(Container root, Class<T> cls) {
      List<T> list = new java.util.ArrayList<>();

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
