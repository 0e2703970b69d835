package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * SizingDialog gives the selected elements the width (1) or height (2) of the current
 * element through the design view.
 */
public class SizingDialog extends JDialog {
   public SizingDialog(Frame parent, DesignView view) {
      super(parent);
      setTitle(catalog.getString("Change Sizes"));
      this.view = view;

      ButtonGroup group = new ButtonGroup();
      group.add(widthB);
      group.add(heightB);
      widthB.setSelected(true);

      JPanel panel = new JPanel(new GridLayout(2, 1));
      panel.add(widthB);
      panel.add(heightB);
      panel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(panel, BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(okB);

      okB.addActionListener(e -> {
         int type = widthB.isSelected() ? 1 : 2;

         if(this.view != null) {
            this.view.changeSizes(type, type);
         }

         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      pack();
   }

   private Catalog catalog = Catalog.getCatalog();
   private JRadioButton widthB = new JRadioButton(catalog.getString("Same Width"));
   private JRadioButton heightB = new JRadioButton(catalog.getString("Same Height"));
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private DesignView view;
}
