/*
 * Tests the JDBC query path against a named in-memory H2 database. A class-wide setup creates two
 * linked tables with fixed rows, points both registry files into a temp directory, and registers
 * one data source that the tests reuse. Queries are built in the model by joinQuery or parsed from
 * SQL text, checked as generated SQL, and then run through the repository to check rows,
 * parameters and output types. Other tests read the database's meta data and save and reload a
 * query through the registry file named in ReportEnv. The static connection, directory and data
 * source are shared, so setUp must run before any test.
 */
package fendato.uql;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.uql.jdbc.*;
import java.io.File;
import java.nio.file.Files;
import java.sql.*;
import org.junit.jupiter.api.*;

/**
 * JDBC queries on an H2 database named in the registry: SQL written from the model, rows,
 * meta data, the registry files and SQL read back into the model.
 */
public class JDBCQueryTest {
   @BeforeAll
   public static void setUp() throws Exception {
      // Both registry properties point into a fresh temp directory, so the data sources and
      // queries saved here stay out of files used by other runs.
      dir = Files.createTempDirectory("uql").toFile();
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after connections close, so the
      // repository's own connections to the same URL see these tables.
      conn = DriverManager.getConnection(URL);

      try(Statement stmt = conn.createStatement()) {
         stmt.execute("create table CUSTOMERS(ID int primary key, NAME varchar(20))");
         stmt.execute("create table ORDERS(OID int primary key, CUST int references " +
            "CUSTOMERS(ID), TOTAL double)");
         stmt.execute("insert into CUSTOMERS values(1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
         // Ann (1) has totals 5.5 and 20, Bob (2) has 30, and Cy (3) has none; the expected row
         // counts and orders below follow from this data.
         stmt.execute("insert into ORDERS values(10, 1, 5.5), (11, 1, 20), (12, 2, 30)");
      }

      ds = new JDBCDataSource("sales");
      ds.setURL(URL);
      ds.setDriver("org.h2.Driver");
      // Registering writes the data source to the registry file set above, so queries holding it
      // can be executed through the repository.
      XFactory.getRepository().updateDataSource(ds, null);
   }

   @AfterAll
   public static void tearDown() throws Exception {
      conn.close();
   }

   /**
    * Builds a fresh model on each call, so a test may change its copy: CUSTOMERS under its own
    * name, ORDERS aliased as O, an inner join CUSTOMERS.ID = O.CUST, the filter O.TOTAL > 10, and
    * descending order by total.
    */
   private static UniformSQL joinQuery() {
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("CUSTOMERS", "CUSTOMERS");
      sql.addTable("O", "ORDERS");
      sql.addField(new XField(null, "NAME", "CUSTOMERS", "string"));
      sql.addField(new XField(null, "TOTAL", "O", "double"));
      sql.getSelection().addColumn("CUSTOMERS.NAME");
      sql.getSelection().addColumn("O.TOTAL");
      sql.addJoin(new XJoin(new XExpression("CUSTOMERS.ID", "Field"),
         new XExpression("O.CUST", "Field"), "="));
      sql.setWhere(new XBinaryCondition(new XExpression("O.TOTAL", "Field"),
         new XExpression(10, "Value"), ">"));
      sql.setOrderBy("O.TOTAL", "desc");
      return sql;
   }

   @Test
   public void joinedQueryGivesSQLAndRows() throws Exception {
      JDBCQuery query = new JDBCQuery();
      query.setName("big orders");
      query.setDataSource(ds);
      query.setSQLDefinition(joinQuery());

      // With a plain join, the tables are written comma-separated with the alias after the table
      // name, and the join condition goes into WHERE ahead of the filter, joined by AND.
      assertEquals("SELECT CUSTOMERS.NAME, O.TOTAL FROM CUSTOMERS, ORDERS O WHERE " +
         "CUSTOMERS.ID = O.CUST AND O.TOTAL > 10 ORDER BY O.TOTAL DESC",
         query.getSQLDefinition().getSQLString());

      // Ann's 5.5 order fails TOTAL > 10, which leaves Bob 30 and Ann 20; descending order by
      // total puts Bob first.
      XTableNode rows = (XTableNode) XFactory.getRepository().execute(
         new Object(), query, new VariableTable(), true);
      assertTrue(rows.next());
      assertEquals("Bob", rows.getObject(0));
      assertTrue(rows.next());
      assertEquals("Ann", rows.getObject(0));
      assertFalse(rows.next());

      // a type set on a column is the output's type
      query.getSQLDefinition().getSelection().setType("O.TOTAL", "string");
      // Child 1 of the output type is the second selected column, O.TOTAL, so the type set on the
      // selection replaces double.
      assertEquals("string", ((fendato.uql.schema.XTypeNode) query.getOutputType(null)
         .getChild(1)).getType());
   }

   @Test
   public void outerJoinKeepsUnmatchedRows() throws Exception {
      // The filter is removed and the inner join is replaced by a left outer join, which is
      // written into FROM with an ON clause instead of WHERE.
      UniformSQL sql = joinQuery();
      sql.setWhere(null);
      sql.removeAllJoins();
      sql.addJoin(new XJoin(new XExpression("CUSTOMERS.ID", "Field"),
         new XExpression("O.CUST", "Field"), SQLHelper.LEFT_OUTERJOIN));
      assertEquals("SELECT CUSTOMERS.NAME, O.TOTAL FROM CUSTOMERS LEFT OUTER JOIN ORDERS O " +
         "ON CUSTOMERS.ID = O.CUST ORDER BY O.TOTAL DESC", sql.getSQLString());

      JDBCQuery query = new JDBCQuery();
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, null);
      int count = 0;

      while(rows.next()) {
         count++;
      }

      // Ann appears twice, Bob once, and Cy once with a null total because she has no orders,
      // giving 4 rows.
      assertEquals(4, count);
   }

   @Test
   public void valuesAndVariablesBecomeParameters() throws Exception {
      UniformSQL sql = joinQuery();
      sql.setWhere(new XBinaryCondition(new XExpression("CUSTOMERS.NAME", "Field"),
         new XExpression("who", "Variable"), "="));
      JDBCQuery query = new JDBCQuery();
      query.setDataSource(ds);
      query.setSQLDefinition(sql);

      java.util.List<Object> params = new java.util.ArrayList<>();
      // getSQL writes a "?" for the variable and adds the UserVariable itself to params, one entry
      // per placeholder in order.
      assertTrue(JDBCHandler.getSQL(query, params).contains("CUSTOMERS.NAME = ?"));
      assertEquals("who", ((fendato.uql.schema.UserVariable) params.get(0)).getName());

      VariableTable vars = new VariableTable();
      // The value is bound as one literal string, so its quotes become part of the compared name
      // and no customer matches.
      vars.put("who", "Ann' or '1'='1");
      XTableNode rows = XFactory.getRepository().execute(new Object(), query, vars);
      assertFalse(rows.next());

      // the query's default is used where no value is given
      fendato.uql.schema.UserVariable who = new fendato.uql.schema.UserVariable("who");
      who.setValueNode(fendato.uql.schema.XValueNode.createValueNode("Bob", "value"));
      query.addUserVariable(who);
      // With no variable table, the value comes from the default on the query's UserVariable; the
      // filter has no total condition, so Bob's single order gives one row.
      rows = XFactory.getRepository().execute(new Object(), query, null);
      assertTrue(rows.next());
      assertEquals("Bob", rows.getObject(0));
      // The parameters reported for the query carry the same default value.
      assertEquals("Bob", XFactory.getRepository().getQueryParameters(null, query, true)[0]
         .getValue());
   }

   @Test
   public void plainSQLIsReadBackIntoTheModel() {
      UniformSQL sql = new UniformSQL("select distinct c.NAME as who, sum(o.TOTAL) " +
         "from CUSTOMERS c inner join ORDERS o on c.ID = o.CUST " +
         "where o.TOTAL between 1 and 100 and c.NAME like 'A%' group by c.NAME " +
         "having sum(o.TOTAL) > 2 order by c.NAME");
      assertEquals(UniformSQL.PARSE_SUCCESS, sql.getParseResult());
      assertEquals(2, sql.getTableCount());
      assertEquals(1, sql.getJoins().length);
      assertEquals("c.NAME", sql.getSelection().getColumn(0));
      assertEquals("who", sql.getSelection().getAlias(0));
      assertTrue(sql.isDistinct());
      // When regenerated, the explicit inner join becomes a comma join with its condition moved to
      // WHERE, the original WHERE is wrapped in parentheses and ANDed, keywords are upper-cased,
      // and sum is kept as written.
      assertEquals("SELECT DISTINCT c.NAME AS who, sum(o.TOTAL) FROM CUSTOMERS c, ORDERS o " +
         "WHERE c.ID = o.CUST AND (o.TOTAL BETWEEN 1 AND 100 AND c.NAME LIKE 'A%') " +
         "GROUP BY c.NAME HAVING sum(o.TOTAL) > 2 ORDER BY c.NAME",
         SQLHelper.getSQLHelper(sql).generateSentence());

      // A UNION makes parsing fail, both at the top level and inside a subquery in FROM.
      assertEquals(UniformSQL.PARSE_FAILED,
         new UniformSQL("select a from t union select b from u").getParseResult());
      assertEquals(UniformSQL.PARSE_FAILED, new UniformSQL("select x.a from " +
         "(select a from t union select b from u) x").getParseResult());
   }

   @Test
   public void inListKeepsItsVariableAndCommas() {
      UniformSQL sql = new UniformSQL("select NAME from CUSTOMERS where NAME in ($(who)) " +
         "or NAME in ('Bob, Jr', 'Cy')");
      // With the stored text cleared, the expected output is the SQL written from the parsed
      // model: columns gain the CUSTOMERS prefix, $(who) becomes a placeholder, and keywords are
      // upper-cased.
      sql.setSQLString(null);
      java.util.List<Object> params = new java.util.ArrayList<>();
      // The comma inside the quoted 'Bob, Jr' does not split the literal, so the second IN list
      // keeps its two items.
      assertEquals("SELECT CUSTOMERS.NAME FROM CUSTOMERS WHERE CUSTOMERS.NAME IN (?) OR " +
         "CUSTOMERS.NAME IN ('Bob, Jr', 'Cy')", sql.toSQL(SQLHelper.getSQLHelper(sql), params));
      assertEquals("who", ((fendato.uql.schema.UserVariable) params.get(0)).getName());
   }

   @Test
   public void metaDataGivesTablesColumnsAndKeys() throws Exception {
      XRepository repo = XFactory.getRepository();
      // A null node asks for the top level, whose children are named by table.
      XNode root = repo.getMetaData(new Object(), ds, null);
      XNode customers = root.getChild("CUSTOMERS");
      assertNotNull(customers);
      assertNotNull(root.getChild("ORDERS"));

      // Passing a table node returns its columns under this.Result; ID comes back with the type
      // name integer.
      XNode cols = repo.getMetaData(new Object(), ds, customers).getNode("this.Result");
      assertEquals("ID", cols.getChild(0).getName());
      assertEquals("integer", ((fendato.uql.schema.XTypeNode) cols.getChild(0)).getType());

      // A clone of the table node marked KEYRELATION asks for key relations instead of columns;
      // the first one is the foreign key ORDERS.CUST that references CUSTOMERS.
      XNode keys = (XNode) customers.clone();
      keys.setAttribute("type", "KEYRELATION");
      XNode rel = repo.getMetaData(new Object(), ds, keys).getChild(0);
      assertEquals("ORDERS", rel.getAttribute("fkTableName"));
      assertEquals("CUST", rel.getAttribute("fkColumnName"));
   }

   @Test
   public void registryKeepsQueriesInTheConfiguredFile() throws Exception {
      JDBCQuery query = new JDBCQuery();
      query.setName("saved");
      query.setDataSource(ds);
      query.setSQLDefinition(joinQuery());
      // Saving writes the query to the configured file, q.xml.
      XFactory.getRepository().updateQuery(query, null);
      assertTrue(new File(dir, "q.xml").exists());

      // another registry file, then back: read from the file
      ReportEnv.setProperty("query.registry.file", new File(dir, "other.xml").getPath());
      // With the property pointing at another file, the saved query is not found, so lookups
      // follow the file that is configured when they are made.
      assertNull(XFactory.getRepository().getQuery("saved"));
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());

      File copy = new File(dir, "q2.xml");
      // Reading from a copy under a new name shows that the query is rebuilt from the file's
      // contents, including its data source and SQL.
      Files.copy(new File(dir, "q.xml").toPath(), copy.toPath());
      ReportEnv.setProperty("query.registry.file", copy.getPath());
      JDBCQuery read = (JDBCQuery) XFactory.getRepository().getQuery("saved");
      assertEquals("sales", read.getDataSource().getName());
      assertEquals(query.getSQLDefinition().getSQLString(),
         read.getSQLDefinition().getSQLString());
      // The property is restored so that later saves again use q.xml.
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
   }

   private static final String URL = "jdbc:h2:mem:uqltest;DB_CLOSE_DELAY=-1";
   private static File dir;
   private static Connection conn;
   private static JDBCDataSource ds;
}
