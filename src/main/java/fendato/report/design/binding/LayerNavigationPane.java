/*
 * Shows each mapping layer from the MapLayerManager as a row with an icon for its resource state,
 * and lets the user pick one enabled layer by clicking. The constructor builds one JLabel per
 * mapping layer and records it in layerLabels, which the other methods use to go from layer to
 * label and back. setLayerType swaps a label's icon and calls setLayerEnabled, which decides
 * whether the row is clickable. A click calls setSelectedLayer, which restyles the old and new
 * rows and fires DESELECTED then SELECTED item events.
 */
package fendato.report.design.binding;

import fendato.report.map.MapLayer;
import fendato.report.map.MapLayerManager;
import fendato.util.BidiMap;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GIS feature chooser.
 *
 */
public class LayerNavigationPane extends JPanel implements ItemSelectable {

   /**
    * Constructor.
    */
   public LayerNavigationPane() {
      super();

      setLayout(new GridBagLayout());
      setOpaque(true);
      setBackground(Color.white);

      String prefix = "/fendato/report/design/images/";
      // The array is indexed by the PARAMETER, INCOMPLETE, COMPLETE and UNBOUND constants (0 to
      // 3), so getLayerType can turn an icon back into a type by its index.
      icons = new Icon[4];
      layerLabels = new BidiMap();

      icons[PARAMETER] = new ImageIcon(getClass().getResource(prefix +
			 "feature-res-param.gif"));
      icons[INCOMPLETE] = new ImageIcon(getClass().getResource(prefix +
			 "feature-res-incompl.gif"));
      icons[COMPLETE] = new ImageIcon(getClass().getResource(prefix +
			 "feature-res-compl.gif"));
      icons[UNBOUND] = new ImageIcon(getClass().getResource(prefix +
			 "feature-res-unbound.gif"));

      MapLayerManager manager = MapLayerManager.getManager();
      Enumeration layers = manager.getLayers();
      MapLayer layer;
      JLabel label;
      int index = 0;

      // Every label starts as UNBOUND and gray, and has no click listener until setLayerType
      // enables it.
      while(layers.hasMoreElements()) {
	 layer = (MapLayer) layers.nextElement();

	 if(layer.isMapping()) {
	    label = new JLabel();
	    label.setText(layer.getName());
	    label.setIcon(icons[UNBOUND]);
	    label.setIconTextGap(5);
	    label.setOpaque(true);
	    label.setForeground(Color.gray);
	    label.setBackground(Color.white);
	    label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 10));

	    // add label to layer pool panel
	    GridBagConstraints constraints = new GridBagConstraints();
	    constraints.gridx = 0;
	    // The row comes from the layer's position among all layers, so a skipped non-mapping layer
	    // leaves an empty row, which GridBagLayout collapses.
	    constraints.gridy = index;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    constraints.weightx = 1;
	    constraints.anchor = GridBagConstraints.NORTH;
	    constraints.insets = new Insets(1, 0, 1, 0);
	    add(label, constraints);
	    layerLabels.put(layer, label);
	 }

	 index++;
      }

      // add an empty label to fill up the empty space
      GridBagConstraints gridbag = new GridBagConstraints();
      gridbag.gridx = 0;
      // This row is at or past every label row, so the filler sits last and takes all the spare
      // height, keeping the labels packed at the top.
      gridbag.gridy = manager.getLayerCount();
      gridbag.fill = GridBagConstraints.VERTICAL;
      gridbag.weighty = 1;
      gridbag.anchor = GridBagConstraints.NORTH;
      add(new JLabel(), gridbag);
   }

   /**
    * Set the resource type of a layer.
    */
   public void setLayerType(MapLayer layer, int type) {
      // COMPLETE is refused while any listed layer of lower level is INCOMPLETE; for example, a
      // level 2 layer stays unchanged if a level 1 layer is INCOMPLETE.
      if(type == COMPLETE) {
	 Set set = layerLabels.keySet();
	 MapLayer key;

	 for(Iterator it = set.iterator(); it.hasNext();) {
	    key = (MapLayer) it.next();

	    if(key.getLevel() < layer.getLevel() && getLayerType(key) ==
	       INCOMPLETE) {
	       return;
	    }
	 }
      }

      JLabel label = (JLabel) layerLabels.get(layer);
      label.setIcon(icons[type]);
      // Only INCOMPLETE and COMPLETE layers can be clicked.
      setLayerEnabled(layer, (type != PARAMETER) && (type != UNBOUND));
      label.invalidate();
   }

   /**
    * Get the resource type of a layer.
    */
   public int getLayerType(MapLayer layer) {
      JLabel label = (JLabel) layerLabels.get(layer);

      // Layers without a label, such as non-mapping ones, count as COMPLETE, so they never block
      // the check in setLayerType.
      if(label == null) {
	 return COMPLETE;
      }

      Icon icon = label.getIcon();
      return Arrays.asList(icons).indexOf(icon);
   }

   /**
    * Set a layer focus enabled or not enabled.
    */
   private void setLayerEnabled(MapLayer layer, boolean enabled) {
      JLabel label = (JLabel) layerLabels.get(layer);
      // The listener is removed first so that re-enabling a label never registers it twice.
      label.removeMouseListener(clickListener);

      if(enabled) {
	 if(layer.equals(selectedLayer)) {
	    label.setBackground(Color.blue);
	    label.setForeground(Color.white);
	    label.setCursor(Cursor.getDefaultCursor());
	 }
	 else {
	    label.setBackground(Color.white);
	    label.setForeground(Color.black);
	    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	    label.addMouseListener(clickListener);
	 }
      }
      else {
	 // setSelectedLayer(null) makes the old label clickable again, so the listener is removed once
	 // more to keep a disabled row inert.
	 if(layer.equals(selectedLayer)) {
	    setSelectedLayer(null);
	    label.removeMouseListener(clickListener);
	 }

	 label.setBackground(Color.white);
	 label.setForeground(Color.gray);
	 label.setCursor(Cursor.getDefaultCursor());
      }

      label.invalidate();
   }

   /**
    * Set current selected layer.
    */
   public void setSelectedLayer(MapLayer sel) {
      // The selected label loses its click listener, so clicking it again does nothing, and the
      // previous one gets the listener back.
      MapLayer old = selectedLayer;
      selectedLayer = sel;

      if(old != null) {
	 JLabel label = (JLabel) layerLabels.get(old);
	 label.setBackground(Color.white);
	 label.setForeground(Color.black);
	 label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	 label.addMouseListener(clickListener);
	 label.invalidate();
      }

      if(sel != null) {
	 JLabel label = (JLabel) layerLabels.get(sel);
	 label.setBackground(Color.blue);
	 label.setForeground(Color.white);
	 label.setCursor(Cursor.getDefaultCursor());
	 label.removeMouseListener(clickListener);
	 label.invalidate();
      }

      // Listeners hear DESELECTED for the old layer before SELECTED for the new one. Passing the
      // same layer again fires both events.
      if(listener != null) {
	 if(old != null) {
	    listener.itemStateChanged(new ItemEvent(this,
	       ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
	 }

	 if(sel != null) {
	    listener.itemStateChanged(new ItemEvent(this,
	       ItemEvent.ITEM_STATE_CHANGED, sel, ItemEvent.SELECTED));
	 }
      }
   }

   /**
    * Get current selected layer.
    */
   @Override
   public Object[] getSelectedObjects() {
      // Returns null rather than an empty array when nothing is selected.
      Object[] sels = null;

      if(selectedLayer != null) {
	 sels = new Object[] {selectedLayer};
      }

      return sels;
   }

   /**
    * Add an item listener.
    */
   @Override
   public void addItemListener(ItemListener l) {
      // AWTEventMulticaster chains the listeners into one, so a single field holds any number of
      // them.
      listener = AWTEventMulticaster.add(listener, l);
   }

   /**
    * Remove an item listener.
    */
   @Override
   public void removeItemListener(ItemListener l) {
      listener = AWTEventMulticaster.remove(listener, l);
   }

   private MouseListener clickListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
	 // Clicks are ignored while the whole pane is disabled, even on rows that look enabled.
	 if(!isEnabled()) {
	    return;
	 }

	 // The clicked label is mapped back to its layer through the reverse lookup of the BidiMap.
	 MapLayer key = (MapLayer)
	    layerLabels.getKey(e.getComponent());

	 setSelectedLayer(key);
      }
   };

   /**
    * Maps each mapping layer to its JLabel, in both directions.
    */
   private BidiMap layerLabels = null;
   private Icon[] icons = null;
   private MapLayer selectedLayer = null;
   private ItemListener listener = null;

   public static final int PARAMETER = 0; // parameter
   public static final int INCOMPLETE = 1; // incomplete
   public static final int COMPLETE = 2; // complete
   public static final int UNBOUND = 3; // has no resource
}
