package fendato.uql.erm;

import java.io.Serializable;
import java.util.*;

/**
 * Aliases a physical view makes of a table for each table that joins to it: each incoming join
 * (from a table) gets its own alias of the table.
 */
public class AutoAlias implements Cloneable, Serializable {
   public void addIncomingJoin(IncomingJoin join) {
      joins.add(join);
   }

   public int getIncomingJoinCount() {
      return joins.size();
   }

   public IncomingJoin getIncomingJoin(int idx) {
      return joins.get(idx);
   }

   public void removeIncomingJoin(int idx) {
      joins.remove(idx);
   }

   public Object clone() {
      AutoAlias alias = new AutoAlias();

      for(IncomingJoin join : joins) {
         alias.joins.add((IncomingJoin) join.clone());
      }

      return alias;
   }

   /**
    * A join from a table, and the alias it gets, with an optional prefix for the columns.
    */
   public static class IncomingJoin implements Cloneable, Serializable {
      public String getSourceTable() {
         return table;
      }

      public void setSourceTable(String table) {
         this.table = table;
      }

      public String getAlias() {
         return alias;
      }

      public void setAlias(String alias) {
         this.alias = alias;
      }

      public boolean isKeepOutgoing() {
         return keepOutgoing;
      }

      public void setKeepOutgoing(boolean keep) {
         this.keepOutgoing = keep;
      }

      public String getPrefix() {
         return prefix;
      }

      public void setPrefix(String prefix) {
         this.prefix = prefix;
      }

      public Object clone() {
         try {
            return super.clone();
         }
         catch(CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
         }
      }

      private String table;
      private String alias;
      private String prefix;
      private boolean keepOutgoing;
   }

   private List<IncomingJoin> joins = new ArrayList<>();
}
