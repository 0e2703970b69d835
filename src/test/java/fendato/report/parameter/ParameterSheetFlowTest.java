/*
 * Checks the rules of a parameter flow in one pass. A library file in a temporary directory holds
 * two sheets, and the flow adds a third sheet, "Gone", that the library never gets. Links are
 * added until only the unreached sheet keeps the flow invalid. Then sync drops that sheet, and a
 * clone taken before sync shows that the copy keeps its own sheet list.
 */
package fendato.report.parameter;

import fendato.report.LibManager;
import fendato.report.ParameterSheet;
import fendato.report.ReportEnv;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules of a parameter flow: links that close a cycle are found, a flow is valid only when
 * the start leads on and every sheet is reached and leads on, and sheets gone from the library
 * are dropped with their links.
 */
public class ParameterSheetFlowTest {
   @Test
   public void flowRules() throws Exception {
      File dir = Files.createTempDirectory("flow").toFile();
      // The library path is set before LibManager.getManager, so the manager works on the
      // temporary file and knows only Region and Product.
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      LibManager lib = LibManager.getManager();
      lib.setParameterSheet("Region", new ParameterSheet());
      lib.setParameterSheet("Product", new ParameterSheet());

      ParameterSheetFlow flow = new ParameterSheetFlow();
      assertTrue(flow.isEmpty());
      flow.addInfo(new ParameterSheetInfo(ParameterSheetFlow.START));
      flow.addInfo(new ParameterSheetInfo(ParameterSheetFlow.END));
      flow.addParameterSheet("Region");
      flow.addParameterSheet("Product");
      flow.addParameterSheet("Gone");
      flow.addLink(new ParameterSheetLink(ParameterSheetFlow.START, "Region"));
      flow.addLink(new ParameterSheetLink("Region", "Product"));
      assertFalse(flow.isValid(), "Product leads nowhere");
      flow.addLink(new ParameterSheetLink("Product", ParameterSheetFlow.END));
      flow.addLink(new ParameterSheetLink("Gone", ParameterSheetFlow.END));
      // Gone links on to END, but nothing links to Gone, so the flow stays invalid even though
      // START now reaches END through Region and Product.
      assertFalse(flow.isValid(), "Gone is not reached");

      assertTrue(flow.isCycleLink("Product", "Region"));
      assertFalse(flow.isCycleLink("Region", ParameterSheetFlow.END));
      assertTrue(flow.containslink(new ParameterSheetLink("Region", "Product")));

      // Cloned before sync, so the copy still lists all three sheets when it is checked at the
      // end.
      ParameterSheetFlow copy = (ParameterSheetFlow) flow.clone();
      // sync returns the names it removed.
      assertArrayEquals(new String[] {"Gone"}, flow.sync());
      assertEquals(0, flow.getLinks("Gone", ParameterSheetFlow.OUT_LINK).size());
      assertTrue(flow.isValid());
      assertArrayEquals(new String[] {"Region", "Product"}, flow.getParameterSheets(false));
      assertEquals(3, copy.getParameterSheets(false).length, "a clone keeps its own sheets");
   }
}
