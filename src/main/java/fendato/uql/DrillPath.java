/*
 * Keeps the settings of one drill link as plain fields, plus an insertion-ordered map from
 * parameter name to field name. clone and copyDrillPath give the copy its own parameter map, so
 * changes to a copy's parameters leave the source alone. equals compares every field and the map.
 */
package fendato.uql;

import java.io.Serializable;
import java.util.*;

/**
 * A link a column's value drills to: a report or web address, the frame it opens in, the
 * parameters it passes (parameter name to field), and an optional query run for it.
 */
public class DrillPath implements Cloneable, Serializable {
   /**
    * Values of linkType; a new path starts as WEB_LINK.
    */
   public static final int WEB_LINK = 1;
   public static final int REPORT_LINK = 2;

   public DrillPath() {
   }

   public DrillPath(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getLink() {
      return link;
   }

   public void setLink(String link) {
      this.link = link;
   }

   public int getLinkType() {
      return linkType;
   }

   public void setLinkType(int linkType) {
      this.linkType = linkType;
   }

   public String getTargetFrame() {
      return target;
   }

   public void setTargetFrame(String target) {
      this.target = target;
   }

   public String getToolTip() {
      return tip;
   }

   public void setToolTip(String tip) {
      this.tip = tip;
   }

   public String getQuery() {
      return query;
   }

   public void setQuery(String query) {
      this.query = query;
   }

   public boolean isDisablePrompting() {
      return noPrompt;
   }

   public void setDisablePrompting(boolean noPrompt) {
      this.noPrompt = noPrompt;
   }

   /**
    * A snapshot of the names in the order they were first set, so removing parameters while
    * enumerating does not disturb it.
    */
   public Enumeration<String> getParameterNames() {
      return Collections.enumeration(new ArrayList<>(params.keySet()));
   }

   public String getParameterField(String param) {
      return params.get(param);
   }

   /**
    * Setting an existing name replaces its field but keeps its place in the order.
    */
   public void setParameterField(String param, String field) {
      params.put(param, field);
   }

   public void removeAllParameterFields() {
      params.clear();
   }

   /**
    * A copy of the path under another name.
    */
   public DrillPath copyDrillPath(String name) {
      // Goes through clone so the copy has its own parameter map; only the name differs from the
      // source.
      DrillPath path = (DrillPath) clone();
      path.name = name;
      return path;
   }

   public Object clone() {
      try {
         DrillPath path = (DrillPath) super.clone();
         // super.clone would share the map; a fresh LinkedHashMap keeps the order and separates
         // the copy's parameters.
         path.params = new LinkedHashMap<>(params);
         return path;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public boolean equals(Object obj) {
      if(!(obj instanceof DrillPath)) {
         return false;
      }

      DrillPath p = (DrillPath) obj;
      return Objects.equals(name, p.name) && Objects.equals(link, p.link) &&
         linkType == p.linkType && Objects.equals(target, p.target) &&
         Objects.equals(tip, p.tip) && Objects.equals(query, p.query) &&
         noPrompt == p.noPrompt && params.equals(p.params);
   }

   /**
    * Uses only name and link, which equal paths always share, so it stays consistent with equals.
    */
   public int hashCode() {
      return Objects.hash(name, link);
   }

   public String toString() {
      return name;
   }

   private String name;
   private String link;
   private int linkType = WEB_LINK;
   private String target;
   private String tip;
   private String query;
   private boolean noPrompt;
   private Map<String, String> params = new LinkedHashMap<>();
}
