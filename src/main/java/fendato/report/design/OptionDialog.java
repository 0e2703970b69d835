/*
 * Builds one checkbox per script editor option from three parallel arrays of setting keys, labels
 * and default values, all indexed together. OK saves every box as "true" or "false" through
 * DesignEnv and then asks the script dialog to reapply its options. Cancel saves nothing.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The options of the script editor: line numbers, live properties and the element explorer,
 * kept in the designer's settings and applied to the script dialog.
 */
public class OptionDialog extends JDialog {
   public OptionDialog(java.awt.Dialog owner, ReportScriptDialog dialog) {
      super(owner, Catalog.getString("Options"), true);
      JPanel pane = new JPanel(new GridLayout(OPTIONS.length, 1));

      for(int i = 0; i < OPTIONS.length; i++) {
         checks[i] = new JCheckBox(Catalog.getString(LABELS[i]),
            DesignEnv.getProperty(OPTIONS[i], DEFAULTS[i]).equals("true"));
         pane.add(checks[i]);
      }

      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));
      okB.addActionListener(e -> {
         for(int i = 0; i < OPTIONS.length; i++) {
            DesignEnv.setProperty(OPTIONS[i], checks[i].isSelected() + "");
         }

         // Called after all settings are saved so the script dialog reads the new values.
         dialog.setOptions();
         dispose();
      });
      cancelB.addActionListener(e -> dispose());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().add(pane, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
   }

   private static final String[] OPTIONS = {
      "script.line.numbers", "script.show.live", "script.explorer"};
   private static final String[] LABELS = {
      "Show Line Numbers", "Show Live Properties", "Show Explorer"};
   /**
    * Line numbers start off, while live properties and the explorer start on.
    */
   private static final String[] DEFAULTS = {"false", "true", "true"};
   private JCheckBox[] checks = new JCheckBox[OPTIONS.length];
}
