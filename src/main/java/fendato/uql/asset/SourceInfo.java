package fendato.uql.asset;

import fendato.uql.util.XSourceInfo;

import java.io.Serializable;

/**
 * The source of a bound table: a query (prefix is its data source) or a
 * data model.
 */
public class SourceInfo implements XSourceInfo, Serializable, Cloneable {
   public SourceInfo() {
   }

   public SourceInfo(int type, String prefix, String source) {
      this.type = type;
      this.prefix = prefix;
      this.source = source;
   }

   public int getType() {
      return type;
   }

   public String getPrefix() {
      return prefix;
   }

   public String getSource() {
      return source;
   }

   public String toString() {
      return prefix + "." + source;
   }

   private int type;
   private String prefix;
   private String source;
}
