package fendato.report.design;

import java.awt.Frame;

/**
 * SizingDialog gives the selected elements the width (1) or height (2) of the current
 * element through the design view.
 */
public class SizingDialog extends DistributeDialog {
   public SizingDialog(Frame parent, DesignView view) {
      super(parent, "Change Sizes", "Same Width", "Same Height",
            view == null ? null : type -> view.changeSizes(type, type));
   }
}
