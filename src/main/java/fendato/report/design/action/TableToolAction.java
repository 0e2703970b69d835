/*
 * Inserts a table whose size the user picks from a popup grid of up to 6 by 6 cells, or a fixed 5
 * by 5 table when the view targets a section. The menu field holds the open popup; a second
 * invocation while it is open disposes it, and closing the window clears the field so the next
 * invocation builds a new one.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.internal.PagesMenu;
import fendato.report.internal.PagesMenuFactory;
import fendato.report.internal.TableElementDef;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Table tool action.
 *
 */
public class TableToolAction extends ElementAction {
   /**
    * The open grid popup, or null when none is shown.
    */
   PagesMenu menu;

   /**
    * Create a table tool action.
    */
   public TableToolAction() {
      super("Table", "/fendato/report/design/images/table.gif", 'T');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.table";
   }

   /**
    * Create element.
    */
   @Override
   public ReportElement createElement() {
      return new TableElementDef(getReport());
   }

   /**
    * Perform the action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // Section targets get a 5 by 5 table directly and never see the popup.
      if(designview.isSectionTarget()) {
         designview.insertTable(5, 5, true);
         return;
      }

      Component comp = (Component) e.getSource();
      final Frame frame = Common2D.findFrame(comp);

      // Acts as a toggle: a null menu opens the popup, an existing one is closed.
      if(menu == null) {
         // A 6 by 6 selection grid anchored to the frame of the invoking component.
         menu = PagesMenuFactory.createPagesMenu(frame, 6, 6,
            "/fendato/report/design/images/rect.gif");
         menu.addWindowListener(new WindowAdapter() {
            // release menu
	    public void windowClosed(WindowEvent e) {
               menu = null;
	    }
         });

         menu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // dispose rect type menu
               ((Window) e.getSource()).dispose();

               // create new table element
               if(designview != null) {
                  // Uses the rows and columns picked in the popup for the new table.
                  designview.insertTable(menu.getRows(), menu.getCols(),
                     designview.isSectionTarget());
                  designview.setChanged(true);
               }
            }
         });

         menu.show(comp);
      }
      else {
         // dispose rect type menu
         menu.dispose();
         // Cleared here as well as in windowClosed so the next invocation reopens the popup.
         menu = null;
      }
   }

   /**
    * Test if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }
}
