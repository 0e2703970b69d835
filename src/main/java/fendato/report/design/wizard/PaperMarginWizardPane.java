/*
 * Wizard page that collects four page margins (top, bottom, left, right) through text fields
 * placed beside a read-only description. populate copies the stored margins into the fields, and
 * the user edits them there. Each key release fires a CanSwitchToNext property change so that the
 * host can check canSwitchToNext again. update writes the fields back only when all four parse as
 * positive numbers, and the getters return the stored values, which start at 1.
 */
package fendato.report.design.wizard;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The paper margin wizard define the paper margin.
 */
public class PaperMarginWizardPane extends WizardPane {
   /**
    * Constructor
    */
   public PaperMarginWizardPane() {
      // The description spans two grid columns and all remaining rows with vertical weight 1, so
      // it stretches with the page height.
      setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      c.gridheight = c.REMAINDER;
      c.weighty = 1.0;
      c.fill = c.BOTH;

      JTextArea textArea = new JTextArea(DESC);
      textArea.setFont(new Font("Arial", Font.PLAIN, 10));
      textArea.setRows(15);
      textArea.setColumns(25);
      textArea.setWrapStyleWord(true);
      textArea.setLineWrap(true);
      textArea.setEditable(false);
      add(new JScrollPane(textArea), c);

      // The same constraints object is reused here, so fill BOTH and weighty 1 carry over from the
      // description cell; only weightx 0.25 is new.
      c.gridx = 2;
      c.gridy = 0;
      c.gridwidth = 3;
      c.gridheight = c.REMAINDER;
      c.weightx = 0.25;
      JPanel content = new JPanel();
      add(content , c);
      content.setLayout(new BorderLayout());

      JPanel tp = new JPanel();
      tp.setLayout(new FlowLayout(FlowLayout.CENTER));
      JLabel label = new JLabel(Catalog.getCatalog().getString("Paper Margin"));
      label.setFont(new Font("Arial", Font.BOLD, 12));
      tp.add(label, BorderLayout.CENTER);
      content.add(tp, BorderLayout.NORTH);

      JPanel cp = new JPanel();
      cp.setLayout(new GridBagLayout());

      // Labels sit in column 0 of the inner grid at rows 2 to 5, matched row for row by the text
      // fields in column 1.
      c.insets = new Insets(2, 2, 2, 2);
      c.gridx = 0; c.gridy = 2; c.gridwidth = 1; c.gridheight = 1;
      c.fill = c.NONE;
      c.anchor = c.CENTER;
      label = new JLabel(Catalog.getCatalog().getString("Top") + ":    ");
      label.setFont(new Font("Dialog", Font.PLAIN, 12));
      cp.add(label, c);
      c.gridx = 0; c.gridy = 3;
      label = new JLabel(Catalog.getCatalog().getString("Bottom") + ":    ");
      label.setFont(new Font("Dialog", Font.PLAIN, 12));
      cp.add(label, c);
      c.gridx = 0; c.gridy = 4;
      label = new JLabel(Catalog.getCatalog().getString("Left") + ":    ");
      label.setFont(new Font("Dialog", Font.PLAIN, 12));
      cp.add(label, c);
      c.gridx = 0; c.gridy = 5;
      label = new JLabel(Catalog.getCatalog().getString("Right") + ":    ");
      label.setFont(new Font("Dialog", Font.PLAIN, 12));
      cp.add(label, c);

      // gridwidth REMAINDER makes each field the last cell of its row; weightx 0.25 stays in
      // effect for the cells added after it.
      c.gridx = 1; c.gridy = 2; c.gridwidth = c.REMAINDER; c.weightx = 0.25;
      c.fill = c.NONE;
      c.anchor = c.CENTER;
      cp.add(topText, c);
      c.gridx = 1; c.gridy = 3;
      cp.add(bottomText, c);
      c.gridx = 1; c.gridy = 4;
      cp.add(leftText, c);
      c.gridx = 1; c.gridy = 5;
      cp.add(rightText, c);

      // Rows 2 to 5 still carry the weighty 1 set earlier, so this blank row with weighty 100
      // takes 100 of every 104 parts of spare height, which pushes the fields toward the top.
      c.gridx = 0; c.gridy = 6;
      c.weighty = 100;
      cp.add(new JLabel(" "), c);

      content.add(cp, BorderLayout.CENTER);

      // One listener instance is shared by all four fields.
      KeyListener mouseListener = new KeyListener();
      topText.addKeyListener(mouseListener);
      bottomText.addKeyListener(mouseListener);
      leftText.addKeyListener(mouseListener);
      rightText.addKeyListener(mouseListener);
   }

   /**
    * Show whether this wizard page is complete.
    * @return true if complete, false otherwise.
    */
   public boolean canSwitchToNext(boolean finished) {
      // Non-numeric text makes parseDouble throw; the exception is swallowed and control falls
      // through to the false path, the same as a zero or negative value. Example: top "0.5" with
      // the rest "1" passes; "0" or "abc" in any field fails.
      try {
         if(Double.parseDouble(topText.getText()) > 0 &&
            Double.parseDouble(bottomText.getText()) > 0 &&
            Double.parseDouble(leftText.getText()) > 0 &&
            Double.parseDouble(rightText.getText()) > 0)
         {
            return true;
         }
      }
      catch(Exception e) {
      }

      // The error dialog appears only when finished is false; with finished true the method
      // returns false without a message.
      if(!finished) {
         GuiTool.showMessageDialog(this, "Invalid margin value!");
      }

      return false;
   }

   /**
    * Get the title of this wizard pane.
    * @return the title of this wizard pane.
    */
   public String getTitle() {
      return Catalog.getCatalog().getString("Paper Margin");
   }

   /**
    * Load the margin values into the text fields.
    */
   public void populate() {
      // The double is concatenated to a string, so a margin of 1 shows as "1.0".
      topText.setText(top + "");
      bottomText.setText(bottom + "");
      leftText.setText(left + "");
      rightText.setText(right + "");
   }

   /**
    * Save the text field values to the margins if all are positive.
    */
   public void update() {
      // All four fields are parsed before any margin is assigned, so one bad field leaves every
      // stored margin unchanged. A parse failure is logged at INFO, while a non-positive value is
      // ignored without a log entry.
      try {
         double tmp1 = Double.parseDouble(topText.getText());
         double tmp2 = Double.parseDouble(bottomText.getText());
         double tmp3 = Double.parseDouble(leftText.getText());
         double tmp4 = Double.parseDouble(rightText.getText());

         if(tmp1 > 0 && tmp2 > 0 && tmp3 > 0 && tmp4 > 0) {
            top = tmp1;
            bottom = tmp2;
            left = tmp3;
            right = tmp4;
         }
      }
      catch(Exception e) {
         ReportLog.print("Invalid margin value.", ReportLog.INFO);
      }
   }

   /**
    * Get top margin.
    */
   public double getTop() {
      return top;
   }

   /**
    * Get bottom margin.
    */
   public double getBottom() {
      return bottom;
   }

   /**
    * Get left margin.
    */
   public double getLeft() {
      return left;
   }

   /**
    * Get right margin.
    */
   public double getRight() {
      return right;
   }

   /**
    * Notifies listeners that the page state may have changed on each key.
    */
   class KeyListener extends KeyAdapter {
      /**
       * The old and new values differ, so the event is delivered on every key release whatever the
       * field contents; it carries no validity result, which comes only from canSwitchToNext.
       */
      public void keyReleased(KeyEvent e) {
         PaperMarginWizardPane.this.
            firePropertyChange("CanSwitchToNext", true, false);
      }
   }

   /**
    * Field initializers run before the constructor body, so DESC and the text fields already exist
    * when the constructor lays them out.
    */
   final String DESC = Catalog.getCatalog().getString("designer.wizard.paperMarginWizard.description");
   /**
    * Defaults shown by populate until update stores accepted values.
    */
   double top = 1;
   double bottom = 1;
   double left = 1;
   double right = 1;

   JTextField topText = new JTextField(10);
   JTextField bottomText = new JTextField(10);
   JTextField leftText = new JTextField(10);
   JTextField rightText = new JTextField(10);
}
