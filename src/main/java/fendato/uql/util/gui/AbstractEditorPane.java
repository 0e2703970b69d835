package fendato.uql.util.gui;

import fendato.uql.util.BrowsedData;
import fendato.util.Catalog;
import fendato.widget.MouseGrabber;
import fendato.widget.Popdownable;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Abstract editor pane definition.
 *
 */
public abstract class AbstractEditorPane extends JPanel implements Editor,
																   Popdownable {
   /**
    * Constructor.
    */
   public AbstractEditorPane() {
      super();
      // browseB is a JLabel, not a button, so it is driven by the mouse listener below rather than
      // by action events.
      browseB.setIcon(new ImageIcon(getClass().getResource("/fendato/uql/util/gui/images/browsedata.gif")));
      browseB.setToolTipText(Catalog.getCatalog().getString("Browse Data"));
      browseB.setPreferredSize(new Dimension(14, 14));
      browseB.setBorder(new EmptyBorder(1, 1, 1, 1));

      dataL.setModel(new DefaultListModel());
      dataL.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            popdown();
         }
      });
      dataL.addMouseListener(new MouseAdapter() {
	 public void mouseClicked(MouseEvent e) {
	    // The editor takes the value from the list model, which is row 0 of the browsed data; the
	    // renderer shows row 1.
	    setEditorValue(dataL.getSelectedValue());
	    popdown();
	 }
      });
      dataL.addKeyListener(new KeyAdapter() {
	 public void keyReleased(KeyEvent e) {
	    // The value is set on key release, so moving through the list with the arrow keys updates
	    // the editor as the user goes.
	    setEditorValue(dataL.getSelectedValue());
	 }

	 public void keyPressed(KeyEvent e) {
	    if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
	       popdown();
	    }
	    else if(e.getKeyCode() == KeyEvent.VK_ENTER) {
	       popdown();
	    }
	 }
      });
      browseB.addMouseListener(new MouseAdapter() {
	 // A press toggles the list: it closes it when open and opens it when closed. A disabled
	 // label, as when no browsed data is set, does nothing.
	 public void mousePressed(MouseEvent e) {
	    if(browseB.isEnabled()) {
	       if(isPopuped()) {
		  popdown();
	       }
	       else {
		  popup();
	       }
	    }
	 }
      });

      browseB.setName("browseData");
   }

   /**
    * Get the value of this input pane as an Object.
    * @return the value.
    */
   public abstract Object getData();

   /**
    * Set the value of this input pane.
    * @param data the value input to this pane
    */
   public abstract void setData(Object data);

   /**
    * Clear the value of this input pane.
    */
   public abstract void reset();

   /**
    * Add an action listener to this object.
    * @param action the listener to add.
    */
   public abstract void addActionListener(ActionListener action);

   /**
    * Add an action listener to this object.
    * @param action the listener to add.
    */
   public abstract void addChangeListener(ActionListener action);

   /**
    * Add an property listener to this object.
    * @param listener the listener to add.
    */
   public void addEditorChangeListener(PropertyChangeListener listener) {
      addPropertyChangeListener("editorChanged", listener);
   }

   /**
    * Notifies all listeners of a change.
    * @param listener the listener to notify.
    */
   protected void fireChangeEvent(ActionListener listener) {
      // The event source is an empty string, not this pane.
      listener.actionPerformed(new ActionEvent("", ActionEvent.ACTION_PERFORMED,
         "update"));
   }

   /**
    * Add the action listener to be notified when the pane is to browse data
    */
   public void addBrowseListener(ActionListener l) {
      browseListeners.add(l);
   }

   /**
    * Fire property change event.
    */
   public void fireEditorChange() {
      // With "" as the old value, a change to an empty-string value fires no event, because equal
      // non-null old and new values are dropped.
      firePropertyChange("editorChanged", "", getValue());
   }

   /**
    * Show dialog under this component.
    */
   public void popup() {
      if(!isPopuped()) {
	 // inform all browse listeners to prepare to browse data.
	 for(int i = 0; i < browseListeners.size(); i++) {
	    ActionListener l = (ActionListener) browseListeners.get(i);
	    // The event passed is null, so browse listeners must not read it. They run before the data
	    // list is built, so they can still supply data.
	    l.actionPerformed(null);
	 }

         initDataList();

         // The window is created once and reused by later popups.
         if(win == null) {
            win = createWindow();

            win.getContentPane().setLayout(new BorderLayout());

            JScrollPane scrollP = new JScrollPane(dataL);
            scrollP.setPreferredSize(new Dimension(150, 150));
            win.getContentPane().add(scrollP, BorderLayout.CENTER);
         }

         // Shrinking the window first lets pack size it from the list's 150x150 preferred size.
         win.setSize(1, 1);
         win.pack();

         // getLocationOnScreen requires this pane to be showing on screen.
         Dimension size = getSize();
         Point location = getLocationOnScreen();
         Dimension ds = win.getSize();

         // When the pane is wider than the window, the window is shifted so the right edges line
         // up. For example, with a pane 300 wide and a window 150 wide, x moves by 150. Otherwise
         // the left edges line up.
         location.x += size.width - ds.width > 0 ?
            size.width - ds.width : 0;

         Point pt = new Point(location.x, location.y +
            size.height);

	 win.setLocation(pt.x, pt.y);
         win.setVisible(true);
         win.setLocation(pt.x, pt.y);
         win.show();

	 // The grabber is built on the first popup and reset on later ones.
	 if(grabber != null) {
	    grabber.reset();
	 }
	 else {
	    grabber = new MouseGrabber(this);
	 }
      }
   }

   /**
    * Initialize data lazily.
    */
   private void initDataList() {
      // This rebuilds only when setBrowsedData has supplied new data since the last build. Row 0
      // of the browsed data holds the values and row 1 the display labels, indexed alike, so both
      // rows must have the same length.
      if(data != null && !inited) {
         dataL.setModel(new BrowsedDataModel(data));
         // The wait cursor covers the fetch of the browsed data.
         setCursor(new Cursor(Cursor.WAIT_CURSOR));

	 final String[][] bdata = data.getBrowsedData();

         setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	 dataL.setCellRenderer(new DefaultListCellRenderer() {
	    public Component getListCellRendererComponent(JList list,
						  Object value,
						  int index,
						  boolean isSelected,
						  boolean cellHasFocus) {
	       return super.getListCellRendererComponent(list,
			bdata[1][index], index, isSelected, cellHasFocus);
	    }
	 });

         inited = true;
      }
   }

   /**
    * Hide the dialog.
    */
   public void popdown() {
      if(win != null) {
	 // The grabber is cleared and focus is handed back to this pane when the list closes.
	 if(grabber != null) {
	    grabber.clear();
	 }

         win.hide();
	 requestFocus();
      }
   }

   /**
    * Set font for this component also applied for all sub-component.
    * @param font the font for set.
    */
   public void setFont(Font font) {
      super.setFont(font);

      setFont0(this, font);
   }

   /**
    * Set the font for a component also applied for all sub-component.
    * @param comp component need be set font value.
    * @param font the font for set.
    */
   private void setFont0(Component comp, Font font) {
      // Every descendant gets the font, not just the direct children.
      if(comp instanceof Container) {
         Container cont = (Container) comp;

         for(int i = 0; i < cont.getComponentCount(); i++) {
            cont.getComponent(i).setFont(font);
            setFont0(cont.getComponent(i), font);
         }
      }
   }

   /**
    * Query the dialog is popduped.
    */
   public boolean isPopuped() {
      return win != null && win.isVisible();
   }

   /**
    * Set the reset GUI.
    */
   public void resetGUI() {
   }

   /**
    * Set the input data.
    */
   public void setAvailableItems(String[] items) {
      DefaultListModel model = new DefaultListModel();

      for(int i = 0; i < items.length; i++) {
	 model.addElement(items[i]);
      }

      dataL.setModel(model);
   }

   /**
    * Set the input data.
    */
   public void setBrowsedData(BrowsedData data) {
      // Clearing inited makes the next popup rebuild the list from the new data. A null value
      // disables browsing.
      this.data = data;
      inited = false;

      if(data == null) {
         browseB.setEnabled(false);
      }
      else {
         browseB.setEnabled(true);
      }

      // A list that is already open is refreshed at once.
      if(isPopuped()) {
         initDataList();
      }
   }

   /**
    * Browsed data model.
    */
   static class BrowsedDataModel extends AbstractListModel {
      /**
       * Constructor.
       */
      public BrowsedDataModel(BrowsedData data) {
	 super();

	 this.data = data;
      }

      /**
       * Get the size of the list.
       */
      public int getSize() {
	 // The data is fetched on first use, and this model then lists row 0.
	 init();

	 return list[0].length;
      }

      /**
       * Get value at.
       */
      public Object getElementAt(int index) {
	 init();

	 return list[0][index];
      }

      /**
       * Lazy evaluate.
       */
      private void init() {
	 if(list == null) {
	    list = data.getBrowsedData();
	 }
      }

      private String[][] list;
      private BrowsedData data;
   }

   /**
    * Create a window for the dialog.
    */
   protected JWindow createWindow() {
      try {
	 // This tries the JWindow(Window) constructor with the enclosing window as owner, then falls
	 // back to the JWindow(Frame) constructor. Any failure gives null.
	 Class wclass = Class.forName("javax.swing.JWindow");
	 Object win = null;
	 Object[] args = new Object[] {null};
	 Constructor constr;

	 try {
	    constr = wclass.getConstructor(new Class[] {Window.class});
	    args[0] = Tool.findWindow(this);
	 }
	 catch(Exception ex) {
	    constr = wclass.getConstructor(new Class[] {Frame.class});
	    args[0] = Tool.findFrame(this);
	 }

	 return (JWindow) constr.newInstance(args);
      }
      catch(Exception ex) {
	 return null;
      }
   }

   /**
    * Set editor value.
    */
   protected void setEditorValue(Object value) {
      setValue((String) value);
   }

   /**
    * Document listener.
    */
   protected static class DocListener implements DocumentListener {
      ActionListener listener;

      public DocListener(ActionListener listener) {
	 this.listener = listener;
      }

      /**
       * Insert, remove and attribute changes all become one "update" action whose source is the
       * DocumentEvent.
       */
      public void insertUpdate(DocumentEvent e) {
	 listener.actionPerformed(
	    new ActionEvent(e, ActionEvent.ACTION_PERFORMED,
				"update"));
      }

      public void removeUpdate(DocumentEvent e) {
	 insertUpdate(e);
      }

      public void changedUpdate(DocumentEvent e) {
	 insertUpdate(e);
      }
   }

   protected JLabel browseB = new JLabel();
   protected Vector browseListeners = new Vector();
   protected JList dataL = new JList();
   private boolean inited = false;
   private JWindow win = null;
   private BrowsedData data = null;
   private MouseGrabber grabber;
}
