/*
 * Exercises text, object and SOAP data sources end to end. Each test builds a source, often stores
 * it and its query in registry files under one temporary directory, then runs the query through
 * the repository and checks the rows. Text sources read a CSV with quoted fields and conversions.
 * Object and SOAP sources turn the public methods of Orders and OrdersStub into requests and
 * filter rows with node path conditions. Swing panes and wizards are driven by component name
 * through find, and ids reads the id column of a query's rows.
 */
package fendato.uql;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.object.ObjectDataSource;
import fendato.uql.object.gui.ObjectDataSourceProperty;
import fendato.uql.path.XSelection;
import fendato.uql.text.*;
import fendato.uql.util.HierQuery;
import fendato.uql.util.gui.HierQueryWizard;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.*;

/**
 * Text, object and SOAP data sources: rows read from a sample file, from a loader class's and
 * a binding stub's methods, kept in and read back from the registry files.
 */
public class DataSourceKindsTest {
   @BeforeAll
   public static void setUp() throws Exception {
      // The directory is kept in a static field because tests also write their CSV files into it.
      dir = Files.createTempDirectory("uqlkinds").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
   }

   @Test
   public void textDataSourceReadsTheSampleColumns() throws Exception {
      File file = new File(dir, "sales.csv");
      // The header has a quoted name with a comma, "West, coast" is quoted, one line is blank and
      // North has no units, so three data rows are expected.
      Files.write(file.toPath(), Arrays.asList("region,\"units, sold\",day",
         "East,12,2024-01-05", "\"West, coast\",7,2024-02-01", "", "North,,2024-03-09"));

      TextDataSource ds = new TextDataSource();
      ds.setName("sales");
      ds.setURL(file.getPath());
      ds.addRequest("all");
      TextOutput out = new TextOutput();
      XSelection spec = new XSelection();

      for(String alias : new String[] {"region", "units", "day"}) {
         // Column names come from the count before each add, giving column0 to column2 with
         // aliases region, units and day.
         spec.setAlias(spec.addColumn("column" + spec.getColumnCount()), alias);
      }

      // column1 becomes an Integer and column2 a date parsed with the given pattern.
      spec.setConversion("column1", "integer", null);
      spec.setConversion("column2", "date", "yyyy-MM-dd");
      out.setTableSpec(spec);
      out.setSelectedCols(new int[] {0, 1, 2});
      ds.setRequestOutputType("all", out);
      XFactory.getRepository().updateDataSource(ds, null);

      // read back from the registry file
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "other.xml").getPath());
      // Under another file the source is unknown; switching back makes the lookup read it from
      // ds.xml, hence assertNotSame.
      assertNull(XFactory.getRepository().getDataSource("sales"));
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      TextDataSource read = (TextDataSource) XFactory.getRepository().getDataSource("sales");
      assertNotSame(ds, read);
      assertEquals(3, read.getRequestOutputType("all").getChildCount());
      // The second output column carries the integer type set by the conversion.
      assertEquals("integer",
         ((fendato.uql.schema.XTypeNode) read.getRequestOutputType("all").getChild(1)).getType());

      TextQuery query = new TextQuery();
      query.setName("units");
      query.setDataSource(read);
      query.setRequest("all");
      // Columns are returned in the selected order, so day comes first and units second.
      query.setSelectedCols(new int[] {2, 1});
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);

      assertEquals("day", rows.getName(0));
      assertEquals("units", rows.getName(1));
      assertTrue(rows.next());
      assertEquals(java.sql.Date.valueOf("2024-01-05"), rows.getObject(0));
      assertEquals(12, rows.getObject(1));
      assertTrue(rows.next());
      assertEquals(7, rows.getObject(1));
      assertTrue(rows.next());
      // North's empty units field converts to null, and the blank line gives no row, so next then
      // returns false.
      assertNull(rows.getObject(1));
      assertFalse(rows.next());

      // split keeps the quoted field whole despite its comma, and stripOffQuote removes the
      // quotes.
      assertArrayEquals(new String[] {"West, coast", "7"}, new String[] {
         TextHandler.stripOffQuote(TextHandler.split("\"West, coast\",7", ",")[0]),
         TextHandler.split("\"West, coast\",7", ",")[1]});
   }

   @Test
   public void textQueryWithoutHeaderReadsTheFirstLine() throws Exception {
      File file = new File(dir, "plain.csv");
      Files.write(file.toPath(), Arrays.asList("East,12", "West,7"));
      TextDataSource ds = new TextDataSource();
      ds.setURL(file.getPath());
      ds.addRequest("all");
      TextOutput out = new TextOutput();
      XSelection spec = new XSelection();
      spec.addColumn("column0");
      out.setTableSpec(spec);
      out.setSelectedCols(new int[] {0});
      ds.setRequestOutputType("all", out);
      TextQuery query = new TextQuery();
      query.setDataSource(ds);
      query.setRequest("all");
      // With the header row turned off, "East,12" is the first data row rather than column names.
      query.setFirstHeaderRow(false);
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);
      assertTrue(rows.next());
      assertEquals("East", rows.getObject(0));
   }

   /**
    * A loader class the object data source calls.
    */
   public static class Orders {
      /**
       * Returns orders o1 to o4 with totals 10 to 40, keeping those with total >= min: min 25
       * gives o3 and o4, min 0 gives all four.
       */
      public List<Order> getOrders(int min) {
         List<Order> list = new ArrayList<>();

         for(int i = 1; i <= 4; i++) {
            if(i * 10 >= min) {
               list.add(new Order("o" + i, i * 10.0));
            }
         }

         return list;
      }

      /**
       * A second request, so importInterface finds two requests; it returns one value, not a list.
       */
      public String getName() {
         return "orders";
      }
   }

   public static class Order {
      public Order(String id, double total) {
         this.id = id;
         this.total = total;
      }

      public String getId() {
         return id;
      }

      public double getTotal() {
         return total;
      }

      private final String id;
      private final double total;
   }

   @Test
   public void objectDataSourceCallsTheLoaderMethods() throws Exception {
      ObjectDataSource ds = new ObjectDataSource();
      ds.setName("objects");
      // Every type name resolves to Order, so list elements expose id and total.
      ds.setTypeResolver(name -> Order.class);
      ds.importInterface(Orders.class);

      assertEquals(2, ds.getRequestCount());
      assertNotNull(ds.getRequestOutputType("getOrders").getChild("total"));
      XFactory.getRepository().updateDataSource(ds, null);
      HierQuery query = new HierQuery();
      query.setName("orders");
      query.setDataSource(ds);
      query.setRequest("getOrders");
      XFactory.getRepository().updateQuery(query, null);

      // the request's argument, shown by its name, is set on the Parameters tab and applied
      javax.swing.SwingUtilities.invokeAndWait(() -> {
         ObjectDataSourceProperty pane = new ObjectDataSourceProperty();
         // The pane edits a clone, and its result is stored under the name "objects" below,
         // replacing the stored source.
         pane.setDataSource((XDataSource) ds.clone());
         ((javax.swing.JList) find(pane, "ObjectItemList")).setSelectedValue("getOrders", false);
         javax.swing.JTree tree = (javax.swing.JTree) find(pane, "ParameterTree");
         // Row 1 of the parameter tree is the request's only argument, shown as "arg0".
         assertEquals("arg0", tree.getPathForRow(1).getLastPathComponent().toString());
         tree.setSelectionRow(1);
         ((javax.swing.JTextField) find(pane, "IntegerEditor")).setText("25");
         ((javax.swing.JButton) find(pane, "Apply")).doClick();

         try {
            XFactory.getRepository().updateDataSource(pane.getDataSource(), "objects");
         }
         catch(Exception ex) {
            // The lambda cannot throw checked exceptions, so failures are rethrown unchecked and
            // reach the test through invokeAndWait.
            throw new RuntimeException(ex);
         }
      });

      assertEquals(Arrays.asList("o3", "o4"), ids(XFactory.getRepository().getQuery("orders")));
   }

   @Test
   public void hierQueryConditionIsSavedAndFilters() throws Exception {
      ObjectDataSource ds = new ObjectDataSource();
      ds.setName("filtered");
      ds.setTypeResolver(name -> Order.class);
      ds.importInterface(Orders.class);
      // min 0 returns all four orders; the condition keeps totals above 5 and below 35, namely 10,
      // 20 and 30, giving o1 to o3.
      ds.getRequestParameters("getOrders").getChild(0).setValue("0");
      XFactory.getRepository().updateDataSource(ds, null);
      HierQuery query = new HierQuery();
      query.setName("big");
      query.setDataSource(ds);
      query.setRequest("getOrders");
      query.setNodePath(fendato.uql.path.XNodePath.parse("_output_[(total > '5') and (total < 35)]"));
      XFactory.getRepository().updateQuery(query, null);

      // read back from the registry file
      ReportEnv.setProperty("query.registry.file", new File(dir, "other.xml").getPath());
      assertNull(XFactory.getRepository().getQuery("big"));
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      XQuery read = XFactory.getRepository().getQuery("big");
      assertNotSame(query, read);
      assertEquals(Arrays.asList("o1", "o2", "o3"), ids(read));
   }

   /**
    * A binding stub of a SOAP service: its methods are the service's requests.
    */
   public static class OrdersStub {
      public Order[] findOrders(String prefix) {
         // Totals 0.25 and 3 with the prefix "q" give q1 and q2; the condition total > 1 keeps
         // only q2.
         return new Order[] {new Order(prefix + "1", 0.25), new Order(prefix + "2", 3)};
      }
   }

   @Test
   public void soapQueryRunsItsRequestThroughTheStub() throws Exception {
      fendato.uql.soap.SoapDataSource ds = new fendato.uql.soap.SoapDataSource();
      ds.setName("service");
      ds.importInterface(OrdersStub.class);
      ds.getRequestParameters("findOrders").getChild(0).setValue("q");
      HierQuery query = new HierQuery();
      query.setDataSource(ds);
      query.setRequest("findOrders");
      query.setNodePath(fendato.uql.path.XNodePath.parse("_output_[total > 1]"));
      assertEquals(Arrays.asList("q2"), ids(query));
   }

   @Test
   public void worksheetReadsBackFromItsSheetElement() throws Exception {
      fendato.uql.asset.Worksheet sheet = new fendato.uql.asset.Worksheet();
      sheet.setDescription("sales");
      sheet.addAssembly(new fendato.uql.asset.internal.EmbeddedTableAssemblyInfo("t",
         new fendato.uql.util.XEmbeddedTable(new Class[] {String.class, java.sql.Date.class},
            new Object[][] {{"id", "day"}, {"o1", java.sql.Date.valueOf("2024-01-05")}})));
      java.io.StringWriter xml = new java.io.StringWriter();
      // The worksheet is written to XML and parsed into a new Worksheet, so the checks test the
      // round trip.
      sheet.writeXML(new java.io.PrintWriter(xml));
      fendato.uql.asset.Worksheet read = new fendato.uql.asset.Worksheet();
      read.parseXML(fendato.util.Tool.parseXML(new java.io.ByteArrayInputStream(
         xml.toString().getBytes("UTF-8"))).getDocumentElement());

      assertEquals("sales", read.getDescription());
      assertEquals(java.sql.Date.valueOf("2024-01-05"),
         ((fendato.uql.asset.internal.EmbeddedTableAssemblyInfo) read.getAssembly("t"))
         .getEmbeddedData().getObject(1, 1));
   }

   /**
    * The ids of a query's rows.
    */
   private static List<Object> ids(XQuery query) throws Exception {
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);
      List<Object> ids = new ArrayList<>();

      while(rows.next()) {
         // Looks up the column named id among the first two columns, so it works whichever of id
         // and total comes first.
         ids.add(rows.getObject(Arrays.asList(rows.getName(0), rows.getName(1)).indexOf("id")));
      }

      return ids;
   }

   @Test
   public void queryWizardPicksTheValueOfASingleValueRequest() throws Exception {
      ObjectDataSource ds = new ObjectDataSource();
      ds.setName("names");
      ds.importInterface(Orders.class);
      HierQuery query = new HierQuery();
      query.setDataSource(ds);
      query.setRequest("getName");
      // A one-element array lets the initializer block record the Finish state for the test.
      boolean[] finish = new boolean[1];

      HierQueryWizard wizard = new HierQueryWizard() {
         {
            setQuery(query);
            // The initializer runs during construction: it sets the query, selects the root's
            // first child, presses Add and then reads whether Finish is enabled.
            fieldsPane.addSelectedNode(fieldsPane.getRoot().getChild(0));
            ((javax.swing.JButton) find(fieldsPane, "Add")).doClick();
            finish[0] = finishB.isEnabled();
         }
      };

      assertTrue(finish[0]);
      assertSame(query, wizard.getQuery());
      // For a single-value request the selected column is named "_output_".
      assertEquals("_output_", query.getSelection().getColumn(0));
      assertEquals("_output_", query.getOutputType(null).getChild(0).getName());
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);
      assertTrue(rows.next());
      assertEquals("orders", rows.getObject(0));
   }

   @Test
   public void queryWizardKeepsANegatedCondition() throws Exception {
      ObjectDataSource ds = new ObjectDataSource();
      ds.setTypeResolver(name -> Order.class);
      ds.importInterface(Orders.class);
      ds.getRequestParameters("getOrders").getChild(0).setValue("0");
      HierQuery query = new HierQuery();
      query.setDataSource(ds);
      query.setRequest("getOrders");
      query.setNodePath(fendato.uql.path.XNodePath.parse("_output_[not (total > 25)]"));
      // Constructing the wizard with the query and reading it back must keep the negation: not
      // above 25 leaves totals 10 and 20.
      new HierQueryWizard() {{ setQuery(query); getQuery(); }};
      assertEquals(Arrays.asList("o1", "o2"), ids(query));
   }

   @Test
   public void conditionWizardKeepsANegatedComparison() throws Exception {
      fendato.uql.schema.XTypeNode root = new fendato.uql.schema.XTypeNode("order");
      root.addChild(new fendato.uql.schema.XTypeNode("total", "integer"));
      fendato.uql.util.gui.XConditionEditor editor = new fendato.uql.util.gui.XConditionEditor();
      editor.setRoot(root);
      assertTrue(editor.setCondition("not (total > 25)"));
      // The editor rewrites the negated comparison as the opposite operator.
      assertEquals("(total <= 25)", editor.getCondition());
   }

   @Test
   public void conditionEditorQuotesAnApostrophe() throws Exception {
      fendato.uql.util.gui.ConditionEditor editor = new fendato.uql.util.gui.ConditionEditor(
         new fendato.uql.schema.XTypeNode("name", "string"), true);
      ((javax.swing.JTextField) find(editor, "conditioneditor.texteditor")).setText("O'Brien");
      // The apostrophe is doubled inside the single-quoted value.
      assertTrue(editor.getCondition().endsWith("'O''Brien'"), editor.getCondition());
   }

   /**
    * Searches depth-first through nested containers and returns the first component with the given
    * name, or null.
    */
   private static java.awt.Component find(java.awt.Container cont, String name) {
      for(java.awt.Component comp : cont.getComponents()) {
         java.awt.Component found = name.equals(comp.getName()) ? comp :
            comp instanceof java.awt.Container ? find((java.awt.Container) comp, name) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   private static File dir;
}
