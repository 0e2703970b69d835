/*
 * Builds a dialog of two radio choices whose OK button passes 1 for the first choice and 2 for the
 * second to an IntConsumer and then closes, while Cancel closes without calling it. The public
 * constructor binds that consumer to the design view's distribute method. The protected one lets
 * other two-choice dialogs reuse the same layout.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.function.IntConsumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * DistributeDialog lets the user distribute the selected elements horizontally (1) or
 * vertically (2) through the design view.
 */
public class DistributeDialog extends JDialog {
   public DistributeDialog(Frame parent, DesignView view) {
      // The title and labels are catalog keys, looked up in the protected constructor. With a null
      // view the action is null, so OK only closes the dialog.
      this(parent, "Distribute", "Horizontally", "Vertically",
           view == null ? null : type -> view.distribute(type));
   }

   /**
    * A dialog of two choices, the first 1 and the second 2, that OK hands to the action.
    */
   protected DistributeDialog(Frame parent, String title, String first, String second,
                              IntConsumer action) {
      super(parent);
      setTitle(catalog.getString(title));
      horB = new JRadioButton(catalog.getString(first));
      verB = new JRadioButton(catalog.getString(second));

      ButtonGroup group = new ButtonGroup();
      group.add(horB);
      group.add(verB);
      // The first choice starts selected, so pressing OK at once sends 1.
      horB.setSelected(true);

      JPanel panel = new JPanel(new GridLayout(2, 1));
      panel.add(horB);
      panel.add(verB);
      panel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(panel, BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // Pressing Enter in the dialog acts as OK.
      getRootPane().setDefaultButton(okB);

      okB.addActionListener(e -> {
         if(action != null) {
            action.accept(horB.isSelected() ? 1 : 2);
         }

         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      pack();
   }

   /**
    * Declared before the buttons because field initializers run in order and the button labels
    * below already call catalog.
    */
   private Catalog catalog = Catalog.getCatalog();
   private JRadioButton horB;
   private JRadioButton verB;
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
}
