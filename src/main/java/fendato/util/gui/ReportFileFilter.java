package fendato.util.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter of the files with one extension.
 */
public class ReportFileFilter extends FileFilter {
   /**
    * @param ext the extension, without the dot.
    * @param desc the description shown.
    */
   public ReportFileFilter(String ext, String desc) {
      this.ext = ext;
      this.desc = desc;
   }

   /**
    * A filter of several extensions; the first is the one forced.
    */
   public ReportFileFilter(String[] exts, String desc) {
      this(exts[0], desc);

      for(int i = 1; i < exts.length; i++) {
         addExtension(exts[i]);
      }
   }

   /**
    * Accept files with another extension too.
    */
   public void addExtension(String ext) {
      exts.add(ext);
   }

   public boolean accept(File file) {
      String name = file.getName().toLowerCase();

      for(String e : exts) {
         if(name.endsWith("." + e)) {
            return true;
         }
      }

      return file.isDirectory() || name.endsWith("." + ext);
   }

   public String getDescription() {
      return desc + " (*." + ext + ")";
   }

   public String getExtension() {
      return ext;
   }

   /**
    * The file with the extension added if it has none.
    */
   public File forceExtension(File file) {
      return file.getName().toLowerCase().endsWith("." + ext) ? file :
         new File(file.getPath() + "." + ext);
   }

   private String ext;
   private String desc;
   private java.util.List<String> exts = new java.util.ArrayList<>();
}
