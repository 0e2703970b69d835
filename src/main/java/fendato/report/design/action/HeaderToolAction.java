/*
 * Provides the toolbar button and popup menu that choose which page header the designer edits: the
 * default, first, even or odd page, or a named custom header. Target codes from the popup go
 * through setTarget(int), which makes the report's elements for that code the override header.
 * Named headers live in the report's element-header table and go through setTarget(String).
 * Clicking the button itself returns to the default target.
 */
package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.design.BeanDesignView;
import fendato.report.design.ParameterDesignView;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Header tool action.
 *
 *
 */
public class HeaderToolAction extends MenuButtonAction {
   public HeaderToolAction() {
      super("Header", "/fendato/report/design/images/header.gif");
   }

   public String getHelpID() {
      return "popup.button.header";
   }

   /**
    * Handle the actionperformed.
    */
   public void actionPerformed(ActionEvent evt) {
      // if user hits button, reset target to the default header
      if(designview.getTarget() != 256) {
         // Only a real change of target calls setTarget and processStateChange(true), so clicking
         // while already on the default does nothing.
         designview.setTarget(256);
         processStateChange(true);
      }
   }

   /**
    * Get the container elements.
    */
   public Enumeration getElements() {
      // Returns null rather than an empty enumeration when no report is loaded, so callers must
      // check for null before iterating the header names.
      return (getReport() == null) ? null : getReport().getElementHeaders().keys();
   }

   /**
    * Add the default items.
    */
   public void addDefaultItems(JPopupMenu popup, ButtonGroup group) {
      // targets: 256 default, 257 first page, 258 even page, 259 odd page
      JRadioButtonMenuItem def = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Default"),
                                                          true);
      // Each item gets its own TargetListener fixed to one target code, and only the default item
      // starts selected, matching the default target.
      def.addItemListener(new TargetListener(256));
      JRadioButtonMenuItem first = new JRadioButtonMenuItem(Catalog.getCatalog().getString("First Page"));
      first.addItemListener(new TargetListener(257));
      JRadioButtonMenuItem even = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Even Page"));
      even.addItemListener(new TargetListener(258));
      JRadioButtonMenuItem odd = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Odd Page"));
      odd.addItemListener(new TargetListener(259));

      popup.add(def);
      popup.add(first);
      popup.add(even);
      popup.add(odd);

      // Putting all four items in the caller's group makes the page-header choices mutually
      // exclusive.
      group.add(def);
      group.add(first);
      group.add(even);
      group.add(odd);
   }

   /**
    * Remove a header.
    */
   public void remove(String key) {
      getReport().getElementHeaders().remove(key);
      // Removing the entry drops the header name together with its element list, and the design is
      // then marked as changed.
      designview.setChanged(true);
   }

   /**
    * Set the header target.
    */
   public void setTarget(String name) {
      ReportSheet report = getReport();
      // The header table maps a header name to a Vector of its elements.
      Vector headers = (Vector) report.getElementHeaders().get(name);

      if(headers == null) {
         // A name used for the first time gets an empty Vector stored in the table, so the
         // override below is never null and the table holds the same list object.
         report.getElementHeaders().put(name, headers = new Vector());
      }

      report.setOverrideHeader(headers);
      report.setCurrentHeader(name);
   }

   /**
    * Set the header target.
    */
   public void setTarget(int target) {
      ReportSheet report = getReport();

      // Page-type targets read their elements from the report by code; for example, 258 selects
      // the even-page header elements.
      report.setOverrideHeader(report.getElements(target));
      report.setCurrentHeader(target);
   }

   /**
    * Override to set selection state from design view.
    */
   @Override
   public void setActive(Component comp) {
      super.setActive(comp);
      // The button shows as selected only while the view targets the default header 256, so any
      // other target leaves it unselected.
      button.setSelected(designview != null &&
                         designview.getTarget() == 256);
   }

   /**
    * Determines if the action is enabled in the current context.
    */
   @Override
   public boolean isEnabled() {
      // Bean and parameter views, and reports built from a meta template, have no editable headers
      // here.
      return designview != null && designview.getReport() != null &&
         !(designview instanceof BeanDesignView) &&
         !(designview instanceof ParameterDesignView) &&
         !designview.getReport().isFromMetaTemplate();
   }
}
