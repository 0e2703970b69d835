package fendato.uql.path;

import fendato.uql.util.sql.SQLParser;
import java.io.ByteArrayInputStream;
import java.io.Serializable;

/**
 * The condition on a node of a path: a condition text on the node's children
 * ("price > 5 and name like 'A%'").
 */
public class XCondition implements Cloneable, Serializable {
   protected XCondition(String text) {
      this.text = text;
   }

   /**
    * Read a condition; the text must be a valid condition.
    */
   public static XCondition parse(String text) throws Exception {
      check(text);
      return new XCondition(text);
   }

   protected static void check(String text) throws Exception {
      new SQLParser(new ByteArrayInputStream(text.getBytes("UTF-8"))).search_condition();
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return text;
   }

   private final String text;
}
