/*
 * Action listener that opens the summary function dialog for one element and its section band,
 * parented to the frame that holds the design pane. When OK succeeds, the dialog calls back here,
 * so the pane redraws both the element and the band and marks the design as changed.
 */
package fendato.report.design;

import fendato.report.internal.BaseElement;
import fendato.report.internal.SectionElementDef;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Summary listener shows the dialog for summary functions.
 */
class SummaryListener implements ActionListener {
   /**
    * Constructor.
    */
   public SummaryListener(BaseElement current, SectionElementDef bandE,
                          DesignPane frame) {
      this.current = current;
      this.bandE = bandE;
      this.frame = frame;
   }

   /**
    * Show the dialog.
    */
   public void actionPerformed(ActionEvent e) {
      final DesignPane df = frame;
      // This callback runs only after the dialog's update succeeds; the dialog is always opened
      // with curly support turned on.
      ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            df.reprint(current);
            df.reprint(bandE);
            df.setChanged(true);
         }
      };

      Tool.show(new SummaryFunctionDialog(Common2D.findFrame(frame),
         current, bandE, true, listener));
   }

   private DesignPane frame;
   private BaseElement current;
   private SectionElementDef bandE;
}
