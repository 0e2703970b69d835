/*
 * Wraps a section option panel in a dialog whose OK button copies the panel's choices into the
 * given section element. It then asks the design view to record an undo step for the section,
 * regenerates the section's fields from the design environment properties, marks the design
 * changed and repaints the element. Cancel only closes the dialog, and any exception raised while
 * applying OK is logged and shown before the dialog closes.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.SectionElement;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Show section dialog box.
 */
public class SectionOptionDialog extends JDialog { 
   /**
    * Builds the dialog for the element and hands it to Tool.show for display.
    */
   public static void show(ReportElement elem, DesignView frame) {
      Tool.show(new SectionOptionDialog(elem, frame));
   }

   /**
    * Create section option dialog box.
    */
   public SectionOptionDialog(ReportElement elem, DesignView frame) {
      super(Common2D.findFrame((Component) frame));
      setTitle(Catalog.getCatalog().getString("Section Options"));

      // The element must be a SectionElementDef or this cast throws; because an element is given,
      // the panel reads and writes that element's own properties rather than the design-wide
      // defaults.
      pane = new SectionOptionPanel((SectionElementDef) elem);

      getContentPane().add(pane, BorderLayout.CENTER);

      JPanel p = new CommandPanel();
      JButton btn = new JButton(Catalog.getCatalog().getString("OK"));
      p.add(btn);
      getRootPane().setDefaultButton(btn);

      btn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            try {
               pane.populateProperties();
               // Runs after the panel has written its properties into the element, so the undo
               // call and the field generation that follow see the new options.
               frame.getUndoMgr().undoSection((SectionElement) elem);
               SectionUtil.generateFields((SectionElementDef) elem,
                                          DesignEnv.getProperties());
               frame.setChanged(true);
               frame.reprint(elem);
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
               GuiTool.showMessageDialog(SectionOptionDialog.this,
                                      ex.toString());
            }

            // Reached after success and after the error message alike, so OK closes the dialog in
            // both cases.
            dispose();
         }
      });
   
      btn = new JButton(Catalog.getCatalog().getString("Cancel"));
      p.add(btn);
      btn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            dispose();
         }
      });

      // The Help button is added only when a context help listener exists.
      if(Designer.getCSHelpListener() != null) {
         JButton helpBtn = new JButton(Catalog.getCatalog().getString("Help"));
         helpBtn.addActionListener(Designer.getCSHelpListener());
         ((CommandPanel) p).setHelpButton(helpBtn);
      }

      getContentPane().add(p, BorderLayout.SOUTH);
   }

   SectionOptionPanel pane;
}
