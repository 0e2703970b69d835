/*
 * Base for toolbar actions that pick a named target from a popup menu on a toggle button.
 * setActive rebuilds the popup when the report changes: default items from the subclass, a
 * separator, the sorted element names as radio items, another separator if any were added, and an
 * Edit item. Choosing a radio item calls the subclass setTarget and reprints the view; each time
 * the popup opens, radio items whose names no longer exist are dropped. The Edit dialog adds or
 * removes names in the same popup and button group.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.internal.NewlineElementDef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.widget.ToggleMenuButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Base class for actions that use popup menu selection.
 *
 */
public abstract class MenuButtonAction extends DesignAction {

   /**
    * The button field is initialized once the DesignAction constructor returns, so it already
    * exists when the tooltip is set here.
    */
   public MenuButtonAction(String title, String icon) {
      super(title, icon, ' ');
      button.setToolTipText(title);
   }

   /**
    * Get the toolbar button.
    */
   public Component getToolbarComponent() {
      return button;
   }

   /**
    * Check if the component is enabled.
    */
   public boolean isEnabled() {
      return designview != null;
   }

   /**
    * Called when the action is made active (attached to a control or
    * put on a toolbar button.
    */
   public void setActive(Component menu) {
      super.setActive(menu);

      // Clearing lastReport when disabled forces a full rebuild the next time the action becomes
      // active.
      if(!isEnabled()) {
         lastReport = null;
         return;
      }

      // The popup is rebuilt only when the report differs from the one it was last built for.
      if(getReport() == lastReport) {
         return;
      }

      JPopupMenu popup = button.getMenu();
      popup.removeAll();

      lastReport = getReport();

      if(haveMenu() && lastReport != null) {
         ButtonGroup bg = new ButtonGroup();
         // Created first but added last, so the Edit item stays the final popup component, which
         // EditDialog.add relies on.
         JMenuItem menuItem =
            new JMenuItem(Catalog.getCatalog().getString("Edit") + "...");
         menuItem.addActionListener(new EditListener(popup, bg));
         addDefaultItems(popup, bg);
         popup.addSeparator();

         // Counting components before the element items shows whether any were added, so the
         // second separator appears only when needed.
         int ccount = popup.getComponentCount();
         addElementItems(popup, bg, getElements());

         if(popup.getComponentCount() > ccount) {
            popup.addSeparator();
         }

         popup.add(menuItem);

         // The previous listener is detached so rebuilding does not stack several listeners on the
         // same popup.
         if(lastMenuListener != null) {
            popup.removePopupMenuListener(lastMenuListener);
         }

         lastMenuListener = new MenuListener(popup, bg);
         // Remove stale targets when the popup menu becomes visible.
         popup.addPopupMenuListener(lastMenuListener);
      }
   }

   public boolean haveMenu() {
      return true;
   }

   public abstract Enumeration getElements();

   public abstract void addDefaultItems(JPopupMenu popup, ButtonGroup bg);

   public abstract void remove(String name);

   public abstract void setTarget(String name);

   public abstract void setTarget(int target);

   /**
    * Drains the enumeration, sorts the names in natural order (they must be Strings), and adds
    * each as a radio item in the group so only one is selected; a null enumeration adds nothing.
    */
   public void addElementItems(JPopupMenu popup, ButtonGroup bg,
                               Enumeration elements) {
      if(elements != null) {
         ArrayList list = Collections.list(elements);
         Collections.sort(list);

         for(int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            JRadioButtonMenuItem menuItem =
               new JRadioButtonMenuItem(name, false);
            popup.add(menuItem);
            menuItem.addItemListener(new TargetListener(name));
            bg.add(menuItem);
         }
      }
   }

   /**
    * Builds the fixed-size toggle button for an action; multiButton sets both its initial
    * selection and whether its border is painted, and the action itself handles the button's
    * action events.
    */
   public static ToggleMenuButton createMenuButton(DesignAction action,
                                                   boolean multiButton)
   {
      ToggleMenuButton button = new ToggleMenuButton(action.getIcon());
      button.setAlignmentY(0.5f);

      // Preferred, minimum and maximum are all 41 by 25 so layouts cannot stretch or shrink the
      // button.
      button.setPreferredSize(new Dimension(41, 25));
      button.setMinimumSize(new Dimension(41, 25));
      button.setMaximumSize(new Dimension(41, 25));

      button.setSelected(multiButton);
      button.setBorderPainted(multiButton);

      button.setRequestFocusEnabled(false); // prevent request focus on header
      // set margin to 0 otherwise the text and icon are rendered too far
      // outside of the buttons rectangle prompting screen size increases.
      // Note: the magic number is the flat buttonmargin that will
      // allow the text to show on all button sizes.

      button.setMargin(new Insets(1, 1, 1, 1));

      button.addMouseListener(Common2D.armListener);
      button.addItemListener(Common2D.itemListener);
      button.addActionListener(action);

      return button;
   }

   /**
    * Item listener for one radio entry: a name entry calls setTarget(String), an int entry calls
    * setTarget(int); the name constructor leaves target at its 256 default.
    */
   class TargetListener implements ItemListener {
      public TargetListener(int target) {
         this.target = target;
         isTarget = true;
      }

      public TargetListener(String id) {
         this.id   = id;
         isTarget = false;
      }

      /**
       * Invoked when an item has been selected or deselected.
       * <p>
       * The code written for this method performs the operations
       * that need to occur when an item is selected (or deselected).
       */
      public void itemStateChanged(ItemEvent e) {
         // Deselection of the previously chosen item in the group is ignored; only the newly
         // selected item acts.
         if(e.getStateChange() != ItemEvent.SELECTED) {
            return;
         }

         // Without the report currently set, return without
         // changing the target
         if (MenuButtonAction.this.getReport() == null) {
            return;
         }

         if(isTarget == false) {
            setTarget(id);
         }
         else {
            setTarget(target);
         }

         MenuButtonAction.this.designview.reprint(null);
      }

      int target = 256;
      String id;
      boolean isTarget = true;
   }

   /**
    * Opens the edit dialog, owned by the frame found from the menu item that fired, for the same
    * popup and group.
    */
   class EditListener implements ActionListener {
      public EditListener(JPopupMenu popup, ButtonGroup bg) {
         this.popup = popup;
         this.bg = bg;
      }

      /**
       * Invoked when the user activates a menu item.
       */
      public void actionPerformed(ActionEvent e) {
         Tool.show(createHeaderDialog(Common2D.findFrame((Component) e.getSource()),
                                      popup, bg));
      }

      JPopupMenu popup;
      ButtonGroup bg;
   }

   /**
    * Keeps the popup in step with the current elements without rebuilding it.
    */
   class MenuListener implements PopupMenuListener {
      public MenuListener(JPopupMenu popup, ButtonGroup bg) {
         this.popup = popup;
         this.bg = bg;
      }

      /**
       * Invoked just before the popup menu is made visible.
       */
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
         // A throwaway menu built from the current defaults and elements gives the set of names
         // that should still exist.
         JPopupMenu menu = new JPopupMenu();
         ButtonGroup bg = new ButtonGroup();
         addDefaultItems(menu, bg);
         addElementItems(menu, bg, getElements());

         for(int i = 0; i < popup.getComponentCount(); i++) {
            Component comp = popup.getComponent(i);

            if(!(comp instanceof JRadioButtonMenuItem)) {
               continue;
            }

            boolean remove = true;

            for(int j = 0; j < menu.getComponentCount(); j++) {
               Component comp2 = menu.getComponent(j);

               if(((JMenuItem) comp).getText().equals(((JMenuItem) comp2).getText())) {
                  remove = false;
                  break;
               }
            }

            // Stale radio items leave both the popup and the group; i is stepped back because
            // later components shift down one index. Items are matched by text only, and new names
            // are not added here.
            if(remove) {
               popup.remove(comp);
               this.bg.remove((JRadioButtonMenuItem) comp);
               i--;
            }
         }
      }

      /**
       * Invoked just before the popup menu is made invisible.
       */
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      /**
       * Invoked when the popup menu is cancelled.
       */
      public void popupMenuCanceled(PopupMenuEvent e) {
      }

      JPopupMenu popup;
      ButtonGroup bg;
   }

   /**
    * Subclasses may supply a different HeaderDialog; by default it edits this popup and group.
    */
   protected HeaderDialog createHeaderDialog(Frame owner, JPopupMenu popup, ButtonGroup bg) {
      return new EditDialog(owner, popup, bg);
   }

   /**
    * Dialog view of the targets whose add and remove calls change the live popup and group
    * directly.
    */
   class EditDialog extends HeaderDialog {
      public EditDialog(Frame owner, JPopupMenu popup, ButtonGroup bg) {
         super(owner, MenuButtonAction.this.getReport(),
               MenuButtonAction.this.getElements());
         this.popup = popup;
         this.bg = bg;
         setMenu(popup);
         setTitle(Catalog.getCatalog().getString("Edit Target"));
      }

      /**
       * All current names are added first in enumeration order, then the new ones sorted; add
       * skips names already present, so nothing is duplicated.
       */
      public void update(Enumeration elements) {
         // Sort the newly created targets.
         ArrayList list = Collections.list(elements);
         Enumeration all = MenuButtonAction.this.getElements();

         while(all.hasMoreElements()) {
            add((String) all.nextElement());
         }

         Collections.sort(list);

         for(int i = 0; i < list.size(); i++) {
            add((String) list.get(i));
         }
      }

      public void add(String name) {
         if(find(name) == null) {
            // Inserts just before the last two components, which with element items present are
            // the trailing separator and the Edit item; the listener is attached before selecting,
            // so selecting the new item triggers setTarget and a reprint.
            int index = popup.getComponentCount() - 2;
            JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(name, false);
            popup.insert(menuItem, index);
            bg.add(menuItem);
            menuItem.addItemListener(new TargetListener(name));
            menuItem.setSelected(true);
         }
      }

      public void remove(String name) {
         JRadioButtonMenuItem menuItem = find(name);

         // If the removed item was selected, component 0 is selected instead, which requires
         // addDefaultItems to have put a radio item first; the subclass remove then drops the
         // name.
         if(menuItem != null) {
            // if menuItem is selected, select null item
            if(menuItem.isSelected()) {
               ((JRadioButtonMenuItem) popup.getComponent(0)).setSelected(true);
            }

            bg.remove(menuItem);
            popup.remove(menuItem);
            MenuButtonAction.this.remove(name);
         }
      }

      /**
       * Linear search over popup components by exact text; returns null when no radio item
       * matches.
       */
      protected JRadioButtonMenuItem find(String name) {
         for(int i = 0; i < popup.getComponentCount(); i++) {
            Component comp = popup.getComponent(i);

            if((comp instanceof JRadioButtonMenuItem) &&
               ((JMenuItem) comp).getText().equals(name)) {
               return (JRadioButtonMenuItem) comp;
            }
         }

         return null;
      }

      /**
       * Get all elements to include in the tree, excluding newlines,
       * sorted by ID.
       */
      protected List getAllElements(ReportSheet report) {
         // Works on a copy so dropping newline elements leaves the report's own list untouched;
         // the cast requires getAllElements to return a Vector.
         List vec = (Vector) report.getAllElements().clone();

         for(Iterator iter = vec.iterator(); iter.hasNext();) {
            if(iter.next() instanceof NewlineElementDef) {
               iter.remove();
            }
         }

         // Elements are ordered by ID using Tool.compare.
         Collections.sort(vec, new Comparator() {
            public int compare(Object o1, Object o2) {
               ReportElement e1 = (ReportElement) o1;
               ReportElement e2 = (ReportElement) o2;

               return Tool.compare(e1.getID(), e2.getID(), true);
            }
         });

         return vec;
      }

      JPopupMenu popup;
      ButtonGroup bg;
   }

   /**
    * Built per instance with multiButton false, so the button starts unselected and without a
    * painted border.
    */
   protected ToggleMenuButton button = createMenuButton(this, false);
   private ReportSheet lastReport;
   private MenuListener lastMenuListener;
   /**
    * Shared frame whose show does nothing and whose icon image comes from the report icon
    * resource.
    */
   private static final Frame sharedParentFrame = new Frame() {
      public void show() {}
      public Image getIconImage() {
         return icon.getImage();
      }
      private ImageIcon icon = new ImageIcon(
         MenuButtonAction.class.getResource("/fendato/report/images/report.gif"));
   };
}
