/*
 * Shows the asset composer window, creating it on first use and reusing the same window
 * afterwards. On first use, its position and size come from the worksheet.bounds design property
 * when present. Later calls refresh its tree and show it again.
 */
package fendato.report.design.action;

import fendato.report.design.composition.ExploratoryAnalyzer;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

/**
 * Asset Composer command.
 *
 */
public class ExploratoryAction extends DesignAction {
   /**
    * Constructor.
    */
   public ExploratoryAction() {
      super("Asset Composer", "/fendato/report/design/images/dworksheet.gif",
         'E');
      setDialog(true);
   }

   /**
    * Get the help ID of this action.
    */
   @Override
   public String getHelpID() {
      return "popup.button.worksheet";
   }

   /**
    * Handles an action event.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      if(ea == null) {
         ea = new ExploratoryAnalyzer();
         // The property is split on commas into x, y, width and height; for example,
         // "10,20,800,600" gives an 800x600 window at (10,20).
         String bounds = DesignEnv.getProperty("worksheet.bounds");
         Rectangle rect = null;

         if(bounds != null) {
            String[] items = Tool.split(bounds, ',');

            // Any item count other than four leaves rect null, so Tool.show places the window
            // instead.
            if(items.length == 4) {
               rect = new Rectangle(Integer.parseInt(items[0]),
                  Integer.parseInt(items[1]),
                  Integer.parseInt(items[2]),
                  Integer.parseInt(items[3]));
            }
         }

         if(rect != null) {
            // pack lays out the window first, and setBounds then replaces its position and size
            // with the saved ones.
            ea.pack();
            ea.setBounds(rect);
            ea.setVisible(true);
         }
         else {
            Tool.show(ea);
         }
      }
      else {
         ea.refreshTree();
         ea.setVisible(true);
      }
   }

   /**
    * Returns a boolean indicating whether this action should be enabled.
    */
   @Override
   public boolean isEnabled() {
      return true;
   }

   /**
    * Held per action instance; it stays null until the first actionPerformed call.
    */
   ExploratoryAnalyzer ea = null;
}
