/*
 * Runs the migration window on one readable input and one missing path, waits until its migrating
 * dialog has stopped, then checks the success, failure and warning counts and the converted
 * output.
 */
package fendato.report.design;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class MigratorWinTest {
   @Test
   void migrationCountsSuccessAndFailure() throws Exception {
      File dir = Files.createTempDirectory("migrate").toFile();
      File good = new File(dir, "sales.rpt");
      Files.write(good.toPath(), "\0\1Sales Report\0\2Region Total\0".getBytes("ISO-8859-1"));
      File missing = new File(dir, "missing.rpt");
      File out = new File(dir, "out");
      out.mkdir();

      MigratorWin win = new MigratorWin();
      // The arguments are the two inputs, the output directory, six unset settings passed as null,
      // and a log file in the temporary directory.
      win.populate(new String[] {good.getPath(), missing.getPath()}, out.getPath(),
                   null, null, null, null, null, null, new File(dir, "log.txt").getPath());
      win.okB.doClick();

      MigratorWin.MigratingDialog dlg = null;

      // Polls up to 400 times at 50 ms, about 20 seconds, until the dialog is found and has
      // stopped.
      for(int i = 0; i < 400 && (dlg == null || !dlg.stopMigrating); i++) {
         Thread.sleep(50);

         for(java.awt.Window w : java.awt.Window.getWindows()) {
            if(w instanceof MigratorWin.MigratingDialog) {
               dlg = (MigratorWin.MigratingDialog) w;
            }
         }
      }

      assertTrue(dlg != null && dlg.stopMigrating);
      // sales.rpt counts as the one success and the missing path as the one failure.
      assertEquals(1, dlg.success);
      assertEquals(1, dlg.fails);
      assertEquals(1, dlg.warnings);
      // the summary shows when the dialog repaints after the counts are set
      DialogWatcher.nextMessage(2000);
      // a run ended before the dialog's first repaint shows no summary: its Finished button closes it
      javax.swing.SwingUtilities.invokeAndWait(dlg::dispose);

      // The output file takes the input's name with the .srt extension and is read as UTF-8.
      String srt = new String(Files.readAllBytes(new File(out, "sales.srt").toPath()), "UTF-8");
      assertTrue(srt.contains("Sales Report") && srt.contains("Region Total"), srt);
      assertFalse(new File(out, "missing.srt").exists());
   }
}
