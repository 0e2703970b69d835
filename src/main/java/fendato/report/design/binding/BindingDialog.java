/*
 * Runs a tabbed, wizard-style dialog that edits the data binding of one report element and writes
 * the result back to it on Finish. The static show method waits for the session manager, keeps at
 * most one open dialog in the static win field, builds a DesignFilterContext and calls init, which
 * fills the tabs from a BindingPaneHolder and adds the Back, Next, Finish and Cancel buttons.
 * Back, Next and direct tab clicks all first check the pane being left (the one at previousIndex)
 * through verify and continueAction. Finish runs apply, which stores either a data view or a
 * binding attribute on the element, refreshes its table, chart or meta data, offers to sync a
 * freehand layout, and then notifies the listener. Each programmatic tab change detaches
 * folderListener first, so the checks are not run twice.
 */
package fendato.report.design.binding;

import fendato.report.ChartElement;
import fendato.report.FreehandLayout;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableElement;
import fendato.report.TableLens;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.DesignView;
import fendato.report.internal.BindableElement;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.Groupable;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TableGroupable;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.internal.table.TableTool;
import fendato.report.lens.CalcTableLens;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane binding dialog.
 */
public class BindingDialog extends JDialog implements PaneHolder.RestructureListener {
   /**
    * Show the binding dialog with all panes.
    *
    * @param component parent component.
    * @param dview design view.
    * @param runtime designer runtime.
    * @param elem selected report element.
    * @param actionListener listener notified when the binding is applied.
    */
   public static void show(Component component, DesignView dview, DesignRuntime runtime,
                           BindableElement elem, ActionListener actionListener)
   {
      // Uses every pane type, the localized "Data Binding" title and a non-modal dialog.
      show(component, dview, runtime, elem, actionListener,
           BindingPaneHolder.ALL, Catalog.getCatalog().getString("Data Binding"), false);
   }

   /**
    * Show the binding dialog.
    *
    * @param component parent component.
    * @param dview design view.
    * @param runtime designer runtime.
    * @param elem selected report element.
    * @param actionListener listener notified when the binding is applied.
    * @param paneType indicate which panes will be created.
    * @param title dialog title.
    * @param modal if <tt>true</tt> the dialog is modal.
    */
   public static void show(Component component, DesignView dview, DesignRuntime runtime,
                           BindableElement elem, ActionListener actionListener, int paneType,
                           String title, boolean modal)
   {
      // the session could be initiated after the designer, wait for it
      // before the DesignFilterContext is created.
      while((DesignSession) runtime.getSessionManager() == null) {
         // Polls every 50 ms until the runtime returns a session manager, blocking the calling
         // thread meanwhile; any exception from sleep is ignored and the loop goes on.
         try {
            Thread.sleep(50);
         }
         catch (Exception e) {
         }
      }

      // Only one dialog may be open at a time: while the current one is visible, the request is
      // dropped, even for a different element; a hidden or closed one is replaced.
      if(win != null && win.isVisible()) {
         return;
      }

      // A Dialog parent becomes the owner directly; any other component uses the frame found from
      // it.
      if(component instanceof Dialog) {
         win = new BindingDialog((Dialog) component);
      } else {
         win = new BindingDialog(Common2D.findFrame(component));
      }

      DesignFilterContext context = new DesignFilterContext((DesignSession) runtime.getSessionManager(),
         runtime.getBuilder(), elem, dview, modal);

      // init must run before showing, since it creates the folder, the buttons and the pane holder
      // that the listeners use.
      win.init(context, paneType, title, modal);
      
      win.setActionListener(actionListener);

      Tool.show(win);
      
      // The last tab is restored only when the same element is shown again, a tab was recorded by
      // a non-canceled close, and the element already has a non-blank source; win and folder are
      // checked again because close sets win to null.
      if(lastElem == elem && lastTab >= 0 && win != null && win.folder != null) {
         if(elem.getSourceAttr() != null && !elem.getSourceAttr().isBlank()) {
            win.folder.setSelectedIndex(lastTab);
         }
      }

      // Updated on every show that gets this far, so a tab recorded for one element is not reused
      // for another.
      lastElem = elem;
   }

   /**
    * Protected constructor, window is showing in the show method.
    */
   protected BindingDialog(Frame owner) {
      super(owner);
   }
   
   /**
    * Protected constructor, window is showing in the show method.
    */
   protected BindingDialog(Dialog owner) {
      super(owner);
   }

   /**
    * Create and initialize the binding folder.
    * @param context design filter context.
    * @param paneType indicate which pane will be create.
    * @param title dialog title.
    * @param modal if <tt>true</tt> the dialog is modal.
    */
   protected void init(DesignFilterContext context, int paneType,
                       String title, boolean modal)
   {
      // Order matters here: panes must exist before resetFolder reads them, and the buttons must
      // exist before setEnabled reads their state.
      setModal(modal);
      setTitle(title);
      this.context = context;
      panes = new BindingPaneHolder(context, paneType);
      resetFolder();
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(folder, BorderLayout.CENTER);
      getContentPane().add(createCommandPane(), BorderLayout.SOUTH);
      // Starts on the first pane without notifying, then makes the tab selection and previousIndex
      // match the holder.
      panes.setCurrent(0, false);
      folder.setSelectedIndex(panes.getCurrent());
      previousIndex = folder.getSelectedIndex();
      setEnabled();
      // Registered only after the folder is built, so later structural changes in the holder
      // rebuild the tabs through restructured.
      panes.addRestructureListener(this);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            close();
         }
      });
   }

   /**
    * Replaces any previous listener; it is called once for each successful apply, with the command
    * "Apply".
    */
   public void setActionListener(ActionListener actionListener) {
      this.listener = actionListener;
   }
   
   /**
    * Rebuild the folder when the pane holder is restructured.
    */
   public void restructured(PaneHolder holder) {
      // Only rebuilds the tabs; previousIndex and the button states are left as they were.
      resetFolder();
   }

   /**
    * Create the command pane in this folder.
    * @return the component in the command pane (Back, Next, Finish, and Cancel).
    */
   private JPanel createCommandPane() {
      JPanel commandPane = new JPanel();

      backB = new JButton(catalog.getString("<<Back"));
      nextB = new JButton(catalog.getString("Next>>"));
      finishB = new JButton(catalog.getString("Finish"));
      cancelB = new JButton(catalog.getString("Cancel"));
      commandPane.add(backB);
      commandPane.add(nextB);
      // A blank label sets the navigation buttons apart from Finish and Cancel.
      commandPane.add(new JLabel("     "));
      commandPane.add(finishB);
      commandPane.add(cancelB);
      backB.addActionListener(backListener);
      nextB.addActionListener(nextListener);
      finishB.addActionListener(finishListener);
      cancelB.addActionListener(cancelListener);
      // Fixed component names that do not depend on the localized button text.
      backB.setName("Back");
      nextB.setName("Next");
      finishB.setName("Finish");
      cancelB.setName("Cancel");
      return commandPane;
   }

   /**
    * Create binding folder pane. The folder pane is created only once, the
    * tabs are rebuilt from the panes in the PaneHolder.
    */
   private void resetFolder() {
      // The folder is built once; its setSelectedIndex swallows exceptions, so an out-of-range
      // index (JTabbedPane throws IndexOutOfBoundsException) leaves the selection unchanged.
      if(folder == null) {
         folder = new JTabbedPane() {
            public void setSelectedIndex(int index) {
               try {
                  // ignore failures when selecting a tab
                  super.setSelectedIndex(index);
               }
               catch(Exception e) {
               }
            }
         };

         folder.setName("BindingTab");
      }

      // The listener is detached while tabs are removed and added, because those selection changes
      // would otherwise run pane verification; it is attached again at the end.
      folder.removeChangeListener(folderListener);
      folder.removeAll();

      for(int i = 0; i < panes.size(); i++) {
         BindingPane pane = panes.getBindingPane(i);
         folder.add(pane, pane.getName());
         // Each pane is added hidden and only the first is made visible.
         pane.setVisible(false);
      }
      
      if(panes.size() > 0) {
         panes.getBindingPane(0).setVisible(true);
      }

      folder.revalidate();
      folder.repaint();
      folder.addChangeListener(folderListener);
   }

   private void setEnabled() {
      // Example with 3 tabs: on index 2, Next is disabled (2 < 2 is false) and Back is enabled, so
      // Enter triggers Finish; on index 0, Back is disabled and Enter triggers Next.
      nextB.setEnabled(folder.getSelectedIndex() < folder.getTabCount() - 1);
      backB.setEnabled(folder.getSelectedIndex() > 0);

      if(nextB.isEnabled()) {
         getRootPane().setDefaultButton(nextB);
      }
      else {
         getRootPane().setDefaultButton(finishB);
      }
   }

   /**
    * A null attribute counts as empty, and so does one whose fields are all hidden; the loop
    * returns false at the first visible field.
    */
   private boolean isColumnSelectionEmpty(ColumnSelectionAttr attr) {
      if(attr == null) {
         return true;
      }

      for(int i = 0; i < attr.getFieldCount(); i++) {
         if(attr.getField(i).isVisible()) {
            return false;
         }
      }

      return true;
   }

   private boolean shouldSaveBlank() {
      // Returns true only for YES, so closing the prompt counts as a refusal; the two prompts
      // below behave the same way.
      return GuiTool.showConfirmDialog(this, catalog.getString("designer.binding.noQuerySelected"), catalog.getString("Save Bind"),
         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
   }

   private boolean shouldSaveNoColumnView() {
      return GuiTool.showConfirmDialog(this, catalog.getString("designer.binding.saveNoColViewSelected"), catalog.getString("Save Bind"),
         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
   }

   private boolean shouldSaveNoColumnSelection() {
      return GuiTool.showConfirmDialog(this, catalog.getString("designer.binding.saveNoColSelected"), catalog.getString("Save Bind"),
         JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
   }

   /**
    * Check whether the previous pane can be left. If the condition filter
    * pane is changed, prompt to save the change. If no data is selected in
    * the source pane and <tt>advanced</tt> is false, show a message.
    */
   private boolean continueAction(boolean advanced) {
      // Checks the pane at previousIndex (the one being left), which may differ from the tab
      // already selected in the folder.
      Component old = folder.getComponentAt(previousIndex);

      // if condition filter changed, prompt
      if(old instanceof ConditionFilterPane) {
         ConditionFilterPane cond = (ConditionFilterPane) old;

         if(cond.isChanged()) {
            // With unsaved condition changes, YES proceeds only if saving succeeds, NO proceeds
            // without saving, and CANCEL stays. Any other result, such as closing the prompt,
            // falls through to true.
            int confirm = GuiTool.showConfirmDialog(this,
                    catalog.getString("designer.common.design.saveChangesOnCondition"),
                    catalog.getString("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);

            if(confirm == JOptionPane.YES_OPTION) {
               return cond.saveConditionChange();
            }
            // no button is pressed
            else if(confirm == JOptionPane.NO_OPTION) {
               return true;
            }
            // cancel button is pressed
            else if(confirm == JOptionPane.CANCEL_OPTION) {
               return false;
            }
         }
      }
      else if(old instanceof SourcePane) {
         // A source pane with no data selected blocks navigation; apply passes advanced as true,
         // which skips this message.
         if(!advanced && ((SourcePane) old).getSelectedData() == null) {
            GuiTool.showMessageDialog(
               this, catalog.getString("designer.binding.noDataSeleted"));
            return false;
         }
      }

      return true;
   }

   /**
    * Close this dialog.
    */
   private void close() {
      // The tab is remembered only on a normal close; after Cancel the flag is just cleared.
      if(!canceled) {
         lastTab = folder.getSelectedIndex();
      }
      else {
         // reset
         canceled = false;
      }

      // Clearing win lets the next show create a new dialog; the listener is removed before
      // removeAll so that clearing the tabs runs no verification.
      win = null;
      folder.removeChangeListener(folderListener);
      folder.removeAll();
      dispose();
   }

   /**
    * Apply the binding change.
    *
    * @return <tt>true</tt> if apply is sucessful.
    */
   private boolean apply() {
      // The pane being left is checked as a forward move, then the whole holder, then
      // continueAction in advanced mode; any failure keeps the dialog open.
      if(!panes.getBindingPane(previousIndex).verify(true)) {
         return false;
      }

      if(!panes.isValid()) {
         return false;
      }

      if(!continueAction(true)) {
         return false;
      }

      Object model = panes.getBindingModel();
      BindableElement elem = context.getReportElement();

      // Stays true on the data view path; on the binding path it is set from the element's
      // previous source and decides whether a blank binding resets the table or chart below.
      boolean oldChartType = true;
      // The old visible table and binding are captured before the element changes, for the
      // freehand layout sync further down.
      TableLens oldTable = elem instanceof TableElement ?
         ((TableElementDef) elem).getVisibleTable() : null;
      BindingAttr oldBindingAttr = elem instanceof TableElement ?
         ((TableElementDef) elem).getBindingAttr() : null;

      // if data view is selected
      if(model instanceof DataViewAttr) {
         DataViewAttr attr = (DataViewAttr) model;

         // A null or empty data view name needs confirmation; on refusal the tab is reset to
         // previousIndex with the listener detached, and apply returns false.
         if(attr.getDataViewName() == null || attr.getDataViewName().equals("")) {
            if(!shouldSaveBlank()) {
               panes.setCurrent(previousIndex, false);
               folder.removeChangeListener(folderListener);
               folder.setSelectedIndex(panes.getCurrent());
               folder.addChangeListener(folderListener);
               previousIndex = folder.getSelectedIndex();
               return false;
            }
         }

         // Every pane's verifyApply runs in order, and the first refusal aborts.
         if(attr.getDataViewName() != null) {
            int size = panes.size();

            for(int i = 0; i < size; i++) {
               BindingPane pane = panes.getBindingPane(i);

               if(!pane.verifyApply()) {
                  return false;
               }
            }
         }

         // if column view is not selected, prompt pop up
         if(attr.getColumnViewName() == null || attr.getColumnViewName().equals(""))
         {
            if(!shouldSaveNoColumnView()) {
               panes.setCurrent(previousIndex, false);
               folder.removeChangeListener(folderListener);
               folder.setSelectedIndex(panes.getCurrent());
               folder.addChangeListener(folderListener);
               previousIndex = folder.getSelectedIndex();
               return false;
            }
         }

         // if column selection is empty, prompt pop up
         if(isColumnSelectionEmpty(attr.getColumnSelectionAttr())) {
            if(!shouldSaveNoColumnSelection()) {
               panes.setCurrent(previousIndex, false);
               folder.removeChangeListener(folderListener);
               folder.setSelectedIndex(panes.getCurrent());
               folder.addChangeListener(folderListener);
               previousIndex = folder.getSelectedIndex();
               return false;
            }
         }

         // The data view replaces any binding: the binding is cleared and then regenerated from
         // the named data view, and kept only if its source is not blank.
         Groupable dobj = (Groupable) elem;
         dobj.setDataViewAttr(attr);
         dobj.setBindingAttr(null);

         // If the report has no data view with that name, the element is left with no binding
         // attribute.
         DataView dv = context.getReport().getDataView(attr.getDataViewName());

         if(dv != null) {
            BindingAttr binding = attr.createBindingAttr(
               dv, dobj.getClass(), 3);

            if(!binding.getSourceAttr().isBlank()) {
               dobj.setBindingAttr(binding);
            }
         }
      }
      // otherwise a binding attr is selected
      else {
         BindingAttr bindingAttr = (BindingAttr) model;
         SourceAttr sourceAttr = bindingAttr.getSourceAttr();

         // A blank source needs the same confirmation as a blank data view name; a non-blank
         // source then runs verifyApply on every pane.
         if(sourceAttr.isBlank() && !shouldSaveBlank()) {
            panes.setCurrent(previousIndex, false);
            folder.removeChangeListener(folderListener);
            folder.setSelectedIndex(panes.getCurrent());
            folder.addChangeListener(folderListener);
            previousIndex = folder.getSelectedIndex();
            return false;
         }

         if(!sourceAttr.isBlank()) {
            int size = panes.size();

            for(int i = 0; i < size; i++) {
               BindingPane pane = panes.getBindingPane(i);

               if(!pane.verifyApply()) {
                  return false;
               }
            }
         }

         // An empty column selection is rejected unless the source is a report element.
         if(!sourceAttr.isBlank() && elem instanceof Groupable) {
            // This counts all fields regardless of visibility; with zero fields, a REPORT source
            // passes silently and any other source shows a message and aborts.
            if(bindingAttr.getColumnSelectionAttr().getFieldCount() == 0) {
               // report element source, do not prompt
               if(sourceAttr.getType() == SourceAttr.REPORT) {
                  ;
               }
               else {
                  GuiTool.showMessageDialog(this,
                     catalog.getString("designer.binding.noColSelected"));
                  return false;
               }
            }
         }

         // Clearing the data view attribute leaves the new binding as the one in effect.
         if(elem instanceof Groupable) {
            ((Groupable) elem).setDataViewAttr(null);
         }

         // Read before setBindingAttr replaces the binding; for example, a previous EMBEDDED_DATA
         // source gives false, so the embedded table is kept when the new source is blank.
         oldChartType = elem.getSourceAttr() != null &&
            elem.getSourceAttr().getType() != SourceAttr.EMBEDDED_DATA;
         // Runtime and post-binding attributes are cleared before the element receives the
         // binding.
         bindingAttr.setRuntimeBindingAttr(null);
         bindingAttr.setPostBindingAttr(null);
         elem.setBindingAttr(bindingAttr);
      }

      // Read from the element after the update, so it covers both the data view and binding paths;
      // it is null when no binding was set.
      SourceAttr source = elem.getBindingAttr() == null ?
         null : elem.getBindingAttr().getSourceAttr();

      // if the new source is not blank, populate the meta data
      if(source != null && !source.isBlank()) {
         try {
            // Meta data for the new source is loaded now; a failure is only logged and apply goes
            // on.
            context.getDesignSession().populateMetaData(elem);
         }
         catch(Exception e) {
            ReportLog.print(e, ReportLog.ERROR);
         }
      }
      // reset the table to 2 rows, keeping the header
      else if(elem instanceof TableGroupable && oldChartType) {
         TableLens ctable = ((TableGroupable) elem).getTable();
         // A blank source on a table replaces it with two rows, keeping row 0; for example, a 10x4
         // table becomes a 2x4 CalcTableLens holding the four header values.
         DefaultTableLens table = new CalcTableLens(2, ctable.getColCount());

         for(int i = 0; i < ctable.getColCount(); i++) {
            table.setObject(0, i, ctable.getObject(0, i));
         }

         ((TableGroupable) elem).setTable(table);
      }
      // reset the chart to a default chart lens
      else if(elem instanceof ChartElement && oldChartType) {
         ((ChartElement) elem).setChart(new DefaultChartLens(1, 6));
      }

      // oldTable is non-null only for table elements, so only they reach the freehand layout sync.
      if(oldTable != null) {
         TableElementDef dobj = (TableElementDef) elem;
         FreehandLayout layout = dobj.getFreehandLayout();

         // if freehand table, sync the column selection and layout columns
         if(layout != null) {
            // These values are read after the rebind, so oldcolumns and oldsummary hold the new
            // column selection and summary; oldcolumns is null when there is no source.
            BindingAttr bindingAttr = dobj.getBindingAttr();
            ColumnSelectionAttr oldcolumns = source != null ?
               bindingAttr.getColumnSelectionAttr() :
               null;
            SummaryAttr oldsummary = bindingAttr != null ?
               bindingAttr.getSummaryAttr() : null;
            // och and oy come from the new crosstab's header counts, oldch and ox from the
            // previous one; each stays 0 when that summary is not a crosstab.
            int oldch = 0, och = 0, ox = 0, oy = 0;

            if(oldsummary instanceof CrosstabAttr) {
               CrosstabAttr attr = (CrosstabAttr) oldsummary;
               och = attr.getColHeaderCount();
               oy = attr.getRowHeaderCount();
            }

            SummaryAttr oldbindingAttr = oldBindingAttr != null ?
               oldBindingAttr.getSummaryAttr() : null;

            if(oldbindingAttr instanceof CrosstabAttr) {
               oldch = ((CrosstabAttr) oldbindingAttr).getColHeaderCount();
               ox = ((CrosstabAttr) oldbindingAttr).getRowHeaderCount();
            }

            // A layout whose getType() is 1 is removed without asking.
            if(layout.getType() == 1) {
               dobj.setFreehandLayout(null);
            }
            else if(oldBindingAttr != null && oldcolumns != null && (
               !oldBindingAttr.getColumnSelectionAttr().equals(oldcolumns) ||
               och != oldch || oy != ox))
            {
               // Offered only when a previous binding and new columns exist and the column
               // selection or a header count changed; for example, a crosstab going from 1 to 2
               // column headers triggers it.
               String[] options = {
                  catalog.getString("designer.binding.syncbest"),
                  catalog.getString("designer.binding.dontsync"),
                  catalog.getString("designer.binding.clearoldlayout")
               };
               String option = catalog.getString("designer.binding.syncbest");
               // The result is the index of the chosen option, boxed as an Integer, or -1 if the
               // prompt is closed; only 0 (sync) and 2 (clear) change the layout, so "don't sync"
               // and closing keep it.
               Object opt = JOptionPane.showOptionDialog(this,
                  catalog.getString("designer.binding.syncLayout"),
                  catalog.getString("Binding"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, null, options, option);

               // sync
               if(opt instanceof Integer && ((Integer) opt).intValue() == 0) {
                  FreehandLayout layout2 = TableTool.syncLayout(
                     dobj, layout, oldBindingAttr, oldTable, false);
                  Vector oldcols = getBoundedCols(layout2);
                  TableLens table = dobj.getVisibleTable();
                  Vector newcols = new Vector();

                  // Header names from row 0 of the rebound visible table; null headers are
                  // skipped.
                  for(int i = 0; i < table.getColCount(); i++) {
                     Object field = table.getObject(0, i);

                     if(field != null) {
                        newcols.add(field.toString());
                     }
                  }

                  Vector indexs = new Vector();

                  // remove the bound columns that are not in the table anymore
                  for(int i = 0; i < layout2.getColCount(); i++) {
                     if(isMissingCol(layout2, i, newcols)) {
                        indexs.add(new Integer(i));
                     }
                  }

                  for(int i = 0; i < indexs.size(); i++) {
                     layout2.removeColumn(((Integer) indexs.get(i)).intValue() - i);
                  }

                  dobj.setFreehandLayout(layout2);
               }
               // remove
               else if(opt instanceof Integer &&
                       ((Integer) opt).intValue() == 2)
               {
                  dobj.setFreehandLayout(null);
               }
            }
         }
      }

      if(listener != null) {
         // The listener hears only a successful apply; every failing path above returns earlier.
         listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Apply"));
      }

      return true;
   }

   // check whether a layout column is bound to a field not in the table
   private boolean isMissingCol(FreehandLayout layout, int c, Vector newcols) {
      // Looks through every region's rows at column c and returns true at the first column binding
      // whose value is not among the header names; other binding types are ignored.
      Enumeration iter = layout.getRegions();

      while(iter.hasMoreElements()) {
         FreehandLayout.Region region = (FreehandLayout.Region) iter.nextElement();

         for(int r = 0; r < region.getRowCount(); r++) {
            FreehandLayout.CellBinding bind = region.getCellBinding(r, c);

            if(bind != null && bind.getType() == FreehandLayout.CellBinding.BIND_COLUMN &&
               !newcols.contains(bind.getValue()))
            {
               return true;
            }
         }
      }

      return false;
   }

   // get all bound columns
   private Vector getBoundedCols(FreehandLayout layout) {
      // A null layout gives an empty list; otherwise it returns the distinct column-binding values
      // in region, row and column order.
      Vector cols = new Vector();

      if(layout == null) {
         return cols;
      }

      Enumeration iter = layout.getRegions();

      while(iter.hasMoreElements()) {
         FreehandLayout.Region region = (FreehandLayout.Region) iter.nextElement();

         for(int r = 0; r < region.getRowCount(); r++) {
            for(int c = 0; c < layout.getColCount(); c++) {
               FreehandLayout.CellBinding bind = region.getCellBinding(r, c);

               if(bind != null && bind.getType() == FreehandLayout.CellBinding.BIND_COLUMN &&
                  !cols.contains(bind.getValue()))
               {
                  cols.add(bind.getValue());
               }
            }
         }
      }

      return cols;
   }

   /**
    * Listens to the back button.
    */
   ActionListener backListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // check if change of table is confirmed if necessary
            if(!continueAction(false)) {
               return;
            }

            BindingPane cur = panes.currentPane();

            if(!cur.verify(false)) {
               return;
            }

            if(cur instanceof ConditionFilterPane) {
               ((ConditionFilterPane) cur).popdown();
            }

            panes.prev();
            folder.removeChangeListener(folderListener);
            folder.setSelectedIndex(panes.getCurrent());
            folder.addChangeListener(folderListener);
            previousIndex = folder.getSelectedIndex();
            setEnabled();
         }
      };

   /**
    * Listen to the click on the 'Next' button.
    */
   ActionListener nextListener = new ActionListener() {
         // Same as Back, but verifies the current pane as a forward move before panes.next.
         public void actionPerformed(ActionEvent e) {
            // check if change of table is confirmed if necessary
            if(!continueAction(false)) {
               return;
            }

            BindingPane cur = panes.currentPane();

            if(!cur.verify(true)) {
               return;
            }

            if(cur instanceof ConditionFilterPane) {
               ((ConditionFilterPane) cur).popdown();
            }

            panes.next();
            folder.removeChangeListener(folderListener);
            folder.setSelectedIndex(panes.getCurrent());
            folder.addChangeListener(folderListener);
            previousIndex = folder.getSelectedIndex();
            setEnabled();
         }
      };

   /**
    * Listen to tab selection change.
    */
   ChangeListener folderListener = new ChangeListener() {
         // Handles tab clicks by the user; the listener detaches itself so that its own
         // setSelectedIndex calls do not re-enter it.
         public void stateChanged(ChangeEvent e) {
            folder.removeChangeListener(this);
            int cur = folder.getSelectedIndex();
            BindingPane prev = panes.getBindingPane(previousIndex);

            // Direction comes from the indexes: going from tab 0 to tab 2 calls verify(true). On
            // refusal, the previous tab is selected again.
            if(!prev.verify(cur > previousIndex) || !continueAction(false)) {
               folder.setSelectedIndex(previousIndex);
               folder.addChangeListener(this);
               return;
            }

            BindingPane currp = panes.currentPane();

            if(currp instanceof ConditionFilterPane) {
               ((ConditionFilterPane) currp).popdown();
            }

            // Re-selects the index the holder reports after setCurrent, so the folder, the holder
            // and previousIndex stay in line.
            panes.setCurrent(cur);
            folder.setSelectedIndex(panes.getCurrent());
            previousIndex = folder.getSelectedIndex();
            folder.addChangeListener(this);
            setEnabled();
         }
      };

   /**
    * Listen to the click on the 'Finish' button.
    */
   ActionListener finishListener = new ActionListener() {
         // Closes only when apply succeeds; a failed check leaves the dialog open for correction.
         public void actionPerformed(ActionEvent e) {
            if(apply()) {
               close();
            }
         }
      };

   /**
    * Listen to the cancel button.
    */
   ActionListener cancelListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // Set before close so that the canceled tab is not remembered; the current pane may
            // undo its own edits in cancel.
            canceled = true;

            BindingPane currp = panes == null ? null : panes.currentPane();

            if(currp != null) {
               currp.cancel();
            }

            close();
         }
      };

   /**
    * only show one dialog in one moment.
    */
   private static BindingDialog win = null;

   /**
    * keep track of the selected element.
    */
   private static ReportElement lastElem = null;
   /**
    * keep track of the last tab in the same element
    */
   private static int lastTab = -1;

   private JButton backB;
   private JButton nextB;
   private JButton finishB;
   private JButton cancelB;
   private JTabbedPane folder;
   /**
    * Owns the binding panes and the binding model; its current index is kept equal to the folder's
    * selected tab.
    */
   private BindingPaneHolder panes;
   /**
    * Index of the tab whose pane is checked when the user leaves it; it is updated after every
    * accepted tab change.
    */
   private int previousIndex;
   private ActionListener listener;
   private DesignFilterContext context;
   /**
    * Set by Cancel, then read and cleared by close.
    */
   private boolean canceled = false;

   private Catalog catalog = Catalog.getCatalog();
}
