/*
 * Provides an editable zoom combo box for the toolbar that zooms the design view, or the preview
 * view when there is no design view. Each entry maps by index into a parallel factor array, where
 * the last three, negative, factors pair with the named page-fit entries. After each zoom, the
 * view's resulting zoom is stored against the selected index, so setActive can reselect the entry
 * when the view becomes active again.
 */
package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;

/**
 * Zoom tool action.
 *
 */
public class ZoomToolAction extends DesignAction {
   public ZoomToolAction() {
      super("Zoom", null, 'Z');
      zoomCB.setFont(new Font("Dialog", Font.PLAIN, 9));
      zoomCB.setMaximumSize(new Dimension(70, 22));
      // Index 3 is the 100% entry, with factor 1.
      zoomCB.setSelectedIndex(3);
      zoomCB.setEditable(true);
      zoomCB.addActionListener(this);
      zoomCB.setToolTipText(getLabel());
   }

   public String getHelpID() {
      return "popup.button.zoom";
   }

   public void actionPerformed(ActionEvent e) {
      Frame owner = Common2D.findFrame((Component) e.getSource());

      try {
         int index = zoomCB.getSelectedIndex();
         String selectedItem = (String) zoomCB.getSelectedItem();
         double per = 1;

         // Text starting with a digit is read as a percentage, with any trailing % removed, so
         // "120%" becomes 1.2. Otherwise the factor at the selected index is used, and with no
         // selection it stays 1.
         if(selectedItem != null && selectedItem.length() > 0 &&
            Character.isDigit(selectedItem.charAt(0)))
         {
            selectedItem = selectedItem.trim();

            if(selectedItem.endsWith("%")) {
               selectedItem = selectedItem.substring(
                  0, selectedItem.length() -1);
            }

            per = Double.parseDouble(selectedItem) / 100;
         }
         else if(index >= 0) {
            per = zoomperc[index];
         }

         if(designview != null) {
            designview.zoom(per);
            // The key is the zoom the view reports after zooming, not per, so a later setActive
            // can look it up.
            zoomMap.put(new Double(designview.getZoom()), new Integer(index));
         }
         else if(previewview != null) {
            previewview.zoom(per);
            zoomMap.put(new Double(previewview.getZoom()), new Integer(index));
         }
      }
      catch(Exception ex) {
         // Text such as "12a" makes parseDouble throw, and the error is logged and shown in a
         // message dialog.
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(owner, ex.toString());
      }
   }

   /**
    * Get the component shown in the toolbar.
    */
   public Component getToolbarComponent() {
      return zoomCB;
   }

   public void setActive(Component cur) {
      super.setActive(cur);

      double per = 1;

      if(designview != null) {
         per = designview.getZoom();
      }
      else if(previewview != null) {
         per = previewview.getZoom();
      }

      // An exact factor match selects that preset. Otherwise the map supplies the index last used
      // for this zoom, and if neither matches, the selection is left unchanged.
      for(int i = 0; i < zoomperc.length; i++) {
         if(zoomperc[i] == per) {
            zoomCB.setSelectedIndex(i);
            return;
         }
      }

      Integer idx = (Integer) zoomMap.get(new Double(per));

      if(idx != null) {
         zoomCB.setSelectedIndex(idx.intValue());
      }
   }

   /**
    * Test if the action is enabled.
    */
   public boolean isEnabled() {
      return designview != null || previewview != null;
   }

   final String[] zoomname = {"500%", "200%", "150%", "100%", "75%", "50%", "25%", "10%",
                              Catalog.getCatalog().getString("Page Width"),
                              Catalog.getCatalog().getString("Whole Page"),
                              Catalog.getCatalog().getString("Two Pages")};
   final static double[] zoomperc = {5, 2, 1.5, 1, 0.75, 0.5, 0.25, 0.1, -1, -2, -3};
   private Map zoomMap = new HashMap();
   private JComboBox zoomCB = new JComboBox(zoomname);
}
