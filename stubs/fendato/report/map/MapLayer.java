package fendato.report.map;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for a layer of the map service: a level of features (countries, states ...) with the
 * attribute their codes go by. Features are chosen by the codes of the layers above.
 */
public class MapLayer implements java.io.Serializable {
   public MapLayer(String name, int level, String codeAttr, int zoom, boolean mapping) {
      this.name = name;
      this.level = level;
      this.codeAttr = codeAttr;
      this.zoom = zoom;
      this.mapping = mapping;
   }

   public String getName() {
      return name;
   }

   /**
    * Get the level: 0 is the top layer, each layer below one more.
    */
   public int getLevel() {
      return level;
   }

   /**
    * Get the name of the attribute the features' codes are kept under.
    */
   public String getCodeAttribute() {
      return codeAttr;
   }

   /**
    * Get the zoom level the layer is shown from.
    */
   public int getZoomThreshold() {
      return zoom;
   }

   /**
    * Check if the layer's features can be drawn (bound to data).
    */
   public boolean isMapping() {
      return mapping;
   }

   void addFeature(MapFeature feature) {
      features.addElement(feature);
   }

   /**
    * Get the features whose parent codes match the codes given for the layers above (by their
    * code attributes); a layer not given matches all.
    */
   public Enumeration getFeatures(Map current) {
      Vector res = new Vector();

      for(int i = 0; i < features.size(); i++) {
         MapFeature feature = (MapFeature) features.elementAt(i);

         if(feature.matches(current)) {
            res.addElement(feature);
         }
      }

      return res.elements();
   }

   /**
    * Get the feature the codes name: the one of this layer's code if given, else the only one
    * that matches; null if none or several match.
    */
   public MapFeature getSingleFeature(Map current) {
      Object code = current == null ? null : current.get(codeAttr);
      MapFeature found = null;

      for(Enumeration e = getFeatures(current); e.hasMoreElements();) {
         MapFeature feature = (MapFeature) e.nextElement();

         if(code != null && code.equals(feature.getCode())) {
            return feature;
         }

         if(code == null) {
            if(found != null) {
               return null;
            }

            found = feature;
         }
      }

      return found;
   }

   public boolean equals(Object obj) {
      return obj instanceof MapLayer && ((MapLayer) obj).name.equals(name);
   }

   public int hashCode() {
      return name.hashCode();
   }

   public String toString() {
      return name;
   }

   private String name;
   private int level;
   private String codeAttr;
   private int zoom;
   private boolean mapping;
   private Vector features = new Vector();
}
