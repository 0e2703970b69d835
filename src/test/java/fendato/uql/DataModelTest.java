/*
 * Exercises data models held by the repository: a physical view with its joins, a logical model
 * whose entity attributes map to columns, and a virtual private model, written to the registry and
 * read back. It also covers deep cloning of a logical model's measures and dimensions, the join
 * status of a view, scripted security rules and the grouping of condition lists into SQL. setUp
 * points both registry properties at one new temporary directory that every test shares.
 */
package fendato.uql;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.erm.*;
import fendato.uql.jdbc.*;
import fendato.uql.jdbc.util.ConditionListHandler;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.jupiter.api.*;

/**
 * Data models: physical views and their joins, logical model entities mapped to columns,
 * virtual private models, kept in the registry; and the condition lists of the query panes.
 */
public class DataModelTest {
   @BeforeAll
   public static void setUp() throws Exception {
      File dir = Files.createTempDirectory("uqlmodel").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
   }

   @Test
   public void logicalModelEntityMapsToItsColumns() throws Exception {
      XDataModel model = new XDataModel("sales");
      XPartition view = model.addPartition("view");
      view.addTable("CUSTOMERS");
      view.addTable("ORDERS");
      view.addRelationship(new XRelationship("CUSTOMERS", "ID", "ORDERS", "CUST", "="));

      XLogicalModel lm = new XLogicalModel("buyers");
      lm.setPartition("view");
      XEntity entity = new XEntity("Customer");
      entity.addAttribute(new XAttribute("Name", "CUSTOMERS", "NAME"));
      ExpressionAttribute spent = new ExpressionAttribute("Spent");
      spent.setExpression("sum(ORDERS.TOTAL)");
      spent.setAggregateExpression(true);
      entity.addAttribute(spent);
      lm.addEntity(entity);
      model.addLogicalModel(lm);
      model.addVirtualPrivateModel(new VirtualPrivateModel("east only"));
      // Writes the whole model, logical model and virtual private model included, to the registry
      // file named above.
      XFactory.getRepository().updateDataModel(model, null);

      // a fresh registry read from the file
      String file = ReportEnv.getProperty("datasource.registry.file");
      // Looking up names under a second file and then switching back makes the next getDataModel
      // load "sales" from ds.xml again, which assertNotSame confirms.
      ReportEnv.setProperty("datasource.registry.file", file + ".x");
      XFactory.getRepository().getDataModelNames();
      ReportEnv.setProperty("datasource.registry.file", file);

      XDataModel read = XFactory.getRepository().getDataModel("sales");
      assertNotSame(model, read);
      XAttribute name = read.getLogicalModel("buyers").getEntity("Customer").getAttribute("Name");
      assertEquals("CUSTOMERS", name.getTable());
      assertEquals("NAME", name.getColumn());
      XAttribute expr = read.getLogicalModel("buyers").getEntity("Customer")
         .getAttribute("Spent");
      assertTrue(expr instanceof ExpressionAttribute);
      assertEquals("sum(ORDERS.TOTAL)", ((ExpressionAttribute) expr).getExpression());
      // The data source is never set on the logical model itself; the test expects it to come from
      // the model's name once it is added.
      assertEquals("sales", read.getLogicalModel("buyers").getDataSource());
      // The single relationship is the CUSTOMERS.ID to ORDERS.CUST join added above.
      assertEquals(1, read.getPartition("view").getRelationshipCount());
      assertNotNull(read.getVirtualPrivateModel("east only"));
   }

   @Test
   public void editingTheCubeOfACopyKeepsTheOriginal() {
      XDataModel model = new XDataModel("sales");
      XLogicalModel lm = new XLogicalModel("buyers");
      lm.addMeasure(new XMeasure("Total"));
      XMeasure derived = new XMeasure("Share");
      derived.setDataRef(new ExpressionRef(null, "Share"));
      lm.addMeasure(derived);
      ERMDimension dim = new ERMDimension("Place");
      dim.addLevel(new ERMCubeMember("City"));
      lm.addDimension(dim);
      model.addLogicalModel(lm);

      XLogicalModel copy = ((XDataModel) model.clone()).getLogicalModel("buyers");
      copy.getMeasure("Total").setAggregate("Count");
      ((ExpressionRef) copy.getMeasure("Share").getDataRef()).setExpression("1");
      ((ERMDimension) copy.getDimension("Place")).renameLevel("City", "Town");

      // A new XMeasure's aggregate is expected to be "Sum", so the copy's change to "Count" must
      // not reach the original.
      assertEquals("Sum", lm.getMeasure("Total").getAggregate());
      // The original ExpressionRef was built with a null expression and must stay null after the
      // copy's ref is set to "1".
      assertNull(((ExpressionRef) derived.getDataRef()).getExpression());
      assertNotNull(dim.getLevel("City"));
   }

   @Test
   public void physicalViewTellsCyclesAndUnjoinedTables() {
      XPartition view = new XPartition("v");
      view.addTable("A");
      view.addTable("B");
      view.addTable("C");
      view.addRelationship(new XRelationship("A", "id", "B", "a", "="));
      // Status 2 while a table is unjoined: C has no relationship yet.
      assertEquals(2, view.getStatus());
      assertArrayEquals(new String[] {"C"}, view.getUnjoinedTables());

      XRelationship bc = new XRelationship("B", "id", "C", "b", "=");
      view.addRelationship(bc);
      // With A-B and B-C, all three tables are joined and there is no cycle, so the status is 0.
      assertEquals(0, view.getStatus());

      XRelationship ca = new XRelationship("C", "id", "A", "c", "=");
      view.addRelationship(ca);
      // Adding C-A closes the loop A-B-C-A, giving status 1 and putting all three relationships in
      // the cycle list.
      assertEquals(1, view.getStatus());
      assertEquals(3, view.getCycleRelationships().size());

      ca.setWeakJoin(true);
      // Marking one join of the loop as weak is expected to break the cycle, so the status returns
      // to 0.
      assertEquals(0, view.getStatus());

      // an auto alias gives the table a copy for each table joining it
      AutoAlias auto = new AutoAlias();
      AutoAlias.IncomingJoin join = new AutoAlias.IncomingJoin();
      join.setSourceTable("A");
      join.setAlias("B_A");
      auto.addIncomingJoin(join);
      view.setAutoAlias("B", auto);
      // applyAutoAliases returns a partition, so the alias results are checked on that result
      // rather than on view.
      XPartition applied = view.applyAutoAliases();
      assertEquals("B", applied.getAliasTable("B_A"));
      // The join from A is expected to move to the alias B_A, leaving no A to B relationship.
      assertNotNull(applied.findRelationship("A", "B_A"));
      assertNull(applied.findRelationship("A", "B"));
   }

   @Test
   public void virtualPrivateModelScriptsDecide() {
      VirtualPrivateModel vpm = new VirtualPrivateModel("managers");
      vpm.setScript("roles.indexOf('manager') >= 0");
      XPrincipal boss = new XPrincipal("ann", new String[] {"manager"}, new String[0]);
      XPrincipal clerk = new XPrincipal("bob", new String[] {"clerk"}, new String[0]);
      // The script reads the principal's roles: ann has "manager", so the script holds for her and
      // fails for bob.
      assertTrue(vpm.evaluate(new String[0], new String[0], null, boss));
      assertFalse(vpm.evaluate(new String[0], new String[0], null, clerk));

      VpmCondition cond = new VpmCondition("region");
      cond.setTable("ORDERS");
      cond.setCondition(new XBinaryCondition(new XExpression("ORDERS.REGION", "Field"),
         new XExpression("East", "Value"), "="));
      // The condition applies only when its table is among the tables given; for ORDERS it renders
      // as SQL with the value quoted.
      assertEquals("ORDERS.REGION = 'East'", cond.evaluate(new String[] {"ORDERS"}, null, null,
         new JDBCDataSource("db"), null, boss));
      // With only CUSTOMERS in the query, the condition gives null.
      assertNull(cond.evaluate(new String[] {"CUSTOMERS"}, null, null, new JDBCDataSource("db"),
         null, boss));

      HiddenColumns hidden = new HiddenColumns();
      hidden.addHiddenColumn(new AttributeRef("ORDERS", "TOTAL"));
      hidden.addRole("clerk");
      // ann has no "clerk" role, so nothing is hidden from her; bob gets the column back as
      // "table.column".
      assertEquals(0, hidden.evaluate(null, null, null, boss).length);
      assertArrayEquals(new String[] {"ORDERS.TOTAL"}, hidden.evaluate(null, null, null, clerk));
      // a script that gives false keeps the columns hidden from the roles
      hidden.setScript("false");
      assertArrayEquals(new String[] {"ORDERS.TOTAL"}, hidden.evaluate(null, null, null, clerk));
   }

   @Test
   public void conditionListLevelsGroupTheSQLCondition() {
      ConditionList list = new ConditionList();
      XFilterNode a = cond("A.X", 1);
      XFilterNode b = cond("A.Y", 2);
      XFilterNode c = cond("A.Z", 3);

      // a and (b or c): b and c one level deeper
      HierarchyList items = new HierarchyList() {
         public ConditionList getConditionList() { return null; }
         public ConditionItem getConditionItem(int i) { return null; }
         public JunctionOperator getJunctionOperator(int i) { return null; }
         public void parseXML(org.w3c.dom.Element e) { }
         public void writeXML(java.io.PrintWriter w) { }
         public void replaceVariables(VariableTable v) { }
         public fendato.uql.schema.UserVariable[] getAllVariables() { return null; }
      };
      // Each item carries a level, and items at level 1 are grouped in parentheses after the level
      // 0 junction.
      items.append(new XFilterNodeItem(a, 0));
      items.append(new XSetItem(new XSet("and"), 0));
      items.append(new XFilterNodeItem(b, 1));
      items.append(new XSetItem(new XSet("or"), 1));
      items.append(new XFilterNodeItem(c, 1));

      XFilterNode tree = new ConditionListHandler().createXFilterNode(items);
      assertEquals("A.X = 1 AND (A.Y = 2 OR A.Z = 3)", tree.toSQL(new SQLHelper(), null));

      // moving a condition keeps each position's level; removing takes its junction too
      fendato.uql.util.HierarchyListModel model = new fendato.uql.util.HierarchyListModel(items);
      // moveDown(0) is expected to return 2: the first condition moves past the junction, and each
      // position keeps its level, so A.Y takes level 0 and A.X joins the group.
      assertEquals(0, model.moveDown(0) - 2);
      assertEquals("A.Y = 2 AND (A.X = 1 OR A.Z = 3)", new ConditionListHandler()
         .createXFilterNode(items).toSQL(new SQLHelper(), null));
      // Item 4 is the last condition; removing it also takes its "or" junction, leaving 3 of the 5
      // items.
      model.removeConditionItem(4);
      assertEquals(3, model.getSize());
   }

   /**
    * Builds "field = value", which toSQL renders as "A.X = 1".
    */
   private static XFilterNode cond(String field, int val) {
      return new XBinaryCondition(new XExpression(field, "Field"), new XExpression(val, "Value"),
         "=");
   }
}
