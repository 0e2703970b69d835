/*
 * Stand-in for the Crystal Reports converter, which can't be had here. It reads each input
 * file, writes a report template (.srt, through the template writer Builder) for it holding the
 * file's readable text runs as text elements, counts a warning through MigratorUtil for the
 * layout, data and formulas it does not convert, and answers null for an input it cannot read.
 */
package fendato.report.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Migrator {
   public void setEnv(String datasourceFile, String queryFile, String datasourcePrefix,
                      String queryPrefix, String subreportSuffix, String logFile,
                      boolean discardUnsupported) {
      this.logFile = logFile;
   }

   public void setMergeEqual(boolean merge) {
      this.mergeEqual = merge;
   }

   /**
    * Migrate one report. Returns the output file, or null if the input can't be read or the
    * output can't be written.
    */
   public File migrate(String input, String output) {
      byte[] data;

      try {
         data = Files.readAllBytes(new File(input).toPath());
      }
      catch(IOException ex) {
         log(logFile, "Failed: " + input + ": " + ex);
         return null;
      }

      List<String> texts = textRuns(data);
      File out = new File(output);

      fendato.report.StyleSheet report = new fendato.report.StyleSheet();

      for(String text : texts) {
         report.addElement(new fendato.report.internal.TextElementDef(report, text));
      }

      try(java.io.OutputStream stream = new FileOutputStream(out)) {
         Builder.getBuilder(Builder.TEMPLATE, stream).write(report);
      }
      catch(IOException ex) {
         log(logFile, "Failed: " + output + ": " + ex);
         return null;
      }

      MigratorUtil.addWarning(input + ": layout, data and formulas are not converted",
                              logFile);

      log(logFile, "Migrated: " + input + " -> " + output);
      return out;
   }

   /**
    * The runs of printable characters of four or more in the data, equal runs merged when asked.
    */
   private List<String> textRuns(byte[] data) {
      List<String> list = new ArrayList<>();
      ByteArrayOutputStream run = new ByteArrayOutputStream();

      for(int i = 0; i <= data.length; i++) {
         int b = i < data.length ? data[i] & 0xff : 0;

         if(b >= 0x20 && b < 0x7f) {
            run.write(b);
            continue;
         }

         String text = new String(run.toByteArray(), StandardCharsets.US_ASCII).trim();
         run.reset();

         if(text.length() >= 4 && !(mergeEqual && list.contains(text))) {
            list.add(text);
         }
      }

      return list;
   }

   static void log(String logFile, String msg) {
      if(logFile == null || logFile.length() == 0) {
         return;
      }

      try(PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
         writer.println(msg);
      }
      catch(IOException ex) {
         System.err.println(msg);
      }
   }

   private String logFile;
   private boolean mergeEqual;
}
