package fendato.report.map;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the map service's layer manager: the geographic layers (country, state ...)
 * and their features are read from a properties file named by the map.layers setting (default:
 * the fendato/report/map/layers.properties resource), with layers=name,... and for each layer
 * layer.NAME.level, .code (the code attribute), .zoom and .features=[parent codes/]code:name,...
 */
public class MapLayerManager {
   public static synchronized MapLayerManager getManager() {
      if(manager == null) {
         manager = new MapLayerManager();
      }

      return manager;
   }

   /**
    * Forget the layers read, so the next getManager reads the file again.
    */
   public static synchronized void clear() {
      manager = null;
   }

   private MapLayerManager() {
      Properties props = new Properties();
      String file = ReportEnv.getProperty("map.layers", null);

      try(InputStream in = file == null ?
         MapLayerManager.class.getResourceAsStream("/fendato/report/map/layers.properties") :
         new FileInputStream(file))
      {
         if(in != null) {
            props.load(in);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      String[] names = Tool.split(props.getProperty("layers", ""), ',');

      for(int i = 0; i < names.length; i++) {
         if(names[i].trim().length() == 0) {
            continue;
         }

         String name = names[i].trim();
         String pre = "layer." + name + ".";
         MapLayer layer = new MapLayer(name,
            Integer.parseInt(props.getProperty(pre + "level", i + "")),
            props.getProperty(pre + "code", name + "Code"),
            Integer.parseInt(props.getProperty(pre + "zoom", "1")),
            !"false".equals(props.getProperty(pre + "mapping")));
         String[] features = Tool.split(props.getProperty(pre + "features", ""), ',');

         for(int j = 0; j < features.length; j++) {
            String feature = features[j].trim();
            int colon = feature.indexOf(':');

            if(colon < 0) {
               continue;
            }

            String[] codes = Tool.split(feature.substring(0, colon), '/');
            String[] parents = new String[codes.length - 1];
            System.arraycopy(codes, 0, parents, 0, parents.length);
            layer.addFeature(new MapFeature(layer, codes[codes.length - 1],
               feature.substring(colon + 1), parents));
         }

         layers.addElement(layer);
      }
   }

   /**
    * Get the layers, from the top (lowest level) down.
    */
   public Enumeration getLayers() {
      Vector sorted = new Vector(layers);
      sorted.sort((a, b) -> ((MapLayer) a).getLevel() - ((MapLayer) b).getLevel());
      return sorted.elements();
   }

   public int getLayerCount() {
      return layers.size();
   }

   /**
    * Get the layer of a level, or null.
    */
   public MapLayer getLayer(int level) {
      for(int i = 0; i < layers.size(); i++) {
         if(((MapLayer) layers.elementAt(i)).getLevel() == level) {
            return (MapLayer) layers.elementAt(i);
         }
      }

      return null;
   }

   private static MapLayerManager manager;
   private Vector layers = new Vector();
}
