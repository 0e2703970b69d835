package fendato.util.gui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * A titled border of a plain etched line.
 */
public class SimpleTitledBorder extends TitledBorder {
   public SimpleTitledBorder(String title) {
      super(BorderFactory.createEtchedBorder(), title);
   }
}
