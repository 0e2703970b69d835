package fendato.report.map;

import java.util.Map;

/**
 * Stand-in for a feature of the map service: a place of a layer, by its code and name and the
 * codes of the places above it.
 */
public class MapFeature implements java.io.Serializable {
   public MapFeature(MapLayer layer, String code, String name, String[] parents) {
      this.layer = layer;
      this.code = code;
      this.name = name;
      this.parents = parents;
   }

   public MapLayer getLayer() {
      return layer;
   }

   public String getCode() {
      return code;
   }

   public String getName() {
      return name;
   }

   /**
    * Check if the feature lies in the places the codes name (code attribute to code).
    */
   boolean matches(Map current) {
      MapLayerManager manager = MapLayerManager.getManager();

      for(int i = 0; current != null && i < parents.length; i++) {
         MapLayer parent = manager.getLayer(i);
         Object pcode = parent == null ? null : current.get(parent.getCodeAttribute());

         if(pcode != null && !pcode.equals(parents[i])) {
            return false;
         }
      }

      return true;
   }

   public boolean equals(Object obj) {
      return obj instanceof MapFeature && ((MapFeature) obj).layer.equals(layer) &&
         ((MapFeature) obj).code.equals(code);
   }

   public int hashCode() {
      return code.hashCode();
   }

   public String toString() {
      return name;
   }

   private MapLayer layer;
   private String code;
   private String name;
   private String[] parents;
}
