package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.design.PageProperty;
import fendato.util.Tool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PageSetupAction is an action to change the page setup.
 */
public class PageSetupAction extends DesignAction {
   /**
    * Constructor.
    */
   public PageSetupAction() {
      super("Page Setup", null, 'g');
      setDialog(true);
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      PageProperty page = new PageProperty(designview);
      // Final so that the anonymous listener below can capture it.
      final ReportSheet sheet = getReport();

      page.setElement(sheet);
      // Runs when the page dialog reports a change: the sheet is printed again in the view and the
      // design is marked changed.
      page.setActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            designview.print(sheet);
            designview.setChanged(true);
         }
      });

      Tool.show(page);
   }

   /**
    * Test if this action is enabled in the current design env.
    * @return true if enabled.
    */
   @Override
   public boolean isEnabled() {
      // Page setup is unavailable for reports coming from a meta template.
      return designview != null && !isFromMetaTemplate();
   }
}
