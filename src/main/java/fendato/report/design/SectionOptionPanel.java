/*
 * Edits the field generation, layout and presentation options of a section, either for one section
 * element or, when no element is given, for design-wide defaults kept in the design environment
 * under names prefixed with "section.". setProperties fills the controls from the element, falling
 * back to the environment and then to built-in defaults, and populateProperties writes the
 * controls back to the same target. The constructor loads the current values once, and the
 * not-generate check box drives the enabled state of the related boxes through setEnabled.
 */
package fendato.report.design;

import fendato.report.internal.SectionElementDef;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Section option panel.
 */
class SectionOptionPanel extends JPanel { 
   /**
    * With no element the panel edits the design-wide defaults.
    */
   public SectionOptionPanel() {
      this(null);
   }

   /**
    * Create section option panel.
    */
   public SectionOptionPanel(SectionElementDef elem) {
      this.elem = elem;
      setLayout(new BorderLayout(5, 5));

      Property2Panel pane = new Property2Panel();
      add(pane, BorderLayout.CENTER);

      // Each inner array is one row of the group; the last row pairs the two gap labels with their
      // number fields.
      pane.add(Catalog.getCatalog().getString("Generation Options"),
         new Object[][] {
         {textboxCB},
         {sectionRemoveCB},
         {tableCB},
         {sectionNotGenCB},
         {autosizeCB},
         {Catalog.getCatalog().getString("Vertical Gap") + ":", vgapTF,
         Catalog.getCatalog().getString("Horizontal Gap") + ":", hgapTF}
      });
      // Re-evaluates which generation boxes are usable each time the not-generate box is toggled.
      sectionNotGenCB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setEnabled();
         }
      });
      pane.add(Catalog.getCatalog().getString("Generation Layout"),
         new Object[][] {
         {row1CB, rowNCB},
         {formCB}
      });
      pane.add(Catalog.getCatalog().getString("Presentation"), new Object[][] {
         {fieldNameCB, suppressBlankCB}
      });

      // Grouping makes the three layout buttons mutually exclusive, which lets populateProperties
      // pick a single layout code.
      ButtonGroup obtn = new ButtonGroup();
      obtn.add(row1CB);
      obtn.add(rowNCB);
      obtn.add(formCB);

      // Help IDs are attached only when context help is available.
      if(Designer.getCSHelpListener() != null) {
         CSH.setHelpIDString(textboxCB, "popup.default.sectiontextbox");
         CSH.setHelpIDString(sectionRemoveCB, "popup.default.sectionremove");
         CSH.setHelpIDString(tableCB, "popup.default.sectiontable");
         CSH.setHelpIDString(sectionNotGenCB, "popup.default.sectionnotgen");
         CSH.setHelpIDString(row1CB, "popup.default.sectiononerow");
         CSH.setHelpIDString(rowNCB, "popup.default.sectionmultrow");
         CSH.setHelpIDString(formCB, "popup.default.sectionform");
         CSH.setHelpIDString(vgapTF, "popup.default.sectionvgap");
         CSH.setHelpIDString(hgapTF, "popup.default.sectionhgap");
         CSH.setHelpIDString(fieldNameCB, "popup.default.sectionfieldname");
         CSH.setHelpIDString(suppressBlankCB,
                             "popup.default.sectionsupblank");
      }

      // Loads stored values rather than defaults, so an existing section shows its current
      // options.
      setProperties(false);
   }

   /**
    * Booleans are stored as the strings "true" or "false".
    */
   public void populateProperties() {
      writeProperty("gen.textbox", textboxCB.isSelected() + "");
      writeProperty("gen.removeAll", sectionRemoveCB.isSelected() + "");
      writeProperty("gen.table", tableCB.isSelected() + "");
      writeProperty("gen.notGen", sectionNotGenCB.isSelected() + "");
      writeProperty("field.name", fieldNameCB.isSelected() + "");
      writeProperty("suppress.blank", suppressBlankCB.isSelected() + "");
      writeProperty("text.autosize", autosizeCB.isSelected() + "");
      // An empty gap field writes null instead of an empty string.
      writeProperty("gen.vgap", vgapTF.getText().length() > 0 ?
                    vgapTF.getText() : null);
      writeProperty("gen.hgap", hgapTF.getText().length() > 0 ?
                    hgapTF.getText() : null);

      // Layout is stored as one code: "1" for one row, "F" for a form, and "N" otherwise.
      if(row1CB.isSelected()) {
         writeProperty("gen.layout", "1");
      }
      else if(formCB.isSelected()) {
         writeProperty("gen.layout", "F");
      }
      else {
         writeProperty("gen.layout", "N");
      }
   }

   /**
    * With newSection true nothing stored is read and every control takes its built-in default: all
    * boxes clear except auto size, one-row layout, vertical gap 2 and horizontal gap 4.
    */
   public void setProperties(boolean newSection) {
      Boolean v;

      v = readBooleanProperty("gen.textbox", newSection);
      // A null result, meaning no value was found anywhere, clears the box.
      textboxCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("gen.removeAll", newSection);
      sectionRemoveCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("gen.table", newSection);
      tableCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("gen.notGen", newSection);
      sectionNotGenCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("field.name", newSection);
      fieldNameCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("suppress.blank", newSection);
      suppressBlankCB.setSelected(v != null && v.booleanValue());

      v = readBooleanProperty("text.autosize", newSection);
      autosizeCB.setSelected(v != null && v.booleanValue());

      String layout = readStringProperty("gen.layout", newSection, "1");

      // Any code other than "1" or "F", such as "N" or an unknown string, selects the
      // multiple-rows layout.
      if(layout.equals("1")) {
         row1CB.setSelected(true);
      }
      else if(layout.equals("F")) {
         formCB.setSelected(true);
      }
      else {
         rowNCB.setSelected(true);
      }

      String vgap = readStringProperty("gen.vgap", newSection, "2");
      vgapTF.setText(vgap);

      String hgap = readStringProperty("gen.hgap", newSection, "4");
      hgapTF.setText(hgap);

      // Called last so the enabled state matches the not-generate value just loaded.
      setEnabled();
   }

   /**
    * When fields are not to be generated, the remove-all box is forced off and it, the text box
    * box and the table box are disabled, while auto size stays enabled; because the remove box is
    * cleared, populateProperties then stores false for it.
    */
   private void setEnabled() {
      if (sectionNotGenCB.isSelected()) {
         sectionRemoveCB.setSelected(false);
      }
      textboxCB.setEnabled(!sectionNotGenCB.isSelected());
      tableCB.setEnabled(!sectionNotGenCB.isSelected());
      sectionRemoveCB.setEnabled(!sectionNotGenCB.isSelected());
   }

   /**
    * Lookup order is the element property, then the environment property "section." plus the name,
    * then the default, which is TRUE for text.autosize and null otherwise. Example: gen.table
    * unset on the element with section.gen.table set to "TRUE" gives Boolean.TRUE, since the
    * Boolean string constructor ignores case; any other text gives FALSE.
    */
   private Boolean readBooleanProperty(String name, boolean newSection) {
      Boolean def = "text.autosize".equals(name) ? Boolean.TRUE : null;

      if(newSection) {
         return def;
      }

      String v = elem == null ? null : elem.getProperty(name);

      if(v != null) {
         return new Boolean(v);
      }

      v = DesignEnv.getProperty("section." + name);
      return v == null ? def : new Boolean(v);
   }

   /**
    * Same lookup order as the boolean reader, with the caller's default handed to the environment
    * lookup as its fallback.
    */
   private String readStringProperty(String name, boolean newSection,
                                      String def)
   {
      if(newSection) {
         return def;
      }

      String v = elem == null ? null : elem.getProperty(name);
      return v == null ? DesignEnv.getProperty("section." + name, def)
         : v;
   }

   /**
    * Writes go to the element when one exists, otherwise to the prefixed environment default,
    * matching where the readers look first.
    */
   private void writeProperty(String name, String v) {
      if(elem == null) {
         DesignEnv.setProperty("section." + name, v);
      }
      else {
         elem.setProperty(name, v);
      }
   }

   private Catalog catalog = Catalog.getCatalog();

   JCheckBox textboxCB = new JCheckBox(
      catalog.getString("Use TextBox for fields"));
   JCheckBox sectionRemoveCB = new JCheckBox(
      catalog.getString("designer.common.design.deleteAllExistingFields"));
   JCheckBox tableCB = new JCheckBox(
      catalog.getString("Display contents in table"));
   JCheckBox autosizeCB = new JCheckBox(
      catalog.getString("Textbox Auto Size"));
   JCheckBox sectionNotGenCB = new JCheckBox(
      catalog.getString("designer.common.design.generateFieldsForbidden"));
   JRadioButton row1CB = new JRadioButton(catalog.getString("Fit One Row"));
   JRadioButton rowNCB = new JRadioButton(catalog.getString("Fit Multiple Rows"));
   JRadioButton formCB = new JRadioButton(catalog.getString("As a Form"));
   NumField vgapTF = new NumField(2, true);
   NumField hgapTF = new NumField(2, true);

   private JCheckBox fieldNameCB = new JCheckBox(catalog.getString("Show Field Names"));
   private JCheckBox suppressBlankCB = new JCheckBox(catalog.getString("Suppress Blank Band"), true);
 
   SectionElementDef elem; 
}
