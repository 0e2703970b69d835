/*
 * Edits the list of row/column patterns and group header/footer patterns of an XTableStyle in a
 * modal dialog. The top list, backed by StyleDesigner.SpecModel, picks which specification the
 * inner SpecPane edits through the shared spec field. SpecPane.populate copies spec into the
 * controls, and SpecPane.update writes the controls back. Every list selection change, the Close
 * button and each control edit call update first, so edits are saved before spec moves to another
 * entry. The ignoreChange flag stops write-back while populate is filling the controls.
 */
package fendato.report.design;

import fendato.report.style.XTableStyle;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.NumField;
import fendato.widget.Grid2Layout;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * SpecificationDialog allows to specify a table style (row, column, header, footer, etc.).
 */
class SpecificationDialog extends JDialog {
   /**
    * Builds the dialog with spec preselected in the list and hands it to Tool.show; the
    * constructor makes the dialog modal to its parent frame.
    */
   public static void show(Frame win, XTableStyle.Specification spec,
                           XTableStyle style) {
      SpecificationDialog dialog = new SpecificationDialog(win, spec, style);
      Tool.show(dialog);
   }

   /**
    * General constructor.
    */
   public SpecificationDialog(Frame parent, XTableStyle.Specification spec, final XTableStyle style) {
      super(parent, true);
      setTitle(catalog.getString("Row/Column Patterns"));

      // spec may be null; populate then returns at once and the controls keep their constructor
      // defaults.
      this.spec = spec;
      this.style = style;
      this.specModel = new StyleDesigner.SpecModel(this.style, false);

      getContentPane().setLayout(new BorderLayout(0, 0));

      specPane = new SpecPane();
      getContentPane().add(specPane, BorderLayout.CENTER);

      CommandPanel cmd = new CommandPanel();
      cmd.add(closeB);
      getContentPane().add(cmd, BorderLayout.SOUTH);

      list = new JList<>(specModel);
      // The list is selected here, before listListener is attached further down, so this first
      // selection does not run update/populate; populate is called explicitly after the listeners
      // are wired.
      if(spec != null) {
         list.setSelectedValue(spec, true);
      }

      JPanel np = new JPanel();
      CommandPanel ncmd = new CommandPanel(true);
      JScrollPane scroll = new JScrollPane(list);
      np.setBorder(new TitledBorder(catalog.getString("Patterns")));
      np.setLayout(new BorderLayout(2, 2));
      scroll.setPreferredSize(new Dimension(200, 80));
      np.add(scroll, BorderLayout.CENTER);
      ncmd.add(newB);
      ncmd.add(removeB);
      np.add(ncmd, BorderLayout.EAST);

      getContentPane().add(np, BorderLayout.NORTH);
      list.addListSelectionListener(listListener);
      newB.addActionListener(newListener);
      removeB.addActionListener(removeListener);
      closeB.addActionListener(closeListener);

      // Loads the starting spec into the controls, then sets button and field enablement to match
      // it.
      specPane.populate();
      setEnabled();

      // The Help button and context help IDs are only set up when the designer provides a
      // context-help listener.
      if(Designer.getCSHelpListener() != null) {
         JButton helpB = new JButton(Catalog.getCatalog().getString("Help"));
         helpB.addActionListener(Designer.getCSHelpListener());
         cmd.setHelpButton(helpB);
         CSH.setHelpIDString(list, "popup.style.list");
      }
   }

   /**
    * Delete is enabled only while a list entry is selected; field enablement is left to the pane.
    */
   private void setEnabled() {
      int index = list.getSelectedIndex();
      removeB.setEnabled(index >= 0);
      specPane.setEnabled();
   }

   ActionListener newListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Specification is an inner class of the style it belongs to
         specModel.addSpecification(style.new Specification());
         list.setSelectedIndex(specModel.getSize() - 1);
      }
   };

   /**
    * Keeps the selection at the same position after a removal, or moves it to the new last entry.
    * For example, with three entries, removing index 2 leaves size 2, so index 1 is selected;
    * removing index 0 selects index 0, the former second entry.
    */
   ActionListener removeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int index = list.getSelectedIndex();

         if(index >= 0) {
            specModel.removeSpecification(index);

            if(specModel.getSize() > 0) {
               list.setSelectedIndex(
                  index < specModel.getSize() ? index : specModel.getSize() - 1);
            }
            else {
               // With no entries left the selection is cleared, so listListener sets spec to null.
               list.clearSelection();
            }
         }

         setEnabled();
      }
   };

   ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Writes any control values not yet saved into spec before the dialog goes away.
         specPane.update();
         dispose();
      }
   };

   ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent evt) {
         // update must run before spec is reassigned below, so the controls' current values go
         // into the previously selected specification and not into the newly selected one.
         specPane.update();
         int index = list.getSelectedIndex();
         spec = index >= 0 ? style.getSpecification(index) : null;
         specModel.setSelectedItem(spec);
         // populate does not set enablement, so setEnabled follows it to match the loaded type.
         specPane.populate();
         setEnabled();
      }
   };

   /**
    * Specification pane. Used to edit a Specification.
    */
   class SpecPane extends JPanel {
      /**
       * Builds two tabs, Row/Column and Grouping, whose controls all describe one specification;
       * the selected tab follows the spec type in populate.
       */
      public SpecPane() {
         setLayout(new BorderLayout(2, 2));

         JPanel typePane = new JPanel();
         typePane.setLayout(new BorderLayout(5, 5));
         folder.add(typePane, catalog.getString("Row/Column"));

         JPanel trbp = new JPanel();
         trbp.setLayout(new GridLayout(1, 2));
         trbp.setBorder(new EmptyBorder(5, 5, 0, 5));
         trbp.add(rowRB);
         trbp.add(colRB);

         typePane.add(trbp, BorderLayout.NORTH);

         // All four radio buttons join this one group, so exactly one of row, column, group header
         // and group footer is on; update derives the spec type from which one it is.
         ButtonGroup group = new ButtonGroup();
         group.add(rowRB);
         group.add(colRB);
         rowRB.setSelected(true);

         rowRB.addItemListener(typeListener);
         colRB.addItemListener(typeListener);

         JPanel rowsp = new JPanel();
         rowsp.setLayout(new BorderLayout(0, 0));
         rowsp.setBorder(new EmptyBorder(0, 5, 5, 5));
         typePane.add(rowsp, BorderLayout.CENTER);

         JPanel rowrcgp = new JPanel();
         Grid2Layout rowrcgl = new Grid2Layout(new Insets(0, 2, 0, 2));
         rowsp.add(rowrcgp, BorderLayout.NORTH);
         rowrcgp.setLayout(rowrcgl);
         rowrcgp.setBorder(new EmptyBorder(1, 1, 1, 1));
         rowrcgp.add(indexLB, rowrcgl.at(0, 0, 1, 1, 4));
         rowrcgp.add(indexTF, rowrcgl.at(0, 1, 1, 1, 1));
         rowrcgp.add(repeatCB, rowrcgl.at(0, 2, 1, 1, 1,
                                          new Insets(0, 8, 0, 0)));
         rowrcgp.add(new JLabel(" "), rowrcgl.at(1, 0)); // spacer
         rowrcgp.add(rangeLB, rowrcgl.at(2, 0, 1, 1, 4));
         rowrcgp.add(allCB, rowrcgl.at(2, 1));

         JPanel rangepanel = new JPanel();
         rangepanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
         rangepanel.add(new JLabel(catalog.getString("From")));
         rangepanel.add(range0TF);
         rangepanel.add(new JLabel(catalog.getString("to")));
         rangepanel.add(range1TF);
         rowrcgp.add(rangepanel, rowrcgl.at(2, 2));

         JPanel groupPane = new JPanel();
         groupPane.setLayout(new VFlowLayout(8, 5, 5));
         JPanel headfootp = new JPanel();
         headfootp.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
         headfootp.add(headerRB);
         headfootp.add(footerRB);
         group.add(headerRB);
         group.add(footerRB);
         groupPane.add(headfootp);

         JPanel levelPane = new JPanel();
         Grid2Layout levelLayout = new Grid2Layout(new Insets(2, 2, 4, 2));
         levelPane.setLayout(levelLayout);
         levelPane.add(new JLabel(catalog.getString("Group Level") + ":"),
                       levelLayout.at(0, 0, 1, 1, 4));
         levelPane.add(levelCB, levelLayout.at(0, 1));
         levelPane.add(aboveCB, levelLayout.at(1, 1));
         groupPane.add(levelPane);

         folder.add(groupPane, catalog.getString("Grouping"));

         // Toggling All switches the range fields on or off through setEnabled.
         allCB.addItemListener(new ItemListener() {
               @Override
               public void itemStateChanged(ItemEvent evt) {
                  setEnabled();
               }
            });

         JPanel cmd = new CommandPanel();
         cmd.add(closeB);
         // The default level is set before changeListener is attached, so it does not trigger
         // update.
         levelCB.setSelectedIndex(1);
         add(folder, BorderLayout.CENTER);
         add(cmd, BorderLayout.SOUTH);

         // Document listeners fire on every keystroke in the number fields, so spec is updated as
         // the user types.
         headerRB.addActionListener(changeListener);
         footerRB.addActionListener(changeListener);
         levelCB.addActionListener(changeListener);
         aboveCB.addActionListener(changeListener);
         rowRB.addActionListener(changeListener);
         colRB.addActionListener(changeListener);
         repeatCB.addActionListener(changeListener);
         allCB.addActionListener(changeListener);
         indexTF.getDocument().addDocumentListener(changeListener);
         range0TF.getDocument().addDocumentListener(changeListener);
         range1TF.getDocument().addDocumentListener(changeListener);

         // csh
         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(headerRB, "popup.style.grpheader");
            CSH.setHelpIDString(footerRB, "popup.style.grpfooter");
            CSH.setHelpIDString(levelCB, "popup.style.grplevel");
            CSH.setHelpIDString(aboveCB, "popup.style.grpabove");
            CSH.setHelpIDString(rowRB, "popup.style.row");
            CSH.setHelpIDString(colRB, "popup.style.col");
            CSH.setHelpIDString(indexTF, "popup.style.rowidx");
            CSH.setHelpIDString(repeatCB, "popup.style.repeat");
            CSH.setHelpIDString(allCB, "popup.style.all");
            CSH.setHelpIDString(range0TF, "popup.style.range0");
            CSH.setHelpIDString(range1TF, "popup.style.range1");
         }
      }

      /**
       * Type 0 is a row/column pattern, with a row flag, an index and an optional range, where
       * null means All. Types 1 and 2 are group header and footer, with the level as index and a
       * negative offset meaning the row sits above. When range is null the range fields keep
       * whatever they showed before; only allCB records it.
       */
      public void populate() {
         if(spec == null) {
            return;
         }

         // Controls changed below may notify changeListener; this flag makes it skip update, so
         // half-loaded controls are never written back into spec.
         ignoreChange = true;

         if(spec.getType() == 0) {
            rowRB.setSelected(spec.isRow());
            colRB.setSelected(!spec.isRow());
            indexTF.setValue(spec.getIndex());
            folder.setSelectedIndex(0); // row/col
            int[] range = spec.getRange();
            allCB.setSelected(range == null);

            if(range != null) {
               range0TF.setValue(range[0]);
               range1TF.setValue(range[1]);
            }
         }
         else {
            headerRB.setSelected(spec.getType() == 1);
            footerRB.setSelected(spec.getType() == 2);
            levelCB.setSelectedIndex(spec.getIndex());
            aboveCB.setSelected(spec.getOffset() < 0);
            folder.setSelectedIndex(1); // grouping
         }

         repeatCB.setSelected(spec.isRepeat());
         ignoreChange = false;
      }

      /**
       * Nothing is written when no entry is selected.
       */
      public void update() {
         if(spec == null) {
            return;
         }

         spec.setRow(rowRB.isSelected());
         spec.setRepeat(repeatCB.isSelected());

         // type 1: group header, 2: group footer, 0: row/column
         if(headerRB.isSelected()) {
            spec.setType(1);
            spec.setIndex(levelCB.getSelectedIndex());
            // The Above box maps to offset -1, otherwise 0; populate reads any negative offset
            // back as Above.
            spec.setOffset(aboveCB.isSelected() ? -1 : 0);
         }
         else if(footerRB.isSelected()) {
            spec.setType(2);
            spec.setIndex(levelCB.getSelectedIndex());
            spec.setOffset(aboveCB.isSelected() ? -1 : 0);
         }
         else {
            spec.setType(0);
            spec.setIndex(indexTF.intValue());
         }

         // The range is written for every type. With All unchecked and From 2 to 5 it becomes {2,
         // 5}; with All checked it is null.
         int[] range = null;

         if(!allCB.isSelected()) {
            range = new int[] {range0TF.intValue(), range1TF.intValue()};
         }

         spec.setRange(range);

         // Tells the list model that this entry changed, since its contents were edited in place.
         specModel.setChanged(spec);
      }

      /**
       * Grouping controls are active only for header/footer, row/column controls only otherwise.
       * The range fields also need All unchecked, e.g. row type with All checked leaves From and
       * To disabled.
       */
      public void setEnabled() {
         boolean grouping = headerRB.isSelected() || footerRB.isSelected();

         levelCB.setEnabled(grouping);
         aboveCB.setEnabled(grouping);
         indexLB.setEnabled(!grouping);
         indexTF.setEnabled(!grouping);
         repeatCB.setEnabled(!grouping);
         rangeLB.setEnabled(!grouping);
         allCB.setEnabled(!grouping);
         range0TF.setEnabled(!grouping && !allCB.isSelected());
         range1TF.setEnabled(!grouping && !allCB.isSelected());
      }

      private boolean ignoreChange = false;
      ItemListener typeListener = new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            // Relabels the index field as Row: or Column: to follow the row/column choice.
            indexLB.setText(catalog.getString(rowRB.isSelected() ? "Row" : "Column") + ":");
         }
      };

      /**
       * Sends both button actions and text edits to the same handling: save to spec, then refresh
       * enablement. The document callbacks pass null because the event is not read.
       */
      class ChangeListener implements ActionListener, DocumentListener {
         @Override
         public void actionPerformed(ActionEvent evt) {
            if(ignoreChange) {
               return;
            }

            update();
            setEnabled();
         }

         @Override
         public void insertUpdate(DocumentEvent e) {
            actionPerformed(null);
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            actionPerformed(null);
         }

         @Override
         public void changedUpdate(DocumentEvent e) {
            actionPerformed(null);
         }
      }

      private ChangeListener changeListener = new ChangeListener();

      private JTabbedPane folder = new JTabbedPane();
      private JRadioButton headerRB =
         new JRadioButton(catalog.getString("Group Header"));
      private JRadioButton footerRB =
         new JRadioButton(catalog.getString("Group Footer"));
      private JComboBox<String> levelCB = new JComboBox<>(LEVELS);
      private JCheckBox aboveCB =
         new JCheckBox(catalog.getString("Row Above Header/Footer"));
      private JRadioButton rowRB = new JRadioButton(catalog.getString("Row"));
      private JRadioButton colRB = new JRadioButton(catalog.getString("Column"));
      private JLabel indexLB = new JLabel(catalog.getString("Row") + ":");
      private NumField indexTF = new NumField(3, true);
      private JCheckBox repeatCB = new JCheckBox(catalog.getString("Repeat"));
      private JLabel rangeLB = new JLabel(catalog.getString("Cell Range") + ":");
      private JCheckBox allCB = new JCheckBox(catalog.getString("All"));
      private NumField range0TF = new NumField(3, true);
      private NumField range1TF = new NumField(3, true);
   }

   /**
    * The combo box index is stored directly as the spec index, so index 0 is Grand Total and
    * indexes 1 to 10 are Level 1 to Level 10. Instance field initializers run before the
    * constructor body, so this array exists when SpecPane builds levelCB.
    */
   final String[] LEVELS = {
      Catalog.getCatalog().getString("Grand Total"),
      "Level 1", "Level 2", "Level 3", "Level 4", "Level 5",
      "Level 6", "Level 7", "Level 8", "Level 9", "Level 10"
   };

   /**
    * The specification being edited, or null when no entry is selected; read and written by the
    * listeners and by SpecPane.
    */
   private XTableStyle.Specification spec;
   JList list;
   private SpecPane specPane;
   XTableStyle style;
   StyleDesigner.SpecModel specModel;
   private Catalog catalog = Catalog.getCatalog();

   private JButton closeB = new JButton(catalog.getString("Close"));
   private JButton newB = new JButton(catalog.getString("New"));
   private JButton removeB = new JButton(catalog.getString("Delete"));
}
