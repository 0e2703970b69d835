package fendato.report.internal.binding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The binding of a map element: a binding with the map's geography. Setting the geography is
 * told to listeners as a "mapAttr" event.
 */
public class MapBindingAttr extends BindingAttr {
   public MapAttr getMapAttr() {
      return map;
   }

   public void setMapAttr(MapAttr map) {
      MapAttr old = this.map;
      this.map = map;
      support().firePropertyChange("mapAttr", old, map);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener) {
      support().addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener) {
      support().removePropertyChangeListener(listener);
   }

   private PropertyChangeSupport support() {
      if(support == null) {
         support = new PropertyChangeSupport(this);
      }

      return support;
   }

   public Object clone() {
      MapBindingAttr attr = (MapBindingAttr) super.clone();
      attr.map = map == null ? null : (MapAttr) map.clone();
      attr.support = null;
      return attr;
   }

   private MapAttr map = new MapAttr();
   private transient PropertyChangeSupport support;
}
