/*
 * Switches the design view into or out of layout-editing mode. For style-sheet views it also
 * offers a menu of the elements that have page layouts. Choosing one of them passes its key to
 * StyleDesignView.setEditLayout, and removing one clears that element's page layout. The edit
 * dialog lists every element, including those held in page-layout areas. The button icon follows
 * the view type.
 */
package fendato.report.design.action;

import fendato.report.FixedContainer;
import fendato.report.PageArea;
import fendato.report.PageLayoutElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.design.DesignView;
import fendato.report.design.StyleDesignView;
import fendato.report.design.DesignRuntime;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Layout tool action.
 *
 *
 */
public class LayoutToolAction extends MenuButtonAction {
   public LayoutToolAction() {
      super("Layout View", "/fendato/report/design/images/layout.gif");
   }

   public String getHelpID() {
      return "popup.button.view";
   }

   /**
    * Handle the actionperformed.
    */
   public void actionPerformed(ActionEvent evt) {
      if(designview == null) {
         return;
      }

      // A null event counts as a selection, so calling actionPerformed(null) turns layout mode on.
      boolean select = (evt == null) || ((AbstractButton) evt.getSource()).isSelected();
      designview.setEditLayout(select);
      processStateChange(select);
      // Runs after the mode switch so the runtime sees the new edit-layout state, which several
      // actions here use to disable themselves.
      DesignRuntime.getRuntime().setEnabled();
   }

   /**
    * Add the default items.
    */
   public void addDefaultItems(JPopupMenu popup, ButtonGroup group) {
      JRadioButtonMenuItem def =
         new JRadioButtonMenuItem(Catalog.getCatalog().getString("Default"), true);
      // Only one Default item is added, and its listener has a null target, unlike the per-page
      // items of the header tool.
      def.addItemListener(new TargetListener(null));

      group.add(def);
      popup.add(def);
   }

   /**
    * Get the container elements.
    */
   public Enumeration getElements() {
      Enumeration elements = null;

      // Only StyleSheet reports can list elements with page layouts; any other report yields null.
      if(getReport() instanceof StyleSheet) {
         elements = ((StyleSheet) getReport()).getElementsWithPageLayout();
      }

      return elements;
   }

   /**
    * Remove a page layout.
    */
   public void remove(String key) {
      ((StyleSheet) getReport()).setPageLayout(null, key);
      // The page layout for the key was cleared just above, so the design is flagged as changed.
      designview.setChanged(true);
   }

   /**
    * Determine if the button should display an item list menu.
    * @return <tt>true</tt> to show a menu, <tt>false</tt> otherwise.
    */
   public boolean haveMenu() {
      // Views other than StyleDesignView get a plain toggle with no item menu.
      return designview instanceof StyleDesignView ? super.haveMenu() : false;
   }

   /**
    * Set the target to a key.
    */
   public void setTarget(String key) {
      // The cast throws ClassCastException for other view types; haveMenu offers the menu only for
      // StyleDesignView.
      StyleDesignView sview = (StyleDesignView) designview;
      sview.setEditLayout(key);
      designview.setChanged(true);
   }

   /**
    * Set the target to a type.
    */
   public void setTarget(int type) {
   }

   /**
    * Override to set selection state from design view.
    */
   public void setActive(Component comp) {
      super.setActive(comp);

      // Style-sheet views show the layout icon and all other views show the grid icon.
      Icon icon = (designview instanceof StyleDesignView) ? layout_icon : grid_icon;
      button.setIcon(icon);
      button.setSelected(designview != null && designview.isEditLayout());
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      // Disabled for bean designs and for reports built from a meta template.
      return designview != null && !isBean() && !isFromMetaTemplate();
   }

   /**
    * Create the header dialog.
    */
   protected HeaderDialog createHeaderDialog(Frame parent, JPopupMenu items,
                                             ButtonGroup group)
   {
      // The dialog's element listing is overridden so that elements inside page-layout areas are
      // listed as well.
      EditDialog dialog = new EditDialog(parent, items, group) {
         /**
          * Get the list of all elements.
          */
         protected List getAllElements(ReportSheet report) {
            List elements = report.getAllElements();
            // The size is read before anything is appended, so only top-level elements are scanned
            // and added sub-elements are not expanded again.
            int len = elements.size();

            // include sub elements
            if(report instanceof StyleSheet) {
               for(int i = 0; i < len; i++) {
                  ReportElement elem = (ReportElement) elements.get(i);

                  if(elem instanceof PageLayoutElement) {
                     PageArea[] aarea = ((PageLayoutElement) elem).getPageLayout().
                        getPageAreas();

                     // Layouts without areas, and areas without a container, are skipped.
                     if(aarea != null) {
                        for(int j = 0; j < aarea.length; j++) {
                           FixedContainer container = aarea[j].getElements();

                           if(container == null) {
                              continue;
                           }

                           for(int k = 0; k < container.getElementCount(); k++) {
                              elements.add(container.getElement(k));
                           }
                        }
                     }
                  }
               }
            }

            return elements;
         }
      };

      // The check box is hidden in this dialog.
      dialog.setCheckBoxVisible(false);
      return dialog;
   }

   /**
    * Both icons are loaded once per action, resolved relative to the DesignView class package.
    */
   Icon layout_icon = new ImageIcon(DesignView.class.getResource("images/layout.gif"));
   Icon grid_icon = new ImageIcon(DesignView.class.getResource("images/grid.gif"));
}
