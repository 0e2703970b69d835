/*
 * Stand-in for the Crystal Reports converter's file filter (part of the Migrator stand-in):
 * accepts folders and .xml files.
 */
package fendato.report.io.crystal;

import java.io.File;
import javax.swing.filechooser.FileFilter;

public class XMLFilter extends FileFilter {
   public boolean accept(File f) {
      return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
   }

   public String getDescription() {
      return "XML (*.xml)";
   }
}
