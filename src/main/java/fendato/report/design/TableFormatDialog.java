/*
 * Edits the row and column formatting attributes of a table element in a modal dialog. Four radio
 * buttons on the left pick the target: the header row, the trailer row, all cells, or one column
 * from the list. The Format, Alignment, Presenter and Option tabs each fill themselves from a
 * TableAttr and write back into one. Edits go into a private clone per target, kept in attrMap and
 * saved whenever the target changes. OK copies every clone back into the element's own attribute,
 * closes the dialog and notifies the caller's listener; Cancel only closes it, so the element
 * stays unchanged.
 */
package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.internal.DesignSession;
import fendato.report.internal.FilterContext;
import fendato.report.internal.TableAttr;
import fendato.report.internal.TableXElement;
import fendato.report.internal.binding.ColumnInfo;
import fendato.report.internal.binding.CrosstabColumnInfo;
import fendato.report.internal.binding.FilterAttrHolder;
import fendato.report.lens.AttributeTableLens;
import fendato.report.painter.PresenterPainter;
import fendato.uql.XRepository;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Format;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableFormatDialog extends JDialog {
   /**
    * Builds the layout, wires the listeners, then collects column names into colMD, either from
    * the element's filter attribute holder or from the table's first row. The last step selects
    * the header row and fills the panes from it.
    */
   public TableFormatDialog(TableXElement elem, Frame owner,
                            ActionListener listener)
   {
      super(owner);

      setTitle(Catalog.getString("Table Format Definition"));
      setModal(true);

      this.elem = elem;
      this.listener = listener;
      getContentPane().setLayout(new BorderLayout(2, 2));

      Grid2Layout grid =
         new Grid2Layout(new java.awt.Insets(0, 0, 0, 2));
      leftPane.setLayout(grid);
      int anchor = 17;
      int fill = 20;
      int anchor2 = 18;
      Insets insets = new Insets(0, 5, 0, 5);

      JScrollPane columnsLTSP = new JScrollPane(columnsLT);
      columnsLTSP.setPreferredSize(new Dimension(150, 180));

      leftPane.add(headrowRB, grid.at(0, 0, 1, 1, anchor, insets));
      leftPane.add(tailrowRB, grid.at(1, 0, 1, 1, anchor, insets));
      leftPane.add(regularRB, grid.at(2, 0, 1, 1, anchor, insets));
      leftPane.add(columnsRB, grid.at(3, 0, 1, 1, anchor, insets));
      leftPane.add(columnsLTSP, grid.at(4, 0, 1, 5, anchor, insets));

      // add right folder
      rightFolder.add(formatsPane, Catalog.getString("Format"));
      rightFolder.add(alignmentPane, Catalog.getString("Alignment"));
      rightFolder.add(presenterPane, Catalog.getString("Presenter"));
      rightFolder.add(optionPane, Catalog.getString("Option"));

      // add bottom buttons
      bottomPane.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 0));
      bottomPane.add(okB);
      bottomPane.add(cancelB);

      getContentPane().add(leftPane, BorderLayout.WEST);
      getContentPane().add(rightFolder, BorderLayout.CENTER);
      getContentPane().add(bottomPane, BorderLayout.SOUTH);

      // The group makes the four targets exclusive, so each switch sends attrListener a DESELECTED
      // event for the old button and a SELECTED event for the new one.
      ButtonGroup btnGrp = new ButtonGroup();
      btnGrp.add(headrowRB);
      btnGrp.add(tailrowRB);
      btnGrp.add(regularRB);
      btnGrp.add(columnsRB);

      headrowRB.addItemListener(attrListener);
      tailrowRB.addItemListener(attrListener);
      regularRB.addItemListener(attrListener);
      columnsRB.addItemListener(attrListener);
      columnsLT.addListSelectionListener(columnsListener);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      FilterAttrHolder fah = elem.getFilterAttrHolder();

      // if no filter attribute, get column metadata from table lens
      if(fah == null) {
         TableLens table = elem.getTable();

         for(int c = 0; c < table.getColCount(); c++) {
            Object obj = table.getObject(0, c);

            if(table instanceof AttributeTableLens) {
               Format format = ((AttributeTableLens) table).getFormat(0, c);

               // The value is turned into a string and parsed back with the cell's format, and the
               // parsed result's string becomes the name. If parsing fails, the original object is
               // kept.
               if(format != null && obj != null) {
                  // convert to string for numeric data
                  try {
                     obj = format.parseObject(obj.toString()).toString();
                  }
                  catch(ParseException ignore) {
                  }
               }
            }

            // A presenter-wrapped header cell is unwrapped to the object it presents, so the name
            // isn't the painter itself.
            if(obj instanceof PresenterPainter) {
               obj = ((PresenterPainter) obj).getObject();
            }

            // Null header cells are skipped, so a position in colMD need not equal the table's
            // column index.
            if(obj != null) {
               colMD.addElement(obj);
            }
         }
      }
      else {
         DesignSession session = (DesignSession)
            DesignRuntime.getRuntime().getSessionManager();
         FilterContext context =
            new FilterContext(
               session, elem,
               (XRepository) ((XSessionManager) session).getDataService());
         ColumnInfo colInfo = fah.getColumnInfo(context);

         // Crosstab column info, or no column info at all, adds no names, which leaves the Columns
         // choice disabled.
         if(colInfo != null &&
            !((Object) colInfo instanceof CrosstabColumnInfo))
         {
            for(int i = 0; i < colInfo.size(); i++) {
               colMD.addElement(colInfo.fieldAt(i).getAttributeName());
            }
         }
      }

      // The Columns target is offered only when at least one column name was found.
      columnsRB.setEnabled(colMD.size() > 0);
      // Selecting the header row also sends attrListener a SELECTED event. On this first pass
      // tableAttr is still null, so nothing is saved.
      headrowRB.setSelected(true);
      populate();
   }

   /**
    * Reloads all four panes from the element's own attribute for the current target and ignores
    * any clone in attrMap. It also stores that attribute in tableAttr, which is the key later
    * saves use.
    */
   public void populate() {
      tableAttr = null;

      if(headrowRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__HEADER_ROW__");
      }
      else if(tailrowRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__TRAILER_ROW__");
      }
      else if(regularRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__ALL CELLS__");
      }
      else {
         int idx = columnsLT.getSelectedIndex();

         // In column mode with nothing selected, the first column is picked so that the panes show
         // something.
         if(idx < 0) {
            columnsLT.setSelectedIndex(0);
            idx = 0;
         }

         // An empty column list leaves tableAttr null, and the panes then keep whatever they
         // showed before.
         if(idx < colMD.size()) {
            String key = colMD.elementAt(idx).toString();
            tableAttr = elem.getColAttribute(key);
         }
      }

      if(tableAttr != null) {
         formatsPane.populate(tableAttr);
         alignmentPane.populate(tableAttr);
         presenterPane.populate(tableAttr);
         optionPane.populate(tableAttr);
      }
   }

   /**
    * Populate the panes from the locally saved copy of the selected
    * attribute, if any. Returns false if there is no local copy.
    */
   private boolean populateFromClone() {
      tableAttr = null;

      if(headrowRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__HEADER_ROW__");
      }
      else if(tailrowRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__TRAILER_ROW__");
      }
      else if(regularRB.isSelected()) {
         tableAttr = elem.getRowAttribute("__ALL CELLS__");
      }
      else {
         int idx = columnsLT.getSelectedIndex();

         if(idx < 0) {
            columnsLT.setSelectedIndex(0);
            idx = 0;
         }

         if(idx < colMD.size()) {
            String key = colMD.elementAt(idx).toString();
            tableAttr = elem.getColAttribute(key);
         }
      }

      // Finds the same element attribute as populate() does, then looks up the edited clone kept
      // for it, so edits made before a target switch come back.
      TableAttr attr = (TableAttr) attrMap.get(tableAttr);

      if(attr != null) {
         formatsPane.populate(attr);
         alignmentPane.populate(attr);
         presenterPane.populate(attr);
         optionPane.populate(attr);
         return true;
      }

      return false;
   }

   /**
    * Writes the current pane values into the clone for tableAttr. The listeners call this before
    * repopulate, while tableAttr still names the target being left. Otherwise the edits would be
    * stored under the new target.
    */
   private void saveAttributesLocally() {
      if(tableAttr != null) {
         // Each save reuses the clone saved earlier for this target, or clones the element's
         // attribute if there is none, and applies the current pane values.
         TableAttr attr = (TableAttr) attrMap.get(tableAttr);

         if(attr == null) {
            attr = (TableAttr) tableAttr.clone();
         }

         update(attr);
         attrMap.put(tableAttr, attr);
      }
   }

   /**
    * Shows the saved clone if the target has one, else the element's own values.
    */
   private void repopulate() {
      if(!populateFromClone()) {
         populate();
      }
   }

   /**
    * Each pane writes its own fields into attr. The result is always true.
    */
   public boolean update(TableAttr attr) {
      if(attr != null) {
         formatsPane.update(attr);
         alignmentPane.update(attr);
         presenterPane.update(attr);
         optionPane.update(attr);
      }

      return true;
   }

   /**
    * Handles only the SELECTED half of each switch, so one target change saves and reloads once,
    * not twice.
    */
   ItemListener attrListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
         if(e.getStateChange() == ItemEvent.DESELECTED) {
            return;
         }

         // The column list can be used only while the Columns target is selected.
         columnsLT.setEnabled(columnsRB.isSelected());
         saveAttributesLocally();
         repopulate();
      }
   };

   /**
    * Any change in list selection saves the edits for the column being left and loads the newly
    * selected one.
    */
   ListSelectionListener columnsListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         saveAttributesLocally();
         repopulate();
      }
   };

   /**
    * The final save keeps edits made to the target still on screen. Each element attribute in
    * attrMap then copies its clone's values. Targets never visited have no entry and stay
    * untouched.
    */
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // save local changes and commit them back to the
         // main values
         saveAttributesLocally();
         Enumeration keys = attrMap.keys();

         while(keys.hasMoreElements()) {
            TableAttr attr = (TableAttr) keys.nextElement();
            attr.copyAttributes((TableAttr) attrMap.get(attr));
         }

         dispose();

         if(listener != null) {
            listener.actionPerformed(e);
         }
      }
   };

   /**
    * Closing without copying discards every clone, so the element keeps its old attributes.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   /**
    * Vertical choices sit in group1 and horizontal choices in group2. The Default button belongs
    * to neither, and selListener keeps it exclusive with all the others.
    */
   static class AlignmentPane extends JPanel {
      public AlignmentPane(TableFormatDialog dialog) {
         this.dialog = dialog;

         selListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               if(e.getStateChange() != ItemEvent.SELECTED) {
                  return;
               }

               // While a button is in a ButtonGroup, calling setSelected(false) on it does not
               // clear it. So each button is taken out of its group, cleared and put back, which
               // leaves both groups empty while Default is on.
               if(e.getSource() == noneRB) {
                  group1.remove(topRB);
                  group1.remove(vcenterRB);
                  group1.remove(bottomRB);
                  group2.remove(leftRB);
                  group2.remove(hcenterRB);
                  group2.remove(rightRB);
                  group2.remove(currencyRB);
                  topRB.setSelected(false);
                  vcenterRB.setSelected(false);
                  bottomRB.setSelected(false);
                  leftRB.setSelected(false);
                  hcenterRB.setSelected(false);
                  rightRB.setSelected(false);
                  currencyRB.setSelected(false);
                  group1.add(topRB);
                  group1.add(vcenterRB);
                  group1.add(bottomRB);
                  group2.add(leftRB);
                  group2.add(hcenterRB);
                  group2.add(rightRB);
                  group2.add(currencyRB);
               }
               else {
                  // Picking any alignment clears Default. If only one axis is then chosen, the
                  // other group stays empty.
                  noneRB.setSelected(false);
               }
            }
         };

         group1 = new ButtonGroup();
         group2 = new ButtonGroup();
         noneRB = new JRadioButton(Catalog.getString("Default"));
         topRB = new JRadioButton(Catalog.getString("Top"));
         vcenterRB = new JRadioButton(Catalog.getString("Center"));
         bottomRB = new JRadioButton(Catalog.getString("Bottom"));
         leftRB = new JRadioButton(Catalog.getString("Left"));
         hcenterRB = new JRadioButton(Catalog.getString("Center"));
         rightRB = new JRadioButton(Catalog.getString("Right"));
         currencyRB = new JRadioButton(Catalog.getString("Currency"));

         setLayout(new BorderLayout(2, 2));

         Property2Panel propPane = new Property2Panel();
         Property2Panel valuePane = new Property2Panel();
         Object[][] vComps = {
           {topRB, vcenterRB, bottomRB},
           {leftRB, hcenterRB, rightRB, currencyRB},
           {noneRB}
         };

         valuePane.add(Catalog.getString("Alignment"), vComps);
         add(valuePane, BorderLayout.CENTER);

         group1.add(topRB);
         group1.add(vcenterRB);
         group1.add(bottomRB);
         group2.add(leftRB);
         group2.add(hcenterRB);
         group2.add(rightRB);
         group2.add(currencyRB);
         topRB.addItemListener(selListener);
         vcenterRB.addItemListener(selListener);
         bottomRB.addItemListener(selListener);
         leftRB.addItemListener(selListener);
         hcenterRB.addItemListener(selListener);
         rightRB.addItemListener(selListener);
         currencyRB.addItemListener(selListener);
         noneRB.addItemListener(selListener);
      }

      /**
       * Shows the attribute's alignment. The Currency choice is turned off while the header row is
       * the target.
       */
      public void populate(TableAttr attr) {
         // currency cell format not available for header
         if(dialog.headrowRB.isSelected()) {
            currencyRB.setEnabled(false);
         }
         else {
            currencyRB.setEnabled(true);
         }

         Integer alignObj = attr.alignment;

         // A null alignment means the default, shown by the Default button alone.
         if(alignObj == null) {
            noneRB.setSelected(true);
         }
         else {
            int align = (alignObj == null) ?
               1 :
               ((Integer) alignObj).intValue();

            // The two masks split the stored value into its horizontal and vertical bits. An
            // unknown horizontal value shows as Left and an unknown vertical value as Center.
            int ha = align & 0x87;
            int va = align & 0x38;

            switch(ha) {
            case StyleConstants.H_LEFT: leftRB.setSelected(true); break;
            case StyleConstants.H_CENTER: hcenterRB.setSelected(true); break;
            case StyleConstants.H_RIGHT: rightRB.setSelected(true); break;
            case StyleConstants.H_CURRENCY: currencyRB.setSelected(true); break;
            default: leftRB.setSelected(true);
            }

            switch(va) {
            case StyleConstants.V_TOP: topRB.setSelected(true); break;
            case StyleConstants.V_CENTER: vcenterRB.setSelected(true); break;
            case StyleConstants.V_BOTTOM: bottomRB.setSelected(true); break;
            default: vcenterRB.setSelected(true);
            }
         }
      }

      /**
       * Default stores null. Otherwise the chosen horizontal and vertical constants are OR-ed
       * together, and an axis with no button selected adds 0. For example, Top with no horizontal
       * choice stores just the Top constant.
       */
      public boolean update(TableAttr attr) {
         if(noneRB.isSelected()) {
            attr.alignment = null;
            return true;
         }

         int ha = 0;
         int va = 0;

         if(leftRB.isSelected()) {
            ha = StyleConstants.H_LEFT;
         }
         else if(hcenterRB.isSelected()) {
            ha = StyleConstants.H_CENTER;
         }
         else if(rightRB.isSelected()) {
            ha = StyleConstants.H_RIGHT;
         }
         else if(currencyRB.isSelected()) {
            ha = StyleConstants.H_CURRENCY;
         }

         if(topRB.isSelected()) {
            va = StyleConstants.V_TOP;
         }
         else if(vcenterRB.isSelected()) {
            va = StyleConstants.V_CENTER;
         }
         else if(bottomRB.isSelected()) {
            va = StyleConstants.V_BOTTOM;
         }

         attr.alignment = new Integer(ha | va);

         return true;
      }

      ItemListener selListener;
      ButtonGroup group1;
      ButtonGroup group2;
      JRadioButton noneRB;
      JRadioButton topRB;
      JRadioButton vcenterRB;
      JRadioButton bottomRB;
      JRadioButton leftRB;
      JRadioButton hcenterRB;
      JRadioButton rightRB;
      JRadioButton currencyRB;
      private final TableFormatDialog dialog;
   }

   /**
    * Holds the two suppress options and line wrap. The changed flag makes update write only when a
    * box was toggled after the last populate.
    */
   static class OptionPane extends JPanel {
      public OptionPane(TableFormatDialog dialog) {
         this.dialog = dialog;
         changed = false;
         setLayout(new BorderLayout(2, 2));

         Property2Panel propPane = new Property2Panel();
         Property2Panel valuePane = new Property2Panel();
         Object[][] vComps = {
           {spZeroCB},{spDupCB}, {lineWrapCB}
         };

         valuePane.add(Catalog.getString("Options"), vComps);
         add(valuePane, BorderLayout.CENTER);

         ItemListener l = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
               changed = true;
            }
         };

         spZeroCB.addItemListener(l);
         spDupCB.addItemListener(l);
         lineWrapCB.addItemListener(l);
      }

      /**
       * Suppressing zero or duplicate values can be edited only when a column is the target, not
       * for the row targets.
       */
      public void populate(TableAttr attr) {
         // selected is header/trailer/regular rows
         if(dialog.headrowRB.isSelected() || dialog.tailrowRB.isSelected() ||
            dialog.regularRB.isSelected())
         {
            spZeroCB.setEnabled(false);
            spDupCB.setEnabled(false);
         }
         else {
            spZeroCB.setEnabled(true);
            spDupCB.setEnabled(true);
         }

         Boolean linewrap = attr.linewrap;
         boolean suppressIfZero = attr.suppressIfZero;
         boolean suppressIfDuplicate = attr.suppressIfDuplicate;

         // A null line-wrap setting shows as checked.
         lineWrapCB.setSelected(linewrap == null || linewrap);
         spZeroCB.setSelected(suppressIfZero);
         spDupCB.setSelected(suppressIfDuplicate);
         // The setSelected calls above fire item events that set changed, so it is reset last to
         // mark the pane as unedited.
         changed = false;
      }

      /**
       * An untouched pane leaves attr as it is. After any toggle all three fields are written, so
       * line wrap also becomes non-null.
       */
      public boolean update(TableAttr attr)  {
         if(changed) {
            attr.linewrap = new Boolean(lineWrapCB.isSelected());
            attr.suppressIfZero = spZeroCB.isSelected();
            attr.suppressIfDuplicate = spDupCB.isSelected();
         }

         return true;
      }

      JCheckBox spZeroCB = new JCheckBox(Catalog.getString("Suppress if zero"));
      JCheckBox spDupCB =  new JCheckBox(Catalog.getString("Suppress if duplicate"));
      JCheckBox lineWrapCB = new JCheckBox(Catalog.getString("Line wrap"));
      boolean changed;
      private final TableFormatDialog dialog;
   }

   /**
    * Column names in list order, so the list's selected index gives the key passed to
    * getColAttribute.
    */
   DefaultListModel colMD = new DefaultListModel();
   JRadioButton headrowRB = new JRadioButton(Catalog.getString("Header Row"));
   JRadioButton tailrowRB = new JRadioButton(Catalog.getString("Trailer Row"));
   JRadioButton regularRB = new JRadioButton(Catalog.getString("All Cells"));
   JRadioButton columnsRB =
      new JRadioButton(Catalog.getString("Columns") + ":");

   JList columnsLT = new JList(colMD);
   JPanel bottomPane = new JPanel();
   JPanel leftPane = new JPanel();
   JTabbedPane rightFolder = new JTabbedPane();

   /**
    * These panes are built as field initializers, before the constructor body runs. The Alignment
    * and Option panes keep this dialog so that populate can read which target button is selected.
    */
   FormatsPane formatsPane = new FormatsPane();
   AlignmentPane alignmentPane = new AlignmentPane(this);
   PresenterPane presenterPane = new PresenterPane();
   OptionPane optionPane = new OptionPane(this);

   JButton okB = new JButton(Catalog.getString("OK"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));

   TableXElement elem;
   TableAttr tableAttr;
   /**
    * Maps each element attribute already visited to its edited clone, and is filled by
    * saveAttributesLocally.
    */
   Hashtable attrMap = new Hashtable();
   /**
    * Told about the OK action after the attributes are committed and the dialog is disposed; may
    * be null.
    */
   ActionListener listener = null;
}
