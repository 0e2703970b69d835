/*
 * Checks grouping and crosstab results over one small table, then checks that a template written
 * by the template builder reads back with its formats and parameter choices. Each crosstab call
 * builds a fresh DefaultTableLens over ROWS. The same CrosstabAttr and CrosstabOption are changed
 * between calls, so each step in crosstabPivotsRows sees every setting made before it, and their
 * order matters.
 */
package fendato.report.internal;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.StyleSheet;
import fendato.report.TableLens;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.CrosstabOption;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.OrderInfo;
import fendato.report.internal.binding.TableOption;
import fendato.report.internal.binding.TopNInfo;
import fendato.report.io.Builder;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.schema.UserVariable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/**
 * A bound table's groups and crosstab: rows sorted by group with a summary row after each
 * group and a grand total; a crosstab's cells aggregate the rows of a row and column value,
 * with grand totals unless they are suppressed.
 */
public class DesignSessionTest {
   /**
    * Row 0 is the header. The sums are West 5+7=12, East 1+2=3, 2020 5+1=6, 2021 7+2=9, and all
    * 15. Tests reuse single rows of this array by index.
    */
   private static final Object[][] ROWS = {
      {"region", "year", "total"},
      {"West", 2020, 5}, {"East", 2020, 1}, {"West", 2021, 7}, {"East", 2021, 2}};

   @Test
   public void groupsGetSummaryRows() {
      GroupAttr attr = new GroupAttr();
      BaseField region = new BaseField("region");
      attr.addGroup(region);
      // Descending order on region puts West ahead of East.
      attr.setGroupOrder(region, new OrderInfo(OrderInfo.SORT_DESC));
      attr.addAggregate(new AggregateField(new BaseField("total"), "Sum"));
      TableLens table = DesignSession.group(new DefaultTableLens(ROWS), attr, new TableOption());

      // Traced: header at row 0, West rows at 1 and 2, West summary at 3, East rows at 4 and 5,
      // East summary at 6, grand total at 7.
      assertEquals(8, table.getRowCount(), "header, 2 groups of 2 rows and a summary, total");
      assertEquals("West", table.getObject(1, 0));
      // 5 + 7 gives 12, and sums come back as Double.
      assertEquals(12.0, table.getObject(3, 2), "West's sum");
      assertEquals("East", table.getObject(4, 0));
      assertEquals(15.0, table.getObject(7, 2), "grand total");

      TableOption option = new TableOption();
      option.setGrandTotal(false);
      // The same attr is reused with region summaries and the grand total turned off, leaving the
      // header plus the four data rows.
      attr.setSummarize(region, Boolean.FALSE);
      assertEquals(5, DesignSession.group(new DefaultTableLens(ROWS), attr, option)
         .getRowCount(), "no summaries");
   }

   @Test
   public void crosstabPivotsRows() {
      CrosstabAttr attr = new CrosstabAttr();
      attr.addRowHeader(new BaseField("region"));
      attr.addColHeader(new BaseField("year"));
      attr.addAggregate(new AggregateField(new BaseField("total"), "Sum"));
      CrosstabOption option = new CrosstabOption();
      TableLens table = DesignSession.crosstab(new DefaultTableLens(ROWS), attr, option);

      assertEquals(4, table.getRowCount(), "header, 2 regions, total");
      assertEquals(4, table.getColCount(), "header, 2 years, total");
      // West is at row 1 and East at row 2, with 2020 in column 1 and 2021 in column 2. So cell
      // (2,2) is East in 2021 (2), (3,2) is 7+2, (2,3) is 1+2, and (3,3) is 15.
      assertEquals(2021, table.getObject(0, 2));
      assertEquals("East", table.getObject(2, 0));
      assertEquals(2.0, table.getObject(2, 2));
      assertEquals(9.0, table.getObject(3, 2), "2021's total");
      assertEquals(3.0, table.getObject(2, 3), "East's total");
      assertEquals(15.0, table.getObject(3, 3));

      // The descending year order stays set on attr, so every later call in this test has 2021 in
      // column 1.
      attr.setHeaderOrder(attr.getColHeaders()[0], new OrderInfo(OrderInfo.SORT_DESC));
      table = DesignSession.crosstab(new DefaultTableLens(ROWS), attr, option);
      assertEquals(2021, table.getObject(0, 1), "the years descending");

      // Keeps the single top region ranked by summary column 0, the only aggregate, and gathers
      // the rest in an Others row. West's 12 beats East's 3, and with years descending, Others in
      // column 1 is East's 2021 value of 2.
      TopNInfo top = new TopNInfo();
      top.setTopN(1);
      top.setTopNSummaryCol(0);
      top.setOthers(true);
      attr.setTopN(attr.getRowHeaders()[0], top);
      table = DesignSession.crosstab(new DefaultTableLens(ROWS), attr, option);
      assertEquals("West", table.getObject(1, 0), "the top region");
      assertEquals("Others", table.getObject(2, 0));
      assertEquals(2.0, table.getObject(2, 1), "East's 2021 among the others");
      // ranked by the count (its percentage suffix aside): East has more rows, West more total
      Object[][] ranked = {ROWS[0], ROWS[1], ROWS[2], ROWS[4]};
      attr.getAggregate(0).setFormula("Count<1>");
      assertEquals("East", DesignSession.crosstab(new DefaultTableLens(ranked), attr, option)
         .getObject(1, 0));
      // Restores Sum and sets an empty TopNInfo. The row count of 3 below shows that both regions
      // are back.
      attr.getAggregate(0).setFormula("Sum");
      attr.setTopN(attr.getRowHeaders()[0], new TopNInfo());

      attr.setSuppressRowGrandTotal(true);
      attr.setSuppressColumnGrandTotal(true);
      // Without grand totals, rows are the header plus 2 regions and columns are the header plus 2
      // years.
      table = DesignSession.crosstab(new DefaultTableLens(ROWS), attr, option);
      assertEquals(3, table.getRowCount());
      assertEquals(3, table.getColCount());

      // a region with no row of a year: blank, or zero if the options fill blanks with zero
      Object[][] rows = {ROWS[0], ROWS[1], ROWS[4]};
      assertNull(DesignSession.crosstab(new DefaultTableLens(rows), attr, option)
         .getObject(1, 1));
      // The fill setting stays on option and turns the same empty cell into 0.0.
      option.setFillBlankWithZero(true);
      assertEquals(0.0, DesignSession.crosstab(new DefaultTableLens(rows), attr, option)
         .getObject(1, 1));
   }

   @Test
   public void serializedTemplateValuesReadBack() throws Exception {
      StyleSheet report = new StyleSheet();
      TextElementDef text = new TextElementDef(report, "Day");
      text.setAttr("format", new SimpleDateFormat("yyyy-MM-dd HH:mm"));
      report.addElement(text);
      report.addFormat(java.util.Date.class, new SimpleDateFormat("dd.MM.yyyy"));
      UserVariable var = new UserVariable("since");
      var.setChoices(new Object[] {java.sql.Timestamp.valueOf("2020-01-02 03:04:05"),
         new java.math.BigDecimal("1.5"), new byte[] {1}});
      report.addParameter(var);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Writes the template to memory and reads it back through the same TEMPLATE builder.
      // SimpleDateFormat.equals compares the pattern and symbols, so a rebuilt format with the
      // same pattern passes. Only the Timestamp and BigDecimal choices are compared.
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      StyleSheet copy = (StyleSheet) Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read();

      assertEquals(text.getAttr("format"),
         ((TextElementDef) copy.getElements().elementAt(0)).getAttr("format"));
      assertEquals(report.getFormat(java.util.Date.class), copy.getFormat(java.util.Date.class));
      assertEquals(var.getChoices()[0], copy.getParameter(0).getChoices()[0]);
      assertEquals(var.getChoices()[1], copy.getParameter(0).getChoices()[1]);
   }
}
