package fendato.report.design.binding;

import fendato.report.internal.binding.MapAttr;
import fendato.report.internal.binding.MapBindingAttr;
import fendato.report.map.MapLayer;
import fendato.report.map.MapLayerManager;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JLabel;

/**
 * The map binding's feature resolution tab: for each layer of the map service, whether its
 * features are resolved from a column (complete), fixed by a parameter, or not bound, shown in
 * a layer navigation pane.
 */
public class FeatureResolutionPane extends BindingPane {
   public FeatureResolutionPane() {
      setLayout(new BorderLayout(5, 5));
      add(new JLabel(Catalog.getString("designer.binding.featureResolution")),
         BorderLayout.NORTH);
      add(layers, BorderLayout.CENTER);
   }

   public String getName() {
      return Catalog.getString("Feature Resolution");
   }

   public void populate() {
      MapAttr map = getBindingAttr() instanceof MapBindingAttr ?
         ((MapBindingAttr) getBindingAttr()).getMapAttr() : null;

      for(Enumeration e = MapLayerManager.getManager().getLayers(); e.hasMoreElements();) {
         MapLayer layer = (MapLayer) e.nextElement();
         int type = LayerNavigationPane.UNBOUND;

         if(map != null && map.isGeographyColumn(layer)) {
            type = LayerNavigationPane.COMPLETE;
         }
         else if(map != null && map.isParameterized(layer)) {
            type = LayerNavigationPane.PARAMETER;
         }

         layers.setLayerType(layer, type);
      }
   }

   public boolean update() {
      return true;
   }

   public boolean verify(boolean next) {
      return true;
   }

   private LayerNavigationPane layers = new LayerNavigationPane();
}
