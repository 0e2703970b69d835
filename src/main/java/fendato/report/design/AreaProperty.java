/*
 * Modal dialog that edits one page area's bounds, border style and color, and repeat flag. Callers
 * first call setElement to load the area into the fields, then optionally setActionListener, then
 * show the dialog. OK runs populate, which writes the fields back into that same area object,
 * closes the dialog and only then notifies the listener. Cancel closes the dialog without writing
 * anything.
 */
package fendato.report.design;

import fendato.report.PageArea;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

/**
 * The property dialog of a page area: its place and size (inches), border and repeat.
 */
public class AreaProperty extends JDialog {
   public AreaProperty(DesignPane pane) {
      // The true argument makes the dialog modal, so showing it blocks input to the owner frame
      // found from the pane.
      super(Common2D.findFrame(pane), Catalog.getString("Area Properties"), true);
      Property2Panel panel = new Property2Panel();

      panel.add(catalog.getString("Size/Location"), new Object[][] {
         {catalog.getString("X") + ":", xTF, catalog.getString("Y") + ":", yTF},
         {catalog.getString("Width") + ":", widthTF, catalog.getString("Height") + ":",
          heightTF}
      });
      panel.add(catalog.getString("Border"), new Object[][] {
         {catalog.getString("Line Style") + ":", borderCB,
          catalog.getString("Line Color") + ":", colorCB},
         {repeatCB}
      });

      CommandPanel buttons = new CommandPanel();
      JButton ok = new JButton(catalog.getString("OK"));
      JButton cancel = new JButton(catalog.getString("Cancel"));
      buttons.add(ok);
      buttons.add(cancel);

      ok.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // On invalid input populate returns false and the dialog stays open with the area
            // untouched, so the user can correct the field.
            if(populate()) {
               dispose();

               if(listener != null) {
                  // The event's source is this dialog, with id 0 and command "ok", and it is sent
                  // after dispose, so the listener sees the area already updated.
                  listener.actionPerformed(new ActionEvent(AreaProperty.this, 0, "ok"));
               }
            }
         }
      });
      cancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      // Making OK the default button lets Enter run the same validation and write-back.
      getRootPane().setDefaultButton(ok);
      pack();
   }

   public void setElement(PageArea area) {
      this.area = area;
      xTF.setValue(area.getX());
      yTF.setValue(area.getY());
      widthTF.setValue(area.getWidth());
      heightTF.setValue(area.getHeight());
      borderCB.setSelectedLineStyle(area.getBorder());
      colorCB.setSelectedColor(area.getBorderColor());
      repeatCB.setSelected(area.isRepeat());
   }

   public void setActionListener(ActionListener listener) {
      this.listener = listener;
   }

   /**
    * Set the area from the fields; false if a number is wrong.
    */
   boolean populate() {
      // All four numbers are checked before any setter runs, so a bad field never leaves the area
      // half updated; the checks stop at the first failure.
      if(!xTF.isFloatValid(true) || !yTF.isFloatValid(true) || !widthTF.isFloatValid(true) ||
         !heightTF.isFloatValid(true))
      {
         return false;
      }

      // Width and height are clamped at zero, so a typed -1.5 becomes 0; x and y keep negative
      // values as typed.
      area.setBounds(xTF.doubleValue(), yTF.doubleValue(), Math.max(0, widthTF.doubleValue()),
                     Math.max(0, heightTF.doubleValue()));
      area.setBorder(borderCB.getSelectedLineStyle());
      area.setBorderColor(colorCB.getSelectedColor());
      area.setRepeat(repeatCB.isSelected());
      return true;
   }

   private Catalog catalog = Catalog.getCatalog();
   private NumField xTF = new NumField(5, true);
   private NumField yTF = new NumField(5, true);
   private NumField widthTF = new NumField(5, true);
   private NumField heightTF = new NumField(5, true);
   private LineCombo borderCB = new LineCombo(2);
   private ColorComboBox colorCB = new ColorComboBox();
   private JCheckBox repeatCB = new JCheckBox(Catalog.getString("Repeat on every page"));
   private PageArea area;
   private ActionListener listener;
}
