package fendato.report.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * The tree of the built-in table styles, read from a list of style names, one a line (folders
 * separated by '/'). A null stream gives an empty tree.
 */
public class StyleTreeModel {
   public StyleTreeModel(InputStream in) throws IOException {
      if(in == null) {
         return;
      }

      BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

      for(String line = reader.readLine(); line != null; line = reader.readLine()) {
         if(line.trim().length() > 0) {
            styles.add(line.trim());
         }
      }

      reader.close();
   }

   /**
    * Check if a table style is one of the built-in styles.
    */
   public boolean isBuiltinStyle(String name) {
      return styles.contains(name);
   }

   private final Set<String> styles = new HashSet<>();
}
