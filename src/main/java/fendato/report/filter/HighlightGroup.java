/*
 * Stores highlights per level in two nested insertion-ordered maps, so levels and names come back
 * in the order they were first added. The one-argument methods act on DEFAULT_LEVEL. addHighlight
 * creates a level on demand, and an emptied level stays until validate drops it.
 */
package fendato.report.filter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named highlights, in the order they are tried, by level (the group level of a table or the
 * layer of a map; DEFAULT_LEVEL where there are no levels).
 */
public class HighlightGroup implements java.io.Serializable, Cloneable {
   /**
    * The level of the highlights made where no levels are set (the highlight pane's).
    */
   public static final String DEFAULT_LEVEL = "{DEFAULT}";

   public String[] getLevels() {
      return levels.keySet().toArray(new String[0]);
   }

   public String[] getNames() {
      return getNames(DEFAULT_LEVEL);
   }

   public String[] getNames(String level) {
      Map<String, Highlight> map = levels.get(level);
      // An unknown level gives an empty array, not null.
      return map == null ? new String[0] : map.keySet().toArray(new String[0]);
   }

   public Highlight getHighlight(String name) {
      return getHighlight(DEFAULT_LEVEL, name);
   }

   public Highlight getHighlight(String level, String name) {
      Map<String, Highlight> map = levels.get(level);
      return map == null ? null : map.get(name);
   }

   public void addHighlight(String name, Highlight attr) {
      addHighlight(DEFAULT_LEVEL, name, attr);
   }

   public void addHighlight(String level, String name, Highlight attr) {
      // Adding a name that is already there replaces its highlight but keeps its place in the
      // order, because LinkedHashMap keeps a key's first position when it is put again.
      levels.computeIfAbsent(level, k -> new LinkedHashMap<>()).put(name, attr);
   }

   public void removeHighlight(String name) {
      removeHighlight(DEFAULT_LEVEL, name);
   }

   public void removeHighlight(String level, String name) {
      Map<String, Highlight> map = levels.get(level);

      if(map != null) {
         // Removing a level's last highlight leaves an empty level, which getLevels still lists
         // until validate runs.
         map.remove(name);
      }
   }

   public int getAllLevelsHighlightCount() {
      int cnt = 0;

      // Sums across the levels; for example, two highlights in DEFAULT_LEVEL and one in another
      // level give 3.
      for(Map<String, Highlight> map : levels.values()) {
         cnt += map.size();
      }

      return cnt;
   }

   public boolean isAllLevelsEmpty() {
      return getAllLevelsHighlightCount() == 0;
   }

   /**
    * Drop the levels left without highlights.
    */
   public void validate() {
      levels.values().removeIf(Map::isEmpty);
   }

   public Object clone() {
      try {
         HighlightGroup group = (HighlightGroup) super.clone();
         // A fresh map with cloned highlights keeps the copy from sharing maps or highlights with
         // this group. Adding the highlights again in iteration order keeps the levels and names
         // in the same order.
         group.levels = new LinkedHashMap<>();

         for(Map.Entry<String, LinkedHashMap<String, Highlight>> e : levels.entrySet()) {
            for(Map.Entry<String, Highlight> h : e.getValue().entrySet()) {
               group.addHighlight(e.getKey(), h.getKey(), (Highlight) h.getValue().clone());
            }
         }

         return group;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public boolean equals(Object obj) {
      // Map equality ignores order, so groups with the same highlights per level in different
      // orders are equal, with highlights compared by Highlight.equals. An empty level present in
      // only one group still makes the two differ.
      return obj instanceof HighlightGroup && levels.equals(((HighlightGroup) obj).levels);
   }

   public int hashCode() {
      return levels.hashCode();
   }

   private LinkedHashMap<String, LinkedHashMap<String, Highlight>> levels = new LinkedHashMap<>();
}
