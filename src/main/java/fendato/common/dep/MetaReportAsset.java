/*
 * Represents one meta-report stored in LibManager as a deployable asset, identified by its library
 * path. getDependencies collects dependency records through the inherited parameter-sheet,
 * user-variable, script and report helpers. writeContent exports the report as a jar entry whose
 * body is an optional marked comment block followed by the template text. parseContent reads that
 * same layout back and stores the report in the library. toIdentifier and parseIdentifier
 * round-trip the path through the "<class name>^<path>" form.
 */
package fendato.common.dep;

import fendato.report.LibManager;
import fendato.report.MetaReport;
import fendato.report.ReportSheet;
import fendato.report.io.Builder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

public class MetaReportAsset extends AbstractReportAsset {
   public static final String METAREPORT = "METAREPORT";

   public MetaReportAsset() {
   }

   public MetaReportAsset(String path) {
      this();
      this.metaReport = path;
   }

   /**
    * Parameter sheets and scripts share the "common.xasset.meta" description, while user variables
    * use "common.xasset.bean1". All results accumulate in one vector.
    */
   public XAssetDependency[] getDependencies() {
      Vector dep = new Vector();
      LibManager manager = LibManager.getManager();
      ReportSheet metaReport = (ReportSheet) manager.getMetaReport(
         this.metaReport);
      processParameterSheets(metaReport, dep, 
         catalog.getString("common.xasset.meta", this.metaReport));
      processUserVariables(metaReport, dep, 
         catalog.getString("common.xasset.bean1", this.metaReport));
      processReportScripts(metaReport, dep, 
         catalog.getString("common.xasset.meta", this.metaReport));
      processReport(metaReport, dep);

      return (XAssetDependency[]) dep.toArray(
         new XAssetDependency[dep.size()]);
   }

   public String getPath() {
      return metaReport;
   }

   public String getType() {
      return METAREPORT;
   }

   /**
    * Meta-reports have no owning user.
    */
   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<path>"; e.g. "fendato.common.dep.MetaReportAsset^a/b"
    * sets the path to "a/b". An id for another class leaves the path unchanged.
    */
   public void parseIdentifier(String id) {
      int index = id.indexOf("^");

      if (!id.substring(0, index).equals(getClass().getName())) {
         return;
      }

      metaReport = id.substring(index + 1);
   }

   /**
    * Only the path identifies a meta-report; the name argument is ignored.
    */
   public void parseIdentifier(String path, String name) {
      this.metaReport = path;
   }

   public String toIdentifier() {
      return this.getClass().getName() + "^" + metaReport;
   }

   /**
    * Parse content.
    */
   public synchronized void parseContent(InputStream input, XAssetConfig config)
      throws Exception
   {
      BufferedReader reader = new BufferedReader(new InputStreamReader(input));
      StringBuffer comment = new StringBuffer();
      String line = reader.readLine();
      ByteArrayOutputStream os = new ByteArrayOutputStream();

      if(line == null) {
         return;
      }

      // A leading "__COMMENT__" line opens a comment block that ends at "__END OF COMMENT__".
      // Those lines are kept apart from the template. Without the marker, the first line is
      // already template text and must go into the buffer.
      if(line.equals("__COMMENT__")) {
         while((line = reader.readLine()) != null && 
               !line.equals("__END OF COMMENT__")) 
         {
            comment.append(line + "\n");
         }
      }
      else {
         os.write((line + "\n").getBytes());
      }

      // Each remaining line is re-terminated with "\n", rebuilding the template text that the
      // Builder parses.
      while((line = reader.readLine()) != null) {
         os.write((line + "\n").getBytes());
      }

      os.flush();

      Builder builder = Builder.getBuilder(Builder.TEMPLATE, 
         new ByteArrayInputStream(os.toByteArray()));
      os.close();
      input.close();

      ReportSheet report = builder.read();
      LibManager lcache = LibManager.getManager();
      // A null config never overwrites, so existing meta-reports are kept.
      boolean overwrite = config != null && config.isOverwriting();

      if(report != null) {
         // An existing meta-report at this path is left untouched unless overwriting, so its
         // stored comment is also kept.
         if(lcache.getMetaReport(metaReport) != null && !overwrite) {
            return;
         }

         lcache.setMetaReport(metaReport, (MetaReport) report);

         // An empty comment block leaves any stored comment unchanged.
         if(comment.length() > 0) {
            lcache.setMetaReportComment(metaReport, comment.toString());
         }

         lcache.save();
      }
   }

   /**
    * Write content.
    */
   public synchronized void writeContent(OutputStream output) throws Exception {
      JarOutputStream os = getJarOutputStream(output);
      LibManager manager = LibManager.getManager();
      ReportSheet report = (ReportSheet) manager.getMetaReport(metaReport);

      // A missing meta-report adds no entry to the jar.
      if(report == null) {
         return;
      }

      updateEmbeddedInfo(report);
      // deploySubreports runs before this asset's own entry is put, so this report's entry follows
      // anything it adds.
      deploySubreports(report, os, getPath());
      // The entry name is the type, an underscore and the identifier passed through
      // replaceFilePath. For path "a/b", that is "METAREPORT_" plus the converted form of
      // "fendato.common.dep.MetaReportAsset^a/b".
      os.putNextEntry(new ZipEntry(getType() + "_" + 
         replaceFilePath(toIdentifier())));

      String comment = manager.getMetaReportComment(metaReport);

      // Blank comments are skipped. Otherwise the marker lines written here are exactly the ones
      // parseContent looks for.
      if(comment != null && comment.trim().length() > 0) {
         PrintWriter writer = new PrintWriter(os);

         writer.println("__COMMENT__");
         writer.print(comment);

         // Puts the end marker on its own line, because parseContent matches it as a whole line.
         if(!comment.endsWith("\n")) {
            writer.println();
         }

         writer.println("__END OF COMMENT__");
         // The writer is flushed but not closed, since closing a PrintWriter closes the jar stream
         // that the template is still written to.
         writer.flush();
      }

      Builder builder = Builder.getBuilder(Builder.TEMPLATE, os);
      builder.write(report);
      os.flush();
   }

   private String metaReport;
}
