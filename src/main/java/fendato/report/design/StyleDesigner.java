package fendato.report.design;

import fendato.report.style.XTableStyle;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * StyleDesigner is a plain dialog that names a table style: show() returns a style of the
 * name typed (the given style when its name is kept), or null when cancelled or left blank.
 */
public class StyleDesigner extends JDialog {
   public static XTableStyle show(Frame parent, XTableStyle style) {
      StyleDesigner dialog = new StyleDesigner(parent, style);
      dialog.setVisible(true);
      return dialog.result;
   }

   private StyleDesigner(Frame parent, final XTableStyle style) {
      super(parent, true);
      setTitle(catalog.getString("Table Style"));
      nameF.setText(style == null ? "" : style.getName());

      JPanel panel = new JPanel(new BorderLayout(5, 5));
      panel.add(new JLabel(catalog.getString("Name") + ":"), BorderLayout.WEST);
      panel.add(nameF, BorderLayout.CENTER);
      panel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(panel, BorderLayout.CENTER);

      JPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      getRootPane().setDefaultButton(okB);

      okB.addActionListener(e -> {
         String name = nameF.getText().trim();

         if(name.length() > 0) {
            result = style != null && name.equals(style.getName()) ? style :
               new XTableStyle(name);
         }

         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      pack();
      setLocationRelativeTo(parent);
   }

   private Catalog catalog = Catalog.getCatalog();
   private JTextField nameF = new JTextField(20);
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private XTableStyle result;
}
