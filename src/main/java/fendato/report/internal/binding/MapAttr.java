/*
 * Keeps a map binding's geography as two parallel vectors of layers and their code columns, kept
 * index-aligned and ordered by ascending layer level, plus a set of fixed feature parameters, the
 * value column, its formula and the zoom level. Adding a column first drops any column its layer
 * already had, so each layer has at most one column. Changes to columns, parameters and the value
 * column are sent to listeners through a lazily created support object, which is never copied by
 * serialization or clone.
 */
package fendato.report.internal.binding;

import fendato.report.map.MapFeature;
import fendato.report.map.MapLayer;
import fendato.uql.erm.DataRef;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The geography of a map binding: the column that holds each layer's codes, the features fixed
 * as parameters, the column and formula of the value shown on the map, and the zoom level.
 * Changes are told to listeners as "geographyColumn", "geographyParameter" and
 * "aggregateColumn" events.
 */
public class MapAttr implements java.io.Serializable, Cloneable {
   /**
    * The layer's old pair is dropped first, then the new pair is appended and moved into level
    * order; the event's old value is always null, even when a column was replaced.
    */
   public void addGeographyColumn(DataRef column, MapLayer layer) {
      removeLayer(layer);
      layers.addElement(layer);
      columns.addElement(column);
      sort();
      support().firePropertyChange("geographyColumn", null, column);
   }

   public void removeGeographyColumn(DataRef column) {
      // Columns match by name, so any DataRef with the same name removes the first bound column
      // and its layer; no event fires when nothing matches.
      int idx = indexOf(column);

      if(idx >= 0) {
         layers.removeElementAt(idx);
         columns.removeElementAt(idx);
         support().firePropertyChange("geographyColumn", column, null);
      }
   }

   public DataRef getGeographyColumn(MapLayer layer) {
      int idx = layers.indexOf(layer);
      return idx < 0 ? null : (DataRef) columns.elementAt(idx);
   }

   public int getGeographyColumnCount() {
      return columns.size();
   }

   public boolean isGeographyColumn(DataRef column) {
      return indexOf(column) >= 0;
   }

   public boolean isGeographyColumn(MapLayer layer) {
      return layers.contains(layer);
   }

   /**
    * Get the layers bound to columns, from the top layer down.
    */
   public Enumeration getLayers() {
      // Enumerates a shallow copy, so adding or removing columns while a caller iterates does not
      // disturb it.
      return ((Vector) layers.clone()).elements();
   }

   public void addGeographyParameter(MapFeature feature) {
      // Null and already present features (by equals) are ignored and fire no event.
      if(feature != null && !params.contains(feature)) {
         params.addElement(feature);
         support().firePropertyChange("geographyParameter", null, feature);
      }
   }

   public void removeGeographyParameter(MapFeature feature) {
      if(params.removeElement(feature)) {
         support().firePropertyChange("geographyParameter", feature, null);
      }
   }

   public Enumeration getGeographyParameters() {
      return ((Vector) params.clone()).elements();
   }

   public int getGeographyParameterCount() {
      return params.size();
   }

   /**
    * Check if a feature of the layer is fixed as a parameter.
    */
   public boolean isParameterized(MapLayer layer) {
      for(int i = 0; i < params.size(); i++) {
         if(((MapFeature) params.elementAt(i)).getLayer().equals(layer)) {
            return true;
         }
      }

      return false;
   }

   public DataRef getAggregateColumn() {
      return aggregate;
   }

   public void setAggregateColumn(DataRef aggregate) {
      DataRef old = this.aggregate;
      this.aggregate = aggregate;
      // PropertyChangeSupport skips the event when old and new are equal and non-null.
      support().firePropertyChange("aggregateColumn", old, aggregate);
   }

   public String getAggregateFormula() {
      return formula;
   }

   public void setAggregateFormula(String formula) {
      // The formula and the zoom level fire no events.
      this.formula = formula;
   }

   public int getZoomLevel() {
      return zoom;
   }

   public void setZoomLevel(int zoom) {
      this.zoom = zoom;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      support().addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      support().removePropertyChangeListener(listener);
   }

   private int indexOf(DataRef column) {
      // A null column never matches and gives -1; otherwise the first column whose name equals the
      // given name wins.
      for(int i = 0; column != null && i < columns.size(); i++) {
         if(((DataRef) columns.elementAt(i)).getName().equals(column.getName())) {
            return i;
         }
      }

      return -1;
   }

   private void removeLayer(MapLayer layer) {
      int idx = layers.indexOf(layer);

      if(idx >= 0) {
         layers.removeElementAt(idx);
         columns.removeElementAt(idx);
      }
   }

   private void sort() {
      // Insertion sort on getLevel, swapping the layer and column at the same index so the pairs
      // stay aligned; equal levels keep their insertion order, e.g. levels 1, 3, 2 become 1, 2, 3
      // after one swap.
      for(int i = 1; i < layers.size(); i++) {
         for(int j = i; j > 0 && ((MapLayer) layers.elementAt(j - 1)).getLevel() >
            ((MapLayer) layers.elementAt(j)).getLevel(); j--)
         {
            Object layer = layers.elementAt(j);
            layers.setElementAt(layers.elementAt(j - 1), j);
            layers.setElementAt(layer, j - 1);
            Object col = columns.elementAt(j);
            columns.setElementAt(columns.elementAt(j - 1), j);
            columns.setElementAt(col, j - 1);
         }
      }
   }

   private PropertyChangeSupport support() {
      // The field is transient, so after deserialization it is null and is rebuilt here on first
      // use.
      if(support == null) {
         support = new PropertyChangeSupport(this);
      }

      return support;
   }

   /**
    * Copy the geography; the copy has no listeners.
    */
   public Object clone() {
      try {
         MapAttr attr = (MapAttr) super.clone();
         // Vector.clone is shallow: the copy's vectors change apart from these, but the layers,
         // columns and features inside are shared.
         attr.layers = (Vector) layers.clone();
         attr.columns = (Vector) columns.clone();
         attr.params = (Vector) params.clone();
         attr.support = null;
         return attr;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private Vector layers = new Vector();
   private Vector columns = new Vector();
   private Vector params = new Vector();
   private DataRef aggregate;
   /**
    * New geographies summarize with "Sum" at zoom level 1 and have no value column.
    */
   private String formula = "Sum";
   private int zoom = 1;
   private transient PropertyChangeSupport support;
}
