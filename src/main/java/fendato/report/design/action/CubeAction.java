/*
 * Creates a new cube element and makes sure its cube binding has a data source, asking the user to
 * select a domain when it has none. The cube analysis dialog opens only once a data source is set.
 * Its completion listener fills the element's metadata from the design session, inserts the
 * element into the view, marks the view changed and refreshes action states. If no domain is
 * chosen, nothing is inserted.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.design.DesignView;
import fendato.report.design.binding.DomainSelectDialog;
import fendato.report.design.olap.CubeAnalysisDialog;
import fendato.report.internal.CubeElementDef;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.binding.CubeBindingAttr;
import fendato.uql.XFactory;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cube action creates a cube element.
 *
 */
public class CubeAction extends ElementAction {
   /**
    * Constructor. 
    */
   public CubeAction() {
      super("Cube", "/fendato/report/design/images/cube.gif", 'u');
   }

   /**
    * Get the help ID.
    */
   @Override
   public String getHelpID() {
      return "popup.button.cube";
   }

   /**
    * Create a element to be added to report. 
    */
   @Override
   public ReportElement createElement() {
      return new CubeElementDef(getReport());
   }

   /** 
    * Called when the action is performed.
    * @param evt action event object.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      final CubeElementDef elem = new CubeElementDef(getReport());
      final Frame frame = Common2D.findFrame((Component) evt.getSource());
      final DesignRuntime rt = DesignRuntime.getRuntime();
      final DesignSession xsession = (DesignSession) rt.getSessionManager();
      // The view is captured at click time so the listener inserts into that view even if the
      // designview field changes before the dialog finishes.
      final DesignView view = designview;
      ActionListener a = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               try {
                  xsession.populateMetaData(elem);
                  view.insert(elem, view.isSectionTarget());
                  view.setChanged(true);
                  rt.setEnabled();
               }
               catch(Exception ex) {
                  ReportLog.print(ex, ReportLog.ERROR);
                  GuiTool.showMessageDialog(frame, ex.toString());
               }
            }
         };

      CubeBindingAttr attr = (CubeBindingAttr) elem.getBindingAttr();

      // A new element may have no binding attribute yet; one is created and attached so a data
      // source can be stored on it.
      if(attr == null) {
         attr = new CubeBindingAttr();
         elem.setBindingAttr(attr);
      }

      // ask for a domain when the element has no data source yet
      String domainValue = attr.getDataSource();

      // A null and an empty data source both count as unset.
      if(domainValue == null || domainValue.length() == 0) {
         initDomain(frame, attr);
         domainValue = attr.getDataSource();
      }

      // Checked again because initDomain may leave the source unset, on cancel or error; in that
      // case the action ends without opening a dialog.
      if(domainValue != null && domainValue.length() > 0) {
         CubeAnalysisDialog.show(frame, elem, rt.getSessionManager().getSession(), a);
      }
   }

   /**
    * Check if the action is enabled.
    */
   @Override
   public boolean isEnabled() {
      return designview != null && !designview.isEditLayout();
   }

   /**
    * Init the binding domain.
    */
   private void initDomain(Frame frame, CubeBindingAttr attr) {
      // Errors while choosing a domain are only logged, which leaves the data source unset so
      // actionPerformed skips the analysis dialog.
      try {
         String domainValue = DomainSelectDialog.show(frame,
            XFactory.getRepository(), Catalog.getCatalog());

         // Only a non-empty selection is stored; otherwise the attribute is left as it was.
         if(domainValue != null && domainValue.length() > 0) {
            attr.setDataSource(domainValue);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }
}
