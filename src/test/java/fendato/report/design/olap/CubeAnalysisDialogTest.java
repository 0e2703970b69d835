/*
 * Builds an in-memory H2 table, registers a JDBC data source and a query under registry files in a
 * fresh temp directory, and drives the cube analysis dialog as its preview pane would, through the
 * dialog's cube listener. The pivot is then read from the dialog's model controller, while private
 * fields such as the controller, listener, filter pane, busy flag and OK button are reached by
 * reflection through get. The dialog computes in the background, so each step goes through run or
 * waitDone, which wait until it is no longer executing. Undo calls take steps back between
 * sections so each starts from the plain pivot.
 */
package fendato.report.design.olap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.design.FormulaPane;
import fendato.report.design.binding.BindingDialogTest;
import fendato.report.Paintable;
import fendato.report.internal.Bounds;
import fendato.report.internal.CubeElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.DesignSession;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.report.internal.binding.DerivedMeasureRef;
import fendato.report.internal.binding.DimensionRef;
import fendato.report.internal.binding.MeasureRef;
import fendato.report.internal.olap.OlapBindingState;
import fendato.report.internal.olap.OlapModelController;
import fendato.report.io.Builder;
import fendato.uql.XFactory;
import fendato.uql.erm.ERMCubeMember;
import fendato.uql.erm.ERMDimension;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XMeasure;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.util.Catalog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JComboBox;
import java.awt.Container;
import javax.swing.SwingUtilities;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/**
 * A pivot made in the cube analysis dialog from a registry query's rows (regions by products,
 * amounts summed, with totals; a derived measure computed per cell), and OK writes the binding
 * to the cube element, which then shows the pivot.
 */
public class CubeAnalysisDialogTest {
   @Test
   public void pivotOfQueryRowsAndOkWritesCube() throws Exception {
      // A fresh directory per run keeps registry entries from earlier runs out of these
      // registries.
      File dir = Files.createTempDirectory("cube").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      // The data source opens its own connections to this named in-memory database.
      Connection conn = DriverManager.getConnection(URL);

      try(Statement stmt = conn.createStatement()) {
         stmt.execute("create table SALES(REGION varchar(10), PRODUCT varchar(10), AMOUNT int)");
         // West has two A rows, 5 and 7, so its sum is 12, and no B row, so its B cell is empty.
         stmt.execute("insert into SALES values('East', 'A', 10), ('East', 'B', 20), " +
                      "('West', 'A', 5), ('West', 'A', 7)");
      }

      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL(URL);
      ds.setDriver("org.h2.Driver");
      // Registered as "shop", the name the cube's binding gives at setDataSource.
      XFactory.getRepository().updateDataSource(ds, null);
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("SALES", "SALES");

      for(String col : new String[] {"REGION", "PRODUCT", "AMOUNT"}) {
         // AMOUNT is typed integer and the other two string; the measure and dimensions below are
         // looked up by these column names.
         sql.addField(new XField(null, col, "SALES", col.equals("AMOUNT") ? "integer" : "string"));
         sql.getSelection().addColumn("SALES." + col);
      }

      JDBCQuery query = new JDBCQuery();
      query.setName("sales");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);

      StyleSheet report = new StyleSheet();
      CubeElementDef cube = new CubeElementDef(report);
      cube.setID("Cube1");
      report.addElement(cube);
      CubeBindingAttr attr = new CubeBindingAttr();
      attr.setDataSource("shop");
      cube.setBindingAttr(attr);
      boolean[] ok = new boolean[1];
      // On OK, marks the call and repopulates the cube's metadata from the design session; the
      // lambda cannot throw a checked exception, so it is rethrown unchecked.
      CubeAnalysisDialog dialog = new CubeAnalysisDialog(null, cube, null, e -> {
         ok[0] = true;

         try {
            DesignSession.getDesignSession().populateMetaData(cube);
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
      // The dialog loads in the background; the controller is read only after that ends.
      waitDone(dialog);

      OlapModelController controller = (OlapModelController) get(dialog, "controller");
      OlapBindingState state = controller.getBindingState();
      DimensionRef region = null, product = null;
      MeasureRef amount = null;

      // Names are matched by their ending, so any qualifier in front of the column name does not
      // matter.
      for(Object obj : Collections.list(state.getAvailableMeasures())) {
         amount = ((MeasureRef) obj).getName().endsWith("AMOUNT") ? (MeasureRef) obj : amount;
      }

      for(String name : state.getDimensionsName()) {
         DimensionRef ref = new DimensionRef(name, name);
         region = name.endsWith("REGION") ? ref : region;
         product = name.endsWith("PRODUCT") ? ref : product;
      }

      // the preview pane's drops, through the dialog's listener
      CubeActionListener listener = (CubeActionListener) get(dialog, "cubeListener");
      // Copied into locals the lambdas can use, since region, product and amount are reassigned in
      // the loops.
      DimensionRef rows = region, cols = product;
      run(dialog, () -> listener.rowHeaderAdded(new CubeActionEvent(rows, 0)));
      run(dialog, () -> listener.columnHeaderAdded(new CubeActionEvent(cols, 0)));
      MeasureRef measure = amount;
      run(dialog, () -> listener.measureAdded(new CubeActionEvent(measure, 0)));

      TableLens pivot = controller.getBindingState().getTable();
      Object[][] expected = {
         {"East", 10.0, 20.0, 30.0},
         {"West", 12.0, null, 12.0},
         {"Total", 22.0, 20.0, 42.0}};

      // Header rows 0 and 1, then East, West and Total at rows 2 to 4; each total column adds the
      // row, 10 + 20 = 30 for East, and the Total row adds the column, 10 + 12 = 22 for A.
      assertEquals(5, pivot.getRowCount());
      assertEquals("A", pivot.getObject(0, 1));
      assertEquals("B", pivot.getObject(0, 2));

      for(int r = 0; r < expected.length; r++) {
         for(int c = 0; c < 4; c++) {
            assertEquals(expected[r][c], pivot.getObject(r + 2, c), "cell " + r + "," + c);
         }
      }

      // a derived measure, computed from the measures of each cell
      DerivedMeasureRef half = new DerivedMeasureRef("Half", "field['" + amount.getName() +
                                                     "'] / 2");
      // With Half next to AMOUNT, column 2 is A's Half; West's A is 12, so row 3 holds 6.0.
      controller.createDerivedMeasure(half);
      controller.addMeasure(half);
      assertEquals(6.0, controller.getBindingState().getTable().getObject(3, 2));
      // Removed so the later column positions are those of the plain pivot again.
      controller.removeMeasure(half);

      // products under regions, with the regions' group totals; then both taken back
      controller.addRowHeader(product, 1);
      // East's 10 and 20 give its group total 30 at row 3, West's 12 gives 12 at row 5, and the
      // grand total 42 follows at row 6.
      TableLens grouped = controller.setShowRowGroupTotal(region, true).getTable();
      assertEquals("Total", grouped.getObject(3, 1));
      assertEquals(30.0, grouped.getObject(3, 2));
      assertEquals(12.0, grouped.getObject(5, 2));
      assertEquals(42.0, grouped.getObject(6, 2));
      // Two undos take back the group total and the added row header.
      controller.undo();
      controller.undo();

      // the products as a filter: the pivot of product B alone, then of all again; taken back
      run(dialog, () -> listener.columnHeaderRemoved(new CubeActionEvent(cols)));
      JComboBox filter = BindingDialogTest.find((Container) get(dialog, "filterPane"),
                                                JComboBox.class);
      run(dialog, () -> filter.setSelectedItem("B"));
      TableLens only = controller.getBindingState().getTable();
      // With only B, East's 20 remains, giving header, East and Total rows.
      assertEquals(3, only.getRowCount());
      assertEquals("East", only.getObject(1, 0));
      assertEquals(20.0, only.getObject(1, 1));
      // Item 0 brings back all products.
      run(dialog, () -> filter.setSelectedItem(filter.getItemAt(0)));
      controller.undo();
      controller.undo();
      controller.undo();

      // the options' summarization formula: the totals average the members' cells
      Constructor<?> options = Class.forName(CubeAnalysisDialog.class.getName() +
                                             "$OptionsDialog").getDeclaredConstructors()[0];
      options.setAccessible(true);
      run(dialog, () -> {
         try {
            Object opts = options.newInstance(dialog, controller, state, Catalog.getCatalog());
            ((FormulaPane) get(opts, "formulaPnl")).setFormula("Average");
            ((JButton) get(opts, "okButton")).doClick();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
      TableLens avg = controller.getBindingState().getTable();
      // Average: East's total is (10 + 20) / 2 = 15, the A total is (10 + 12) / 2 = 11, and the
      // grand total is (10 + 20 + 12) / 3 = 14, over cells, not raw rows.
      assertEquals(15.0, avg.getObject(2, 3));
      assertEquals(11.0, avg.getObject(4, 1));
      assertEquals(14.0, avg.getObject(4, 3));
      // OK writes the binding to the cube and runs the callback.
      SwingUtilities.invokeAndWait(() -> ((JButton) get(dialog, "okButton")).doClick());

      assertTrue(ok[0]);
      CubeBindingAttr saved = (CubeBindingAttr) cube.getBindingAttr();
      assertEquals(region.getName(), saved.getRowHeaders().get(0).getName());
      assertEquals(1, saved.getCrosstabAttr().getAggregateCount());
      // The element's own table must show the averaged values.
      TableLens shown = cube.getTableElement().getTable();
      assertEquals(15.0, shown.getObject(2, 3));
      assertEquals(14.0, shown.getObject(4, 3));

      // the cube survives a save and open
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Written as a template to memory and read back, so the binding is checked after a round
      // trip.
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      ReportSheet copy = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read();
      CubeBindingAttr read = (CubeBindingAttr)
         ((CubeElementDef) copy.getElement(cube.getID())).getBindingAttr();
      assertEquals("shop", read.getDataSource());
      assertEquals(product.getName(), read.getColumnHeaders().get(0).getName());
      assertEquals(amount.getName(), read.getMeasures().get(0).getName());
      assertEquals("Average", read.getOption("summarization"));
      conn.close();
   }

   /**
    * A double click on a member of a two-level dimension in the preview drills down: the pivot
    * shows that member's children with their sums.
    */
   @Test
   public void drillShowsMemberChildren() throws Exception {
      File dir = Files.createTempDirectory("drill").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      // A separately named database keeps this test's table apart from the other one.
      Connection conn = DriverManager.getConnection("jdbc:h2:mem:drill;DB_CLOSE_DELAY=-1");

      try(Statement stmt = conn.createStatement()) {
         stmt.execute("create table ORDERS(REGION varchar(9), CUST varchar(9), AMOUNT int)");
         stmt.execute("insert into ORDERS values('E', 'ann', 10), ('E', 'bob', 20), " +
                      "('W', 'cy', 5)");
      }

      JDBCDataSource ds = new JDBCDataSource("geo");
      ds.setURL("jdbc:h2:mem:drill");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("ORDERS", "ORDERS");

      for(String col : new String[] {"REGION", "CUST", "AMOUNT"}) {
         sql.addField(new XField(null, col, "ORDERS", col.equals("AMOUNT") ? "integer" : "string"));
         sql.getSelection().addColumn("ORDERS." + col);
      }

      JDBCQuery query = new JDBCQuery();
      query.setName("orders");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);

      // the data model's cube: a dimension of regions, then customers; the amounts summed
      XLogicalModel lm = new XLogicalModel("places");
      ERMDimension place = new ERMDimension("Place");
      place.addLevel(new ERMCubeMember("REGION"));
      place.addLevel(new ERMCubeMember("CUST"));
      lm.addDimension(place);
      XMeasure amount = new XMeasure("AMOUNT");
      amount.setAggregate("Sum");
      lm.addMeasure(amount);
      XDataModel model = new XDataModel("geo");
      model.addLogicalModel(lm);
      XFactory.getRepository().updateDataModel(model, null);

      CubeElementDef cube = new CubeElementDef(new StyleSheet());
      CubeBindingAttr attr = new CubeBindingAttr();
      attr.setDataSource("geo");
      cube.setBindingAttr(attr);
      CubeAnalysisDialog dialog = new CubeAnalysisDialog(null, cube, null, e -> {});
      waitDone(dialog);
      CubeActionListener listener = (CubeActionListener) get(dialog, "cubeListener");
      run(dialog, () -> listener.rowHeaderAdded(new CubeActionEvent(
         new DimensionRef("Place", "REGION"), 0)));
      run(dialog, () -> listener.measureAdded(new CubeActionEvent(
         new MeasureRef("AMOUNT", "AMOUNT", "Sum"), 0)));

      // a double click on the member E
      CubePreviewPane pane = BindingDialogTest.find(dialog.getContentPane(),
                                                    CubePreviewPane.class);
      // The first paintable draws the preview table, whose cell bounds give the click point.
      TablePaintable tp = (TablePaintable) ((Paintable[]) get(pane, "paintables"))[0];
      assertEquals("E", tp.getTable().getObject(1, 0));
      Bounds cell = tp.getCellBounds(1, 0, false);
      // A press two pixels inside E's cell with a click count of 2 acts as a double click.
      run(dialog, () -> pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED,
         0, 0, (int) cell.x + 2, (int) cell.y + 2, 2, false)));

      TableLens pivot = ((OlapModelController) get(dialog, "controller")).getBindingState()
         .getTable();
      assertEquals("CUST", pivot.getObject(0, 0));
      // E's children: ann 10 and bob 20 at rows 1 and 2, then their total 30 at row 3.
      assertEquals(4, pivot.getRowCount(), "ann, bob and the total");
      assertEquals("bob", pivot.getObject(2, 0));
      assertEquals(20.0, pivot.getObject(2, 1));
      assertEquals(30.0, pivot.getObject(3, 1));
      conn.close();
   }

   /**
    * Run an operation of the dialog on the event thread and wait until it is done.
    */
   private static void run(CubeAnalysisDialog dialog, Runnable op) throws Exception {
      // The operation runs on the event thread; the wait then covers work it started in the
      // background.
      SwingUtilities.invokeAndWait(op);
      waitDone(dialog);
   }

   /**
    * The first sleep gives background work time to start and set executing; polling then lasts at
    * most 200 times 50 ms.
    */
   private static void waitDone(CubeAnalysisDialog dialog) throws Exception {
      Thread.sleep(50);

      for(int i = 0; i < 200 && (Boolean) get(dialog, "executing"); i++) {
         Thread.sleep(50);
      }

      // Lets events queued by the finished work run before the caller reads results.
      SwingUtilities.invokeAndWait(() -> {});
   }

   /**
    * Looks only at fields declared on the object's own class; any failure is rethrown unchecked.
    */
   private static Object get(Object obj, String name) {
      try {
         Field field = obj.getClass().getDeclaredField(name);
         field.setAccessible(true);
         return field.get(obj);
      }
      catch(Exception ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close.
    */
   private static final String URL = "jdbc:h2:mem:cube;DB_CLOSE_DELAY=-1";
}
