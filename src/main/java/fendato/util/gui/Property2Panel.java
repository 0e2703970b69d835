package fendato.util.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A property page: groups of labelled fields, each group titled. A group is given as rows of
 * items; a string item is a label, any other a component; a row's last item takes the rest of
 * the row.
 */
public class Property2Panel extends JPanel {
   public Property2Panel() {
      this(false);
   }

   /**
    * @param compact true for groups without a title border gap.
    */
   public Property2Panel(boolean compact) {
      this.compact = compact;
      setLayout(new GridBagLayout());
   }

   /**
    * Set the insets around the components of the groups added later.
    */
   public void setComponentInsets(Insets insets) {
      this.insets = insets;
   }

   /**
    * Add a group.
    * @param title the group title, or null.
    * @param rows the rows of the group.
    */
   public void add(String title, Object[][] rows) {
      JPanel group = new JPanel(new GridBagLayout());

      if(title != null) {
         group.setBorder(new TitledBorder(title));
      }

      int cols = 0;

      for(int r = 0; r < rows.length; r++) {
         cols = Math.max(cols, rows[r].length);
      }

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            Object item = rows[r][c];
            Component comp = toComponent(item);
            GridBagConstraints cons = new GridBagConstraints();
            cons.gridx = c;
            cons.gridy = r;
            cons.gridwidth = c == rows[r].length - 1 ? GridBagConstraints.REMAINDER : 1;
            cons.anchor = GridBagConstraints.WEST;
            cons.fill = item instanceof String ? GridBagConstraints.NONE :
               GridBagConstraints.HORIZONTAL;
            cons.weightx = item instanceof String ? 0 : 1;
            cons.insets = (Insets) insets.clone();
            group.add(comp, cons);
         }
      }

      GridBagConstraints cons = new GridBagConstraints();
      cons.gridx = 0;
      cons.gridy = count++;
      cons.fill = GridBagConstraints.HORIZONTAL;
      cons.weightx = 1;
      cons.insets = compact ? new Insets(0, 0, 0, 0) : new Insets(2, 2, 2, 2);
      add(group, cons);
   }

   /**
    * A component for an item: a string is a label, an array a row of its items.
    */
   private static Component toComponent(Object item) {
      if(item instanceof Component) {
         return (Component) item;
      }
      else if(item instanceof Object[]) {
         JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
         Object[] items = (Object[]) item;

         for(int i = 0; i < items.length; i++) {
            row.add(toComponent(items[i]));
         }

         return row;
      }

      return new JLabel(item == null ? "" : item.toString());
   }

   private boolean compact;
   private int count = 0;

   private Insets insets = new Insets(2, 4, 2, 4);
}
