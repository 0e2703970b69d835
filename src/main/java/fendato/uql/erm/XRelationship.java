/*
 * Holds one join between a column of an independent table and a column of a dependent table, with
 * the join operator text and a weak flag. writeXML and parse carry every field as an attribute of
 * a relationship element, so a written relationship reads back the same. Equality compares the
 * four table and column names and the join type but not the weak flag, while the hash uses only
 * the four names.
 */
package fendato.uql.erm;

import fendato.uql.XMLUtil;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Objects;
import org.w3c.dom.Element;

/**
 * A join of a physical view: a column of the independent table to a column of the dependent
 * table, with the join operator; a weak join is used only where no other path joins the tables.
 */
public class XRelationship implements Cloneable, Serializable {
   public XRelationship(String itable, String icolumn, String dtable, String dcolumn,
                        String joinType)
   {
      this.itable = itable;
      this.icolumn = icolumn;
      this.dtable = dtable;
      this.dcolumn = dcolumn;
      this.joinType = joinType;
   }

   public String getIndependentTable() {
      return itable;
   }

   public String getIndependentColumn() {
      return icolumn;
   }

   public String getDependentTable() {
      return dtable;
   }

   public String getDependentColumn() {
      return dcolumn;
   }

   public void setIndependentTable(String table) {
      this.itable = table;
   }

   public void setDependentTable(String table) {
      this.dtable = table;
   }

   public String getJoinType() {
      return joinType;
   }

   public void setJoinType(String joinType) {
      this.joinType = joinType;
   }

   public boolean isWeakJoin() {
      return weak;
   }

   public void setWeakJoin(boolean weak) {
      this.weak = weak;
   }

   /**
    * Check if the relationship joins the table.
    */
   public boolean involves(String table) {
      // Matches either side of the join, so a self-join on one table also matches; a null table
      // throws NullPointerException because equals is called on the argument.
      return table.equals(itable) || table.equals(dtable);
   }

   void writeXML(PrintWriter writer) {
      writer.println("<relationship itable=\"" + XMLUtil.encode(itable) + "\" icolumn=\"" +
         XMLUtil.encode(icolumn) + "\" dtable=\"" + XMLUtil.encode(dtable) + "\" dcolumn=\"" +
         XMLUtil.encode(dcolumn) + "\" join=\"" + XMLUtil.encode(joinType) + "\" weak=\"" +
         weak + "\"/>");
   }

   static XRelationship parse(Element elem) {
      XRelationship rel = new XRelationship(elem.getAttribute("itable"),
         elem.getAttribute("icolumn"), elem.getAttribute("dtable"),
         elem.getAttribute("dcolumn"), elem.getAttribute("join"));
      // Only the exact text "true" sets the flag; a missing attribute or any other value leaves
      // the join not weak.
      rel.weak = "true".equals(elem.getAttribute("weak"));
      return rel;
   }

   public Object clone() {
      try {
         // A shallow copy is enough because every field is a String or a boolean.
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof XRelationship)) {
         return false;
      }

      XRelationship r = (XRelationship) obj;
      // The weak flag is left out, so two joins that differ only in weakness count as equal.
      return Objects.equals(itable, r.itable) && Objects.equals(icolumn, r.icolumn) &&
         Objects.equals(dtable, r.dtable) && Objects.equals(dcolumn, r.dcolumn) &&
         Objects.equals(joinType, r.joinType);
   }

   public int hashCode() {
      // The join type is left out of the hash; this stays consistent with equals, since equal
      // objects always share the four names.
      return Objects.hash(itable, icolumn, dtable, dcolumn);
   }

   public String toString() {
      // For example, orders.cust_id joined with "=" to customers.id prints "orders.cust_id =
      // customers.id".
      return itable + "." + icolumn + " " + joinType + " " + dtable + "." + dcolumn;
   }

   private String itable;
   private String icolumn;
   private String dtable;
   private String dcolumn;
   private String joinType;
   private boolean weak;
}
