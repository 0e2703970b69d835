/*
 * Horizontal strip of labelled combo boxes, one for each DimensionFilter, shown inside a viewport
 * between two scroll buttons. Filters are kept in an OrderedMap that maps each filter to its
 * chooser. Adding or updating a filter with no values removes it instead. Choosing a different
 * value in a combo is forwarded through the chooser to chooserListener, which turns it into a
 * PropertyChangeEvent named "Value" for the listener set by setPropertyChangeListener. The scroll
 * buttons move the view by whole chooser widths, and idx counts how many steps it has moved.
 */
package fendato.report.design.olap;

import fendato.report.internal.olap.DimensionFilter;
import fendato.util.OrderedMap;
import fendato.util.Tool;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JViewport;

class CubeFilterPane extends JPanel {
   public CubeFilterPane() {
      super(new BorderLayout());
     
      // The buttons and viewport must exist before setEnabled reads them, so the components are
      // built first.
      initComponents();
      setEnabled();
   }

   private void initComponents() {
      JToolBar tb1 = new JToolBar();
      JToolBar tb2 = new JToolBar();
      viewport = new JViewport();

      left = new JButton("<");
      right = new JButton(">");
      tb1.setFloatable(false);
      tb2.setFloatable(false);
      tb1.add(left);
      tb2.add(right);
      panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

      JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
      panel2.add(panel);

      left.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            scrollLeft();
         }
      });
      right.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            scrollRight();
         }
      });
      add(tb1, BorderLayout.WEST);
      viewport.setView(panel2);
      // The starting view size is 300 by 28 pixels, and setEnabled compares the visible extent
      // against this width.
      viewport.setViewSize(new Dimension(300, 28));
      add(viewport, BorderLayout.CENTER);
      add(tb2, BorderLayout.EAST);
   } 
   
   /**
    * The left button is enabled only while the view is scrolled away from the origin. The right
    * button needs at least one filter and some width still hidden. For example, with x = 0, an
    * extent of 200 and a view width of 300, 0 + 200 < 300, so right is enabled.
    */
   private void setEnabled() {
      left.setEnabled(viewport.getViewPosition().x > 0);
      right.setEnabled(filters.size() > 0 && viewport.getViewPosition().x
         + viewport.getExtentSize().width < viewport.getViewSize().width);
   }   

   public void refresh() {
      validate();
      setEnabled();
      repaint();
   }

   /**
    * A filter that is already shown is routed to updateFilter. A new filter gets a chooser only
    * when checkFilter finds that it has values.
    */
   public synchronized void addFilter(DimensionFilter filter) {
      if(filters.containsKey(filter)) {
         updateFilter(filter);
         return;
      }

      if(checkFilter(filter)) {
         FilterChooser chooser = new FilterChooser(filter);
         chooser.addItemListener(chooserListener);
         filters.put(filter, chooser);
         panel.add(chooser);
         refresh();
      }
   }

   /**
    * When the filter has no chooser it is handed to addFilter. When it has one but no values
    * remain, checkFilter removes that chooser.
    */
   public synchronized void updateFilter(DimensionFilter filter) {
      FilterChooser chooser = (FilterChooser)filters.get(filter);

      if(chooser != null) {
         if(checkFilter(filter)) {
            chooser.updateChoices();
            refresh();
         }
      }
      else {
         addFilter(filter);
      }
   }

   public synchronized void removeFilter(DimensionFilter filter) {
      FilterChooser chooser = (FilterChooser) filters.remove(filter);

      if(chooser != null) {
         panel.remove(chooser);
         // The choosers shift, so the scroll count and view start again at the origin.
         idx = 0;
         viewport.setViewPosition(new Point(0, 0));
         refresh();
      }
   }

   /**
    * The choosers are taken off the panel first, and then the whole map is cleared in a single
    * step, so no entry is removed while the key iterator is running.
    */
   public synchronized void removeAllFilters() {
      Iterator iterator = filters.keySet().iterator();
      idx = 0;

      while(iterator.hasNext()) {
         DimensionFilter dimensionFilter = (DimensionFilter) iterator.next();
         FilterChooser chooser = (FilterChooser) filters.get(dimensionFilter);

         if(chooser != null) {
            panel.remove(chooser);
         }
      }

      filters.clear();
      refresh();
   }

   /**
    * Returns false for a filter with no values and drops any chooser already shown for it. This is
    * the only check addFilter and updateFilter make before touching a chooser.
    */
   private synchronized boolean checkFilter(DimensionFilter filter) {
      if(filter.getValues().hasMoreElements()) {
         return true;
      }
      else {
         removeFilter(filter);
         return false;
      }
   }

   public void setPropertyChangeListener(PropertyChangeListener listener) {
      this.listener = listener;
   }

   public void PropertyChangeListener() {
      listener = null;
   }
   
   /**
    * Dimension selection combox is being changed.
    */
   private ItemListener chooserListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         // JComboBox reports the old item as DESELECTED before the new one as SELECTED. The old
         // item is kept so it can be sent as the old value of the next event. If nothing was
         // selected before, the old value is null.
         if(e.getStateChange() == e.DESELECTED) {
            oldValue = e.getItem();
         }
         else if(e.getStateChange() == e.SELECTED) {
            FilterChooser chooser = ((FilterChooser)e.getItemSelectable());
            // The event source is the DimensionFilter, not the chooser, so receivers can tell
            // which filter changed.
            PropertyChangeEvent event = new PropertyChangeEvent(
            chooser.getFilter(), "Value", oldValue, e.getItem());  
            oldValue = null;
            // fire filter select event change
            listener.propertyChange(event);
         }
      }

      private Object oldValue;
   };
   
   private void scrollRight () {	 	 	
      idx++;
			
      Point point = viewport.getViewPosition();
      // The view shifts right by the width of the chooser at position idx - 1. For example, going
      // from idx 0 to 1 moves it by the width of the first chooser.
      point.x += ((FilterChooser) filters.getValue(idx - 1)).getSize().width;

      viewport.setViewPosition(point);
      refresh();	
   }

   private void scrollLeft() {
      idx--;

      // At step zero the position is set to the origin exactly, not by subtraction, so a changed
      // chooser width cannot leave a leftover offset.
      if(idx == 0) {
         viewport.setViewPosition(new Point(0, 0));
      }
      else {
         Point point = viewport.getViewPosition();
         // The view moves back by the width of the chooser at the new idx, which is the same
         // chooser whose width scrollRight added.
         point.x -= ((FilterChooser) filters.getValue(idx)).getSize().width;

         viewport.setViewPosition(point);
      }
      refresh();	
   }   
		
   /**
    * This map is in insertion order and is also the order of the choosers on the panel, so the
    * scroll methods can look up widths by position.
    */
   private OrderedMap filters = new OrderedMap();
   private PropertyChangeListener listener;
   private int idx = 0;
	private JButton left;
	private JButton right;
	private JPanel panel;
	private JViewport viewport;   
    
   /**
    * Implements ItemSelectable so that combo events can be forwarded with the chooser as their
    * source, which lets chooserListener reach the filter.
    */
   private class FilterChooser extends JPanel implements ItemSelectable {
      public FilterChooser(DimensionFilter filter) {
         super(new FlowLayout(FlowLayout.CENTER, 3, 0));
         this.filter = filter;           
         add(new JLabel(filter.getName() + ":"));
         combo = new JComboBox(new DefaultComboBoxModel());
      
         add(combo);
         combo.addItemListener(comboListener);
         updateChoices();
      }

      /**
       * The forwarding listener is detached while the model is rebuilt, so the selection changes
       * made here do not reach the property listener.
       */
      public void updateChoices() {
         combo.removeItemListener(comboListener);
         DefaultComboBoxModel model = (DefaultComboBoxModel)combo.getModel();
         Enumeration enu = filter.getValues();

         model.removeAllElements();

         while(enu.hasMoreElements()) {
            Object value = enu.nextElement();
            model.addElement(value);

            // The item equal to the filter's current value is selected, and Tool.equals handles
            // the comparison. If no item matches, DefaultComboBoxModel keeps the first added
            // element selected.
            if(Tool.equals(value, filter.getCurrentValue())) {
               model.setSelectedItem(value);
            }
         }

         combo.addItemListener(comboListener);
      }

      public void addItemListener(ItemListener listener) {
         forwardListener = AWTEventMulticaster.add(forwardListener,listener);
      }

      public void removeItemListener(ItemListener listener) {
         forwardListener = AWTEventMulticaster.remove(forwardListener,listener);
      }

      public Object[] getSelectedObjects() {
         return combo.getSelectedObjects();
      }
      
      public Object getCurrentValue() {
         return getSelectedObjects()[0];
      }
		
      public DimensionFilter getFilter() {
         return filter;
      }
		
      private DimensionFilter filter;
      private JComboBox combo;
      private ItemListener forwardListener;
      /**
       * Each combo event is rebuilt with this chooser as its source, keeping the event id, item
       * and state change, and is sent to all listeners joined by AWTEventMulticaster.
       */
      private ItemListener comboListener = new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            if(forwardListener != null) {
               forwardListener.itemStateChanged(new ItemEvent(FilterChooser.this,
                  e.getID(), e.getItem(), e.getStateChange()));
            }
         }
      };
   }
}
