/*
 * Drives a DateRangeDialog built on the context of a new worksheet that an ExploratoryAnalyzer
 * opens. Each test runs whole on the Swing event thread through invokeAndWait and reaches the
 * dialog's private widgets by reflection. One test picks the "This Year" condition, adds it, names
 * the range and presses OK, then finds a WSDateRange under that name in the worksheet. The other
 * test double-clicks a source item and checks that it lands in the destination list.
 */
package fendato.report.design.composition;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.NewWorksheetEvent;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.DateRange;
import fendato.uql.asset.internal.AssetUtil;
import fendato.uql.asset.internal.ConditionAssemblyInfo;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The date range dialog on the context of a new worksheet, as its start
 * opens it.
 */
class DateRangeDialogTest {
   @AfterAll
   static void reset() {
      // the analyzer made its repository the program's one
      AssetUtil.setAssetRepository(true, null);
   }

   @BeforeAll
   static void settings() throws Exception {
      // A fresh temporary directory per run holds the designer properties file, so the run does
      // not share it with any other run.
      File dir = Files.createTempDirectory("daterange").toFile();
      System.setProperty("designer.properties",
         new File(dir, "designer.properties").getPath());
   }

   /**
    * Looks the name up among the fields declared on DateRangeDialog itself, so obj must be that
    * dialog and a field inherited from a superclass is not found.
    */
   private static Object field(Object obj, String name) throws Exception {
      Field field = DateRangeDialog.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(obj);
   }

   @Test
   void rangeMadeInTheDialogReachesTheWorksheet() throws Exception {
      // An AssertionError passes through the catch below unchanged, and a checked exception is
      // wrapped; invokeAndWait rethrows either as an InvocationTargetException, which fails the
      // test.
      SwingUtilities.invokeAndWait(() -> {
         try {
            ExploratoryAnalyzer analyzer = new ExploratoryAnalyzer();
            analyzer.fireAssetEvent(new NewWorksheetEvent());
            WSContext ctx = analyzer.getCurrentWSContext();
            DateRangeDialog dialog = new DateRangeDialog(ctx);
            JList src = (JList) field(dialog, "srclist");
            assertTrue(src.getModel().getSize() > 0, "the built-in date conditions");
            // Stays -1 if no entry has that name; if several do, the last match wins.
            int idx = -1;

            for(int i = 0; i < src.getModel().getSize(); i++) {
               if("This Year".equals(((DateCondition) src.getModel().getElementAt(i)).getName())) {
                  idx = i;
               }
            }

            src.setSelectedIndex(idx);
            ((JButton) field(dialog, "addB")).doClick();
            ((JTextField) field(dialog, "nameTF")).setText("Current");
            dialog.setVisible(false);
            ((JButton) field(dialog, "okB")).doClick();

            // OK stores the range under the name typed into nameTF.
            WSObject obj = (WSObject) ctx.getObject("Current");
            assertTrue(obj instanceof WSDateRange);
            DateRange range = (DateRange) ((ConditionAssemblyInfo) obj.getAssemblyInfo()).
               getDateCondition();
            assertEquals("This Year", ((DateCondition) range.getDateConditions()[0]).getName());
            assertFalse(dialog.isDisplayable(), "the dialog closes when the range is made");
            analyzer.dispose();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
   }

   @Test
   void doubleClickOnASourceItemAddsIt() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         try {
            ExploratoryAnalyzer analyzer = new ExploratoryAnalyzer();
            analyzer.fireAssetEvent(new NewWorksheetEvent());
            DateRangeDialog dialog = new DateRangeDialog(analyzer.getCurrentWSContext());
            JList src = (JList) field(dialog, "srclist");
            JList dest = (JList) field(dialog, "destlist");
            Object item = src.getModel().getElementAt(0);
            src.setSelectedIndex(0);
            // A click event with click count 2 at (2, 2) and no modifiers; dispatching it straight
            // to the list runs its mouse listeners at once.
            src.dispatchEvent(new MouseEvent(src, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2,
               false));
            // The destination list starts empty, so one double click leaves exactly the clicked
            // item.
            assertEquals(1, dest.getModel().getSize());
            assertEquals(item, dest.getModel().getElementAt(0));
            dialog.dispose();
            analyzer.dispose();
         }
         catch(Exception ex) {
            throw new RuntimeException(ex);
         }
      });
   }
}
