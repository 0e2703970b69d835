/*
 * Shows the shared query builder window from the design runtime, first loading the current
 * element's query when that element is bound to a non-blank query or local query source. Window
 * bounds are applied only the first time, from the xbuilder.bounds design property. Later calls
 * only restore and show the existing window, and the first field records whether that initial
 * placement has happened.
 */
package fendato.report.design.action;

import fendato.report.CubeElement;
import fendato.report.ReportElement;
import fendato.report.internal.BindableElement;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.builder.XBuildView;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Query builder action.
 *
 */
public class XBuilderAction extends DesignAction {
   public XBuilderAction() {
      super("Data Modeler", "/fendato/report/design/images/qbuilder.gif",
        'B');
      setDialog(true);
   }

   public String getHelpID() {
      return "popup.button.qbuilder";
   }

   public void actionPerformed(ActionEvent e) {
      XBuildView builder = DesignRuntime.getRuntime().getBuilder();

      // With no design view, no current element, a cube element or no query property, the builder
      // opens without loading a query.
      if(designview == null || designview.getCurrent() == null ||
         (designview.getCurrent() instanceof CubeElement) ||
         designview.getCurrent().getProperty("query") == null)
      {
         show(builder);
         return;
      }

      ReportElement elem = designview.getCurrent();
      String query = elem.getProperty("query");
      boolean isUnsaved = false;
      int type = -1;

      if(elem instanceof BindableElement) {
         BindingAttr attr = ((BindableElement) elem).getBindingAttr();

         if(attr != null) {
            SourceAttr sattr = attr.getSourceAttr();

            // Only non-blank query or local query sources load the query. showQuery receives 0 for
            // a query and 1 for a local query.
            if(sattr != null && !sattr.isBlank() &&
               (sattr.getType() == SourceAttr.QUERY ||
                sattr.getType() == SourceAttr.LOCAL_QUERY))
            {
               isUnsaved = true;
               type = sattr.getType() == SourceAttr.QUERY ? 0 : 1;
            }
         }
      }

      // The query string is loaded only when a qualifying source was found; otherwise the builder
      // is shown without this call.
      if(isUnsaved) {
         builder.showQuery(query, type);
      }

      show(builder);
   }

   private void show(XBuildView view) {
      // The property is read as x,y,width,height; any other number of comma-separated parts skips
      // to the default placement.
      String bounds = DesignEnv.getProperty("xbuilder.bounds");

      if(first) {
         if(bounds != null) {
            String[] boundsa = Tool.split(bounds, ',');

            if(boundsa.length == 4) {
               Dimension size = ((JFrame) view).getPreferredSize();
               ((JFrame) view).setLocation(new Point(Integer.parseInt(boundsa[0]),
                                          Integer.parseInt(boundsa[1])));
               int w = Integer.parseInt(boundsa[2]);
               int h = Integer.parseInt(boundsa[3]);

               // The saved size is used only when both sides exceed the preferred size; for
               // example, 800x600 against a preferred 700x500 is kept, but 600x600 against it
               // packs the window.
               if(w > size.width && h > size.height) {
                  ((JFrame) view).setSize(w, h);
               }
               else {
                  ((JFrame) view).pack();
               }

               ((JFrame) view).setVisible(true);
               first = false;
            }
         }

         // Still true here means the bounds were missing or not four parts, so the window opens
         // through Tool.show.
         if(first) {
            first = false;
            Tool.show((JFrame) view);
         }
      }
      else {
         // On later calls, an iconified window is restored to normal before being shown again.
         if(((JFrame) view).getState() == JFrame.ICONIFIED) {
            ((JFrame) view).setState(JFrame.NORMAL);
         }

         ((JFrame) view).setVisible(true);
         view.show();
      }
   }

   /**
    * Test if the action is enabled. It is always enabled.
    */
   public boolean isEnabled() {
      return true;
   }

   boolean first = true;
}
