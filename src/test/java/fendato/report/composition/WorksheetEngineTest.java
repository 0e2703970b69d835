/*
 * Drives the worksheet engine in process with the events the analyzer sends and checks the rows
 * its previews return. setUp gives each test a fresh engine over a temporary asset folder and
 * opens a new worksheet; every later event carries that worksheet's id. The helpers build embedded
 * tables cell by cell, send events, and fail on any unsuccessful reply. They also turn a preview
 * reply into a table whose row 0 holds the column headers, so every row count asserted through
 * preview is the number of data rows plus one. Tests change tables through property, join,
 * condition, grouping and variable events and compare the previewed cells.
 */
package fendato.report.composition;

import fendato.report.ReportEnv;
import fendato.report.composition.command.CollectConnectionVariablesCommand;
import fendato.report.composition.command.CollectVariablesCommand;
import fendato.report.composition.command.RefreshConnectorsCommand;
import fendato.report.composition.command.DialogCommand;
import fendato.report.composition.command.SetTreeModelCommand;
import fendato.report.composition.command.EditWorksheetCommand;
import fendato.report.composition.command.LoadTableDataCommand;
import fendato.report.composition.event.*;
import fendato.report.internal.DesignAssetEngine;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.XCondition;
import fendato.uql.XFactory;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XField;
import fendato.uql.schema.UserVariable;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.AssetEntry;
import fendato.uql.asset.AssetRepository;
import fendato.uql.asset.AssetCondition;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.SubQueryValue;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.GroupRef;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.SourceInfo;
import fendato.uql.asset.WorksheetInfo;
import fendato.uql.erm.DataRef;
import fendato.uql.util.XSourceInfo;
import fendato.uql.asset.internal.ColumnInfo;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.PeriodCondition;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.ExpressionRef;
import fendato.uql.util.XEmbeddedTable;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The worksheet service in process: the events of the analyzer on tables the
 * test makes, and the rows the service answers with.
 */
public class WorksheetEngineTest {
   @BeforeEach
   public void setUp() throws Exception {
      // Each test gets its own temporary folder for the design asset engine, so saved worksheets
      // and folders of one test never reach another.
      File dir = Files.createTempDirectory("assets").toFile();
      engine = new WorksheetEngine(new DesignAssetEngine(dir));
      // The first command of the reply to a new worksheet is an edit command, and its id is the
      // worksheet every helper below addresses.
      AssetCommand cmd = engine.process(new NewWorksheetEvent(), null);
      id = ((EditWorksheetCommand) cmd.getCommand(0)).getID();
   }

   /**
    * Make an embedded table of the rows (the first holds the headers).
    */
   private String table(int col, String[]... rows) {
      // The table is placed at grid point (col, 1) with the header's width and a height of 2;
      // tests on one sheet give their tables different columns.
      NewEmbeddedTableEvent evt = new NewEmbeddedTableEvent(new Point(col, 1),
         new Dimension(rows[0].length, 2));
      send(evt);
      // The name is taken from the last assembly in the worksheet's list, the same lookup last()
      // makes.
      String name = engine.getWorksheet(id).getAssemblies()[
         engine.getWorksheet(id).getAssemblies().length - 1].getName();

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            // Every cell is written with its own event, header row included. Point(c, r) gives
            // column then row, so row 0 sets the column names that later AttributeRef lookups use.
            send(new EditTableDataOverEvent(name, rows[r][c], new Point(c, r)));
         }
      }

      return name;
   }

   /**
    * Every event is stamped with the current worksheet id before processing. Any unsuccessful
    * reply fails the test with the reply's text as the message.
    */
   private AssetCommand send(WorksheetEvent evt) {
      evt.setID(id);
      AssetCommand cmd = engine.process(evt, null);
      assertTrue(cmd.isSuccessful(), cmd.toString());
      return cmd;
   }

   private XEmbeddedTable preview(String name) {
      // Only page 0 is asked for, so a preview holds at most one page of rows;
      // previewShowsATableInPages reads later pages directly.
      AssetCommand cmd = send(new PreviewPageEvent(name, 0));
      LoadTableDataCommand load = (LoadTableDataCommand) cmd.getCommand(0);
      XEmbeddedTable data = load.getData();
      // Row 0 of the new table is filled with each column's toString from the reply, such as
      // Embedded1.cust, so data rows start at 1.
      XEmbeddedTable table = new XEmbeddedTable(new String[data.getColCount()]);

      for(int i = 0; i < data.getColCount(); i++) {
         table.setObject(0, i, load.getColumns().getItem(i).toString());
      }

      for(int r = 0; r < data.getRowCount(); r++) {
         // Each data row of the page is appended after the header row, which is why getRowCount is
         // the data row count plus one.
         table.addRow(data.getRow(r));
      }

      return table;
   }

   /**
    * Returns the last assembly the worksheet lists; the tests take it to be the one the previous
    * event created.
    */
   private String last() {
      return engine.getWorksheet(id).getAssemblies()[
         engine.getWorksheet(id).getAssemblies().length - 1].getName();
   }

   @Test
   public void joinOnColumnGivesJoinedRows() {
      String orders = table(1, new String[] {"id", "cust"},
         new String[] {"1", "a"}, new String[] {"2", "b"}, new String[] {"3", "z"});
      String custs = table(5, new String[] {"cust", "name"},
         new String[] {"a", "Ann"}, new String[] {"b", "Bob"});
      // The merge starts as a cross join: 3 orders times 2 customers gives 6 rows, and the header
      // row makes the 7 asserted below.
      send(new MergeCrossEvent(orders, custs, custs));
      String join = last();
      assertEquals(7, preview(join).getRowCount(), "a cross join first");

      // An inner join on cust matches orders 1 (a) and 2 (b) only, so 2 rows plus the header give
      // 3. Row 0 column 1 is the left table's cust header, and row 2 column 3 is the second
      // match's name.
      TableAssemblyOperator.Operator op = new TableAssemblyOperator.Operator(
         TableAssemblyOperator.INNER_JOIN);
      op.setLeftAttribute(new ColumnRef(new AttributeRef("cust")));
      op.setRightAttribute(new ColumnRef(new AttributeRef("cust")));
      send(new EditJoinTypeOverEvent(orders, custs, join, op, null));
      XEmbeddedTable data = preview(join);
      assertEquals(3, data.getRowCount());
      assertEquals("Embedded1.cust", data.getObject(0, 1));
      assertEquals("Bob", data.getObject(2, 3));

      // The INNER_JOIN and LEFT_JOIN flags are combined into one operation. The extra row is order
      // 3, whose customer name comes back as an empty string.
      op.setOperation(TableAssemblyOperator.INNER_JOIN | TableAssemblyOperator.LEFT_JOIN);
      send(new EditJoinTypeOverEvent(orders, custs, join, op, null));
      data = preview(join);
      assertEquals(4, data.getRowCount(), "the left outer join keeps z");
      assertEquals("", data.getObject(3, 3), "no customer z");

      // an expression column on a table inside the join
      AssetCommand cmd = send(new NewExpressionEvent(orders, "tenfold"));
      // The new expression column arrives as the second argument of the reply's last command, a
      // dialog command. Its name then finds the column in a clone of the table's info.
      ColumnInfo col = (ColumnInfo) ((DialogCommand) cmd.getCommand(
         cmd.getCommandCount() - 1)).getArgs()[1];
      // The info is cloned, its expression set to "id * 10", and sent back whole. Order 3 in the
      // last row therefore shows 30.
      TableAssemblyInfo info = (TableAssemblyInfo)
         engine.getWorksheet(id).getAssembly(orders).clone();
      ((ExpressionRef) info.getColumnInfo(col.getName()).getColumnRef().
         getDataRef()).setExpression("id * 10");
      send(new EditTablePropertyOverEvent(orders, info));
      // Once joined, the source tables are no longer top-level assemblies, yet getAssembly(orders)
      // still finds the table, so edits to it reach the join.
      assertEquals(1, engine.getWorksheet(id).getAssemblies().length, "the join alone");
      data = preview(join);
      // The expression column follows the orders' own two columns at index 2, ahead of the
      // customer columns.
      assertEquals("tenfold", data.getObject(0, 2));
      assertEquals("30", data.getObject(3, 2));
   }

   @Test
   public void concatenationsGiveBothRowSets() {
      String t1 = table(1, new String[] {"x"}, new String[] {"1"}, new String[] {"2"});
      String t2 = table(3, new String[] {"x"}, new String[] {"2"}, new String[] {"3"});
      // t1 holds 1 and 2, and t2 holds 2 and 3. The operator code given at creation previews 4
      // rows, so the shared 2 appears once.
      send(new ConcatenateTableEvent(t1, t2, 1536));
      String union = last();
      assertEquals(4, preview(union).getRowCount(), "distinct union of 1,2,3");

      // The operator codes are passed as raw numbers; the test pins each one only by the rows it
      // previews. With this one, a single data row is left: the 2 both tables hold.
      send(new EditConcatenationTypeOverEvent(union, t1, t2,
         new TableAssemblyOperator.Operator(2560)));
      XEmbeddedTable data = preview(union);
      assertEquals(2, data.getRowCount());
      assertEquals("2", data.getObject(1, 0));

      send(new EditConcatenationTypeOverEvent(union, t1, t2,
         new TableAssemblyOperator.Operator(4608)));
      assertEquals("1", preview(union).getObject(1, 0));
   }

   @Test
   public void undoAfterDeleteBringsTheAssemblyBack() {
      String t1 = table(1, new String[] {"x"}, new String[] {"1"});
      // Removing the table drops it from the worksheet, so getAssembly returns null.
      send(new RemoveAssemblyEvent(new String[] {t1}));
      assertNull(engine.getWorksheet(id).getAssembly(t1));

      // Undo restores the table with its data. The reply also reports the undo history as strings,
      // with point.count expected to be point.current plus 2.
      AssetCommand cmd = send(new UndoEvent());
      assertNotNull(engine.getWorksheet(id).getAssembly(t1));
      assertEquals("1", preview(t1).getObject(1, 0));
      assertEquals(cmd.get("point.count"), (Integer.parseInt(
         (String) cmd.get("point.current")) + 2) + "");

      // Redo applies the removal again, so the table is gone once more.
      send(new RedoEvent());
      assertNull(engine.getWorksheet(id).getAssembly(t1));
   }

   @Test
   public void savedWorksheetOpensWithItsAssemblies() {
      String t1 = table(1, new String[] {"x", "y"}, new String[] {"1", "2"});
      AssetEntry entry = new AssetEntry(AssetEntry.GLOBAL_SCOPE,
         AssetEntry.WORKSHEET, "/sales", null);
      // With these arguments saving also closes the worksheet, so its id no longer maps to a
      // sheet.
      send(new SaveWorksheetEvent("d", entry, true, false, false, null));
      assertNull(engine.getWorksheet(id));

      // Opening the saved entry gives a new worksheet id, which replaces id so the helpers address
      // the reopened sheet. The table keeps its name and its y value of 2.
      AssetCommand cmd = engine.process(new OpenWorksheetEvent(entry), null);
      id = ((EditWorksheetCommand) cmd.getCommand(0)).getID();
      assertEquals("2", preview(t1).getObject(1, 1));

      // dropped on another worksheet, it gives a mirror of its table
      id = ((EditWorksheetCommand) engine.process(new NewWorksheetEvent(), null).
         getCommand(0)).getID();
      // The saved entry is dropped at (1, 1) on a fresh sheet, and the last assembly previews the
      // saved value 2. The saved folder still lists one entry, so the drop left the repository as
      // it was.
      send(new DragAssetEvent(new AssetEntry[] {entry}, new Point(1, 1)));
      assertEquals("2", preview(last()).getObject(1, 1));
      assertEquals(1, engine.getAssetRepository().getEntries(
         entry.getParent(), null, null).length);
   }

   @Test
   public void dateRangeKeepsTheRowsInIt() {
      String t1 = table(1, new String[] {"day"}, new String[] {"2020-01-05"},
         new String[] {"2020-03-01"});
      // Calendar months start at 0, so these set January 1 and January 31 of 2020 in the default
      // time zone, keeping the current time of day.
      Calendar cal = Calendar.getInstance();
      cal.set(2020, 0, 1);
      PeriodCondition cond = new PeriodCondition();
      cond.setFrom(cal.getTime());
      cal.set(2020, 0, 31);
      cond.setTo(cal.getTime());
      // The date range is created under the name January with no former name; MergeConditionEvent
      // then applies that named condition to the table.
      send(new EditDateRangeOverEvent(null, "January", cond));
      AssetCommand cmd = send(new MergeConditionEvent(t1, "January"));
      // Of the two dates only 2020-01-05 lies in January, so one data row plus the header is left.
      XEmbeddedTable data = preview(t1);
      assertEquals(2, data.getRowCount());
      assertEquals("2020-01-05", data.getObject(1, 0));
      // The last command of the merge reply refreshes connectors, and its targets name the
      // condition the table now depends on.
      assertEquals(java.util.Arrays.asList("January"), ((RefreshConnectorsCommand)
         cmd.getCommand(cmd.getCommandCount() - 1)).getTargets(), "the table's connector");

      // Deleting the dependency between the table and the condition brings back both data rows.
      send(new DeleteDependencyEvent(t1, "January"));
      assertEquals(3, preview(t1).getRowCount(), "no longer in January only");
   }

   @Test
   public void groupingConditionAndExpressionComputeTheRows() {
      String t1 = table(1, new String[] {"region", "amount"},
         new String[] {"east", "10"}, new String[] {"west", "5"},
         new String[] {"east", "7"}, new String[] {"north", "1"});
      // The table's info is cloned, changed and sent back whole with a property event, the same
      // pattern the later property edits use.
      TableAssemblyInfo info = (TableAssemblyInfo)
         engine.getWorksheet(id).getAssembly(t1).clone();
      AggregateInfo ainfo = new AggregateInfo();
      ainfo.addGroup(new GroupRef(new AttributeRef("region")));
      ainfo.addAggregate(new AggregateRef(new AttributeRef("amount"), "Sum"));
      info.setAggregateInfo(ainfo);
      info.setAggregate(true);
      // The pre-condition is equal-to on region with negation set, so north rows are dropped
      // before grouping.
      ConditionList pre = new ConditionList();
      Condition cond = new Condition("string");
      cond.setOperation(XCondition.EQUAL_TO);
      cond.setNegated(true);
      cond.addValue("north");
      pre.append(new ConditionItem(new AttributeRef("region"), cond, 0));
      info.setPreConditionList(pre);
      send(new EditTablePropertyOverEvent(t1, info));
      // Grouping by region and summing amount leaves east with 10 + 7 = 17, shown as "17.0", and
      // west with 5. The two groups plus the header make 3 rows, with east first.
      XEmbeddedTable data = preview(t1);
      assertEquals(3, data.getRowCount());
      assertEquals("east", data.getObject(1, 0));
      assertEquals("17.0", data.getObject(1, 1));

      AssetCommand cmd = send(new NewExpressionEvent(t1, "double"));
      ColumnInfo col = (ColumnInfo) ((DialogCommand) cmd.getCommand(
         cmd.getCommandCount() - 1)).getArgs()[1];
      info = (TableAssemblyInfo) engine.getWorksheet(id).getAssembly(t1).clone();
      // Turning aggregation off while keeping the pre-condition brings back the three non-north
      // rows. The expression column follows region and amount, so east's 10 doubles to "20" at
      // column 2.
      info.setAggregate(false);
      ((ExpressionRef) info.getColumnInfo(col.getName()).getColumnRef().
         getDataRef()).setExpression("amount * 2");
      send(new EditTablePropertyOverEvent(t1, info));
      data = preview(t1);
      assertEquals("20", data.getObject(1, 2));
      assertEquals(4, data.getRowCount(), "the condition keeps three rows");
      // ShowExpressionEvent answers with a dialog whose second argument is the expression column
      // just added.
      cmd = send(new ShowExpressionEvent(t1));
      assertEquals(col.getName(), ((ColumnInfo) ((DialogCommand) cmd.getCommand(0)).
         getArgs()[1]).getName(), "the expression shown in the editor");
   }

   @Test
   public void namedGroupsGroupTheValuesOfAColumn() {
      String t1 = table(1, new String[] {"region", "amount"},
         new String[] {"east", "10"}, new String[] {"west", "5"},
         new String[] {"north", "1"}, new String[] {"south", "2"});
      // The named group coast holds rows whose value, referred to as "this", is east or west.
      NamedGroupInfo ginfo = new NamedGroupInfo();
      ConditionList coast = new ConditionList();
      Condition cond = new Condition("string");
      cond.setOperation(XCondition.ONE_OF);
      cond.addValue("east");
      cond.addValue("west");
      coast.append(new ConditionItem(new AttributeRef("this"), cond, 0));
      ginfo.setGroupCondition("coast", coast);
      // With this setting the preview shows north and south together in one row labelled Others.
      ginfo.setOthers(1);
      // The grouping Regions is made for string values with no former name. The aggregate's group
      // column then refers to it by name.
      send(new EditGroupingOverEvent(null, "Regions", "string", ginfo));
      TableAssemblyInfo info = (TableAssemblyInfo)
         engine.getWorksheet(id).getAssembly(t1).clone();
      AggregateInfo ainfo = new AggregateInfo();
      GroupRef group = new GroupRef(new AttributeRef("region"));
      group.setNamedGroup("Regions");
      ainfo.addGroup(group);
      ainfo.addAggregate(new AggregateRef(new AttributeRef("amount"), "Sum"));
      info.setAggregateInfo(ainfo);
      info.setAggregate(true);
      send(new EditTablePropertyOverEvent(t1, info));
      XEmbeddedTable data = preview(t1);
      // coast sums 10 + 5 = 15, shown as "15.0", and north and south fall together in Others. The
      // 2 groups plus the header make 3 rows.
      assertEquals(3, data.getRowCount());
      assertEquals("coast", data.getObject(1, 0));
      assertEquals("15.0", data.getObject(1, 1));
      assertEquals("Others", data.getObject(2, 0));

      ginfo.setOthers(2);
      // Passing Regions as both the former and the new name replaces the existing grouping rather
      // than adding one.
      send(new EditGroupingOverEvent("Regions", "Regions", "string", ginfo));
      assertEquals(4, preview(t1).getRowCount(), "north and south keep their names");
   }

   @Test
   public void queryDroppedOnTheSheetGivesItsRows() throws Exception {
      // The data source and query registries point at files in a fresh temporary folder, so the
      // entries made here are stored there.
      File dir = Files.createTempDirectory("uql").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after the setup connection closes,
      // so the engine's later connection still finds PRODUCTS.
      String url = "jdbc:h2:mem:worksheet;DB_CLOSE_DELAY=-1";

      try(Connection conn = DriverManager.getConnection(url);
          Statement stmt = conn.createStatement())
      {
         stmt.execute("create table PRODUCTS(ID int primary key, NAME varchar(20))");
         stmt.execute("insert into PRODUCTS values(1, 'pen'), (2, 'ink')");
      }

      JDBCDataSource ds = new JDBCDataSource("shop");
      ds.setURL(url);
      ds.setDriver("org.h2.Driver");
      // Login is required, so the first reply to the drop asks for connection variables instead of
      // adding the table.
      ds.setRequireLogin(true);
      XFactory.getRepository().updateDataSource(ds, null);
      // The SQL selects NAME before ID, which puts NAME at column 0 of the preview.
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("PRODUCTS", "PRODUCTS");
      sql.addField(new XField(null, "NAME", "PRODUCTS", "string"));
      sql.addField(new XField(null, "ID", "PRODUCTS", "integer"));
      sql.getSelection().addColumn("PRODUCTS.NAME");
      sql.getSelection().addColumn("PRODUCTS.ID");
      JDBCQuery query = new JDBCQuery();
      query.setName("products");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);

      AssetEntry entry = new AssetEntry(AssetEntry.QUERY_SCOPE,
         AssetEntry.DATA | AssetEntry.QUERY, "products", null);
      entry.setProperty("prefix", "shop");
      DragAssetEvent drag = new DragAssetEvent(new AssetEntry[] {entry}, new Point(1, 1));
      AssetCommand cmd = send(drag);
      assertTrue(cmd.getCommand(0) instanceof CollectConnectionVariablesCommand,
         "the data source's login is asked for first");
      // The answer gives an empty user and no password value and carries the original drag event.
      // It goes through engine.process directly, so its success is checked by hand.
      cmd = engine.process(new CollectConnectionVariablesOverEvent(
         new CollectVariablesOverEvent.VariableValue[] {
         new CollectVariablesOverEvent.VariableValue("user", "string", new String[] {""}),
         new CollectVariablesOverEvent.VariableValue("password", "string", new String[0])},
         drag), null);
      assertTrue(cmd.isSuccessful(), cmd.toString());
      String products = last();
      XEmbeddedTable data = preview(products);
      // PRODUCTS has two rows, pen and ink, so the preview has 3 rows with the header, and ink is
      // the second data row.
      assertEquals(3, data.getRowCount());
      assertEquals("ink", data.getObject(2, 0));

      // a grouping of the query's column opens with the query's columns
      SourceInfo source = new SourceInfo(XSourceInfo.QUERY, "shop", "products");
      send(new EditGroupingOverEvent(null, "Names", source, new AttributeRef("NAME"),
         new NamedGroupInfo()));
      // In the grouping editor's dialog arguments, index 3 is expected to be the source and index
      // 5 the query's columns, NAME first.
      Object[] args = ((DialogCommand) send(new EditGroupingEvent("Names")).
         getCommand(0)).getArgs();
      assertEquals(source, args[3]);
      assertEquals("NAME", ((DataRef[]) args[5])[0].getName());

      // a deleted column of the query stays deleted
      send(new DeleteColumnEvent(products, new Object[] {"ID"}));
      // With ID deleted only NAME is left, so the preview has one column.
      assertEquals(1, preview(products).getColCount());
   }

   @Test
   public void assetTreeFoldersAndWorksheets() throws Exception {
      // Folder and asset events here go through engine.process without send, so their replies are
      // not checked; the repository's entries are checked instead.
      AssetRepository rep = engine.getAssetRepository();
      AssetEntry root = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.FOLDER, "/", null);
      engine.process(new AddFolderEvent("sales", root, null), null);
      // The root starts empty in this test's folder, so its first entry is the new sales folder.
      AssetEntry folder = rep.getEntries(root, null, null)[0];
      assertTrue(folder.isFolder());
      table(1, new String[] {"x"}, new String[] {"1"});
      AssetEntry ws = new AssetEntry(AssetEntry.GLOBAL_SCOPE, AssetEntry.WORKSHEET,
         "/sales/q1", null);
      // The one-cell table's worksheet is saved as /sales/q1, renamed to q2, and then, as the
      // folder's first entry, moved to the root.
      send(new SaveWorksheetEvent("", ws, false, false, false, null));
      engine.process(new RenameAssetEvent(ws, "q2", null), null);
      engine.process(new ChangeAssetEvent(rep.getEntries(folder, null, null)[0], root, null), null);

      // Searching for "Q" is expected to find q2, so the match ignores case. found stays null when
      // the root is not a node, and the next line then fails.
      AssetCommand cmd = engine.process(new SearchTreeEvent("Q"), null);
      AssetTreeModel.Node found = ((SetTreeModelCommand) cmd.getCommand(0)).getModel().
         getRoot() instanceof AssetTreeModel.Node ? (AssetTreeModel.Node)
         ((SetTreeModelCommand) cmd.getCommand(0)).getModel().getRoot() : null;
      assertEquals("/q2", found.getNodes()[0].getEntry().getPath());

      // Removing the sales folder leaves one entry at the root: the worksheet moved out of it.
      engine.process(new RemoveAssetEvent(folder, null), null);
      assertEquals(1, rep.getEntries(root, null, null).length, "the moved worksheet stays");
   }

   @Test
   public void importedCSVMirroredAndRotated() throws Exception {
      String t1 = table(1, new String[] {"a"}, new String[] {"0"});
      // CSVInfo picks ';' as the delimiter from the lines, and the quotes around pen are dropped
      // on import.
      CSVInfo csv = CSVInfo.getCSVInfo(new String[] {"name;qty", "\"pen\";3", "ink;5"});
      assertEquals(';', csv.getDelimiter());
      // The import replaces the one-cell table with the name and qty columns, putting pen at row
      // 1, column 0.
      send(new ImportCSVOverEvent(t1, id, csv));
      XEmbeddedTable data = preview(t1);
      assertEquals("pen", data.getObject(1, 0));

      // The mirror is placed at (5, 1). Changing the source's first data cell to box then shows in
      // the mirror's preview.
      send(new MirrorAssemblyEvent(t1, new Point(5, 1)));
      String mirror = last();
      send(new EditTableDataOverEvent(t1, "box", new Point(0, 1)));
      assertEquals("box", preview(mirror).getObject(1, 0), "the mirror follows its table");

      // Rotating turns columns into rows: row 2 of the rotated preview holds qty, 3 and 5, so (2,
      // 2) is 5.
      send(new RotateTableEvent(t1, new Point(9, 1)));
      data = preview(last());
      assertEquals("qty", data.getObject(2, 0));
      assertEquals("5", data.getObject(2, 2));
   }

   @Test
   public void enteredVariableChangesTheRows() throws Exception {
      String t1 = table(1, new String[] {"n"}, new String[] {"1"}, new String[] {"5"},
         new String[] {"9"});
      // The variable limit starts at 4 and is the compared value of a greater-than pre-condition
      // on n.
      AssetVariable var = new AssetVariable();
      var.setValue("4");
      send(new EditVariableOverEvent(null, "limit", var));
      TableAssemblyInfo info = (TableAssemblyInfo)
         engine.getWorksheet(id).getAssembly(t1).clone();
      ConditionList pre = new ConditionList();
      Condition cond = new Condition("integer");
      cond.setOperation(XCondition.GREATER_THAN);
      cond.addValue(new UserVariable("limit"));
      pre.append(new ConditionItem(new AttributeRef("n"), cond, 0));
      info.setPreConditionList(pre);
      send(new EditTablePropertyOverEvent(t1, info));
      // Of 1, 5 and 9 only 5 and 9 exceed 4, giving 2 data rows plus the header.
      assertEquals(3, preview(t1).getRowCount());

      // Resetting variables asks for them again through a collect-variables command whose first
      // variable is limit.
      AssetCommand cmd = send(new ResetVariablesEvent());
      CollectVariablesCommand ask = (CollectVariablesCommand) cmd.getCommand(0);
      assertEquals("limit", ask.getVariableInfos()[0].getName());
      send(new CollectVariablesOverEvent(new CollectVariablesOverEvent.VariableValue[] {
         new CollectVariablesOverEvent.VariableValue("limit", "integer",
         new String[] {"8"})}, null, false));
      assertEquals(2, preview(t1).getRowCount(), "only 9 is greater than 8");
   }

   @Test
   public void subQueryAndNumbersCompareAsValues() throws Exception {
      // n holds 2, 10 and 30, and m holds 10 and 30; both are entered as text cells.
      String t1 = table(1, new String[] {"n"}, new String[] {"2"}, new String[] {"10"},
         new String[] {"30"});
      String t2 = table(3, new String[] {"m"}, new String[] {"10"}, new String[] {"30"});
      TableAssemblyInfo info = (TableAssemblyInfo)
         engine.getWorksheet(id).getAssembly(t1).clone();
      ConditionList pre = new ConditionList();
      Condition greater = new Condition("integer");
      greater.setOperation(XCondition.GREATER_THAN);
      greater.addValue("9");
      pre.append(new ConditionItem(new AttributeRef("n"), greater, 0));
      info.setPreConditionList(pre);
      send(new EditTablePropertyOverEvent(t1, info));
      // Compared as numbers, 10 and 30 exceed 9. As text, "10" and "30" sort before "9", so a text
      // comparison would keep none.
      assertEquals(3, preview(t1).getRowCount(), "10 and 30 are greater than 9");

      // The sub-query value reads column m of t2, and the one-of condition keeps the t1 rows whose
      // n is among those values.
      SubQueryValue sub = new SubQueryValue();
      sub.setQuery(t2);
      sub.setAttribute(new AttributeRef("m"));
      // The condition is declared for strings, yet 10 and 30 still match the sub-query's values.
      Condition oneOf = new AssetCondition("string");
      oneOf.setOperation(XCondition.ONE_OF);
      oneOf.addValue(sub);
      pre = new ConditionList();
      pre.append(new ConditionItem(new AttributeRef("n"), oneOf, 0));
      info.setPreConditionList(pre);
      send(new EditTablePropertyOverEvent(t1, info));
      XEmbeddedTable data = preview(t1);
      assertEquals(3, data.getRowCount());
      assertEquals("30", data.getObject(2, 0));
   }

   @Test
   public void previewShowsATableInPages() throws Exception {
      String t1 = table(1, new String[] {"n"}, new String[] {"0"});
      // 251 lines: the header n and the values 1 to 250.
      String[] lines = new String[251];
      lines[0] = "n";

      for(int i = 1; i < lines.length; i++) {
         lines[i] = i + "";
      }

      send(new ImportCSVOverEvent(t1, id, CSVInfo.getCSVInfo(lines)));
      // Page index 2 is the third page. 250 rows in 3 pages, with the last page holding 50 and
      // starting at 201, means 100 rows per full page. This page's data has no header row, unlike
      // preview().
      LoadTableDataCommand page = (LoadTableDataCommand)
         send(new PreviewPageEvent(t1, 2)).getCommand(0);
      assertEquals(3, page.getPages());
      assertEquals(250, page.getCount());
      assertEquals(50, page.getData().getRowCount(), "the last page");
      assertEquals("201", page.getData().getObject(0, 0));

      // A design maximum of 10 rows on the worksheet limits the count the design view reports,
      // though the table holds 250 rows.
      WorksheetInfo winfo = new WorksheetInfo();
      winfo.setDesignMaxRows(10);
      send(new SetWorksheetInfoEvent(false, winfo));
      assertEquals(10, ((LoadTableDataCommand) send(new LoadTableDataCountEvent(t1)).
         getCommand(0)).getCount(), "the design view shows the rows of the properties");
   }

   @Test
   public void exportedTableHoldsItsRows() throws Exception {
      // the analyzer and the designer run the engine in process
      engine.setServer(false);
      // The cell text holds '<', which the exported file must escape.
      String t1 = table(1, new String[] {"a", "b"}, new String[] {"x<y", "2"});
      File file = File.createTempFile("export", ".xls");
      send(new ExportWSTableEvent(t1, file.getPath(), "false"));
      // The file is read back as UTF-8 and searched for the escaped String cell and a sheet named
      // after the table.
      String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
      assertTrue(xml.contains("<Data ss:Type=\"String\">x&lt;y</Data>"), xml);
      assertTrue(xml.contains("<Worksheet ss:Name=\"" + t1 + "\">"), xml);
   }

   @Test
   public void sortedColumnKeepsEveryRow() {
      String t1 = table(1, new String[] {"x", "n"}, new String[] {"b", "1"},
         new String[] {"a", "2"});
      // The info is read without cloning, since only its column info is passed to the sort event.
      TableAssemblyInfo info = (TableAssemblyInfo) engine.getWorksheet(id).getAssembly(t1);
      send(new SortColumnEvent(t1, info.getColumnInfo("x")));
      XEmbeddedTable data = preview(t1);
      // Sorting on x moves whole rows: a comes first with its n of 2, then b with 1.
      assertEquals("a", data.getObject(1, 0));
      assertEquals("2", data.getObject(1, 1));
      assertEquals("b", data.getObject(2, 0));
      assertEquals("1", data.getObject(2, 1));
   }

   @Test
   public void copiedMirrorTogglesItsOwnUpdateMode() {
      String t1 = table(1, new String[] {"x"}, new String[] {"1"});
      send(new MirrorAssemblyEvent(t1, new Point(5, 1)));
      String mirror = last();
      // The mirror is copied to (9, 1), and the update mode is toggled on the copy, the last
      // assembly, not on the mirror itself.
      send(new CopyAssemblyEvent(mirror, new Point(9, 1)));
      send(new SetUpdateModeEvent(last()));
      // The mirror still reports auto update after its copy's mode changed, so the copy does not
      // share that setting.
      assertTrue(((MirrorAssemblyInfo) engine.getWorksheet(id).getAssembly(mirror)).
         getImpl().isAutoUpdate(), "the original keeps updating itself");
   }

   /**
    * The engine under test, made anew before each test.
    */
   private WorksheetEngine engine;
   /**
    * The current worksheet's id. send stamps it on every event, and tests reassign it when they
    * open or make another worksheet.
    */
   private String id;
}
