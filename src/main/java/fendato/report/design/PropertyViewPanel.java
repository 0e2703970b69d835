/*
 * Hosts a set of PropertyView tabs for the selected design element. It shows, hides, enables and
 * selects those tabs to match the current design view and its edit mode. Views are populated
 * lazily: a BitSet records which tabs have been filled since the last populate(), and a tab is
 * filled when it is selected. Edits are committed by calling update() on a view when its tab is
 * left, and on every populated tab when the panel is updated, applied or moved to another design
 * view. The last tab index is remembered per element type, property changes from views are relayed
 * to registered listeners, and the tab pane's "apply" and "collapse" actions are turned into
 * action events.
 */
package fendato.report.design;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableDataPath;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * PropertyViewPanel contains a list of PropertyView instances that
 * displays different aspect of the selected element.
 * 
 */
public class PropertyViewPanel extends JPanel {
  public static String POPULATE_COMMAND = "__populate__";
  public static String UPDATE_COMMAND = "__update__";
  
  public PropertyViewPanel() {
    this(JTabbedPane.TOP);
  }

  public PropertyViewPanel(int tabPlacement) {
    initLayout(tabPlacement);
  }

  private void initLayout(int tabPlacement) {
    setLayout(new BorderLayout());
    folder = createTabbedPane();
    add(folder, BorderLayout.CENTER);
    folder.setTabPlacement(tabPlacement);
    folder.addChangeListener(folderListener);
    folder.setName("folder");
  }

  protected PropertyViewTabbedPane createTabbedPane() {
    // Action buttons on the tabbed pane report their command string, which is routed to
    // processActionCommand so subclasses can handle more commands.
    return new PropertyViewTabbedPane(createActions(), new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processActionCommand(e.getActionCommand());
      }
    });
  }

  /**
   * Add a property view with the specified title. Note a property view can
   * only be associated with a single title.
   */
  public void addView(String title, PropertyView view) {
    folder.add(title, (Component) view);
    // views and titles are parallel vectors. checkEnabled relies on matching indexes to rebuild
    // the tabs in their original order with their titles.
    views.add(view);
    titles.add(title);
    view.addPropertyChangeListener(propListener);
  }

  /**
   * Check if the panel contains the specified view.
   */
  public boolean containsView(String title) {
    // This checks the folder, not the registered views, so a view hidden by checkEnabled reports
    // false.
    return folder.indexOfTab(title) >= 0;
  }

  /**
   * Show the specified property view.
   */
  public void showView(String title) {
    int idx = folder.indexOfTab(title);

    if(idx >= 0 && folder.isEnabledAt(idx)) {
      folder.setSelectedIndex(idx);
    }
  }

  public TableDataPath getDataPath() {
    PropertyView view = getCurrentPropertyView();
    
    if(view instanceof AbstractPropertyView) {
      return ((AbstractPropertyView) view).getSelectedDataPath();
    }
    
    return null;
  }
  
  /**
   * Set the active component. The active component is the top level component
   * that contains the current selected content.
   */
  public void setActive(Component container) {
    context = container instanceof DesignView ? (DesignView) container : null;
    // Pending edits are committed to the old context before the views are pointed at the new one;
    // populate then rebuilds the tabs for the new selection.
    update();

    for(int i = 0; i < views.size(); i++) {
      ((PropertyView) views.get(i)).setDesignView(context);
    }

    populate();
  }
/**
   * Populate contents of this view.
   */
  public void populate() {
    checkEnabled();
    // A fresh BitSet marks every tab as not yet filled, so each tab is repopulated the next time
    // it is selected or updated.
    populated = new BitSet();

    int index = folder.getSelectedIndex();

    // When the selected tab is missing or disabled, the first enabled tab is selected instead, and
    // the tab listener populates it. If no tab is enabled, the old index is still populated.
    if(index < 0 || !folder.isEnabledAt(index)) {
      boolean selected = false;

      for(int i = 0; i < folder.getTabCount(); i++) {
        if(folder.isEnabledAt(i)) {
          folder.setSelectedIndex(i);
          selected = true;
          break;
        }
      }

      if(!selected && index >= 0) {
        populate(index);
      }
    }
    else {
      populate(index);
    }

    updateProperties();
  }

  /**
   * Update contents of this view.
   */
  public boolean update() {
    boolean updated = false;

    for(int i = 0; i < folder.getTabCount(); i++) {
      // Only tabs that have been filled and are enabled are asked to update. Exceptions are logged
      // so that one failing view does not stop the others. The result is true if any view reported
      // a change.
      if(populated.get(i) && folder.isEnabledAt(i)) {
        try {
          updated = ((PropertyView) folder.getComponentAt(i)).update() ||
            updated;
        }
        catch(Exception ex) {
          ReportLog.print(ex, ReportLog.ERROR);
        }
      }
    }
    updateProperties();

    return updated;
  }

  /**
   * Add a property change listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener l) {
    propListeners.add(l);
  }

  /**
   * Add an action listener.
   */
  public void addActionListener(ActionListener l) {
    listeners.add(l);
  }

  /**
   * Get the current property view.
   */
  protected PropertyView getCurrentPropertyView() {
    int index = folder.getSelectedIndex();

    if(index >= 0 && folder.isEnabledAt(index)) {
      return ((PropertyView) folder.getSelectedComponent());
    }

    return null;
  }

  /**
   * Fire an action command to listeners.
   */
  protected void fireEvent(String cmd) {
    ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, cmd);

    for(int i = 0; i < listeners.size(); i++) {
      ((ActionListener) listeners.get(i)).actionPerformed(evt);
    }
  }

  /**
   * Populate a panel if it has never been populated.
   */
  private void populate(int idx) {
    // A disabled tab is still populated when it is the only component, so a single view never
    // stays empty.
    if(!populated.get(idx) && 
      (folder.isEnabledAt(idx) || folder.getComponentCount() == 1))
    {
      ((PropertyView) folder.getComponentAt(idx)).populate();
      populated.set(idx);
    }
  }

  /**
   * Enable a component based on designer mode.
   */
  private void checkEnabled() {
    int changes = 0;
    boolean[] visible = new boolean[views.size()];
    boolean[] enabled = new boolean[views.size()];

    for(int i = 0; i < views.size(); i++) {
      PropertyView view = (PropertyView) views.get(i);
      boolean show = folder.indexOfComponent((Component) view) >= 0;

      // A view is editable only with a design view present, outside layout-editing mode, and when
      // the view supports editing. A disabled view stays visible unless it asks to be hidden.
      enabled[i] = context != null && !context.isEditLayout() &&
        view.supportsEditing();
      visible[i] = enabled[i] || !view.hideIfDisabled();

      if(visible[i] != show) {
        changes = 1;
      }
    }

    if(changes != 0) {
      Component comp = folder.getSelectedComponent();

      // The tab listener is detached while tabs are removed and re-added, so the rebuild triggers
      // no update or populate calls. lastTab is then resynced to the restored selection.
      folder.removeChangeListener(folderListener);
      synchronized(folder.getTreeLock()) {
        folder.removeAll();

        for(int i = 0; i < views.size(); i++) {
          if(visible[i]) {
            folder.add((String) titles.get(i), (Component) views.get(i));
          }
        }

        if(comp != null && folder.indexOfComponent(comp) >= 0) {
          folder.setSelectedComponent(comp);
        }
      }

      folder.addChangeListener(folderListener);
      lastTab = folder.getSelectedIndex();
    }

    Integer idx = (Integer) tabmap.get(getSelectionType());
    boolean selected = true; // selected first tab if not in map or invalid tab
    int index = 0;

    // index counts only visible views, since hidden views have no tab. If no index is remembered
    // for this type, the first enabled tab is selected; otherwise the remembered index is selected
    // whether or not it is enabled.
    for(int i = 0; i < views.size(); i++) {
      if(visible[i]) {
	folder.getComponentAt(index).setEnabled(enabled[i]);
        folder.setEnabledAt(index, enabled[i]);

	if((idx == null && enabled[i] && selected) ||
           (idx != null && idx.intValue() == index)) 
        {
	  folder.setSelectedIndex(index);
	  selected = false;
	}

	index++;
      }
    }
  }

  /**
   * Hook function to update the properties displayed in the property
   * pane and other components based on property settings. This will be
   * called whenever a tab is changed.
   * Default implementation is empty and should be overriden for a more
   * specific implementation.
   */
  protected void updateProperties() {
  }

  /**
   * Process the action in actionPerformed().
   */
  protected void processActionCommand(String cmd) {
    if("apply".equals(cmd)) {
      update();
      fireEvent("apply");
    }
    else if("collapse".equals(cmd)) {
      fireEvent("collapse");
    }
  }

  /**
   * Create the actions for this view.
   */
  protected PropertyViewAction[] createActions() {
    return ACTIONS;
  }

  protected String getSelectionType() {
    if(context == null) {
      return "_report_";
    }

    ReportElement elem = context.getCurrent();
  
    // For a cube element, the type of its current inner element is used, so tab memory follows
    // what is selected inside the cube.
    if(elem instanceof CubeElement) {
      elem = ((CubeElement) elem).getCurrentElement();
    }

    return elem != null ? elem.getType() : "_report_";
  }

  ChangeListener folderListener = new ChangeListener() {
    public void stateChanged(ChangeEvent evt) {
      int idx = folder.getSelectedIndex();

      // The tab being left is updated first, so its edits are committed before the new tab is
      // populated.
      if(lastTab >= 0 && lastTab != idx)
      {
	((PropertyView) folder.getComponentAt(lastTab)).update();
      }

      lastTab = idx;
      populate(idx);
      updateProperties();
      // The new index is stored under the current selection type; checkEnabled uses it to reopen
      // the same tab the next time an element of that type is shown.
      tabmap.put(getSelectionType(), new Integer(idx)); // remember it
    }
  };

  PropertyChangeListener propListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      for(int i = 0; i < propListeners.size(); i++) {
        ((PropertyChangeListener) propListeners.get(i)).propertyChange(evt);
      }
    }
  };

  private Vector views = new Vector();
  private Vector titles = new Vector();
  private Vector listeners = new Vector();
  private Vector propListeners = new Vector();
  private DesignView context;
  private BitSet populated = new BitSet();
  private Hashtable tabmap = new Hashtable();
  private int lastTab = -1;
  
  protected PropertyViewTabbedPane folder;

  /**
   * Both images are loaded once per class, and the static block waits for them before building
   * ACTIONS, so the buttons get fully loaded icons.
   */
  static final Image collapseImg = Tool.getImage(PropertyViewPanel.class, 
    "images/viewCollapse.gif");
  static final Image applyImg = Tool.getImage(PropertyViewPanel.class, 
    "images/apply.gif");

  private static final PropertyViewAction[] ACTIONS;

  static {
    Tool.waitForImage(collapseImg);
    Tool.waitForImage(applyImg);
    ACTIONS = new PropertyViewAction[] {
      new PropertyViewAction(Catalog.getCatalog().getString("Apply"),
                             "apply", applyImg),
      new PropertyViewAction(Catalog.getCatalog().getString("Collapse"),
                             "collapse", collapseImg)
    };
  }
}
