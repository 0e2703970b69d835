package fendato.common.dep;

import fendato.report.LibManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * A script function of the library (LibManager), by its name. It depends on no other asset; its
 * content is the script text, after an optional comment block.
 */
public class ScriptAsset extends AbstractXAsset {
   public static final String SCRIPT = "SCRIPT";

   public ScriptAsset() {
   }

   public ScriptAsset(String script) {
      this.script = script;
   }

   public XAssetDependency[] getDependencies() {
      return new XAssetDependency[0];
   }

   public String getPath() {
      return script;
   }

   public String getType() {
      return SCRIPT;
   }

   public String getUser() {
      return null;
   }

   /**
    * Identifiers look like "<class name>^<script>"; an id of another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(id.substring(0, idx).equals(getClass().getName())) {
         script = id.substring(idx + 1);
      }
   }

   public void parseIdentifier(String path, String user) {
      this.script = path;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + script;
   }

   /**
    * Store the script read from the stream in the library; an existing script is kept unless
    * the config allows overwriting.
    */
   public synchronized void parseContent(InputStream input, XAssetConfig config)
      throws Exception
   {
      BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF8"));
      StringBuilder comment = new StringBuilder();
      StringBuilder text = new StringBuilder();
      String line = reader.readLine();

      if(line == null) {
         return;
      }
      else if(line.equals("__COMMENT__")) {
         while((line = reader.readLine()) != null && !line.equals("__END OF COMMENT__")) {
            comment.append(line + "\n");
         }
      }
      else {
         text.append(line + "\n");
      }

      while((line = reader.readLine()) != null) {
         text.append(line + "\n");
      }

      LibManager lmgr = LibManager.getManager();
      boolean overwriting = config != null && config.isOverwriting();

      if(lmgr.getScript(script) != null && !overwriting) {
         return;
      }

      lmgr.setScript(script, text.toString());

      if(comment.length() > 0) {
         lmgr.setScriptComment(script, comment.toString());
      }

      lmgr.save();
   }

   /**
    * Write the script as a jar entry "<type>_<identifier>".
    */
   public synchronized void writeContent(OutputStream output) throws Exception {
      JarOutputStream jar = getJarOutputStream(output);
      LibManager lmgr = LibManager.getManager();
      String text = lmgr.getScript(script);

      if(text == null) {
         return;
      }

      jar.putNextEntry(new ZipEntry(getType() + "_" + replaceFilePath(toIdentifier())));
      PrintWriter writer = new PrintWriter(new java.io.OutputStreamWriter(jar, "UTF8"));
      String comment = lmgr.getScriptComment(script);

      if(comment != null && comment.trim().length() > 0) {
         writer.println("__COMMENT__");
         writer.print(comment);

         if(!comment.endsWith("\n")) {
            writer.println();
         }

         writer.println("__END OF COMMENT__");
      }

      writer.print(text);
      writer.flush();
   }

   private String script;
}
