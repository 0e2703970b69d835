package fendato.report.design.binding;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.FreehandLayout;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionLens;
import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.DesignRuntime;
import fendato.report.design.ReportChoiceEditDialog;
import fendato.report.design.SectionBindingDialog;
import fendato.report.design.dataview.CustomDataViewDialog;
import fendato.report.design.dataview.DataViewListDialogTest;
import fendato.report.design.wizard.FormLetterReportWizard;
import fendato.report.design.wizard.WizardDialog;
import fendato.report.ChartLens;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ChoiceElementDef;
import fendato.report.internal.DesignSession;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.report.internal.Util;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.ExpertNamedGroupInfo;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.BindingTreeModel;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.Builder;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.XFactory;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XField;
import fendato.uql.jdbc.XJoin;
import fendato.util.gui.NumField;
import fendato.widget.STree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A table bound to a registry query through the binding dialog's tabs: Finish writes the
 * binding to the element, the element shows the query's rows, and the binding survives a
 * template save and open; the element's rows are the ones that meet its conditions.
 */
public class BindingDialogTest {
   @BeforeAll
   public static void setUp() throws Exception {
      File dir = Files.createTempDirectory("binding").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      conn = DriverManager.getConnection(URL);

      try(Statement stmt = conn.createStatement()) {
         stmt.execute("create table CUSTOMERS(ID int primary key, NAME varchar(20))");
         stmt.execute("insert into CUSTOMERS values(1, 'Ann'), (2, 'Bob')");
         stmt.execute("create table ORDERS(CUST int, AMOUNT int, ITEM varchar(20), ID int)");
         stmt.execute("insert into ORDERS values(2, 5, 'pen', 10), (2, 7, 'ink', 11), " +
            "(1, 3, 'pen', 12)");
         stmt.execute("create table SALES(UNITS int, AMOUNT int, REGION varchar(9), " +
            "CITY varchar(9), YR int, QTR int)");
         stmt.execute("insert into SALES values(1, 10, 'E', 'a', 2020, 1), " +
            "(2, 20, 'E', 'b', 2020, 2), (3, 30, 'W', 'c', 2021, 1)");
      }

      JDBCDataSource ds = new JDBCDataSource("sales");
      ds.setURL(URL);
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      query(ds, "customers", "CUSTOMERS", "ID", "NAME");
      query(ds, "orders", "ORDERS", "CUST", "AMOUNT", "ITEM");
      query(ds, "sales", "SALES", "UNITS", "AMOUNT", "REGION", "CITY", "YR", "QTR");
      // the names of the customers' orders: the customers joined to their orders
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("CUSTOMERS", "CUSTOMERS");
      sql.addTable("ORDERS", "ORDERS");
      sql.getSelection().addColumn("CUSTOMERS.NAME");
      sql.getSelection().addColumn("ORDERS.ID");
      sql.addJoin(new XJoin(new XExpression("CUSTOMERS.ID", XExpression.FIELD),
         new XExpression("ORDERS.CUST", XExpression.FIELD), "="));
      JDBCQuery query = new JDBCQuery();
      query.setName("custorders");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);
   }

   /**
    * Register a query of a table's columns (the first an integer, the others strings).
    */
   private static void query(JDBCDataSource ds, String name, String table, String... cols)
      throws Exception
   {
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable(table, table);

      for(int i = 0; i < cols.length; i++) {
         sql.addField(new XField(null, cols[i], table, i == 0 ? "integer" : "string"));
         sql.getSelection().addColumn(table + "." + cols[i]);
      }

      JDBCQuery query = new JDBCQuery();
      query.setName(name);
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);
   }

   @AfterAll
   public static void tearDown() throws Exception {
      conn.close();
   }

   @Test
   public void finishBindsTableToQuery() throws Exception {
      StyleSheet report = new StyleSheet();
      TableElementDef table = new TableElementDef(report);
      table.setID("Table1");
      report.addElement(table);
      bind(table, 5);

      BindingAttr binding = table.getBindingAttr();
      assertEquals("customers", binding.getSourceAttr().getSource());
      assertEquals(2, binding.getColumnSelectionAttr().getFieldCount());
      TableLens lens = table.getTable();
      assertEquals(3, lens.getRowCount());
      assertEquals("NAME", lens.getObject(0, 1));
      assertEquals("Bob", lens.getObject(2, 1));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      ReportSheet copy = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read();
      TableElementDef table2 = (TableElementDef) copy.getElement("Table1");
      assertEquals("customers", table2.getBindingAttr().getSourceAttr().getSource());
      assertEquals("NAME", table2.getBindingAttr().getColumnSelectionAttr().getField(1)
         .getName());
   }

   /**
    * A freehand table whose columns change, synced on Finish: the layout column bound to a field
    * gone from the table is removed, an unbound one stays.
    */
   @Test
   public void freehandSyncRemovesColumnOfGoneField() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      bind(table, 5);
      FreehandLayout layout = new FreehandLayout(0, 3);
      FreehandLayout.Region region = layout.addRegion(1);
      region.setCellBinding(0, 1, new FreehandLayout.CellBinding(2, "ID"));
      region.setCellBinding(0, 2, new FreehandLayout.CellBinding(2, "NAME"));
      table.setFreehandLayout(layout);
      BindingDialog dialog = open(table, "customers");
      SwingUtilities.invokeAndWait(() -> {
         ColumnSelectionPane pane = (ColumnSelectionPane) tabs(dialog, 2).getComponentAt(1);
         pane.colLT.setSelectedIndex(0);
         ((AbstractButton) find(pane, "RemoveColumnB")).doClick();
         SwingUtilities.invokeLater(((AbstractButton) find(dialog.getContentPane(),
            "Finish"))::doClick);
      });
      JOptionPane msg = null;

      for(int i = 0; i < 100 && msg == null; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            msg = msg == null && win.isShowing() ? find(win, JOptionPane.class) : msg;
         }
      }

      assertNotNull(msg, "the sync prompt");
      JOptionPane sync = msg;
      SwingUtilities.invokeAndWait(() -> sync.setValue(sync.getOptions()[0]));
      SwingUtilities.invokeAndWait(() -> {});
      layout = table.getFreehandLayout();
      assertEquals(2, layout.getColCount(), "the ID column removed");
      region = (FreehandLayout.Region) layout.getRegions().nextElement();
      assertNull(region.getCellBinding(0, 0), "the unbound column kept");
      assertEquals("NAME", region.getCellBinding(0, 1).getValue());
   }

   /**
    * Bind an element to the customers query through the binding dialog: pick the query on the
    * source tab, go through the tabs up to a tab, then Finish.
    */
   private static void bind(BindableElement elem, int tabs) throws Exception {
      bind(elem, tabs, folder -> {});
   }

   private static void bind(BindableElement elem, int tabs, Consumer<JTabbedPane> edit)
      throws Exception
   {
      bind(elem, "customers", tabs, edit);
   }

   private static void bind(BindableElement elem, String query, int tabs,
                            Consumer<JTabbedPane> edit) throws Exception
   {
      BindingDialog dialog = open(elem, query);
      SwingUtilities.invokeAndWait(() -> edit.accept(tabs(dialog, tabs)));
      finish(dialog, tabs);
   }

   /**
    * Open the binding dialog on an element and pick a query on the source tab.
    */
   private static BindingDialog open(BindableElement elem, String query) throws Exception {
      DesignFilterContext context = new DesignFilterContext(DesignSession.getDesignSession(),
         null, elem, null, false);
      BindingDialog[] dialog = new BindingDialog[1];

      SwingUtilities.invokeAndWait(() -> {
         dialog[0] = new BindingDialog((Frame) null);
         dialog[0].init(context, BindingPaneHolder.ALL, "Binding", false);
         SourcePane source = (SourcePane) tabs(dialog[0], 1).getComponentAt(0);
         BindingTreeModel model = (BindingTreeModel) source.qtree.getModel();
         TreePath path = model.getTreePath(new SourceAttr(SourceAttr.QUERY, "sales", query));
         assertNotNull(path, "the query is listed");
         source.qtree.setSelectionPath(path);
      });
      return dialog[0];
   }

   /**
    * Go through the tabs of the dialog up to a tab.
    */
   private static JTabbedPane tabs(BindingDialog dialog, int tabs) {
      JTabbedPane folder = (JTabbedPane) find(dialog.getContentPane(), "BindingTab");

      for(int i = 1; i < tabs; i++) {
         folder.setSelectedIndex(i);
      }

      return folder;
   }

   /**
    * Go through the tabs up to a tab, then Finish.
    */
   private static void finish(BindingDialog dialog, int tabs) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         tabs(dialog, tabs);
         ((AbstractButton) find(dialog.getContentPane(), "Finish")).doClick();
      });
   }

   /**
    * Groups made on the grouping tab: the table shows each group's rows in the order chosen,
    * then the group's summary, then the grand total; the groups survive a save and open.
    */
   @Test
   public void groupsSortedWithSummaries() throws Exception {
      StyleSheet report = new StyleSheet();
      TableElementDef table = groupByName(report,
         pane -> ((JComboBox) find(pane, "sortCB")).setSelectedIndex(1));
      assertRows(table, new Object[][] {{2, "Bob"}, {2.0, "Bob"}, {1, "Ann"}, {1.0, "Ann"},
         {3.0, null}});

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      GroupAttr groups = (GroupAttr) ((TableElementDef) Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read().getElement("Table1"))
         .getBindingAttr().getSummaryAttr();
      assertEquals("NAME", groups.getGroups()[0].getName());
      assertTrue(groups.getGroupOrder(groups.getGroups()[0]).isDesc());
   }

   /**
    * Groups removed together on the grouping tab: a row of a group of two columns and the group
    * above it both go.
    */
   @Test
   public void removeGroupTakesEverySelectedGroup() throws Exception {
      BindingDialog dialog = open(new TableElementDef(new StyleSheet()), "sales");
      int[] rows = new int[2];
      SwingUtilities.invokeAndWait(() -> {
         Container pane = (Container) tabs(dialog, 4).getComponentAt(3);
         STree tree = (STree) find(pane, "Available Columns");
         tree.setSelectionPath(tree.findNode("Selected Fields\uFFFEREGION").getTreePath());
         ((AbstractButton) find(pane, "AddGroupB")).doClick();
         tree.setSelectionPaths(new TreePath[] {
            tree.findNode("Selected Fields\uFFFECITY").getTreePath(),
            tree.findNode("Selected Fields\uFFFEYR").getTreePath()});
         ((AbstractButton) find(pane, "AddGroupB")).doClick();
         JList groups = (JList) find(pane, "Group List");
         rows[0] = groups.getModel().getSize();
         groups.setSelectedIndices(new int[] {0, 2});
         ((AbstractButton) find(pane, "RemoveGroupB")).doClick();
         rows[1] = groups.getModel().getSize();
         ((AbstractButton) find(dialog.getContentPane(), "Cancel")).doClick();
      });
      assertEquals(3, rows[0], "REGION, then CITY and YR");
      assertEquals(0, rows[1], "both groups removed");
   }

   /**
    * The top group by its summary, the others put together.
    */
   @Test
   public void topNGroupWithOthers() throws Exception {
      TableElementDef table = groupByName(new StyleSheet(), pane -> {
         ((JComboBox) find(pane, "TopN Type")).setSelectedIndex(1);
         ((NumField) find(pane, "TopN N")).setValue(1);
         ((JCheckBox) find(pane, "Group all others together")).setSelected(true);
      });
      assertRows(table, new Object[][] {{2, "Bob"}, {2.0, "Bob"}, {1, "Others"},
         {1.0, "Others"}, {3.0, null}});
   }

   /**
    * A group column's values put in named groups by their conditions, in the groups' order,
    * the rest as Others.
    */
   @Test
   public void namedGroupsOfValues() throws Exception {
      TableElementDef table = groupByName(new StyleSheet(), pane -> {});
      GroupAttr groups = (GroupAttr) table.getBindingAttr().getSummaryAttr();
      OrderInfo order = groups.getGroupOrder(groups.getGroups()[0]);
      ExpertNamedGroupInfo named = new ExpertNamedGroupInfo();
      ConditionList conds = new ConditionList();
      conds.append(new ConditionItem(new BaseField("NAME"), equal("Bob"), 0));
      named.setGroupCondition("Z", conds);
      order.setNamedGroupInfo(named);
      order.setSpecific(true);
      order.setOthers(OrderInfo.GROUP_OTHERS);
      DesignSession.getDesignSession().populateMetaData(table);
      assertRows(table, new Object[][] {{2, "Z"}, {2.0, "Z"}, {1, "Others"}, {1.0, "Others"},
         {3.0, null}});
   }

   /**
    * A table grouped by NAME with the sum of ID on the grouping tab, the group edited further.
    */
   private static TableElementDef groupByName(StyleSheet report, Consumer<Container> edit)
      throws Exception
   {
      TableElementDef table = new TableElementDef(report);
      table.setID("Table1");
      report.addElement(table);
      bind(table, 4, folder -> {
         Container pane = (Container) folder.getComponentAt(3);
         groupOnName(pane);
         edit.accept(pane);
      });
      return table;
   }

   /**
    * On the grouping tab: a group on NAME and a summary of ID.
    */
   private static void groupOnName(Container pane) {
      STree tree = (STree) find(pane, "Available Columns");
      tree.setSelectionPath(tree.findNode("Selected Fields\uFFFENAME").getTreePath());
      ((AbstractButton) find(pane, "AddGroupB")).doClick();
      tree.setSelectionPath(tree.findNode("Selected Fields\uFFFEID").getTreePath());
      ((AbstractButton) find(pane, "AddSumB")).doClick();
      ((JList) find(pane, "Group List")).setSelectedIndex(0);
   }

   private static void assertRows(TableElementDef table, Object[][] rows) {
      TableLens lens = table.getTable();
      assertEquals(rows.length + 1, lens.getRowCount());

      for(int r = 0; r < rows.length; r++) {
         assertEquals(rows[r][0], lens.getObject(r + 1, 0), "row " + r);
         assertEquals(rows[r][1], lens.getObject(r + 1, 1), "row " + r);
      }
   }

   /**
    * A crosstab of two row headers, two column headers and two summaries made on the grouping
    * tab: nested header values (an outer value blank where it repeats), a row for each summary,
    * or side by side under their names as the options say, and the totals.
    */
   @Test
   public void crosstabNestsHeaders() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      bind(table, "sales", 4, folder -> {
         Container pane = (Container) folder.getComponentAt(3);
         ((AbstractButton) find(pane, "Crosstab")).doClick();
         pane = find(pane, CrosstabPane.class);
         STree tree = (STree) find(pane, "Available Columns");
         String[][] picks = {{"REGION", "AddRowHeaderB"}, {"CITY", "AddRowHeaderB"},
            {"YR", "AddColHeaderB"}, {"QTR", "AddColHeaderB"}, {"UNITS", "AddSummaryB"},
            {"AMOUNT", "AddSummaryB"}};

         for(String[] pick : picks) {
            tree.setSelectionPath(tree.findNode("Selected Fields\uFFFE" + pick[0])
               .getTreePath());
            ((AbstractButton) find(pane, pick[1])).doClick();
         }
      });

      TableLens lens = table.getTable();
      assertEquals(10, lens.getRowCount(), "2 header rows, 3 cities and the total, 2 rows each");
      assertEquals(6, lens.getColCount(), "2 header columns, 3 quarters and the total");
      Object[][] head = {{null, null, 2020, null, 2021, "Total"}, {"REGION", "CITY", 1, 2, 1,
         null}, {"E", "a", 1.0, null, null, 1.0}, {null, null, 10.0, null, null, 10.0},
         {null, "b", null, 2.0, null, 2.0}};

      for(int r = 0; r < head.length; r++) {
         for(int c = 0; c < head[r].length; c++) {
            assertEquals(head[r][c], lens.getObject(r, c), r + "," + c);
         }
      }

      assertEquals(60.0, lens.getObject(9, 5), "the total amount");
      CrosstabOption option = new CrosstabOption();
      option.setSummarySideBySide(true);
      option.setShowSummaryHeaders(true);
      table.getBindingAttr().setBindingOption(option);
      DesignSession.getDesignSession().populateMetaData(table);
      lens = table.getTable();
      assertEquals(10, lens.getColCount(), "2 header columns, 4 pairs of summaries");
      assertEquals("AMOUNT", lens.getObject(2, 3));
      assertEquals(30.0, lens.getObject(5, 7), "W c's amount in 2021 1");
   }

   /**
    * A crosstab's percentage summary shows its share of its row's total by rows, of its
    * column's total by columns, or of the grand total.
    */
   @Test
   public void crosstabPercentages() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingAttr binding = new BindingAttr(TableElementDef.class);
      binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "sales"));
      CrosstabAttr cross = new CrosstabAttr();
      cross.addRowHeader(new BaseField("REGION"));
      cross.addColHeader(new BaseField("QTR"));
      cross.addAggregate(new AggregateField(new BaseField("AMOUNT"), "Sum<1>"));
      binding.setSummaryAttr(cross, false);
      CrosstabOption option = new CrosstabOption();
      option.setPercentageDirection(2);
      binding.setBindingOption(option);
      table.setBindingAttr(binding);
      DesignSession.getDesignSession().populateMetaData(table);
      assertEquals(1 / 3.0, table.getTable().getObject(1, 1), "E's quarter 1 of E's 30");
      option.setPercentageDirection(1);
      DesignSession.getDesignSession().populateMetaData(table);
      assertEquals(0.25, table.getTable().getObject(1, 1), "E's 10 of quarter 1's 40");
      cross.getAggregate(0).setFormula("Sum<2>");
      DesignSession.getDesignSession().populateMetaData(table);
      assertEquals(1 / 6.0, table.getTable().getObject(1, 1), "E's 10 of all 60");
   }

   /**
    * A choice's list from a query, picked on the query tab of its selection list dialog: the
    * choice takes the query's values when the report runs and keeps its binding through a save
    * and open.
    */
   @Test
   public void choiceListFromQuery() throws Exception {
      StyleSheet report = new StyleSheet();
      ChoiceElementDef choice = new ChoiceElementDef(report, "form", "customer");
      choice.setID("Choice1");
      report.addElement(choice);

      DesignRuntime.setRuntime(new DataViewListDialogTest.Runtime());
      SwingUtilities.invokeAndWait(() -> {
         ReportChoiceEditDialog dialog = new ReportChoiceEditDialog(null, null,
            XFactory.getRepository(), report.getQueryNames(), new Object[0], new Object[0],
            null, null, choice, false);
         dialog.setActionListener(e -> choice.setBindingAttr(dialog.getBindingAttr()));
         find(dialog.getContentPane(), JTabbedPane.class).setSelectedIndex(1);
         SourcePane source = find(dialog.getContentPane(), SourcePane.class);
         source.qtree.setSelectionPath(((BindingTreeModel) source.qtree.getModel()).getTreePath(
            new SourceAttr(SourceAttr.QUERY, "sales", "customers")));
         ((JTabbedPane) source.getParent()).setSelectedIndex(1);
         ((AbstractButton) find(dialog.getContentPane(), "OK")).doClick();
      });

      DesignSession.getDesignSession().execute(report);
      assertArrayEquals(new String[] {"1", "2"}, choice.getChoices());
      assertArrayEquals(new String[] {"Ann", "Bob"}, choice.getValues());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      assertEquals("customers", ((ChoiceElementDef) Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read().getElement("Choice1"))
         .getBindingAttr().getSourceAttr().getSource());
   }

   /**
    * A query joined to the table's query in the join dialog of the source tab: the table shows
    * each pair of rows that the join relation matches; the joined query's columns are offered
    * on the other tabs.
    */
   @Test
   public void joinedQueryRows() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingDialog dialog = open(table, "customers");
      SourceAttr customers = new SourceAttr(SourceAttr.QUERY, "sales", "customers");
      SourceAttr orders = new SourceAttr(SourceAttr.QUERY, "sales", "orders");
      SwingUtilities.invokeLater(() -> ((AbstractButton) find(dialog.getContentPane(),
         "Join Data")).doClick());
      Window join = DataViewListDialogTest.find(JoinDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         JTree tree = find(join, JTree.class);
         tree.setSelectionPath(((BindingTreeModel) tree.getModel()).getTreePath(orders));
         ((AbstractButton) find(join, "addB")).doClick();
         ((AbstractButton) find(join, "Add")).doClick();
         JTable relations = find(join, JTable.class);
         relations.setValueAt(new Object[] {customers, new BaseField("ID")}, 0, 0);
         relations.setValueAt(new Object[] {orders, new BaseField("CUST")}, 0, 1);
         ((AbstractButton) find(join, "OK")).doClick();
      });
      SwingUtilities.invokeAndWait(() -> assertNotNull(((STree) find(tabs(dialog, 4),
         "Available Columns")).findNode("orders\uFFFECUST"), "the joined query's columns"));
      finish(dialog, 5);

      TableLens lens = table.getTable();
      assertEquals(4, lens.getRowCount(), "Ann's order and Bob's two");
      assertEquals("Ann", lens.getObject(1, 1));
      assertEquals("Bob", lens.getObject(3, 1));
   }

   /**
    * The form letter wizard of New: Finish on its page opens the binding dialog on the letter's
    * section, which is bound to the query picked there.
    */
   @Test
   public void formLetterWizardBindsSection() throws Exception {
      DesignRuntime.setRuntime(new DataViewListDialogTest.Runtime());
      ReportSheet[] report = new ReportSheet[1];
      SwingUtilities.invokeLater(() ->
         report[0] = new FormLetterReportWizard().show(new JDialog()));
      Window wizard = DataViewListDialogTest.find(WizardDialog.class);
      SwingUtilities.invokeLater(() -> ((AbstractButton) find(wizard, "Finish")).doClick());
      BindingDialog dialog = (BindingDialog) DataViewListDialogTest.find(BindingDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         assertTrue(dialog.getTitle().endsWith(" Section1"), dialog.getTitle());
         SourcePane source = find(dialog, SourcePane.class);
         source.qtree.setSelectionPath(((BindingTreeModel) source.qtree.getModel())
            .getTreePath(new SourceAttr(SourceAttr.QUERY, "sales", "customers")));
      });
      finish(dialog, 5);

      for(int i = 0; i < 100 && report[0] == null; i++) {
         Thread.sleep(50);
      }

      SectionElementDef section = (SectionElementDef) report[0].getElements().get(0);
      assertEquals("customers", section.getBindingAttr().getSourceAttr().getSource());
   }

   /**
    * A table bound to a data view shows the view as it is when the report runs: an edit of the
    * view (here its source) reaches the table.
    */
   @Test
   public void dataViewEditReachesElement() throws Exception {
      StyleSheet report = new StyleSheet();
      DataView view = new DataView("people");
      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "customers"));
      report.addDataView(view);
      TableElementDef table = new TableElementDef(report);
      report.addElement(table);
      DataViewAttr attr = new DataViewAttr();
      attr.setDataViewName("people");
      table.setDataViewAttr(attr);
      table.setBindingAttr(attr.createBindingAttr(view, TableElementDef.class, 3));

      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "orders"));
      DesignSession.getDesignSession().execute(report);
      assertEquals(4, table.getTable().getRowCount(), "the header and the 3 orders");
   }

   /**
    * Views added in the data view's edit dialog reach the view on OK, and a table bound to them
    * shows the rows and columns they select.
    */
   @Test
   public void dataViewDialogAddsViews() throws Exception {
      StyleSheet report = new StyleSheet();
      DataView view = new DataView("people");
      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "customers"));
      report.addDataView(view);
      CustomDataViewDialog dialog = new CustomDataViewDialog((Frame) null, view,
         new DesignFilterContext(DesignSession.getDesignSession(), null, null, null, false));
      JTree tree = find(dialog.getContentPane(), JTree.class);
      AbstractButton add = (AbstractButton)
         find(dialog.getContentPane(), javax.swing.JToolBar.class).getComponent(0);

      SwingUtilities.invokeAndWait(dialog::populate);

      for(String name : new String[] {"bob", "names"}) {
         SwingUtilities.invokeLater(() -> {
            tree.setSelectionRow(name.equals("bob") ? 0 : tree.getRowCount() - 1);
            add.doClick();
         });
         Window input = DataViewListDialogTest.find(JDialog.class);
         SwingUtilities.invokeAndWait(() -> {
            find((Container) input, javax.swing.JTextField.class).setText(name);
            ((AbstractButton) find((Container) input, "OK")).doClick();
         });
      }

      SwingUtilities.invokeAndWait(() ->
         ((AbstractButton) find(dialog.getContentPane(), "OK")).doClick());
      assertEquals("bob", view.getConditionView(0).getName());
      assertEquals("names", view.getColumnView(0).getName());

      ConditionList conds = new ConditionList();
      conds.append(new ConditionItem(new BaseField("NAME"), equal("Bob"), 0));
      view.getConditionView("bob").setConditionAttr(new ConditionAttr(conds));
      fendato.report.internal.binding.ColumnSelectionAttr names =
         new fendato.report.internal.binding.ColumnSelectionAttr();
      names.addField(new BaseField("NAME"));
      view.getColumnView("names").setColumnSelectionAttr(names);
      TableElementDef table = new TableElementDef(report);
      report.addElement(table);
      DataViewAttr attr = new DataViewAttr();
      attr.setDataViewName("people");
      attr.setColumnViewName("names");
      attr.addConditionViewName("bob");
      table.setDataViewAttr(attr);
      DesignSession.getDesignSession().populateMetaData(table);
      assertEquals(2, table.getTable().getRowCount(), "the header and Bob's row");
      assertEquals(1, table.getTable().getColCount());
      assertEquals("Bob", table.getTable().getObject(1, 0));
   }

   /**
    * The Data Wizard tab of a table bound to a data view describes the views picked; the
    * grouping and summary views without a description show an empty one.
    */
   @Test
   public void dataWizardDescribesViews() throws Exception {
      StyleSheet report = new StyleSheet();
      DataView view = new DataView("people");
      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "customers"));
      fendato.report.internal.dataview.ColumnView names =
         new fendato.report.internal.dataview.ColumnView("names");
      names.setDescription("the names");
      view.addColumnView(names);
      report.addDataView(view);
      TableElementDef table = new TableElementDef(report);
      report.addElement(table);
      DataViewAttr attr = new DataViewAttr();
      attr.setDataViewName("people");

      SwingUtilities.invokeAndWait(() -> {
         BindingDialog dialog = new BindingDialog((Frame) null);
         dialog.init(new DesignFilterContext(DesignSession.getDesignSession(), null, table,
            null, false), BindingPaneHolder.ALL, "Binding", false);
         SourcePane source = (SourcePane) tabs(dialog, 1).getComponentAt(0);
         source.qtree.setSelectionPath(
            ((BindingTreeModel) source.qtree.getModel()).getTreePath(attr));
         String text = find((Container) tabs(dialog, 2).getComponentAt(1),
            javax.swing.JTextPane.class).getText();
         dialog.dispose();
         assertTrue(text.contains("the names") && !text.contains("null"), text);
      });
   }

   /**
    * The top N pane shown for a group without settings gives blank settings back.
    */
   @Test
   public void topNPaneWithoutInfoGivesBlankSettings() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         TopNPane pane = new TopNPane(new javax.swing.DefaultListModel());
         pane.populate(null);
         assertTrue(pane.getTopNInfo().isBlank());
      });
   }

   @Test
   public void chartShowsQueryRows() throws Exception {
      StyleSheet report = new StyleSheet();
      ChartElementDef chart = new ChartElementDef(report);
      report.addElement(chart);
      bind(chart, 4);

      ChartLens lens = chart.getChart();
      assertEquals(2, lens.getDatasetSize(), "a point for each customer");
      assertEquals("Ann", lens.getLabelObject(0));
      assertEquals(2, lens.getData(0, 1).intValue(), "Bob's ID");
   }

   /**
    * A chart's axis labels and sub series picked on the chart data tab: a dataset for each
    * value of the series column, a point for each label.
    */
   @Test
   public void chartLabelsAndSeries() throws Exception {
      ChartElementDef chart = new ChartElementDef(new StyleSheet());
      bind(chart, "orders", 4, folder -> {
         Container pane = (Container) folder.getComponentAt(3);
         STree tree = (STree) find(pane, "Available Columns");
         String[][] picks = {{"ITEM", "AddColHeaderB"}, {"CUST", "AddRowHeaderB"},
            {"AMOUNT", "AddSummaryB"}};

         for(String[] pick : picks) {
            tree.setSelectionPath(tree.findNode("Selected Fields\uFFFE" + pick[0])
               .getTreePath());
            ((AbstractButton) find(pane, pick[1])).doClick();
         }
      });

      ChartLens lens = chart.getChart();
      assertEquals(2, lens.getDatasetCount(), "a series for each customer");
      assertEquals("ink", lens.getLabelObject(1));
      assertEquals("1", lens.getDatasetLabel(1));
      assertEquals(7, lens.getData(0, 1).intValue(), "customer 2's ink");
      assertEquals(0, lens.getData(1, 1).intValue(), "customer 1's ink");
   }

   @Test
   public void sectionShowsQueryRows() throws Exception {
      StyleSheet report = new StyleSheet();
      SectionElementDef section = new SectionElementDef(report);
      report.addElement(section);
      bind(section, 5);

      assertFalse(section.isSourceBlank());
      assertEquals(3, section.getTable().getRowCount());
   }

   /**
    * Fields generated for a section have IDs of their own and are bound to their columns, so
    * Bind Fields lists each with its field.
    */
   @Test
   public void generatedFieldsBound() throws Exception {
      StyleSheet report = new StyleSheet();
      SectionElementDef section = new SectionElementDef(report);
      report.addElement(section);
      bind(section, 5);
      SectionUtil.generateFields(section, null);

      SectionBindingDialog dialog = new SectionBindingDialog(null, null);
      dialog.setSection(section);
      JTable table = find(dialog.getContentPane(), JTable.class);
      java.util.Map<Object, Object> fields = new java.util.HashMap<>();

      for(int r = 0; r < table.getRowCount(); r++) {
         fields.put(table.getValueAt(r, 0), table.getValueAt(r, 2));
      }

      dialog.dispose();
      assertEquals(4, fields.size(), "the labels' and the fields' own IDs");
      assertTrue(fields.containsValue("ID") && fields.containsValue("NAME"), fields.toString());
   }

   /**
    * A section grouped on its grouping tab: its rows come grouped and summed as a table's, and
    * the fields made for it (as the section commands make them) lie in a group level whose
    * header shows the group and whose footer the summary; the level survives a save and open.
    */
   @Test
   public void sectionGroupBands() throws Exception {
      StyleSheet report = new StyleSheet();
      SectionElementDef section = new SectionElementDef(report);
      section.setID("Section1");
      report.addElement(section);
      bind(section, 4, folder -> groupOnName((Container) folder.getComponentAt(3)));
      assertEquals(6, section.getTable().getRowCount());
      assertEquals(1.0, section.getTable().getObject(2, 0));
      SectionUtil.generateFields(section, null);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      SectionElementDef copy = (SectionElementDef) Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read().getElement("Section1");
      SectionLens group = Util.getSection(copy.getSection(), 1);
      assertEquals("NAME", SectionUtil.getField(group.getSectionHeader()[0].getElement(0)));
      assertEquals("ID", SectionUtil.getField(group.getSectionFooter()[0].getElement(0)));
      assertSame(copy.getReport(), group.getSectionFooter()[0].getReport(), "a band's report");
      assertEquals(2, ((SectionBand[]) group.getSectionContent())[0].getElementCount());
   }

   @Test
   public void conditionsFilterRows() throws Exception {
      BindingAttr binding = new BindingAttr();
      binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "customers"));
      ConditionList conds = new ConditionList();
      conds.append(new ConditionItem(new BaseField("NAME"), equal("Bob"), 0));
      binding.setConditionAttr(new ConditionAttr(conds));
      DesignSession session = DesignSession.getDesignSession();
      TableLens lens = session.getData(binding, null, null);
      assertEquals(2, lens.getRowCount(), "the header and Bob's row");
      assertEquals("Bob", lens.getObject(1, 1));

      conds.append(new JunctionOperator(JunctionOperator.OR, 0));
      conds.append(new ConditionItem(new BaseField("ID"), equal(1), 0));
      assertEquals(3, session.getData(binding, null, null).getRowCount(), "Bob or ID 1");

      conds.setJunctionOperator(1, JunctionOperator.AND);
      assertEquals(1, session.getData(binding, null, null).getRowCount(), "Bob and ID 1");

      Condition like = equal("A.%");
      like.setOperation(Condition.LIKE);
      conds.setJunctionOperator(1, JunctionOperator.OR);
      conds.setConditionItem(2, new BaseField("NAME"), like);
      assertEquals(2, session.getData(binding, null, null).getRowCount(), "Bob; Ann is no A.");
   }

   /**
    * A condition made on the condition tab on a numeric column compares numbers (AMOUNT > 9
    * keeps 10, 20 and 30); its field list offers each selected column once (then the columns of
    * the query's table).
    */
   @Test
   public void numericConditionComparesNumbers() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      bind(table, "sales", 3, folder -> {
         Container pane = (Container) folder.getComponentAt(2);
         JComboBox fields = (JComboBox) find(pane, "FieldCB");
         assertEquals(12, fields.getItemCount(), "each column once, then the table's columns");
         fields.setSelectedIndex(1);
         assertEquals("AMOUNT", fields.getSelectedItem().toString());
         ((JComboBox) find(pane, "All Operator")).setSelectedIndex(3);
         find(pane, fendato.report.design.ConditionEditor.ComparisonPane.class).editor
            .setValue(9);
         ((AbstractButton) find(pane, "Apply")).doClick();
      });
      assertEquals(4, table.getTable().getRowCount(), "the header and the 3 amounts over 9");
   }

   /**
    * A condition on a table column that the condition tab offers but the query doesn't select
    * (CUSTOMERS.ID; the query selects ORDERS.ID) keeps the rows of that column's value.
    */
   @Test
   public void conditionOnTableColumnNotSelected() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      bind(table, "custorders", 3, folder -> {
         Container pane = (Container) folder.getComponentAt(2);
         JComboBox fields = (JComboBox) find(pane, "FieldCB");

         for(int i = 0; i < fields.getItemCount(); i++) {
            if("CUSTOMERS.ID".equals(fields.getItemAt(i).toString())) {
               fields.setSelectedIndex(i);
            }
         }

         find(pane, fendato.report.design.ConditionEditor.ComparisonPane.class).editor
            .setValue(1);
         ((AbstractButton) find(pane, "Apply")).doClick();
      });
      assertEquals(java.util.Set.of("Ann 12"), rows(table.getTable()), "Ann's order");
   }

   /**
    * A condition with no value (AMOUNT greater than nothing) is refused on the condition tab with
    * its message and not added.
    */
   @Test
   public void emptyConditionValueRefused() throws Exception {
      assertRefused(3, pane -> {});
   }

   /**
    * A between with one value (AMOUNT between 1 and nothing) is refused as well.
    */
   @Test
   public void betweenWithOneValueRefused() throws Exception {
      assertRefused(4, pane -> find(pane, fendato.report.design.ConditionEditor.PairPane.class)
         .editor1.setValue(1));
   }

   /**
    * On the condition tab of a table bound to the sales query, a condition on AMOUNT with an
    * operator, edited further, is refused on Apply with its message and not added.
    */
   private static void assertRefused(int operator, Consumer<Container> edit) throws Exception {
      BindingDialog dialog = open(new TableElementDef(new StyleSheet()), "sales");
      ConditionFilterPane[] pane = new ConditionFilterPane[1];
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = (ConditionFilterPane) tabs(dialog, 3).getComponentAt(2);
         ((JComboBox) find(pane[0], "FieldCB")).setSelectedIndex(1);
         ((JComboBox) find(pane[0], "All Operator")).setSelectedIndex(operator);
         edit.accept(pane[0]);
         SwingUtilities.invokeLater(((AbstractButton) find(pane[0], "Apply"))::doClick);
      });
      JOptionPane msg = null;

      for(int i = 0; i < 100 && msg == null; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            msg = msg == null && win.isShowing() ? find(win, JOptionPane.class) : msg;
         }
      }

      assertNotNull(msg, "the message");
      assertEquals(fendato.util.Catalog.getCatalog().getString(
         "common.condition.inputConditionValue"), msg.getMessage());
      SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(msg)::dispose);
      assertEquals(0, pane[0].cond.getConditionList().getSize(), "no condition added");
      SwingUtilities.invokeAndWait(() ->
         ((AbstractButton) find(dialog.getContentPane(), "Cancel")).doClick());
   }

   /**
    * A table column picked on the columns tab (CUSTOMERS.ID; the query selects ORDERS.ID) shows
    * its own values, and stays picked after the condition tab is filled.
    */
   @Test
   public void pickedTableColumnKeepsItsValues() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingDialog dialog = open(table, "custorders");
      SwingUtilities.invokeAndWait(() -> {
         Container pane = (Container) tabs(dialog, 2).getComponentAt(1);
         STree tree = (STree) find(pane, "Selection Columns");
         tree.setSelectionPath(tree.findNode("CUSTOMERS\uFFFEID").getTreePath());
         ((AbstractButton) find(pane, "AddColumnB")).doClick();
         pane = (Container) tabs(dialog, 3).getComponentAt(2);
         ((JComboBox) find(pane, "FieldCB")).setSelectedIndex(0);
         find(pane, fendato.report.design.ConditionEditor.ComparisonPane.class).editor
            .setValue("Bob");
         ((AbstractButton) find(pane, "Apply")).doClick();
      });
      finish(dialog, 5);
      TableLens lens = table.getTable();
      assertEquals(3, lens.getRowCount(), "the header and Bob's orders");
      assertEquals("CUSTOMERS.ID", lens.getObject(0, 2));
      assertEquals(2, lens.getObject(1, 2), "Bob's ID");
      assertEquals(2, lens.getObject(2, 2), "Bob's ID");
   }

   /**
    * A query whose SQL groups (the orders' customers) offers its own fields alone: no table
    * column on the columns tab, in the condition's field list or on the grouping tab.
    */
   @Test
   public void groupedQueryOffersNoTableColumns() throws Exception {
      query((JDBCDataSource) XFactory.getRepository().getDataSource("sales"), "custs", "ORDERS",
         "CUST");
      JDBCQuery query = (JDBCQuery) XFactory.getRepository().getQuery("custs");
      ((UniformSQL) query.getSQLDefinition()).setGroupBy(new Object[] {"ORDERS.CUST"});
      XFactory.getRepository().updateQuery(query, null);
      BindingDialog dialog = open(new TableElementDef(new StyleSheet()), "custs");
      SwingUtilities.invokeAndWait(() -> {
         assertNull(((STree) find((Container) tabs(dialog, 2).getComponentAt(1),
            "Selection Columns")).findNode("ORDERS"), "the columns tab");
         assertEquals(1, ((JComboBox) find((Container) tabs(dialog, 3).getComponentAt(2),
            "FieldCB")).getItemCount(), "the condition's fields");
         STree tree = (STree) find((Container) tabs(dialog, 4).getComponentAt(3),
            "Available Columns");
         assertNull(tree.findNode("ORDERS"), "the grouping tab");
         assertNotNull(tree.findNode("Query Fields\uFFFECUST"), "the query's field");
         ((AbstractButton) find(dialog.getContentPane(), "Cancel")).doClick();
      });
   }

   /**
    * A table of AMOUNT alone grouped on the grouping tab by a query field that isn't picked
    * (REGION) with the sum of AMOUNT: each region's rows, then its sum with the region.
    */
   @Test
   public void groupByQueryFieldNotPicked() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingDialog dialog = open(table, "sales");
      SwingUtilities.invokeAndWait(() -> {
         Container pane = (Container) tabs(dialog, 2).getComponentAt(1);
         ((AbstractButton) find(pane, "RemoveAllColumnB")).doClick();
         STree tree = (STree) find(pane, "Selection Columns");
         tree.setSelectionPath(tree.findNode("Query Fields\uFFFEAMOUNT").getTreePath());
         ((AbstractButton) find(pane, "AddColumnB")).doClick();
         pane = (Container) tabs(dialog, 4).getComponentAt(3);
         tree = (STree) find(pane, "Available Columns");
         tree.setSelectionPath(tree.findNode("Query Fields\uFFFEREGION").getTreePath());
         ((AbstractButton) find(pane, "AddGroupB")).doClick();
         tree.setSelectionPath(tree.findNode("Selected Fields\uFFFEAMOUNT").getTreePath());
         ((AbstractButton) find(pane, "AddSumB")).doClick();
      });
      finish(dialog, 5);
      assertRows(table, new Object[][] {{10, "E"}, {20, "E"}, {30.0, "E"}, {30, "W"},
         {30.0, "W"}, {60.0, null}});
   }

   /**
    * Query > Refresh runs the bound elements' queries again: a row added to the database shows,
    * in a table of the report and in one in a section's header band.
    */
   @Test
   public void refreshRefillsBoundTables() throws Exception {
      StyleSheet report = new StyleSheet();
      TableElementDef table = new TableElementDef(report);
      report.addElement(table);
      BindingAttr binding = new BindingAttr(TableElementDef.class);
      binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "sales", "customers"));
      table.setBindingAttr(binding);
      SectionElementDef section = new SectionElementDef(report);
      report.addElement(section);
      TableElementDef inner = new TableElementDef(report);
      section.getSection().getSectionHeader()[0].addElement(inner);
      inner.setBindingAttr((BindingAttr) binding.clone());
      fendato.report.design.DesignPane pane = new fendato.report.design.DesignPane();
      fendato.report.design.action.RefreshAction refresh =
         new fendato.report.design.action.RefreshAction();
      SwingUtilities.invokeAndWait(() -> {
         pane.print(report);
         refresh.setActive(pane);
      });

      try(Statement stmt = conn.createStatement()) {
         stmt.execute("insert into CUSTOMERS values(3, 'Cy')");
         SwingUtilities.invokeAndWait(() -> refresh.actionPerformed(
            new java.awt.event.ActionEvent(pane, 0, "")));
         assertEquals(4, table.getTable().getRowCount(), "the header and 3 customers");
         assertEquals("Cy", table.getTable().getObject(3, 1));
         assertEquals("Cy", inner.getTable().getObject(3, 1), "the table in the header band");
      }
      finally {
         conn.createStatement().execute("delete from CUSTOMERS where ID = 3");
      }
   }

   /**
    * Embedded Data > Edit opens the embedded data editor; the cells typed there reach the table
    * and stay after Finish.
    */
   @Test
   public void embeddedDataEditReachesTable() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingDialog dialog = open(table, "customers");
      SwingUtilities.invokeAndWait(() -> {
         SourcePane source = find(dialog.getContentPane(), SourcePane.class);
         source.qtree.setSelectionPath(((BindingTreeModel) source.qtree.getModel()).getTreePath(
            new SourceAttr(SourceAttr.EMBEDDED_DATA, null, "Embedded Data")));
         AbstractButton edit = (AbstractButton) find(source, "Edit Query");
         assertTrue(edit.isEnabled());
         SwingUtilities.invokeLater(edit::doClick);
      });
      Window editor = DataViewListDialogTest.find(fendato.report.design.TableDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         JTable cells = find(editor, JTable.class);
         cells.setValueAt("ITEM", 0, 0);
         cells.setValueAt("pen", 1, 0);
         ((AbstractButton) find(editor, "OK")).doClick();
      });
      finish(dialog, 5);
      assertEquals(SourceAttr.EMBEDDED_DATA, table.getBindingAttr().getSourceAttr().getType());
      assertEquals("ITEM", table.getTable().getObject(0, 0));
      assertEquals("pen", table.getTable().getObject(1, 0));
   }

   /**
    * A table bound to a data model's logical model on the source tab gets the rows of its
    * entities' attributes, the tables of its physical view joined as the view joins them.
    */
   @Test
   public void logicalModelBindingFillsRows() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      finish(openModel(table, new String[][] {{"Customer", "Name", "CUSTOMERS", "NAME"},
         {"Order", "Amount", "ORDERS", "AMOUNT"}}), 5);

      TableLens lens = table.getTable();
      assertEquals(4, lens.getRowCount(), "the header and an order each row");
      assertEquals("Customer.Name", lens.getObject(0, 0));
      assertEquals(java.util.Set.of("Ann 3", "Bob 5", "Bob 7"), rows(lens));
   }

   /**
    * Two attributes of a logical model over columns of one name (entities named after their
    * tables, as the data modeler names them) each show their own column's values.
    */
   @Test
   public void modelColumnsOfOneNameKeepTheirValues() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      finish(openModel(table, new String[][] {{"CUSTOMERS", "ID", "CUSTOMERS", "ID"},
         {"ORDERS", "ID", "ORDERS", "ID"}}), 5);
      assertEquals(java.util.Set.of("1 12", "2 10", "2 11"), rows(table.getTable()));
   }

   /**
    * Add all columns on the columns tab of a logical model binding adds none of the columns
    * the tab starts with again.
    */
   @Test
   public void addAllKeepsModelColumnsOnce() throws Exception {
      TableElementDef table = new TableElementDef(new StyleSheet());
      BindingDialog dialog = openModel(table, new String[][] {
         {"Customer", "Name", "CUSTOMERS", "NAME"}, {"Order", "Amount", "ORDERS", "AMOUNT"}});
      int[] start = new int[1];
      SwingUtilities.invokeAndWait(() -> {
         ColumnSelectionPane pane = (ColumnSelectionPane) tabs(dialog, 2).getComponentAt(1);
         start[0] = pane.colMD.getSize();
         ((AbstractButton) find(pane, "AddAllColumnB")).doClick();
      });
      finish(dialog, 2);
      assertEquals(2, start[0], "the model's columns");
      assertEquals(2, table.getBindingAttr().getColumnSelectionAttr().getFieldCount());
   }

   /**
    * Register a data model of CUSTOMERS and ORDERS (joined on the customer) whose logical model
    * has an entity for each attribute given {entity, attribute, table, column}, and open the
    * binding dialog on an element with the logical model picked on the source tab.
    */
   private static BindingDialog openModel(BindableElement elem, String[][] attrs)
      throws Exception
   {
      fendato.uql.erm.XDataModel model = new fendato.uql.erm.XDataModel("sales");
      model.addPartition("view").addTable("CUSTOMERS");
      model.getPartition("view").addTable("ORDERS");
      model.getPartition("view").addRelationship(
         new fendato.uql.erm.XRelationship("CUSTOMERS", "ID", "ORDERS", "CUST", "="));
      fendato.uql.erm.XLogicalModel lm = new fendato.uql.erm.XLogicalModel("salesmodel");
      lm.setPartition("view");

      for(String[] attr : attrs) {
         fendato.uql.erm.XEntity entity = new fendato.uql.erm.XEntity(attr[0]);
         entity.addAttribute(new fendato.uql.erm.XAttribute(attr[1], attr[2], attr[3]));
         lm.addEntity(entity);
      }

      model.addLogicalModel(lm);
      XFactory.getRepository().updateDataModel(model, null);
      BindingDialog dialog = open(elem, "customers");
      SwingUtilities.invokeAndWait(() -> {
         SourcePane source = find(dialog.getContentPane(), SourcePane.class);
         source.qtree.setSelectionPath(((BindingTreeModel) source.qtree.getModel())
            .getTreePath(new SourceAttr(SourceAttr.MODEL, "sales", "salesmodel")));
      });
      return dialog;
   }

   /**
    * The rows of a table, each its first two values.
    */
   private static java.util.Set rows(TableLens lens) {
      java.util.Set rows = new java.util.HashSet();

      for(int r = 1; r < lens.getRowCount(); r++) {
         rows.add(lens.getObject(r, 0) + " " + lens.getObject(r, 1));
      }

      return rows;
   }

   private static Condition equal(Object val) {
      Condition cond = new Condition();
      cond.setOperation(Condition.EQUAL_TO);
      cond.addValue(val);
      return cond;
   }

   public static <T> T find(Container cont, Class<T> cls) {
      for(Component comp : cont.getComponents()) {
         Object found = cls.isInstance(comp) ? comp :
            comp instanceof Container ? find((Container) comp, cls) : null;

         if(found != null) {
            return (T) found;
         }
      }

      return null;
   }

   static Component find(Container cont, String name) {
      for(Component comp : cont.getComponents()) {
         if(name.equals(comp.getName()) ||
            comp instanceof AbstractButton && name.equals(((AbstractButton) comp).getText()))
         {
            return comp;
         }

         if(comp instanceof Container) {
            Component found = find((Container) comp, name);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }

   private static final String URL = "jdbc:h2:mem:binding;DB_CLOSE_DELAY=-1";
   private static Connection conn;
}
