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
      win.populate(new String[] {good.getPath(), missing.getPath()}, out.getPath(),
                   null, null, null, null, null, null, new File(dir, "log.txt").getPath());
      win.okB.doClick();

      String summary = DialogWatcher.nextMessage(20000);
      assertNotNull(summary);
      assertTrue(summary.startsWith("1 files migrated successfully with 1 warnings.1 failed."),
                 summary);

      String srt = new String(Files.readAllBytes(new File(out, "sales.srt").toPath()), "UTF-8");
      assertTrue(srt.contains("Sales Report") && srt.contains("Region Total"), srt);
      assertFalse(new File(out, "missing.srt").exists());
   }
}
