/*
 * Edits a report sheet's paper size, orientation and margins in a modal dialog. setElement copies
 * the sheet's values into the paper pane, radio buttons and margin fields and keeps the sheet.
 * apply checks every field, then writes paper, orientation and margins to that sheet and fires one
 * "page" event to the listener. OK closes the dialog only when apply succeeds, so an invalid entry
 * leaves it open for correction.
 */
package fendato.report.design;

import fendato.report.Margin;
import fendato.report.ReportSheet;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.internal.PaperSize;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The page setup of a report: its paper, orientation and margins (in inches). OK sets them on
 * the report and tells the listener.
 */
public class PageProperty extends JDialog {
   public PageProperty(DesignView view) {
      // The dialog is owned by the frame around the view. A view that is not a Component gives a
      // null component to look up.
      super(Common2D.findFrame(view instanceof Component ? (Component) view : null), true);
      setTitle(Catalog.getString("Page Setup"));

      Property2Panel pane = new Property2Panel();
      pane.add(Catalog.getString("Orientation"), new Object[][] {{portraitRB, landscapeRB}});
      pane.add(Catalog.getString("Margins"), new Object[][] {
         {Catalog.getString("Top") + ":", top, Catalog.getString("Left") + ":", left},
         {Catalog.getString("Bottom") + ":", bottom, Catalog.getString("Right") + ":", right}});
      ButtonGroup group = new ButtonGroup();
      group.add(portraitRB);
      group.add(landscapeRB);

      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(okB);
      buttons.add(cancelB);
      getRootPane().setDefaultButton(okB);

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(paper, BorderLayout.NORTH);
      getContentPane().add(pane, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      okB.addActionListener(e -> {
         if(apply()) {
            dispose();
         }
      });
      cancelB.addActionListener(e -> dispose());
      pack();
   }

   /**
    * Show the page setup of a report.
    */
   public void setElement(ReportSheet sheet) {
      this.sheet = sheet;
      paper.setPaperSize(sheet.getPageSize());
      // Any orientation other than LANDSCAPE shows as portrait.
      portraitRB.setSelected(sheet.getOrientation() != StyleConstants.LANDSCAPE);
      landscapeRB.setSelected(sheet.getOrientation() == StyleConstants.LANDSCAPE);
      // A sheet without margins shows 1 inch on every side.
      Margin m = sheet.getMargin() == null ? new Margin(1, 1, 1, 1) : sheet.getMargin();
      top.setValue(m.top);
      left.setValue(m.left);
      bottom.setValue(m.bottom);
      right.setValue(m.right);
   }

   /**
    * Set the listener told when the report's page setup is changed.
    */
   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   /**
    * Set the page setup on the report; false if a value is not valid.
    */
   public boolean apply() {
      // All checks run before any change, so a false result leaves the sheet untouched.
      NumField[] fields = {top, left, bottom, right};

      for(int i = 0; i < fields.length; i++) {
         if(!fields[i].isDoubleValid(true)) {
            return false;
         }
      }

      // Without a sheet from setElement there is nothing to apply.
      if(sheet == null || !paper.verify()) {
         return false;
      }

      String name = paper.getPaper();
      Size size = PaperSize.getSize(name);

      // A name that is not a known paper is read as width x height. For example, "8.5x11" becomes
      // a Size of 8.5 by 11.
      if(size == null) {
         String[] wh = name.split("x");
         size = new Size(Double.parseDouble(wh[0]), Double.parseDouble(wh[1]));
      }

      sheet.setPageSize(size);
      sheet.setOrientation(landscapeRB.isSelected() ? StyleConstants.LANDSCAPE :
                           StyleConstants.PORTRAIT);
      sheet.setMargin(new Margin(top.doubleValue(), left.doubleValue(), bottom.doubleValue(),
                                 right.doubleValue()));

      // The listener hears of the change only after all three settings are on the sheet.
      if(listener != null) {
         listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "page"));
      }

      return true;
   }

   private ReportSheet sheet;
   private ActionListener listener;
   /**
    * apply reads the paper choice through this pane's verify and getPaper.
    */
   private PaperPane paper = new PaperPane();
   private JRadioButton portraitRB = new JRadioButton(Catalog.getString("Portrait"));
   private JRadioButton landscapeRB = new JRadioButton(Catalog.getString("Landscape"));
   private NumField top = new NumField(4, true);
   private NumField left = new NumField(4, true);
   private NumField bottom = new NumField(4, true);
   private NumField right = new NumField(4, true);
   private JButton okB = new JButton(Catalog.getString("OK"));
   private JButton cancelB = new JButton(Catalog.getString("Cancel"));
}
