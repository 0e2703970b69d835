/*
 * Represents one parameter sheet stored in LibManager as a deployable asset, identified by its
 * library path. getDependencies scans only the sheet's scripts and report body through the
 * inherited helpers. writeContent exports the sheet as a jar entry holding an optional marked
 * comment block followed by template text. parseContent reads that layout back into the library,
 * replacing an existing sheet only when the config asks for overwriting.
 */
package fendato.common.dep;

import fendato.report.LibManager;
import fendato.report.ParameterSheet;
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

public class ParameterSheetAsset extends AbstractReportAsset {
   public static final String PARAMETERSHEET = "PARAMETERSHEET";

   public ParameterSheetAsset() {
   }

   public ParameterSheetAsset(String path) {
      this();
      this.parameterSheet = path;
   }

   public XAssetDependency[] getDependencies() {
      Vector dep = new Vector();
      LibManager manager = LibManager.getManager();
      ParameterSheet psheet = manager.getParameterSheet(
         this.parameterSheet);

      // An unknown path yields an empty array rather than null.
      if(psheet == null) {
         return new XAssetDependency[0];
      }

      // The script dependencies use the "common.xasset.parameterSheet" description, filled with
      // this sheet's path.
      processReportScripts(psheet, dep, catalog.getString(
         "common.xasset.parameterSheet", this.parameterSheet));
      processReport(psheet, dep);

      return (XAssetDependency[]) dep.toArray(
         new XAssetDependency[dep.size()]);
   }

   public String getPath() {
      return parameterSheet;
   }

   public String getType() {
      return PARAMETERSHEET;
   }

   /**
    * Parameter sheets have no owning user.
    */
   public String getUser() {
      return null;
   }

   /**
    * An id for another class leaves the path unchanged. For example,
    * "fendato.common.dep.ParameterSheetAsset^p1" sets the path to "p1".
    */
   public void parseIdentifier(String id) {
      int index = id.indexOf("^");

      if (!id.substring(0, index).equals(getClass().getName())) {
         return;
      }

      parameterSheet = id.substring(index + 1);
   }

   /**
    * Only the path is kept; the name argument is ignored.
    */
   public void parseIdentifier(String path, String name) {
      this.parameterSheet = path;
   }

   public String toIdentifier() {
      return this.getClass().getName() + "^" + parameterSheet;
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

      // A "__COMMENT__" first line starts a block running to "__END OF COMMENT__", collected
      // separately from the template. Otherwise the first line belongs to the template and is
      // buffered.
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

      // Each line is written back with "\n", rebuilding the template text for the Builder.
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
      // A null config counts as not overwriting.
      boolean overwrite = config != null && config.isOverwriting();

      if(report != null) {
         // An existing sheet is kept unless overwriting, and so is its stored comment.
         if(lcache.getParameterSheet(parameterSheet) != null && !overwrite) {
            return;
         }

         lcache.setParameterSheet(parameterSheet, (ParameterSheet) report);

         // An empty comment block leaves any stored comment unchanged.
         if(comment.length() > 0) {
            lcache.setParameterSheetComment(parameterSheet, comment.toString());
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
      ParameterSheet psheet = manager.getParameterSheet(parameterSheet);

      // A missing sheet adds no entry to the jar.
      if(psheet == null) {
         return;
      }

      updateEmbeddedInfo(psheet);
      // deploySubreports runs before this sheet's own entry is put.
      deploySubreports(psheet, os, getPath());
      // The entry name is "PARAMETERSHEET_" followed by the identifier after replaceFilePath.
      os.putNextEntry(new ZipEntry(getType() + "_" + 
         replaceFilePath(toIdentifier())));

      String comment = manager.getParameterSheetComment(parameterSheet);

      // Blank comments are skipped. Otherwise the markers match what parseContent expects.
      if(comment != null && comment.trim().length() > 0) {
         PrintWriter writer = new PrintWriter(os);

         writer.println("__COMMENT__");
         writer.print(comment);

         // Keeps the end marker on its own line, since parseContent matches it as a whole line.
         if(!comment.endsWith("\n")) {
            writer.println();
         }

         writer.println("__END OF COMMENT__");
         // The writer is only flushed, because closing it would close the jar stream that the
         // template is still written to.
         writer.flush();
      }

      Builder builder = Builder.getBuilder(Builder.TEMPLATE, os);
      builder.write(psheet);
      os.flush();
   }

   private String parameterSheet;
}
