package fendato.uql.path;

import java.util.ArrayList;
import java.util.List;

/**
 * A path to a node of an XNode tree: the names of the nodes from below the root, joined by
 * dots (e.g. "table.price").
 */
public class XNodePath implements java.io.Serializable {
   public XNodePath(String[] names) {
      this.names = names;
   }

   /**
    * Parse a path of dot separated names.
    */
   public static XNodePath parse(String path) {
      List names = new ArrayList();

      for(String name : path.split("\\.")) {
         if(name.length() > 0) {
            names.add(name);
         }
      }

      return new XNodePath((String[]) names.toArray(new String[names.size()]));
   }

   public String[] getNames() {
      return names;
   }

   public String toString() {
      return String.join(".", names);
   }

   public boolean equals(Object obj) {
      return obj instanceof XNodePath && toString().equals(obj.toString());
   }

   public int hashCode() {
      return toString().hashCode();
   }

   private String[] names;
}
