/*
 * Inserts a chart element, either straight away when the design view targets a section, or after
 * the user picks a chart type from a popup list menu. The list shows display names built once per
 * class from the configured chart types, and the chosen row's index maps back into the types
 * array. A second click while the popup is open closes it, and closing the window clears the menu
 * field so the next click builds a fresh one.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.chart.ChartConfig;
import fendato.report.internal.ChartElementDef;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JList;

/**
 * Action for inserting a chart element.
 *
 */
public class ChartToolAction extends ElementAction {
   /**
    * Constructor.
    */
   public ChartToolAction() {
      super("Chart", "/fendato/report/design/images/chart.gif", 'C');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.chart";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      return new ChartElementDef(getReport());
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Section targets skip the type menu and insert a chart of type 5 directly into the section.
      if(designview.isSectionTarget()) {
         designview.insertChart(5, true);
         return;
      }

      Component comp = (Component) e.getSource();
      final Frame frame = Common2D.findFrame(comp);

      // The menu field works as a toggle: null means no popup is open, so one is built and shown;
      // otherwise the open popup is disposed.
      if(menu == null) {
         final JList list = new JList(names);
         menu = ListMenuFactory.createListMenu(frame, list);
         menu.show(comp);
         list.grabFocus();
         // A final local copy lets the focus listener dispose this particular popup even after the
         // field has been reset.
         final ListMenu menu2 = menu;

         // Losing focus from the list disposes the popup, so clicking elsewhere dismisses it.
         list.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
               menu2.dispose();
            }
         });

         // Clearing the field on close keeps the toggle in step however the window was closed.
         menu.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
               menu = null;
            }
         });

         menu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               ((Window) evt.getSource()).dispose();

               // names and types share indexes, so the selected row picks the matching chart type;
               // this path always inserts outside a section.
               designview.insertChart(
                  types[list.getSelectedIndex()], false);
            }
         });
      }
      else {
         menu.dispose();
         menu = null;
      }
   }

   /**
    * Check if is enabled.
    */
   @Override
   public boolean isEnabled() {
      boolean enabled = designview != null && !designview.isEditLayout();

      // An open popup is disposed as soon as the action turns disabled, for example when layout
      // editing starts.
      if(!enabled && menu != null) {
         menu.dispose();
      }

      return enabled;
   }

   ListMenu menu = null;
   static int[] types = ChartConfig.getChartTypes();
   /**
    * Filled by the static block below, one display name per chart type at the same index.
    */
   static String[] names = new String[types.length];

   static {
      for(int i = 0; i < types.length; i++) {
         names[i] = ChartConfig.getDisplayName(types[i]);
      }
   }
}
