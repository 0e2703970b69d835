/*
 * Edits the cell alignment stored for the selected data path of a table element in the report
 * designer. populate caches the selected element, its format attribute, the selected path and that
 * path's TableFormat in fields, then loads the format into the inner pane's radio buttons. Every
 * button click runs update, which reads the buttons back into a format, stores it on the cached
 * path and fires a "format" property change whose old value is a clone of the element taken before
 * the edit. update and removeProperty rely on the fields set by the last populate, so populate
 * must run first.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.TableDataPath;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.table.TableFormat;
import fendato.report.internal.table.TableFormatAttr;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * AlignmentPropertyView is an alignment property.
 *
 */
public class AlignmentPropertyView extends AbstractPropertyView {
   /**
    * Constructor.
    */
   public AlignmentPropertyView() {
      super();
      setLayout(new BorderLayout(0, 0));
      // The pane is the view's only child; populate, update, setEnabled and isPropertyDefined all
      // delegate to it.
      add(apane = new AlignmentPane(), BorderLayout.CENTER);
   }

   /**
    * Update the UI to reflect the element status.
    */
   public void populate() {
      super.populate();

      // Cached for update and removeProperty, so those act on the element seen at the last
      // populate rather than on a later selection.
      elem = getSelectedElement();

      if(elem instanceof TableElementDef) {
         // Other element types leave the pane and the cached table fields untouched.
         populateTableFormat();
      }
   }

   /**
    * Update the UI to reflect the table element status.
    */
   private void populateTableFormat() {
      TableElementDef elem = (TableElementDef) this.elem;
      tpath = getSelectedDataPath();
      fattr = elem == null ? null : elem.getFormatAttr();
      // A missing format attribute or a missing selected path leaves tfmt null.
      tfmt = fattr == null || tpath == null ? null : fattr.getFormat(tpath);
      // The pane always gets a non-null format, but tfmt stays null so update can tell a newly
      // created format from an edited stored one.
      apane.populate(tfmt == null ? new TableFormat() : tfmt);
   }

   /**
    * Get all the current paths that have format properties.
    * @return data path enumeration.
    */
   public Enumeration getPropertyDataPaths() {
      if(fattr != null) {
         return fattr.getAllDataPaths();
      }

      // Null until a table element with a format attribute has been populated.
      return null;
   }

   /**
    * Remove a property data path.
    * @param path data path to be removed.
    */
   public void removeProperty(TableDataPath path) {
      if(path == null || fattr == null) {
         return;
      }

      // The clone captures the element before the change, for the old value of the event.
      ReportElement ometa = (ReportElement) elem.clone();

      // A null format drops the path's entry; the attribute is then set back on the element so the
      // element sees the change.
      fattr.setFormat(path, null);
      ((TableElementDef) elem).setFormatAttr(fattr);
      firePropertyChangeEvent(
         new PropertyChangeEvent(elem, "format", ometa, elem));
   }

   /**
    * Set enable.
    */
   public void setEnabled(boolean enabled) {
      apane.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   /**
    * Indicate if the editing is allowed.
    */
   public boolean supportsEditing() {
      if(!super.supportsEditing()) {
         return false;
      }

      // Editing needs a table element with a selected path that TableFormatAttr accepts for that
      // table; every other case returns false.
      BaseElement elem = (BaseElement) getSelectedElement();

      if(elem instanceof TableElementDef) {
         TableElementDef t = (TableElementDef) elem;
         TableDataPath path = getSelectedDataPath();
         return path != null &&
            TableFormatAttr.supportsFormat(t.getTable(), path);
      }

      return false;
   }

   /**
    * Indicate if the property is support cell range.
    */
   protected boolean supportsCellRange() {
      // Marks alignment as a property that can be applied to a range of cells.
      return true;
   }

   /**
    * Indicate if the property is defined by the user.
    * @return true if defined, false otherwise.
    */
   public boolean isPropertyDefined() {
      // True unless the Default button is selected.
      return apane.isPropertyDefined();
   }

   /**
    * Update the element status.
    * @return true if successful, false if errors occurred.
    */
   public boolean update() {
      if(elem instanceof TableElementDef) {
         return updateTableFormat();
      }

      return false;
   }

   /**
    * Update the element status.
    * @return true if successful, false if errors occurred.
    */
   private boolean updateTableFormat() {
      TableElementDef elem = (TableElementDef) this.elem;
      // Both snapshots are taken before the pane writes into tfmt: the element clone serves as the
      // event's old value, and the format clone is used for the modified test.
      ReportElement ometa = (ReportElement) this.elem.clone();
      Object ofmt = tfmt == null ? null : tfmt.clone();

      // A new format is created when the path has none, so the pane has something to write into.
      tfmt = tfmt == null ? new TableFormat() : tfmt;

      // fattr is null when no table has been populated, and then nothing is stored.
      if(fattr == null || tfmt == null || !apane.update(tfmt)) {
         return false;
      }

      // A format holding only default values is stored as null, which removes the path's entry.
      tfmt = tfmt.isDefault() ? null : tfmt;
      // Example: no stored format (ofmt null) and an all-default result (tfmt null) count as
      // unchanged; ofmt null with a non-default tfmt gives equals(null) false, so the format
      // counts as modified.
      boolean modified = tfmt == null ? tfmt != ofmt : !tfmt.equals(ofmt);

      if(modified) {
         // The cell range is updated before the selected path's own format is stored.
         updateCellRange(tfmt);
         fattr.setFormat(tpath, tfmt);
         elem.setFormatAttr(fattr);

         // The format is stored either way; the change event is fired only when a context is set.
         if(context != null) {
            firePropertyChangeEvent(
               new PropertyChangeEvent(elem, "format", ometa, elem));
         }
      }

      return true;
   }

   /**
    * Update cell range property.
    */
   protected void updateCellProperty(TableDataPath df, Object prop, boolean vo)
   {
      // Only the alignment is taken from prop; the other settings of the target path's own format
      // are kept.
      TableFormat fmt = fattr.getFormat(df);
      TableFormat ofmt = (TableFormat) prop;

      if(fmt == null) {
         fmt = new TableFormat();
      }

      if(ofmt != null) {
         fmt.alignment = ofmt.alignment;
      }
      else {
         // A null prop clears the alignment on the target path.
         fmt.alignment = null;
      }

      if(vo) {
         // With vo set, only the visual copy of the format is stored.
         fattr.setFormat(df, fmt.cloneVisual());
      }
      else {
         fattr.setFormat(df, fmt);
      }
   }

   /**
    * Alignment property pane.
    */
   private class AlignmentPane extends JPanel {
      public AlignmentPane() {
         super();
         this.setLayout(new BorderLayout(2, 2));
         this.setBorder(new TitledBorder(
            Catalog.getCatalog().getString("Alignment")));

         new Property2Panel();

         Property2Panel alignP = new Property2Panel();

         // The horizontal buttons run along the first row, the vertical buttons run down the first
         // column, and Default sits at the end of the last row.
         alignP.add((String) null, new Object[][]
                    {{"", leftRB, hcenterRB, rightRB, currencyRB},
                     {topRB},
                     {vcenterRB},
                     {bottomRB, "", "", "", noneRB}});

         this.add(alignP, BorderLayout.WEST);

         // Separate groups make each axis exclusive on its own; Default belongs to neither group,
         // so selListener handles its exclusivity.
         group1.add(topRB);
         group1.add(vcenterRB);
         group1.add(bottomRB);
         group2.add(leftRB);
         group2.add(hcenterRB);
         group2.add(rightRB);
         group2.add(currencyRB);

         // The item listener keeps Default and the explicit buttons mutually exclusive; the action
         // listener below applies each click at once.
         topRB.addItemListener(selListener);
         vcenterRB.addItemListener(selListener);
         bottomRB.addItemListener(selListener);
         leftRB.addItemListener(selListener);
         hcenterRB.addItemListener(selListener);
         rightRB.addItemListener(selListener);
         currencyRB.addItemListener(selListener);
         noneRB.addItemListener(selListener);
         topRB.addActionListener(changeListener);
         vcenterRB.addActionListener(changeListener);
         bottomRB.addActionListener(changeListener);
         leftRB.addActionListener(changeListener);
         hcenterRB.addActionListener(changeListener);
         rightRB.addActionListener(changeListener);
         currencyRB.addActionListener(changeListener);
         noneRB.addActionListener(changeListener);

         // The names tell apart the two "Center" buttons, which share the same label text.
         noneRB.setName("Default");
         topRB.setName("VTop");
         vcenterRB.setName("VCenter");
         bottomRB.setName("VBottom");
         leftRB.setName("HLeft");
         hcenterRB.setName("HCenter");
         rightRB.setName("HRight");
         currencyRB.setName("HCurrency");

         // Help IDs are set only when the designer has a context-help listener.
         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(noneRB, "popup.alignment.noalignment");
            CSH.setHelpIDString(topRB, "popup.alignment.top");
            CSH.setHelpIDString(vcenterRB, "popup.alignment.vcenter");
            CSH.setHelpIDString(bottomRB, "popup.alignment.bottom");
            CSH.setHelpIDString(leftRB, "popup.alignment.left");
            CSH.setHelpIDString(hcenterRB, "popup.alignment.hcenter");
            CSH.setHelpIDString(rightRB, "popup.alignment.right");
            CSH.setHelpIDString(currencyRB, "popup.alignment.currency");
         }
      }

      public void populate(TableFormat fmt) {
         Integer align = fmt.alignment;

         // A missing alignment selects only Default and leaves both groups as they are.
         if(align == null) {
            noneRB.setSelected(true);
         }
         else {
            int align0 = align == null ? 1 : align.intValue();
            // split into horizontal and vertical alignment bits
            int halign0 = align0 & 0x87;
            int valign0 = align0 & 0x78;

            // Unrecognised horizontal bits show as Left, and unrecognised vertical bits show as
            // Center.
            switch(halign0) {
            case StyleConstants.H_LEFT:
               leftRB.setSelected(true);
               break;
            case StyleConstants.H_CENTER:
               hcenterRB.setSelected(true);
               break;
            case StyleConstants.H_RIGHT:
               rightRB.setSelected(true);
               break;
            case StyleConstants.H_CURRENCY:
               currencyRB.setSelected(true);
               break;
            default:
               leftRB.setSelected(true);
               break;
            }

            switch(valign0) {
            case StyleConstants.V_TOP:
               topRB.setSelected(true);
               break;
            case StyleConstants.V_CENTER:
               vcenterRB.setSelected(true);
               break;
            case StyleConstants.V_BOTTOM:
               bottomRB.setSelected(true);
               break;
            default:
               vcenterRB.setSelected(true);
               break;
            }
         }

         // Re-applies the rule that the buttons are usable only when a data path is selected.
         setEnabled();
      }

      public boolean update(TableFormat fmt) {
         // Default, or no choice on either axis, writes a null alignment and reselects Default.
         if(noneRB.isSelected() ||
            group1.getSelection() == null && group2.getSelection() == null)
         {
            noneRB.setSelected(true);
            fmt.alignment = null;
            return true;
         }

         int halign = 0;
         int valign = 0;

         if(leftRB.isSelected()) {
            halign = StyleConstants.H_LEFT;
         }
         else if(hcenterRB.isSelected()) {
            halign = StyleConstants.H_CENTER;
         }
         else if(rightRB.isSelected()) {
            halign = StyleConstants.H_RIGHT;
         }
         else if(currencyRB.isSelected()) {
            halign = StyleConstants.H_CURRENCY;
         }

         if(topRB.isSelected()) {
            valign = StyleConstants.V_TOP;
         }
         else if(vcenterRB.isSelected()) {
            valign = StyleConstants.V_CENTER;
         }
         else if(bottomRB.isSelected()) {
            valign = StyleConstants.V_BOTTOM;
         }

         // An axis with no selection adds 0, so choosing Left alone stores just H_LEFT, while Left
         // with Top stores V_TOP | H_LEFT.
         int align = valign | halign;
         fmt.alignment = new Integer(align);

         return true;
      }

      public boolean isPropertyDefined() {
         return !noneRB.isSelected();
      }

      /**
       * Disabling turns off every button; enabling also applies the data-path check in
       * setEnabled().
       */
      public void setEnabled(boolean b) {
         noneRB.setEnabled(b);
         topRB.setEnabled(b);
         vcenterRB.setEnabled(b);
         bottomRB.setEnabled(b);
         leftRB.setEnabled(b);
         hcenterRB.setEnabled(b);
         rightRB.setEnabled(b);
         currencyRB.setEnabled(b);
         super.setEnabled(b);

         if(b) {
            setEnabled();
         }
      }

      private void setEnabled() {
         noneRB.setEnabled(tpath != null);
         topRB.setEnabled(tpath != null);
         vcenterRB.setEnabled(tpath != null);
         bottomRB.setEnabled(tpath != null);
         leftRB.setEnabled(tpath != null);
         hcenterRB.setEnabled(tpath != null);
         rightRB.setEnabled(tpath != null);
         currencyRB.setEnabled(tpath != null);
      }

      ItemListener selListener = new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            // Deselection events are ignored; only a newly selected button changes the others.
            if(evt.getStateChange() != ItemEvent.SELECTED) {
               return;
            }

            // A ButtonGroup blocks setSelected(false) on its selected member, so the buttons are
            // taken out of their groups, cleared and then added back, which leaves both axes
            // empty.
            if(evt.getSource() == noneRB) {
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
               // an explicit alignment was chosen, deselect the default
               noneRB.setSelected(false);
            }
         }
      };

      /**
       * group1 holds the vertical buttons and group2 the horizontal ones.
       */
      ButtonGroup group1 = new ButtonGroup();
      ButtonGroup group2 = new ButtonGroup();
      JRadioButton noneRB =
         new JRadioButton(Catalog.getCatalog().getString("Default"));
      JRadioButton topRB =
         new JRadioButton(Catalog.getCatalog().getString("Top"));
      JRadioButton vcenterRB =
         new JRadioButton(Catalog.getCatalog().getString("Center"));
      JRadioButton bottomRB =
         new JRadioButton(Catalog.getCatalog().getString("Bottom"));
      JRadioButton leftRB =
         new JRadioButton(Catalog.getCatalog().getString("Left"));
      JRadioButton hcenterRB =
         new JRadioButton(Catalog.getCatalog().getString("Center"));
      JRadioButton rightRB =
         new JRadioButton(Catalog.getCatalog().getString("Right"));
      JRadioButton currencyRB =
         new JRadioButton(Catalog.getCatalog().getString("Currency"));
   }

   /**
    * Each click commits at once through update; there is no separate apply step.
    */
   ActionListener changeListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         update();
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   /**
    * The following fields are set by populate and read by update, removeProperty and
    * getPropertyDataPaths.
    */
   private ReportElement elem;
   private AlignmentPane apane;
   private TableFormatAttr fattr;
   private TableDataPath tpath;
   private TableFormat tfmt;
}
