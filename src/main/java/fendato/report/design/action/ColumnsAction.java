/*
 * Lets the user choose a column count for the page layout of a style design view from a popup
 * pages menu. Repeated clicks toggle the popup open and closed. The menu field tracks the open
 * popup and is cleared when its window closes.
 */
package fendato.report.design.action;

import fendato.report.design.StyleDesignView;
import fendato.report.internal.PagesMenu;
import fendato.report.internal.PagesMenuFactory;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Action for applying number of columns to a page layout.
 *
 */
public class ColumnsAction extends DesignAction {
   /**
    * Constructor.
    */
   public ColumnsAction() {
      super("Columns", "/fendato/report/design/images/column.gif", ' ');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.column";
   }

   /**
    * Called when a button control is clicked.
    * @param e the action-performed event.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      Component comp = (Component) e.getSource();
      Frame frame = Common2D.findFrame(comp);

      // Null means no popup is open; a click while one is open disposes it instead.
      if(menu == null) {
         menu = PagesMenuFactory.createPagesMenu(frame, 1, 4,
            "/fendato/report/design/images/col.gif");
         menu.show(comp);

         // Clearing the field on close keeps the toggle correct however the popup window goes
         // away.
         menu.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
               menu = null;
            }
         });

         // A selection disposes the popup and applies the chosen column count; the cast to
         // StyleDesignView relies on isEnabled allowing only that view type.
         menu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               ((Window) evt.getSource()).dispose();
               ((StyleDesignView) designview).setColumns(menu.getCols());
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
      // Enabled only while editing layout in a StyleDesignView.
      return designview != null && designview.isEditLayout() &&
         designview instanceof StyleDesignView;
   }

   PagesMenu menu;
}
