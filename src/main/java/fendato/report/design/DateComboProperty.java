/*
 * Edits a date combo element: a default date, whether time is also prompted, whether the field is
 * optional, and its warning behavior. A CardLayout swaps between a date-only editor and a
 * date-time editor, following the "Prompt Time" checkbox. setElement() fills the widgets from the
 * element; populateElement() validates the input and only then writes it back.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.DateComboElementDef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;
import fendato.widget.DateCombo;
import fendato.widget.DateTimeCombo;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * DateCombo element property pane.
 */
class DateComboProperty extends FieldProperty {
   /**
    * Create a DateCombo property pane.
    */
   public DateComboProperty(DesignView context) {
      super(context, Catalog.getCatalog().getString("DateCombo"));
      
      // The optional and warning controls are made visible for this pane.
      optionalCB.setVisible(true);
      warningLabel.setVisible(true);
      warningTF.setVisible(true);
      useDefaultCB.setVisible(true);

      comboPnl.setLayout(comboLayout);
      // The card names "date" and "time" must match the names passed to show().
      comboPnl.add(defDateTF, "date");
      comboPnl.add(defTimeTF, "time");
      pane.add(Catalog.getCatalog().getString("DateCombo"),
         new Object[][] {
            {Catalog.getCatalog().getString("Default") + ":", comboPnl},
            {"", timeCB},
         });

      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(defDateTF, "popup.datecombo.default");
         CSH.setHelpIDString(defTimeTF, "popup.datecombo.default");
         CSH.setHelpIDString(timeCB, "popup.datecombo.time");
      }

      timeCB.addActionListener(timeListener);
   }

   /**
    * Set the element to be viewed.
    * @param obj element to be viewed.
    */
   @Override
   public void setElement(ReportElement obj) {
      super.setElement(obj);

      elem = (DateComboElementDef) obj;
      // Both editors receive the element's date, so switching cards keeps the same value.
      defDateTF.setDate(elem.getDate());
      defTimeTF.setDate(elem.getDate());
      timeCB.setSelected(elem.isPromptTime());
      comboLayout.show(comboPnl, timeCB.isSelected() ? "time" : "date");
      optionalCB.setSelected(elem.isOptional());
      // Use Default is enabled only for a non-optional element. The warning fields are enabled
      // only when Use Default is enabled and unticked.
      useDefaultCB.setEnabled(!optionalCB.isSelected());
      useDefaultCB.setSelected(elem.isWarningDefault());
      warningLabel.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
      warningTF.setEnabled(useDefaultCB.isEnabled() && !useDefaultCB.isSelected());
      String wmsg = elem.getWarningMessage();
      warningTF.setText(wmsg == null ?"" : wmsg);
   }

   /**
    * Apply the changes from the UI to the element.
    * @return false if the UI contains errors.
    */
   @Override
   public boolean populateElement() {
      if(!super.populateElement()) {
         return false;
      }

      // An invalid name returns focus to the name field and blocks the write.
      if(!Tool.isValidIdentifier(nameTF.getText(), this, true)) {
         nameTF.requestFocus();
         return false;
      }

      String msg = Catalog.getCatalog().getString("designer.optionalElemProp.invalidChar");
      String warning = warningTF.getText().trim();

      // A warning containing a double or single quote is refused with a dialog before anything is
      // written.
      if(warning != null && (warning.indexOf("\"") >= 0 || warning.indexOf("'") >= 0)) {
         GuiTool.showMessageDialog(this, msg);
         warningTF.requestFocus();
         return false;
      }

      // The date is taken from whichever editor the checkbox makes visible.
      elem.setDate(timeCB.isSelected() ? defTimeTF.getDate() : defDateTF.getDate());
      elem.setPromptTime(timeCB.isSelected());
      elem.setOptional(optionalCB.isSelected());
      elem.setWarningDefault(useDefaultCB.isSelected());
      elem.setWarningMessage(warning);

      return true;
   }

   ActionListener timeListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
         // Switching the checkbox only changes the visible card; the element changes only in
         // populateElement().
         comboLayout.show(comboPnl, timeCB.isSelected() ? "time" : "date");
      }
   };

   private DateComboElementDef elem;

   private JPanel comboPnl = new JPanel();
   private CardLayout comboLayout = new CardLayout();
   private DateCombo defDateTF = new DateCombo(20);
   private DateTimeCombo defTimeTF = new DateTimeCombo(20);
   private JCheckBox timeCB = new JCheckBox(Catalog.getCatalog().getString("Prompt Time"));
}
