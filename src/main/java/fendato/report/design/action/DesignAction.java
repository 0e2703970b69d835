package fendato.report.design.action;

import fendato.report.PreviewView;
import fendato.report.ReportSheet;
import fendato.report.design.BeanDesignView;
import fendato.report.design.DesignView;
import fendato.report.design.DesignRuntime;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * DesignAction, the base class of all report design actions.
 *
 */
public abstract class DesignAction implements ActionListener {
   /**
    * Constructor.
    */
   public DesignAction() {
      super();

      // Each action registers itself so setActiveAll and findAction can reach it. The map holds
      // its keys weakly, so an action no longer referenced elsewhere drops out.
      synchronized(actions) {
         actions.put(this, "");
      }
   }

   /**
    * Constructor.
    */
   public DesignAction(String label, String iconRes, char mnemonic) {
      this();
      setLabel(label);
      setIconResource(iconRes);
      setMnemonic(mnemonic);
   }

   /**
    * Set the active object for each object.
    */
   public static void setActiveAll(Component comp) {
      // Locking the map keeps constructors on other threads from adding entries during the
      // iteration.
      synchronized(actions) {
         for(DesignAction action : (Set<DesignAction>) actions.keySet()) {
            action.setActive(comp);
         }
      }
   }

   /**
    * Get the help ID of this action.
    */
   public String getHelpID() {
      // Null means the action has no help topic, and subclasses override this to supply one.
      return null;
   }

   /**
    * Set the label of action.
    */
   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * Get the label of this action.
    * @return the label of this action.
    */
   public String getLabel() {
      return label;
   }

   /**
    * Set the mnemonic of action.
    */
   public void setMnemonic(char mnemonic) {
      this.mnemonic = mnemonic;
   }

   /**
    * Get the mnemonic of this action.
    * @return the mnemonic of this action.
    */
   public char getMnemonic() {
      return mnemonic;
   }

   /**
    * Set the icon resource name of the image. The icon image is loaded
    * when first used.
    */
   public void setIconResource(String iconRes) {
      this.iconRes = iconRes;
      // Clearing the cached image makes the next getIconImage load the new resource.
      this.iconImg = null;
   }

   /**
    * Get the icon resource name of this action.
    */
   public String getIconResource() {
      return iconRes;
   }

   /**
    * Get the icon of this action.
    * @return the icon of this action.
    */
   public Icon getIcon() {
      Image iconImage = getIconImage();
      // A new ImageIcon is built on every call, and the result is null when no image can be had.
      return iconImage == null ? null : new ImageIcon(iconImage);
   }

   /**
    * Get the image of this action.
    * @return the image of this action.
    */
   public Image getIconImage() {
      // The image is loaded relative to DesignView on first use and cached. A null resource gives
      // null, and a null load result is not cached, so it is tried again on the next call.
      return iconImg != null ? iconImg : (iconRes == null ? null : (iconImg =
         Tool.getImage(DesignView.class, iconRes)));
   }

   /**
    * Get the dynamic component of this action.
    * @return the dynamic component of this action.
    */
   public Component getToolbarComponent() {
      return null;
   }

   /**
    * Set whether the icon of the action should be shown on the menu.
    * @param iconMenu <tt>true</tt> to show the icon, <tt>false</tt> otherwise.
    */
   public void setIconOnMenu(boolean iconMenu) {
      this.iconMenu = iconMenu;
   }

   /**
    * Check whether the icon of the action is shown on the menu.
    * @return <tt>true</tt> if the icon is shown, <tt>false</tt> otherwise.
    */
   public boolean isIconOnMenu() {
      return iconMenu;
   }

   /**
    * Set whether the action is dialog action.
    */
   public void setDialog(boolean dialog) {
      this.dialog = dialog;
   }

   /**
    * Check whether the action is dialog action.
    */
   public boolean isDialog() {
      return dialog;
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   /**
    * Set the active object that needs to be updated.
    * @param comp the specified active object.
    */
   public void setActive(Component comp) {
      // Both views are cleared first so at most one is set. Null, or a component of any other
      // type, leaves the action with no active view.
      this.designview = null;
      this.previewview = null;

      if(comp instanceof DesignView) {
         this.designview = (DesignView) comp;
      }
      else if(comp instanceof PreviewView) {
         this.previewview = (PreviewView) comp;
      }
   }

   /**
    * Get the active object that needs to be updated.
    */
   public Object getActive() {
      // The preview view wins when it is set.
      return previewview != null ? previewview : designview;
   }

   /**
    * Add an group action to current one.
    */
   public void addAction(Object obj) {
      group.addElement(obj);
   }

   /**
    * Handles the state change event.
    */
   public void processStateChange(boolean selected) {
      DesignRuntime rt = DesignRuntime.getRuntime();

      // Only members whose selected state differs from the requested one are changed.
      for(int i = 0; i < group.size(); i++) {
         Object obj = group.elementAt(i);

         if(rt.isSelected(obj) != selected) {
            rt.setSelected(obj, selected);
         }
      }
   }

   /**
    * Get the report sheet object.
    * @return the report sheet object.
    */
   public ReportSheet getReport() {
      // Null when no design view is active, including when a preview view is active.
      return designview != null ? designview.getReport() : null;
   }

   /**
    * Find an instance of the DesignAction within actions.
    * @param clazz the class of DesignAction to find.
    * @return the instance of DesignAction, a new one is created if none
    *         is found.
    * @exception IllegalArgumentException if <tt>clazz</tt> has an invalid
    *            type of <tt>DesignAction</tt>.
    */
   public static DesignAction findAction(Class clazz)
      throws IllegalArgumentException
   {
      // validate class type
      if(!DesignAction.class.isAssignableFrom(clazz)) {
         // Classes that are not DesignAction types are rejected before any search or creation.
         throw new IllegalArgumentException("Class type is not valid");
      }

      DesignAction act = null;

      // Returns the first registered action whose class is clazz or a subclass of it. The
      // iteration order of a WeakHashMap is unspecified, so with several matches any one of them
      // may come back.
      synchronized(actions) {
         Iterator iter = actions.keySet().iterator();

         while(iter.hasNext()) {
            act = (DesignAction) iter.next();

            if(clazz.isAssignableFrom(act.getClass())) {
               break;
            }

            // Reset so act is null after the loop when nothing matched.
            act = null;
         }
      }

      if(act != null) {
         return act;
      }

      synchronized(DesignAction.class) {
         if(act != null) {
            return act;
         }

         try {
            // This needs an accessible no-argument constructor. Any failure, for example with an
            // abstract class, is rethrown as IllegalArgumentException with the cause's message.
            // The new action registers itself in its constructor, so later lookups find it while
            // it is still referenced.
            act = (DesignAction) clazz.newInstance();
         }
         catch(Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
         }

         return act;
      }
   }

   /**
    * Check if the source report originates from a meta template.
    */
   protected boolean isFromMetaTemplate() {
      return (designview != null && designview.getReport() != null &&
         designview.getReport().isFromMetaTemplate());
   }

   /**
    * Check if the active design view is a bean design view.
    */
   protected boolean isBean() {
      return designview instanceof BeanDesignView;
   }

   private static WeakHashMap actions = new WeakHashMap();

   protected DesignView designview;
   protected PreviewView previewview;

   private String iconRes;
   private Image iconImg;
   private String label;
   /**
    * A space until setMnemonic is called.
    */
   private char mnemonic = ' ';
   private boolean iconMenu = false;
   private boolean dialog = false;
   /**
    * Members whose selected state processStateChange keeps in step with this action.
    */
   private Vector group = new Vector();
}
