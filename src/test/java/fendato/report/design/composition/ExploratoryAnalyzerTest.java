/*
 * Tests the analyzer end to end, from the designer's events through the in-process worksheet
 * service to the views rebuilt from its commands. Before each test a new analyzer opens a new
 * worksheet in the shared analyzer field, and it is disposed after the test. Work runs on the
 * event thread through invokeAndWait. A modal dialog is opened with invokeLater and polled for
 * from the test thread, so that thread can act on it while the event thread shows it. Helpers
 * insert and fill embedded tables, count preview rows, read private fields by reflection and find
 * menu items, buttons and cells. After all tests the program-wide asset repository is reset.
 */
package fendato.report.design.composition;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.*;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.erm.AttributeRef;
import fendato.util.gui.DesignEnv;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The analyzer as the designer opens it: its events go to the worksheet
 * service in process, and the commands that come back build the worksheet
 * views.
 */
class ExploratoryAnalyzerTest {
   @AfterAll
   static void reset() {
      // the analyzer made its repository the program's one
      AssetUtil.setAssetRepository(true, null);
   }

   @BeforeAll
   static void settings() throws Exception {
      File dir = Files.createTempDirectory("analyzer").toFile();
      System.setProperty("designer.properties",
         new File(dir, "designer.properties").getPath());
      // Saved worksheets and folders go into the same temporary directory.
      DesignEnv.setProperty("asset.repository.dir", new File(dir, "assets").getPath());
   }

   @BeforeEach
   void open() throws Exception {
      // The NewWorksheetEvent gives the analyzer the current context that every test and helper
      // reads.
      SwingUtilities.invokeAndWait(() -> {
         analyzer = new ExploratoryAnalyzer();
         analyzer.fireAssetEvent(new NewWorksheetEvent());
      });
   }

   @AfterEach
   void close() throws Exception {
      SwingUtilities.invokeAndWait(() -> analyzer.dispose());
   }

   /**
    * Insert an embedded table as the grid does and type its cells.
    */
   private String table(int col, String[]... rows) {
      WSContext ctx = analyzer.getCurrentWSContext();
      // The table's name follows from the object count: in a new worksheet with no objects the
      // first call gives Embedded1 and the next Embedded2. The assertion below checks that the
      // event added exactly one object.
      int count = ctx.getObjects().size();
      // The table is placed at grid column col, row 1, and is as wide as the header row. Its
      // height is the row count plus 2, so a header with two data rows gives Dimension(2, 5) for
      // two columns.
      ctx.fireAssetEvent(new NewEmbeddedTableEvent(new Point(col, 1),
         new Dimension(rows[0].length, rows.length + 2)));
      assertEquals(count + 1, ctx.getObjects().size());
      String name = "Embedded" + (count + 1);

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            // Row 0 of the grid gets the header row, rows[0]; each later row is typed into the
            // cell at column c and row r.
            ctx.fireAssetEvent(new EditTableDataOverEvent(name, rows[r][c], new Point(c, r)));
         }
      }

      return name;
   }

   /**
    * Preview a table: the rows the preview pane shows.
    */
   private int preview(String name) {
      // The preview becomes the current context; the row count is read from its WSPreviewTable,
      // and that context is then closed by its ID.
      analyzer.fireAssetEvent(new PreviewTableEvent(name, null));
      WSContext ctx = analyzer.getCurrentWSContext();
      assertTrue(ctx.isPreviewPane());
      WSPreviewTable table = (WSPreviewTable) ctx.getObject(name);
      int rows = table.getRowCount();
      analyzer.closeWorksheet(ctx.getID(), null);
      return rows;
   }

   /**
    * Matches only the menu's direct components and exact item text; doClick runs the item's action
    * at once, and a missing item fails the test.
    */
   private static void click(javax.swing.JPopupMenu menu, String text) {
      for(java.awt.Component item : menu.getComponents()) {
         if(item instanceof javax.swing.JMenuItem &&
            text.equals(((javax.swing.JMenuItem) item).getText()))
         {
            ((javax.swing.JMenuItem) item).doClick();
            return;
         }
      }

      fail("no menu item " + text);
   }

   @Test
   void tablesJoinedOnAColumnGiveTheJoinedRows() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String orders = table(1, new String[] {"id", "cust"}, new String[] {"1", "a"},
            new String[] {"2", "b"}, new String[] {"3", "z"});
         String custs = table(5, new String[] {"cust", "name"}, new String[] {"a", "Ann"},
            new String[] {"b", "Bob"});
         WSContext ctx = analyzer.getCurrentWSContext();
         // The first join in the worksheet is named Join1.
         ctx.fireAssetEvent(new MergeCrossEvent(orders, custs, custs));
         assertTrue(ctx.getObject("Join1") instanceof WSJoinTable);

         TableAssemblyOperator.Operator op = new TableAssemblyOperator.Operator(
            TableAssemblyOperator.INNER_JOIN);
         op.setLeftAttribute(new ColumnRef(new AttributeRef("cust")));
         op.setRightAttribute(new ColumnRef(new AttributeRef("cust")));
         // Replaces the join's condition with an inner join matching cust on both sides. Only
         // orders 1-a and 2-b find a customer, so the preview shows 2 rows.
         ctx.fireAssetEvent(new EditJoinTypeOverEvent(orders, custs, "Join1", op, null));
         assertEquals(2, preview("Join1"));

         // the join's menu shows its rows instead of its tables, and back
         click(((WSObject) ctx.getObject("Join1")).getPopupMenu(), "Hierarchical View");
         // The toggle puts another view object under the same name, so it is fetched again from
         // the context each time.
         assertFalse(ctx.getObject("Join1") instanceof WSJoinTable);
         click(((WSObject) ctx.getObject("Join1")).getPopupMenu(), "Hierarchical View");
         assertTrue(ctx.getObject("Join1") instanceof WSJoinTable);
      });
   }

   /**
    * A column header dragged onto another table joins them and moves no table, as the mouse
    * sends it: the header passes the press on to its table's panel, then the drags go there too.
    * A title drag still moves a table.
    */
   @Test
   void aHeaderDraggedOntoATableJoinsThemAndMovesNoTable() throws Exception {
      // A one-element array carries the table across the three invokeAndWait blocks, because a
      // lambda can capture only an effectively final variable. Each block runs to its end before
      // the next one is queued.
      WSDataTable[] table = new WSDataTable[1];
      SwingUtilities.invokeAndWait(() -> {
         String orders = table(1, new String[] {"id", "cust"}, new String[] {"1", "a"});
         table(5, new String[] {"cust", "name"}, new String[] {"a", "Ann"});
         table[0] = (WSDataTable) analyzer.getCurrentWSContext().getObject(orders);

         for(java.awt.Component comp : table[0].getComponents()) {
            // Only the header cell holding "cust" is pressed, with button 1 down and click count
            // 1.
            if(comp instanceof CellComponent && "cust".equals(((CellComponent) comp).getData())) {
               comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, 0,
                  MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
         }
      });
      SwingUtilities.invokeAndWait(() -> {
         // Drags at x = 20, 80, ..., 380, all at y = 30, go to the table panel itself, as the
         // header hands the gesture on. The release below is at the same final x, 380.
         for(int x = 20; x < 400; x += 60) {
            table[0].dispatchEvent(new MouseEvent(table[0], MouseEvent.MOUSE_DRAGGED, 0,
               MouseEvent.BUTTON1_DOWN_MASK, x, 30, 0, false));
         }

         // dropped on the second table
         GridPane ctx = (GridPane) analyzer.getCurrentWSContext();
         // The arguments are row then column: row 2, column 5 lies inside the second table, placed
         // at column 5 and row 1, and the drop lands 5 pixels into that cell.
         Point pt = ctx.getCellPosition(2, 5);
         // Calls the grid's drop directly. The anonymous event hands over the dragged table's name
         // with the column info at index 1, the "cust" column, instead of a real drag's data.
         ctx.grid.drop(new java.awt.dnd.DropTargetDropEvent(
            ctx.grid.getDropTarget().getDropTargetContext(), new Point(pt.x + 5, pt.y + 5),
            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public java.awt.datatransfer.Transferable getTransferable() {
               return new WSDataTable.TableColumns(table[0].getName(),
                  new ColumnInfo[] {(ColumnInfo) table[0].cinfo.getItem(1)});
            }
         });
         table[0].dispatchEvent(new MouseEvent(table[0], MouseEvent.MOUSE_RELEASED, 0, 0, 380,
            30, 1, false, MouseEvent.BUTTON1));
      });
      SwingUtilities.invokeAndWait(() -> {
         // the join in the dragged table's place
         WSContext ctx = analyzer.getCurrentWSContext();
         WSObject join = (WSObject) ctx.getObject("Join1");
         assertTrue(join instanceof WSJoinTable, "joined");
         // Still at column 1, row 1, where the orders table stood, so the drags moved nothing.
         assertEquals(new Point(1, 1), join.getPosition());

         // its title moves it to row 12
         java.awt.Component title = join.getTitlePane();
         Point pt = ctx.getCellPosition(12, 1);
         // The target cell's point, 5 pixels in, taken relative to the join's origin; the drag to
         // it moves the join.
         int x = 5 + pt.x - join.getX(), y = 5 + pt.y - join.getY();
         title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0,
            MouseEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
         title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, 0,
            MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false));
         title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1,
            false, MouseEvent.BUTTON1));
         assertEquals(new Point(1, 12), ((WSObject) ctx.getObject("Join1")).getPosition());
      });
   }

   @Test
   void unionGivesBothRowSetsAndUndoBringsADeletedTableBack() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"x"}, new String[] {"1"}, new String[] {"2"});
         String t2 = table(3, new String[] {"x"}, new String[] {"3"});
         WSContext ctx = analyzer.getCurrentWSContext();
         ctx.fireAssetEvent(new ConcatenateTableEvent(t1, t2, 1536));
         assertEquals(4, preview("Concatenated1"), "1, 2, 3 and one empty row");

         ctx.fireAssetEvent(new RemoveAssemblyEvent(new String[] {"Concatenated1"}));
         assertNull(ctx.getObject("Concatenated1"));
         // Removing the table records an undo step, and the UndoEvent goes to the analyzer rather
         // than to the context.
         assertTrue(ctx.getRedoUndoManager().isUndoable());
         analyzer.fireAssetEvent(new UndoEvent());
         assertTrue(ctx.getObject("Concatenated1") instanceof WSConcatenatedTable);
      });
   }

   @Test
   void savedWorksheetOpensAgainWithItsTables() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"x", "y"}, new String[] {"1", "2"});
         WSContext ctx = analyzer.getCurrentWSContext();
         // The worksheet entry at /saved in the global scope; the same entry reopens it below.
         AssetEntry entry = new AssetEntry(AssetEntry.GLOBAL_SCOPE,
            AssetEntry.WORKSHEET, "/saved", null);
         ctx.fireAssetEvent(new SaveWorksheetEvent("", entry, false, false, false, null));
         analyzer.closeWorksheet(ctx.getID(), null);
         assertNull(analyzer.getCurrentWSContext());

         analyzer.fireAssetEvent(new OpenWorksheetEvent(entry));
         ctx = analyzer.getCurrentWSContext();
         // The reopened context is a new one, so ctx is read from the analyzer again.
         assertEquals(entry, ctx.getEntry());
         assertEquals(2, ((WSDataTable) ctx.getObject(t1)).getRowCount(),
            "the row typed and the empty one");

         // saved as into the report's scope: the copy opens in its place
         ctx.fireAssetEvent(new SaveWorksheetEvent("copy", new AssetEntry(
            AssetEntry.REPORT_SCOPE, AssetEntry.FOLDER, "/", null), true, true, false, null));
         // The copy is now current, and the count below shows it replaced the open worksheet
         // instead of being added beside it.
         ctx = analyzer.getCurrentWSContext();
         assertEquals("/copy", ctx.getEntry().getPath());
         assertEquals(AssetEntry.REPORT_SCOPE, ctx.getEntry().getScope());
         assertNotNull(ctx.getObject(t1));
         assertEquals(1, analyzer.getWSContexts().size());
      });
   }

   @Test
   void aTableIsResizedByADragOfItsCorner() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"x"}, new String[] {"1"});
         WSContext ctx = analyzer.getCurrentWSContext();
         WSObject obj = (WSObject) ctx.getObject(t1);
         Point pos = obj.getPosition();
         // Pressing 2 pixels inside the bottom-right corner starts a resize rather than a move.
         obj.dispatchEvent(new MouseEvent(obj, MouseEvent.MOUSE_PRESSED, 0, 0,
            obj.getWidth() - 2, obj.getHeight() - 2, 1, false));
         assertTrue(obj.isResizing());

         // released in the cell two columns right and six rows below the table's corner
         Point cell = ctx.getCellPosition(pos.y + 9, pos.x + 3);
         obj.dispatchEvent(new MouseEvent(obj, MouseEvent.MOUSE_RELEASED, 0, 0,
            cell.x + 5 - obj.getX(), cell.y + 5 - obj.getY(), 1, false));
         assertFalse(obj.isResizing());
         assertEquals(new Dimension(4, 10), ((WSObject) ctx.getObject(t1)).getSize());
      });
   }

   /**
    * Unlike the helper in the dialog test, this looks up fields declared on the object's runtime
    * class itself, not on its superclasses.
    */
   private static Object field(Object obj, String name) throws Exception {
      java.lang.reflect.Field field = obj.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(obj);
   }

   /**
    * Wait for a dialog of a class to show (a modal one opened on the event
    * thread).
    */
   private static <T extends java.awt.Window> T dialog(Class<T> cls) throws Exception {
      // Polls up to 100 times with 100 ms sleeps, so it waits about ten seconds and returns the
      // first showing window of that class. It sleeps, so it is called from the test thread and
      // never on the event thread. fail throws, and its generic return only satisfies the
      // compiler.
      for(int i = 0; i < 100; i++) {
         for(java.awt.Window win : java.awt.Window.getWindows()) {
            if(cls.isInstance(win) && win.isShowing()) {
               return cls.cast(win);
            }
         }

         Thread.sleep(100);
      }

      return fail("no " + cls.getSimpleName());
   }

   @Test
   void leftOuterJoinSetInTheJoinPropertiesKeepsTheOrderWithoutACustomer() throws Exception {
      String[] names = new String[2];
      SwingUtilities.invokeAndWait(() -> {
         names[0] = table(1, new String[] {"id", "cust"}, new String[] {"1", "a"},
            new String[] {"3", "z"});
         names[1] = table(5, new String[] {"cust", "name"}, new String[] {"a", "Ann"});
         WSContext ctx = analyzer.getCurrentWSContext();
         ctx.fireAssetEvent(new MergeCrossEvent(names[0], names[1], names[1]));
         TableAssemblyOperator.Operator op = new TableAssemblyOperator.Operator(
            TableAssemblyOperator.INNER_JOIN);
         op.setLeftAttribute(new ColumnRef(new AttributeRef("cust")));
         op.setRightAttribute(new ColumnRef(new AttributeRef("cust")));
         ctx.fireAssetEvent(new EditJoinTypeOverEvent(names[0], names[1], "Join1", op, null));
         // Only order 1 finds customer a under the inner join.
         assertEquals(1, preview("Join1"));
      });

      // a double click on the connector opens the join's properties
      WSJoinTable join = (WSJoinTable) analyzer.getCurrentWSContext().getObject("Join1");
      // The click point is the middle of the first connector's line: for example, x1 40 and x2 120
      // give x 80 at the connector's y.
      Object con = ((java.util.List) field(join, "connectors")).get(0);
      int x = ((Integer) field(con, "x1") + (Integer) field(con, "x2")) / 2;
      int y = (Integer) field(con, "y");
      // The release carries click count 2, and invokeLater keeps this thread free while the modal
      // dialog blocks the event thread.
      SwingUtilities.invokeLater(() -> join.dispatchEvent(new MouseEvent(join,
         MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 2, false)));
      JoinTypeDialog props = dialog(JoinTypeDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         try {
            ((javax.swing.JCheckBox) field(props, "leftcheck")).setSelected(true);
            ((javax.swing.JButton) field(props, "okB")).doClick();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
      SwingUtilities.invokeAndWait(() -> {
         assertFalse(props.isShowing());
         assertEquals(3, preview("Join1"), "orders 1, 3 (no customer z) and the empty row");
      });

      // the service's join type command opens the same dialog
      SwingUtilities.invokeLater(() -> new fendato.report.composition.command.DialogCommand(
         null, "joinType", new Object[] {"Join1", names[0], names[1],
         new fendato.uql.ColumnSelection(), new fendato.uql.ColumnSelection(),
         new TableAssemblyOperator.Operator(TableAssemblyOperator.INNER_JOIN)}).execute(
         analyzer.getCurrentWSContext()));
      JoinTypeDialog opened = dialog(JoinTypeDialog.class);
      SwingUtilities.invokeAndWait(() -> opened.dispose());
   }

   /**
    * A join of three tables, each joined to the next on columns apart, draws its two lines on
    * one level.
    */
   @Test
   void joinLinesApartShareOneLevel() throws Exception {
      // The analyzer's in-process service, reached through its private field, gives direct access
      // to the worksheet model.
      fendato.report.composition.WorksheetEngine engine =
         (fendato.report.composition.WorksheetEngine) field(analyzer, "service");
      SwingUtilities.invokeAndWait(() -> {
         String[] names = {table(1, new String[] {"a", "b"}), table(4, new String[] {"b", "c"}),
            table(7, new String[] {"c", "d"})};
         WSContext ctx = analyzer.getCurrentWSContext();
         TableAssemblyOperator.Operator[] ops = new TableAssemblyOperator.Operator[2];

         for(int i = 0; i < 2; i++) {
            ops[i] = new TableAssemblyOperator.Operator(TableAssemblyOperator.INNER_JOIN);
            ops[i].setLeftAttribute(new ColumnRef(new AttributeRef(i == 0 ? "b" : "c")));
            ops[i].setRightAttribute(new ColumnRef(new AttributeRef(i == 0 ? "b" : "c")));
         }

         ctx.fireAssetEvent(new MergeCrossEvent(names[0], names[1], names[1]));
         ctx.fireAssetEvent(new EditJoinTypeOverEvent(names[0], names[1], "Join1", ops[0], null));
         // the third table joined in, as a worksheet saved with such a join holds it
         fendato.uql.asset.Worksheet ws = engine.getWorksheet(ctx.getID());
         CompositeTableAssemblyInfo join = (CompositeTableAssemblyInfo) ws.getAssembly("Join1");
         // The third table's assembly is added as the join's third member and removed from the
         // worksheet as a table of its own. The second edit then joins table two to table three on
         // c.
         join.setTableAssemblyInfos(new TableAssemblyInfo[] {join.getTableAssemblyInfos()[0],
            join.getTableAssemblyInfos()[1], (TableAssemblyInfo) ws.getAssembly(names[2])});
         ws.removeAssembly(names[2]);
         ctx.fireAssetEvent(new EditJoinTypeOverEvent(names[1], names[2], "Join1", ops[1], null));
      });

      java.util.List cons = (java.util.List) field(
         analyzer.getCurrentWSContext().getObject("Join1"), "connectors");
      // One connector per joined pair, both on level 1.
      assertEquals(2, cons.size());
      assertEquals(1, field(cons.get(0), "level"));
      assertEquals(1, field(cons.get(1), "level"));
   }

   /**
    * Worksheets dragged together onto a folder all move into it.
    */
   @Test
   void worksheetsDraggedTogetherOntoAFolderAllMoveIntoIt() throws Exception {
      fendato.uql.asset.AssetRepository rep = ((fendato.report.composition.WorksheetEngine)
         field(analyzer, "service")).getAssetRepository();
      // named once a run, as an earlier test class may have left the program's repository in use
      AssetEntry folder = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.FOLDER,
         "/dest" + System.currentTimeMillis(), null);
      AssetEntry[] moved = new AssetEntry[2];
      // The folder and two worksheets go straight into the repository, and the tree is refreshed
      // so it shows them.
      rep.addFolder(folder);

      for(int i = 0; i < moved.length; i++) {
         moved[i] = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.WORKSHEET, "/moved" + i,
            null);
         rep.setSheet(moved[i], new fendato.uql.asset.Worksheet());
      }

      SwingUtilities.invokeAndWait(() -> {
         analyzer.refreshTree();
         AssetTree tree = analyzer.assetTree;
         javax.swing.tree.TreePath path = null;

         // Each row is expanded as it is reached, so the row count can grow while the loop walks.
         // It stops at the first row whose node entry equals the folder.
         for(int row = 0; path == null && row < tree.getRowCount(); row++) {
            tree.expandRow(row);
            path = folder.equals(((fendato.report.composition.AssetTreeModel.Node)
               tree.getPathForRow(row).getLastPathComponent()).getEntry()) ?
               tree.getPathForRow(row) : null;
         }

         java.awt.Rectangle box = tree.getPathBounds(path);
         tree.drop(new java.awt.dnd.DropTargetDropEvent(
            tree.getDropTarget().getDropTargetContext(), new Point(box.x + 2, box.y + 2),
            DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            public java.awt.datatransfer.Transferable getTransferable() {
               // One transferable carries both worksheet entries, so a single drop moves them
               // together.
               return new AssetTree.AssetTransferable(moved);
            }
         });
         assertEquals(2, rep.getEntries(folder, null, null).length, "both moved");
      });
   }

   /**
    * A folder whose name begins another folder's name is not opened by a worksheet open in
    * that other folder.
    */
   @Test
   void aWorksheetOpensOnlyItsOwnFolders() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         analyzer.getCurrentWSContext().fireAssetEvent(new SaveWorksheetEvent("", new AssetEntry(
            AssetEntry.GLOBAL_SCOPE, AssetEntry.WORKSHEET, "/ab/ws", null), false, false, false,
            null));
         // The worksheet is saved under /ab, so /ab counts as opened and /a, whose name only
         // begins /ab, does not.
         assertTrue(AssetTree.isOpened(new AssetEntry(AssetEntry.GLOBAL_SCOPE,
            AssetEntry.FOLDER, "/ab", null), analyzer));
         assertFalse(AssetTree.isOpened(new AssetEntry(AssetEntry.GLOBAL_SCOPE,
            AssetEntry.FOLDER, "/a", null), analyzer));
      });
   }

   @Test
   void anIntersectionSetInTheConcatenationPropertiesKeepsTheCommonRows() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"x"}, new String[] {"1"}, new String[] {"2"});
         String t2 = table(3, new String[] {"x"}, new String[] {"2"});
         analyzer.getCurrentWSContext().fireAssetEvent(new ConcatenateTableEvent(t1, t2, 1536));
      });

      // the connector's Properties item opens the concatenation type
      WSConcatenatedTable table =
         (WSConcatenatedTable) analyzer.getCurrentWSContext().getObject("Concatenated1");
      // The connector's menu is a private field, read by reflection and clicked on the event
      // thread.
      javax.swing.JPopupMenu menu = (javax.swing.JPopupMenu) field(table, "connectorMenu");
      SwingUtilities.invokeLater(() -> click(menu, "Properties"));
      ConcatenationTypeDialog props = dialog(ConcatenationTypeDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         try {
            ((javax.swing.JComboBox) field(props, "operationc")).setSelectedIndex(1);
            ((javax.swing.JButton) field(props, "okB")).doClick();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
      SwingUtilities.invokeAndWait(() -> {
         assertFalse(props.isShowing());
         assertEquals(2, preview("Concatenated1"), "2 and the empty row");
      });
   }

   /**
    * Builds a right-button event; only the press carries the button-3 down mask, because no button
    * is held on a release or a click.
    */
   private static MouseEvent right(java.awt.Component comp, int id, int x, int y) {
      return new MouseEvent(comp, id, 0, id == MouseEvent.MOUSE_PRESSED ?
         MouseEvent.BUTTON3_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON3);
   }

   /**
    * A right click on an embedded table's cell opens its row menu, one on the grid keeps the
    * table selected, and one on the close icon of the worksheet's tab leaves it open.
    */
   @Test
   void aRightClickOpensTheRowMenuKeepsTheSelectionAndClosesNoTab() throws Exception {
      // iconBoxes is declared on MDITabbedPane, so it is looked up on that class directly; the
      // field helper would search only the runtime class.
      AssetTabbedPane tabs = (AssetTabbedPane) field(analyzer, "tabPane");
      java.lang.reflect.Field boxes =
         fendato.report.design.MDITabbedPane.class.getDeclaredField("iconBoxes");
      boxes.setAccessible(true);
      SwingUtilities.invokeAndWait(() -> {
         // A sized, visible frame gives the components real bounds for painting and hit tests.
         analyzer.setSize(800, 600);
         analyzer.setVisible(true);
         String t1 = table(1, new String[] {"x"}, new String[] {"1"});
         GridPane ctx = (GridPane) analyzer.getCurrentWSContext();
         WSDataTable table = (WSDataTable) ctx.getObject(t1);
         WSEmbeddedTable.EmbeddedDataCellComponent cell =
            (WSEmbeddedTable.EmbeddedDataCellComponent) table.datacomps.get(0);
         cell.dispatchEvent(right(cell, MouseEvent.MOUSE_PRESSED, 2, 2));
         assertTrue(cell.getPopupMenu().isVisible());
         click(cell.getPopupMenu(), "Insert Row");
         // The table had the typed row and an empty one, and the inserted row makes 3.
         assertEquals(3, ((WSDataTable) ctx.getObject(t1)).getRowCount());

         ctx.setSelectedObject(ctx.getObject(t1), false);
         // Row 12, column 8 is grid space away from the table, which sits at column 1.
         Point pos = ctx.getCellPosition(12, 8);
         ctx.grid.dispatchEvent(right(ctx.grid, MouseEvent.MOUSE_PRESSED, pos.x + 2, pos.y + 2));
         assertEquals(1, ctx.getSelectedObjects().size());

         // the icon boxes are laid out as the tabs paint
         tabs.paint(new java.awt.image.BufferedImage(tabs.getWidth(), tabs.getHeight(),
            java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
      });
      // Read after the paint has laid out the boxes; box 0 belongs to the first tab.
      java.awt.Rectangle box = (java.awt.Rectangle) ((java.util.List) boxes.get(tabs)).get(0);
      SwingUtilities.invokeAndWait(() -> {
         WSContext ctx = analyzer.getCurrentWSContext();
         // The move comes first so the tab pane knows the mouse is over the icon before the right
         // click.
         tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_MOVED, 0, 0, box.x + 1,
            box.y + 1, 0, false));
         tabs.dispatchEvent(right(tabs, MouseEvent.MOUSE_CLICKED, box.x + 1, box.y + 1));
         assertSame(ctx, analyzer.getCurrentWSContext());
      });
   }

   @Test
   void thePreviewsNextPageButtonShowsPageTwo() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"n"}, new String[] {"0"});
         // A header "n" followed by the values 1 to 150 becomes the table's CSV data.
         String[] lines = new String[151];
         lines[0] = "n";

         for(int i = 1; i < lines.length; i++) {
            lines[i] = i + "";
         }

         WSContext ctx = analyzer.getCurrentWSContext();
         ctx.fireAssetEvent(new ImportCSVOverEvent(t1, ctx.getID(),
            fendato.report.composition.CSVInfo.getCSVInfo(lines)));
         analyzer.fireAssetEvent(new PreviewTableEvent(t1, null));
         WSPreviewTable table = (WSPreviewTable) analyzer.getCurrentWSContext().getObject(t1);
         button(table, "Next Page").doClick();
         // Pages count from 0, so page 1 is the second page; its first row shows 101, after the
         // 100 rows of page 0.
         assertEquals(1, table.getCurrentPage());
         assertEquals("101", cell(table, 0));
      });
   }

   @Test
   void aHiddenColumnIsLeftOutOfThePreviewAndShownAgain() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         String t1 = table(1, new String[] {"id", "name"}, new String[] {"1", "Ann"});
         WSContext ctx = analyzer.getCurrentWSContext();

         // The first pass hides the name column, leaving 1 preview column; the second shows it
         // again, giving 2.
         for(int i = 0; i < 2; i++) {
            // the NAME header picked, then the column's visibility command
            WSDataTable table = (WSDataTable) ctx.getObject(t1);

            for(java.awt.Component comp : table.getComponents()) {
               if(comp instanceof CellComponent && "name".equals(((CellComponent) comp).getData())) {
                  // A press with no mask and click count 1 picks the header; the action below acts
                  // on the context's selection.
                  comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2,
                     1, false));
               }
            }

            new fendato.report.design.composition.action.SetVisibilityAction(ctx).
               actionPerformed(null);
            analyzer.fireAssetEvent(new PreviewTableEvent(t1, null));
            WSContext pctx = analyzer.getCurrentWSContext();
            assertEquals(i == 0 ? 1 : 2, ((WSDataTable) pctx.getObject(t1)).getColumnCount());
            analyzer.closeWorksheet(pctx.getID(), null);
         }
      });
   }

   @Test
   void theConditionDialogOpensOnABlankRowAndFilters() throws Exception {
      String[] t1 = new String[1];
      SwingUtilities.invokeAndWait(() -> t1[0] = table(1, new String[] {"n"},
         new String[] {"1"}, new String[] {"2"}));
      WSDataTable table = (WSDataTable) analyzer.getCurrentWSContext().getObject(t1[0]);
      // Found by its tool tip. invokeLater lets the modal dialog open while this thread polls for
      // it.
      SwingUtilities.invokeLater(() -> button(table, "Condition").doClick());
      AssemblyConditionDialog dlg = dialog(AssemblyConditionDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         try {
            AssemblyConditionDialog.SimpleConditionPane pane =
               (AssemblyConditionDialog.SimpleConditionPane) field(dlg, "sppane");
            pane.moreB.doClick();
            pane.condPane.fieldCB.setSelectedIndex(0);
            fendato.uql.asset.AssetCondition cond = new fendato.uql.asset.AssetCondition("string");
            cond.setOperation(fendato.uql.XCondition.EQUAL_TO);
            cond.addValue("2");
            pane.condPane.editor.populate(cond);
            ((javax.swing.JButton) field(dlg, "okb")).doClick();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
      SwingUtilities.invokeAndWait(() -> {
         assertFalse(dlg.isShowing());
         // Only the row holding 2 meets the equal-to condition.
         assertEquals(1, preview(t1[0]), "the row of 2");
      });
   }

   /**
    * The configuration closes the open worksheets: none is current after it.
    */
   @Test
   void theConfigurationClosesTheWorksheetsAndLeavesNoneCurrent() throws Exception {
      SwingUtilities.invokeLater(() -> analyzer.configureAction.actionPerformed(null));
      AssetComposerConfigDialog config = dialog(AssetComposerConfigDialog.class);
      SwingUtilities.invokeLater(() -> config.dispose());

      // the warning that the worksheets were closed
      javax.swing.JDialog warning = null;

      // Spots the warning as a showing JDialog whose first content component is a JOptionPane,
      // checking every 100 ms up to 100 times.
      for(int i = 0; warning == null && i < 100; i++) {
         for(java.awt.Window win : java.awt.Window.getWindows()) {
            if(win.isShowing() && win instanceof javax.swing.JDialog &&
               ((javax.swing.JDialog) win).getContentPane().getComponentCount() > 0 &&
               ((javax.swing.JDialog) win).getContentPane().getComponent(0) instanceof
               javax.swing.JOptionPane)
            {
               warning = (javax.swing.JDialog) win;
            }
         }

         Thread.sleep(100);
      }

      assertNotNull(warning);
      javax.swing.JDialog shown = warning;
      SwingUtilities.invokeAndWait(() -> shown.dispose());
      SwingUtilities.invokeAndWait(() -> {
         assertEquals(0, analyzer.getWSContexts().size());
         assertNull(analyzer.getCurrentWSContext());
      });
   }

   /**
    * Matches only the object's direct components by exact tool tip text, and fails the test when
    * none matches.
    */
   private static javax.swing.JButton button(WSObject obj, String tip) {
      for(java.awt.Component comp : obj.getComponents()) {
         if(comp instanceof javax.swing.JButton &&
            tip.equals(((javax.swing.JButton) comp).getToolTipText()))
         {
            return (javax.swing.JButton) comp;
         }
      }

      return fail("no button " + tip);
   }

   @Test
   void valuesTypedIntoAnEmbeddedTableAreKept() throws Exception {
      String[] t1 = new String[1];
      SwingUtilities.invokeAndWait(() -> t1[0] = table(1, new String[] {"x", "y"},
         new String[] {"1", "2"}));
      WSEmbeddedTable table = (WSEmbeddedTable) analyzer.getCurrentWSContext().getObject(t1[0]);
      // The editor is a private field and stays the same object while it moves from cell to cell.
      ValueEditor editor = (ValueEditor) field(table, "editor");
      // a press on the first cell of the last row
      SwingUtilities.invokeAndWait(() -> {
         // The data cells are listed row by row, two per row: index 2 is column 0 of the second
         // row. Enter there moves the editor to index 1, the top of column 1, so "7" lands in
         // index 2 and "9" in index 1.
         java.awt.Component cell = (java.awt.Component) table.datacomps.get(2);
         cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
      });

      // Enter moves the editor on to the top of the next column
      for(String value : new String[] {"7", "9"}) {
         SwingUtilities.invokeAndWait(() -> {
            assertNotNull(editor.getParent(), "the editor in its cell");
            editor.setText(value);
            editor.postActionEvent();
         });
         // Two empty rounds wait for events that the Enter queued before the next value is typed.
         SwingUtilities.invokeAndWait(() -> {});
         SwingUtilities.invokeAndWait(() -> {});
      }

      SwingUtilities.invokeAndWait(() -> {
         java.util.List cells = ((WSDataTable) analyzer.getCurrentWSContext().
            getObject(t1[0])).datacomps;
         assertEquals("9", ((CellComponent) cells.get(1)).getData());
         assertEquals("7", ((CellComponent) cells.get(2)).getData());
      });
   }

   /**
    * The text of the first data cell of a column of a table view.
    */
   private static String cell(WSDataTable table, int col) {
      // Scans the table's direct components for the data cell at row 0 of the given column,
      // returning null when there is none.
      for(java.awt.Component comp : table.getComponents()) {
         if(comp instanceof WSDataTable.DataCellComponent &&
            ((WSDataTable.DataCellComponent) comp).getRow() == 0 &&
            ((WSDataTable.DataCellComponent) comp).getColumn() == col)
         {
            return ((CellComponent) comp).getData();
         }
      }

      return null;
   }

   /**
    * Replaced before each test by open and disposed after it by close.
    */
   private ExploratoryAnalyzer analyzer;
}
