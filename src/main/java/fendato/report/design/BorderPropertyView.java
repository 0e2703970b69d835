/*
 * Edits the border line styles, border colors and page-break flags of the table format stored for
 * the selected table data path. populate reads the element's TableFormatAttr and the format for
 * the selected path into shared fields. It then hands that format to the inner pane, which loads
 * its controls while their listeners are detached. Each control change runs update, which writes
 * the control values into the format, drops the format if it became default, stores it only if it
 * changed, and fires a "format" property change whose old value is a clone of the element. For a
 * cell of an unbound CalcTableLens, page-after is read from and written to the lens instead of the
 * format.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.TableDataPath;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.table.TableFormat;
import fendato.report.internal.table.TableFormatAttr;
import fendato.report.lens.CalcTableLens;
import fendato.util.Catalog;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel for setting border properties.
 */
public class BorderPropertyView extends AbstractPropertyView { 
   /**
    * Constructor.
    */
   public BorderPropertyView() {
      setLayout(new BorderLayout(0, 0));
      // The pane's constructor runs its no-argument setEnabled while tpath is still null, so every
      // control starts disabled until populate supplies a path.
      add(bpane = new BordersPane());
   }

   /**
    * Populate the model from the selected object.
    */
   public void populate() {
      super.populate();
      // elem is kept for update and removeProperty.
      elem = getSelectedElement();

      // For any other element the table fields keep their previous values, and update returns
      // false because it tests the same type.
      if(elem instanceof TableElementDef) {
         populateTableFormat();
      }
   }

   /**
    * Populate the property panel with the format associated with the
    * currently selected table cell or table element.
    */
   private void populateTableFormat() {
      TableElementDef elem = (TableElementDef) this.elem;

      tpath = getSelectedDataPath();
      fattr = elem == null ? null : elem.getFormatAttr();
      // tfmt is null when the element has no format attribute, when no path is selected, or when
      // nothing is stored for the path.
      tfmt = fattr == null || tpath == null ? null : fattr.getFormat(tpath);

      // calc is set only for a table with no binding whose base table is a CalcTableLens; the pane
      // then reads and writes page-after per cell through it.
      if(elem.getBindingAttr() == null && elem.getBaseTable() instanceof CalcTableLens) {
         calc = (CalcTableLens) elem.getBaseTable();
      }
      else {
         calc = null;
      }

      // With no stored format the pane is loaded from a new TableFormat, so it always receives a
      // non-null format.
      bpane.populate(tfmt == null ? new TableFormat() : tfmt);
   }

   /**
    * Get all data paths that has property assigned.
    */
   public Enumeration getPropertyDataPaths() {
      // Null until a table element has been populated with a format attribute.
      return fattr != null ? fattr.getAllDataPaths() : null;
   }
	
   /**
    * Remove the defined property for a table cell.
    */
   public void removeProperty(TableDataPath path) {
      if(path != null && fattr != null) {
         // The clone is taken before the format is removed, so it serves as the event's old value.
         ReportElement element = (ReportElement) elem.clone();
         // Storing null for the path removes its format, and the attribute is then written back to
         // the element.
         fattr.setFormat(path, null);
         ((TableElementDef) elem).setFormatAttr(fattr);
         firePropertyChangeEvent(new PropertyChangeEvent(elem, "format",
                                                         element, elem));
      }
   }

   /**
    * Enable/disable the property panel.
    */
   public void setEnabled(boolean enabled) {
      // The pane goes first; its setEnabled(true) re-applies the per-path limits on page-before
      // and page-after.
      bpane.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   /**
    * Checks if editing should be allowed in this property view.
    */
   public boolean supportsEditing() {
      if(!super.supportsEditing()) {
	 return false;
      }

      BaseElement elem = (BaseElement) getSelectedElement();

      if(elem instanceof TableElementDef) {
	 TableElementDef tdef = (TableElementDef) elem;

	 // check if the selected path supports a format
	 TableDataPath path = getSelectedDataPath();
	 // Editing is allowed only when a table element has a selected path that TableFormatAttr
	 // accepts for formats; every other element gets false.
	 return path != null &&
	    TableFormatAttr.supportsFormat(tdef.getTable(), path);
      }

      return false;
   }

   /**
    * Check if group cell range is supported.
    */
   protected boolean supportsCellRange() {
      return true;
   }
	
   /**
    * Check if any border is defined.
    */
   public boolean isPropertyDefined() {
      return bpane.isPropertyDefined();
   }

   /**
    * Update the model from the current selected object being edited.
    * @return true if update is successful.
    */
   public boolean update() {
      if(elem instanceof TableElementDef) {
         // Non-table elements are never updated and report false.
         return updateTableFormat();
      }

      return false;
   }

   /**
    * Update the element with property defined in the property panel.
    */
   private boolean updateTableFormat() {
      TableElementDef elem = (TableElementDef) this.elem;
      // Snapshot of the element before any change, used as the old value of the fired event.
      ReportElement element = (ReportElement) this.elem.clone();
      // bpane.update writes into tfmt in place, so the pre-edit copy is kept for the change check
      // below.
      Object ofmt = tfmt == null ? null : tfmt.clone();
      boolean dirty = false;

      tfmt = tfmt == null ? new TableFormat() : tfmt;

      if(fattr == null || tfmt == null || !bpane.update(tfmt)) {
         return false;
      }

      // A format holding only defaults is stored as null, removing the path's entry.
      tfmt = tfmt.isDefault() ? null : tfmt;
     
      // Example: no stored format and Default ticked gives null against null, not dirty, no event;
      // a stored format later reset to default gives null against a copy, dirty. A page-after
      // change written to calc leaves tfmt unchanged, so by itself it fires nothing.
      dirty = tfmt == null ? tfmt != ofmt : !tfmt.equals(ofmt);

      if(dirty) {
	 // The new format, possibly null, goes to the inherited updateCellRange before being stored
	 // for tpath.
	 updateCellRange(tfmt);
	 fattr.setFormat(tpath, tfmt);
	 elem.setFormatAttr(fattr);
	
	 // The attribute is stored on the element even when no context exists; only the event depends
	 // on context.
	 if(context != null) {
	    firePropertyChangeEvent(new PropertyChangeEvent
				    (elem, "format", element, elem));
	 }
      }

      return true;
   }

   /**
    * Update the visual border properties only.
    */
   protected void updateCellProperty(TableDataPath path, Object value,
				     boolean visual)
   {
      // Merges only borders, border colors and page flags from value into the path's stored
      // format, leaving its other attributes as they were.
      TableFormat format = fattr.getFormat(path);
      TableFormat format0 = (TableFormat) value;
      
      // A path with no stored format starts from a new TableFormat.
      format = format == null ? new TableFormat() : format;

      if(format0 != null) {
	 format.borders = format0.borders;
	 format.topBorderColor = format0.topBorderColor;
	 format.leftBorderColor = format0.leftBorderColor;
	 format.bottomBorderColor = format0.bottomBorderColor;
	 format.rightBorderColor = format0.rightBorderColor;
	 format.pageBefore = format0.pageBefore;
	 format.pageAfter = format0.pageAfter;
      }
      else {
	 // A null value clears the border settings and both page flags.
	 format.borders = null;
	 format.topBorderColor = null;
	 format.leftBorderColor = null;
	 format.bottomBorderColor = null;
	 format.rightBorderColor = null;
	 format.pageBefore = false;
	 format.pageAfter = false;
      }

      if(visual) {
	 // With visual set, what is stored is the result of cloneVisual rather than the merged object.
	 fattr.setFormat(path, format.cloneVisual());
      }
      else {
	 fattr.setFormat(path, format);
      }
   }

   /**
    * Panel for borders.
    */
   private class BordersPane extends JPanel {
      /**
       * Constructor of the borders panel.
       */
      public BordersPane() {
         super();
	
         setLayout(new BorderLayout(2, 2));
         setBorder(new TitledBorder(Catalog.getCatalog().getString("Borders")));

	 new Property2Panel();
	 Property2Panel pane1 = new Property2Panel();

	 // Rows: the Default box alone, then top and bottom borders with page-before, then left and
	 // right borders with page-after; the space strings pad the columns.
	 pane1.add((String) null, new Object[][]{
	    {"", defaultCB},
	    {catalog.getString("Top Border") + ":",
	     new Object[]{topCB, topColorCB},
	     Box.createHorizontalStrut(10),
	     catalog.getString("Bottom Border") + ":",
	     new Object[]{bottomCB, bottomColorCB},
	     "          ", pageBeforeCB},
	    {catalog.getString("Left Border") + ":",
	     new Object[]{leftCB, leftColorCB},
	     Box.createHorizontalStrut(10),
	     catalog.getString("Right Border") + ":",
	     new Object[]{rightCB, rightColorCB},
	     "          ", pageAfterCB}
	 });
	 add(pane1, BorderLayout.WEST);
	
         topColorCB.setTransparentLabel(catalog.getString("Default"));
         leftColorCB.setTransparentLabel(catalog.getString("Default"));
         bottomColorCB.setTransparentLabel(catalog.getString("Default"));
         rightColorCB.setTransparentLabel(catalog.getString("Default"));

         defaultCB.setName("defaultCB");
         topCB.setName("topCB");
         leftCB.setName("leftCB");
         bottomCB.setName("bottomCB");
         rightCB.setName("rightCB");
         topColorCB.setName("topColorCB");
         leftColorCB.setName("leftColorCB");
         bottomColorCB.setName("bottomColorCB");
         rightColorCB.setName("rightColorCB");
         pageBeforeCB.setName("pageBeforeCB");
         pageAfterCB.setName("pageAfterCB");

         // Listeners are attached before setEnabled, which then limits the controls to the current
         // path.
         addListeners();
	 setEnabled();

         // Help IDs are assigned only when the designer has a context-help listener.
         if(Designer.getCSHelpListener() != null) {
            CSH.setHelpIDString(defaultCB, "popup.border.default");
            CSH.setHelpIDString(topCB, "popup.border.top");
            CSH.setHelpIDString(leftCB, "popup.border.left");
            CSH.setHelpIDString(bottomCB, "popup.border.bottom");
            CSH.setHelpIDString(rightCB, "popup.border.right");
            CSH.setHelpIDString(topColorCB, "popup.border.topcolor");
            CSH.setHelpIDString(leftColorCB, "popup.border.leftcolor");
            CSH.setHelpIDString(bottomColorCB, "popup.border.bottomcolor");
            CSH.setHelpIDString(rightColorCB, "popup.border.rightcolor");
            CSH.setHelpIDString(pageBeforeCB, "popup.border.pagebefore");
            CSH.setHelpIDString(pageAfterCB, "popup.border.pageafter");
         }

      }
		
      /**
       * Add listeners.
       */
      private void addListeners() {
	 topCB.addActionListener(borderListener);
	 leftCB.addActionListener(borderListener);
	 bottomCB.addActionListener(borderListener);
	 rightCB.addActionListener(borderListener);
	 topColorCB.addActionListener(borderColorListener);
	 leftColorCB.addActionListener(borderColorListener);
	 bottomColorCB.addActionListener(borderColorListener);
	 rightColorCB.addActionListener(borderColorListener);
	 defaultCB.addActionListener(defaultListener);
	 pageBeforeCB.addActionListener(changeListener);
	 pageAfterCB.addActionListener(changeListener);
      }
		
      /**
       * Remove listeners.
       */
      private void removeListeners() {
	 // Used around programmatic value changes so those changes do not run the listeners and,
	 // through them, update.
	 topCB.removeActionListener(borderListener);
	 leftCB.removeActionListener(borderListener);
	 bottomCB.removeActionListener(borderListener);
	 rightCB.removeActionListener(borderListener);
	 topColorCB.removeActionListener(borderColorListener);
	 leftColorCB.removeActionListener(borderColorListener);
	 bottomColorCB.removeActionListener(borderColorListener);
	 rightColorCB.removeActionListener(borderColorListener);
	 defaultCB.removeActionListener(defaultListener);
	 pageBeforeCB.removeActionListener(changeListener);
	 pageAfterCB.removeActionListener(changeListener);
      }
		
      /**
       * Populate the pane from table format information.
       */
      public void populate(TableFormat fmt) {
	 boolean isRow = tpath != null && tpath.isRow();

         // The cell is kept in the field so update writes page-after for the same cell that was
         // loaded.
         cell = getSelectedTableCell();

	 removeListeners();
		 
	 // A null borders value means Default; line style -1 clears each line combo.
	 if(fmt.borders == null) {
	    defaultCB.setSelected(true);
	    topCB.setSelectedLineStyle(-1);
	    leftCB.setSelectedLineStyle(-1);
	    bottomCB.setSelectedLineStyle(-1);
	    rightCB.setSelectedLineStyle(-1);
	 }
	 else {
	    defaultCB.setSelected(false);
	    topCB.setSelectedLineStyle(fmt.borders.top);
	    leftCB.setSelectedLineStyle(fmt.borders.left);
	    bottomCB.setSelectedLineStyle(fmt.borders.bottom);
	    rightCB.setSelectedLineStyle(fmt.borders.right);
	 }

	 topColorCB.setSelectedColor(fmt.topBorderColor);
	 leftColorCB.setSelectedColor(fmt.leftBorderColor);
	 bottomColorCB.setSelectedColor(fmt.bottomBorderColor);
	 rightColorCB.setSelectedColor(fmt.rightBorderColor);
	 pageBeforeCB.setSelected(fmt.pageBefore);

         // Page-after comes from the format for row paths, or when there is no calc or no selected
         // cell; otherwise from calc at row cell.y and column cell.x.
         if(isRow || calc == null || cell == null) {
            pageAfterCB.setSelected(fmt.pageAfter);
         }
         else {
            pageAfterCB.setSelected(calc.isPageAfter(cell.y, cell.x));
         }

	 addListeners();
	 // Re-applies enablement for the newly selected path.
	 setEnabled();
      }

      /**
       * Update the table format.
       */
      public boolean update(TableFormat fmt) {
	 boolean isRow = tpath != null && tpath.isRow();

	 // Ticking Default clears borders and colors but leaves the page flags to the steps below.
	 if(defaultCB.isSelected()) {
	    fmt.borders = null;
	    fmt.topBorderColor = null;
	    fmt.leftBorderColor = null;
	    fmt.bottomBorderColor = null;
	    fmt.rightBorderColor = null;
	 }
	 else {
	    // Insets carries the four line styles in its own top, left, bottom, right order.
	    fmt.borders = new Insets(topCB.getSelectedLineStyle(),
				     leftCB.getSelectedLineStyle(),
				     bottomCB.getSelectedLineStyle(),
				     rightCB.getSelectedLineStyle());
	    fmt.topBorderColor = topColorCB.getSelectedColor();
	    fmt.leftBorderColor = leftColorCB.getSelectedColor();
	    fmt.bottomBorderColor = bottomColorCB.getSelectedColor();
	    fmt.rightBorderColor = rightColorCB.getSelectedColor();
	 }

	 fmt.pageBefore = pageBeforeCB.isSelected();

         if(isRow || calc == null || cell == null) {
            fmt.pageAfter = pageAfterCB.isSelected();
         }
         else {
            // For a calc cell the format's pageAfter is left untouched.
            calc.setPageAfter(cell.y, cell.x, pageAfterCB.isSelected());
         }

	 // No control value is rejected, so this always succeeds.
	 return true;
      }
		
      /**
       * Check if any border is defined.
       */
      public boolean isPropertyDefined() {
	 // Any state with Default unticked counts as defined, even if every line combo is cleared.
	 return !defaultCB.isSelected();
      }

      /**
       * Enable/disable the pane.
       */
      public void setEnabled(boolean enabled) {
	 super.setEnabled(enabled);
	 defaultCB.setEnabled(enabled);
	 topCB.setEnabled(enabled);
	 leftCB.setEnabled(enabled);
	 bottomCB.setEnabled(enabled);
	 rightCB.setEnabled(enabled);
	 topColorCB.setEnabled(enabled);
	 leftColorCB.setEnabled(enabled);
	 bottomColorCB.setEnabled(enabled);
	 rightColorCB.setEnabled(enabled);

	 pageBeforeCB.setEnabled(enabled);
	 pageAfterCB.setEnabled(enabled);
	 
	 // Enabling re-applies the path rules, so enabling the pane never enables controls the path
	 // does not allow.
	 if(enabled) {
	    setEnabled();
	 }
      }

      private void setEnabled() {
	 // Uses the currently selected cell rather than the one captured by populate.
	 boolean isRow = tpath != null && tpath.isRow();
	 Point cell = getSelectedTableCell();

	 defaultCB.setEnabled(tpath != null);
	 topCB.setEnabled(tpath != null);
	 leftCB.setEnabled(tpath != null);
	 bottomCB.setEnabled(tpath != null);
	 rightCB.setEnabled(tpath != null);
	 topColorCB.setEnabled(tpath != null);
	 leftColorCB.setEnabled(tpath != null);
	 bottomColorCB.setEnabled(tpath != null);
	 rightColorCB.setEnabled(tpath != null);

	 // Page-before is offered only for row paths.
	 pageBeforeCB.setEnabled(tpath != null && tpath.isRow());

         if(tpath != null) {
            // Page-after is offered for row paths, or for a selected cell of an unbound calc
            // table.
            pageAfterCB.setEnabled(tpath.isRow() ||
                                   calc != null && cell != null);
         }
         else {
            pageAfterCB.setEnabled(false);
         }
      }

      /**
       * Action listener for top/left/right/bottom borders.
       */
      ActionListener borderListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       // Leaving Default from a line combo keeps the style just picked on its source side. The
	       // other three sides are set to THIN_LINE so that not every side starts empty.
	       if(defaultCB.isSelected()) {
		  // Listeners are detached so the programmatic changes below do not re-enter this handler.
		  removeListeners();
		  defaultCB.setSelected(false);

		  LineCombo[] cbs = new LineCombo[] {
		     topCB, leftCB, bottomCB, rightCB};
		
		  for(int i = 0; i < cbs.length; i++) {
		     if(cbs[i] != e.getSource()) {
			cbs[i].setSelectedLineStyle(StyleConstants.THIN_LINE);
		     }
		  }

		  addListeners();
	       }

	       // Each change runs the outer update, which reads every control, not just the source.
	       BorderPropertyView.this.update();
	    }
	 };

      /**
       * Action listener for top/left/right/bottom border colors.
       */
      ActionListener borderColorListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       // Picking a color while Default is ticked also leaves Default.
	       if(defaultCB.isSelected()) {
		  removeListeners();
		  defaultCB.setSelected(false);

		  LineCombo[] cbs = new LineCombo[] {
		     topCB, leftCB, bottomCB, rightCB};
		
		  for(int i = 0; i < cbs.length; i++) {
		     // A color change touches no line combo, so all four sides get THIN_LINE.
		     cbs[i].setSelectedLineStyle(StyleConstants.THIN_LINE);
		  }

		  addListeners();
	       }
		  
	       BorderPropertyView.this.update();
	    }
	 };

      /**
       * Action listener for 'Default' check box.
       */
      ActionListener defaultListener = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       // Ticking Default clears every line style and color. Unticking sets all four sides to
	       // THIN_LINE and leaves the colors as they are.
	       if(defaultCB.isSelected()) {
		  removeListeners();
		  // Line style -1 clears the combo, matching how populate shows a null borders value.
		  topCB.setSelectedLineStyle(-1);
		  leftCB.setSelectedLineStyle(-1);
		  bottomCB.setSelectedLineStyle(-1);
		  rightCB.setSelectedLineStyle(-1);

		  topColorCB.setSelectedColor(null);
		  leftColorCB.setSelectedColor(null);
		  bottomColorCB.setSelectedColor(null);
		  rightColorCB.setSelectedColor(null);
		  addListeners();
	       }
	       else {
		  removeListeners();
		  topCB.setSelectedLineStyle(StyleConstants.THIN_LINE);
		  leftCB.setSelectedLineStyle(StyleConstants.THIN_LINE);
		  bottomCB.setSelectedLineStyle(StyleConstants.THIN_LINE);
		  rightCB.setSelectedLineStyle(StyleConstants.THIN_LINE);
		  addListeners();
	       }
	       
	       // The format is rewritten after either branch, so toggling Default takes effect at
	       // once.
	       BorderPropertyView.this.update();
	    }
	 };

      private Catalog catalog = Catalog.getCatalog();
      private JCheckBox defaultCB = new JCheckBox(catalog.getString("Default"));
      private LineCombo topCB = new LineCombo(2, -1);
      private LineCombo leftCB = new LineCombo(2, -1);
      private LineCombo bottomCB = new LineCombo(2, -1);
      private LineCombo rightCB = new LineCombo(2, -1);
      private ColorComboBox topColorCB = new ColorComboBox();
      private ColorComboBox leftColorCB = new ColorComboBox();
      private ColorComboBox bottomColorCB = new ColorComboBox();
      private ColorComboBox rightColorCB = new ColorComboBox();
      private JCheckBox pageBeforeCB =
         new JCheckBox(catalog.getString("New Page Before"));
      private JCheckBox pageAfterCB =
         new JCheckBox(catalog.getString("New Page After"));
      /**
       * Selected cell captured by populate and read by update for per-cell page-after.
       */
      private Point cell = null;
   }

   /**
    * Shared by both page check boxes; update re-reads every control, not only the box that
    * changed.
    */
   ActionListener changeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         update();
      }
   };

   private Catalog catalog = Catalog.getCatalog();
   /**
    * Element selected at the last populate; update and removeProperty act on it.
    */
   private ReportElement elem;
   private BordersPane bpane;
   /**
    * Format attribute of the selected table, written back to the element after each change.
    */
   private TableFormatAttr fattr;
   /**
    * Selected data path at the last populate; null disables every control in the pane.
    */
   private TableDataPath tpath;
   /**
    * Format for tpath, null when none is stored; updateTableFormat replaces it after each edit, so
    * the next comparison starts from what was stored.
    */
   private TableFormat tfmt;
   /**
    * Non-null only for an unbound CalcTableLens base table.
    */
   private CalcTableLens calc;
}
