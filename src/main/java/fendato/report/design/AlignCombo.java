package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.util.Catalog;

import javax.swing.JComboBox;

/**
 * A combo box of alignments: horizontal (left, center, right) or vertical (top, middle,
 * bottom).
 */
public class AlignCombo extends JComboBox {
   /**
    * @param type 1 for horizontal, 2 for vertical alignments.
    */
   public AlignCombo(int type) {
      if(type == 2) {
         values = new int[] {StyleConstants.V_TOP, StyleConstants.V_CENTER,
                             StyleConstants.V_BOTTOM};
         labels = new String[] {"Top", "Middle", "Bottom"};
      }
      else {
         values = new int[] {StyleConstants.H_LEFT, StyleConstants.H_CENTER,
                             StyleConstants.H_RIGHT};
         labels = new String[] {"Left", "Center", "Right"};
      }

      for(int i = 0; i < labels.length; i++) {
         addItem(Catalog.getString(labels[i]));
      }
   }

   /**
    * Select an alignment.
    */
   public void selectOption(int align) {
      for(int i = 0; i < values.length; i++) {
         if((values[i] & align) != 0) {
            setSelectedIndex(i);
            return;
         }
      }
   }

   /**
    * The alignment selected, or 0.
    */
   public int getSelectedOption() {
      int idx = getSelectedIndex();
      return idx < 0 ? 0 : values[idx];
   }

   private int[] values;
   private String[] labels;
}
