/*
 * Asks the user whether to split a cell into rows or into columns, and how many, in a modal
 * dialog. showDialog builds the dialog, shows it through Tool.show and returns the result field.
 * OK stores the choice as a Dimension whose other axis is 0, and Cancel leaves result null.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.widget.Grid2Layout;
import fendato.widget.Spinner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * The SplitCellDialog is a dialog for the user to specify the settings
 * for splitting a merged cell into multiple cells in a component.
 */
class SplitCellDialog extends JDialog {
   /**
    * Show the dialog box.
    * @return a dimension whose width is columns and height is rows, or
    * <tt>null</tt> if cancelled.
    */
   public static Dimension showDialog(Component c) {
      // result is read right after Tool.show returns; it is null unless OK set it.
      SplitCellDialog dialog = new SplitCellDialog(Common2D.findFrame(c));
      Tool.show(dialog);
      return dialog.result;
   }

   /**
    * Create a split cell dialog.
    */
   public SplitCellDialog(Frame frame) {
      super(frame);
      // Pressing Enter triggers OK.
      getRootPane().setDefaultButton(okB);

      setTitle(catalog.getString("Split Cells"));
      setModal(true);
      getContentPane().setLayout(new BorderLayout(2, 2));

      JPanel main = new JPanel();
      Grid2Layout layout = new Grid2Layout(new Insets(1, 3, 1, 3));
      main.setLayout(layout);
      main.add(new JLabel(catalog.getString("Split Cell Into") + ":"),
               layout.at(0, 0, 1, 1, 4));
      main.add(rowRB, layout.at(0, 1, 1, 1, 1));
      JLabel lb = new JLabel("");
      // The empty label fills the first column on the Columns row, sized like numLB.
      lb.setPreferredSize(numLB.getPreferredSize());
      main.add(lb, layout.at(1, 0, 1, 1));
      main.add(colRB, layout.at(1, 1, 1, 1, 1));
      main.add(numLB, layout.at(2, 0, 1, 1, 4));
      main.add(numSP, layout.at(2, 1, 1, 1, 1));

      JPanel mainPane = new JPanel();
      mainPane.setLayout(new BorderLayout());
      mainPane.add(main, BorderLayout.NORTH);
      getContentPane().add(mainPane, BorderLayout.CENTER);
      // Enforces a minimum panel size of 240 by 120 while keeping any larger preferred size.
      Dimension prefSize = mainPane.getPreferredSize();
      prefSize.width = Math.max(prefSize.width, 240);
      prefSize.height = Math.max(prefSize.height, 120);
      mainPane.setPreferredSize(prefSize);


      JPanel cmdp = new JPanel();
      cmdp.setLayout(new GridLayout(2, 1, 2, 5));
      cmdp.setBorder(new EmptyBorder(2, 0, 0, 2));
      cmdp.add(okB);
      cmdp.add(cancelB);

      JPanel p2 = new JPanel();
      p2.setLayout(new BorderLayout());
      p2.add(cmdp, BorderLayout.NORTH);
      getContentPane().add(p2, BorderLayout.EAST);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      ButtonGroup group = new ButtonGroup();
      group.add(rowRB);
      group.add(colRB);
      numSP.setEditable(true);
      rowRB.setSelected(true);

      rowRB.addItemListener(typeListener);
      colRB.addItemListener(typeListener);
      // numLB starts as Number of Columns: while Rows is selected; calling the listener once with
      // null, since it never reads its event, corrects the label to Number of Rows:.
      typeListener.itemStateChanged(null);
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Width carries columns and height carries rows, so splitting into 3 rows gives
         // Dimension(0, 3) and into 3 columns gives Dimension(3, 0).
         if(rowRB.isSelected()) {
            result = new Dimension(0, numSP.getCurrent());
         }
         else if(colRB.isSelected()) {
            result = new Dimension(numSP.getCurrent(), 0);
         }

         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   ItemListener typeListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         if(rowRB.isSelected()) {
            numLB.setText(catalog.getString("Number of Rows") +":");
         }
         else {
            numLB.setText(catalog.getString("Number of Columns") +":");
         }
      }
   };

   Catalog catalog = Catalog.getCatalog();
   JRadioButton rowRB = new JRadioButton(catalog.getString("Rows"));
   JRadioButton colRB = new JRadioButton(catalog.getString("Columns"));
   Spinner numSP = new Spinner(2, 20);
   Dimension result = null;

   JLabel numLB = new JLabel(catalog.getString("Number of Columns") + ":");
   JButton okB = new JButton(catalog.getString("OK"));
   JButton cancelB = new JButton(catalog.getString("Cancel"));
}
