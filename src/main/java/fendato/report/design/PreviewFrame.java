/*
 * Shows a report sheet's output in a Swing internal frame, passing page size, orientation, zoom,
 * selection and page access straight through to a SwappedPreviewPane. print runs the sheet's query
 * through the session manager, using the design frame's parameters when they are a VariableTable.
 * When XNode-backed tables are found, it starts a daemon thread that posts row-fetch progress to
 * the designer status bar. Unless cancel has been requested by then, print hands the sheet to the
 * pane. A cancelled flag is shared by the printing thread, the progress thread and cancel/dispose;
 * cancel and isCancelled lock on the frame. A collapsible options row holds a checkbox that copies
 * the sheet's variables into the design frame and one that callers read through isRefreshOnChange.
 */
package fendato.report.design;

import fendato.report.PreviewView;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableElement;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.XSessionManager;
import fendato.report.event.SelectionListener;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.TableElementDef;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.VariableTable;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.Tool;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The preview frame is a view of the output of a report sheet.
 */

public class PreviewFrame extends JInternalFrame implements PreviewView {
   /**
    * Create a preview frame.
    */
   public PreviewFrame(XSessionManager xsession, DesignFrame designframe) {
      this.xsession = xsession;
      this.designframe = designframe;
      setFrameIcon(new ImageIcon(
         getClass().getResource("/fendato/report/images/report.gif")));
      setClosable(true);
      setMaximizable(true);
      setIconifiable(true);
      setResizable(true);
      pane = new SwappedPreviewPane();
      getContentPane().setLayout(new BorderLayout());

      JPanel topPanel = new JPanel();
      Component toolbar = pane.getToolbar();
      
      topPanel.setLayout(new BorderLayout(0, 0));
      opPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));

      opB = new JLabel(new ImageIcon(iconExpand));
      saveParamCB = new JCheckBox(catalog.getString("Save Parameters"));
      refreshCB = new JCheckBox(catalog.getString("Refresh on Change"));
      refreshCB.setSelected(true);
      opPnl.add(saveParamCB);
      opPnl.add(refreshCB);
      // The options row starts hidden; clicking the opB label toggles it through
      // showOptionsListener.
      opPnl.setVisible(false);
      
      topPanel.add(opB, BorderLayout.WEST);
      topPanel.add(opPnl, BorderLayout.CENTER);
      topPanel.add(toolbar, BorderLayout.EAST);
      
      getContentPane().add(topPanel, BorderLayout.NORTH);
      getContentPane().add(pane, BorderLayout.CENTER);
      // The box starts checked only when a design frame exists and already holds parameters, so it
      // mirrors that state when the frame opens.
      saveParamCB.setSelected(designframe != null && designframe.getParameters() != null);
      // Field initializers run before this body, so both listener fields are already set here.
      opB.addMouseListener(showOptionsListener);
      saveParamCB.addActionListener(saveParamListener);
   }

   /**
    * Print the report in the given sheet.
    */
   public void print(ReportSheet sheet) {
      // Kept so saveParamListener and dispose can reach the sheet after this call returns.
      this.sheet = sheet;

      synchronized(this) {
         // Clears any earlier cancel so that a new print is not stopped by it.
         cancelled = false;
      }

      try {
         // Any property value other than a case-insensitive "true" turns unique variable names
         // off; the default is "true".
         xsession.setVariableNameUnique(
            ReportEnv.getProperty("query.variable.unique", "true")
            .equalsIgnoreCase("true"));
         Object param = designframe == null ? null : designframe.getParameters();

         // A cancel that arrives before execution stops here, before the query runs.
         if(isCancelled()) {
            cancelled = true;
            return;
         }

         // With a VariableTable the result of execute is not checked; otherwise a false return
         // marks the run cancelled and nothing is printed.
         if(param instanceof VariableTable) {
            xsession.execute(sheet, (VariableTable) param);
         }
         else if(!xsession.execute(sheet)) {
            cancelled = true;
            return;
         }
      }
      catch(Exception ex) {
         // Execution errors are logged and shown, and the method then goes on to look for tables
         // and print.
         ReportLog.print(ex, ReportLog.ERROR);
         GuiTool.showMessageDialog(this, ex.toString());
      }

      try {
         final TableLens[] tables = findXNodeTableLens(sheet);

         // The progress thread starts only when at least one XNode lens was found.
         if(tables.length > 0) {
            new GroupedThread() {
               {
                  setDaemon(true);
               }

               public void run() {
                  // if a query can be completed in 1 second, do not show
                  // the status at all
                  try {
                     sleep(1000L);
                  }
                  catch(Throwable t) {
                  }

                  // Tables are watched one after another; a table is only polled after the
                  // previous one stops reporting a negative count.
                  for(int i = 0; i < tables.length; i++) {
                     int row = 0;

                     // Cancel is checked once per table, not inside the polling loop below.
                     if(isCancelled()) {
                        showStatus("Query processing cancelled");
                        return;
                     }
   
                     // A negative count is treated as still in progress, and its magnitude is
                     // shown: -250 gives "Fetching and processing row 250". The loop polls every
                     // 800 ms.
                     while((row = tables[i].getRowCount()) < 0) {
                        showStatus("Fetching and processing row " + (-row));
   
                        try {
                           sleep(800L);
                        }
                        catch(Throwable t) {
                        }
                     }
                  }

                  // Reached once every table reports a count of zero or more.
                  showStatus("Query processing complete");
               }
            }.start();
         }
      }
      catch(Throwable ex) {
      }

      // When cancelled, the pane is not printed and the session is asked to cancel the sheet's
      // query; any error from that is ignored.
      if(!isCancelled()) {
         pane.print(sheet);
         pane.requestFocus();
      }
      else {
         try {
            xsession.cancel(sheet);
         }
         catch(Throwable ex) {
         }
      }
   }

   /**
    * Find the XNodeTableLens in a ReportSheet.
    */
   private TableLens[] findXNodeTableLens(ReportSheet sheet) {
      Vector vec = new Vector();
      // Walks every element of the sheet. Each element adds at most one lens: bound tables and
      // sections are unwrapped, and other elements are skipped.
      Enumeration enu = ElementIterator.elements(sheet);

      while(enu.hasMoreElements()) {
         ReportElement elem = (ReportElement) enu.nextElement();
         TableLens table = null;

         if(elem instanceof TableElementDef
            && ((TableElementDef) elem).getBindingAttr() != null) {
            table = findXNodeTableLens(((TableElement) elem).getTable());
         }
         else if(elem instanceof SectionElement) {
            table = findXNodeTableLens(((SectionElement) elem).getTable());
         }

         if(table != null) {
            vec.add(table);
         }
      }

      TableLens[] tables = new TableLens[vec.size()];
      vec.copyInto(tables);
      return tables;
   }

   /**
    * Find the XNodeTableLens in a table.
    */
   private TableLens findXNodeTableLens(TableLens table) {
      // Unwraps chains of TableFilter until an XNodeTableLens appears. For example, a filter
      // around a filter around an XNode lens returns that XNode lens. A null table or any other
      // lens type yields null.
      while(table != null) {
         if(table instanceof XNodeTableLens) {
            return table;
         }
         else if(table instanceof TableFilter) {
            table = ((TableFilter) table).getTable();
         }
         else {
            break;
         }
      }

      return null;
   }

   /**
    * Get the report this preview is of.
    */
   public ReportSheet getReport() {
      return pane.getReport();
   }

   /**
    * Get an enumeration of the style pages.
    */
   public Enumeration getStylePages() {
      // The page count is read again on each hasMoreElements call, so pages the pane adds during
      // iteration are still returned.
      return new Enumeration() {
         int idx = 0;

         public boolean hasMoreElements() {
            return idx < pane.getPageCount();
         }

         public Object nextElement() {
            // The index moves forward only on nextElement, so calling hasMoreElements repeatedly
            // does not skip pages.
            return pane.getPage(idx++).getStylePage();
         }
      };
   }

   /**
    * Write a binary representation of this report.
    */
   public void writeReport(OutputStream output) {
      pane.writeReport(output);
   }

   /**
    * Setting style pages is ignored.
    */
   public void setStylePages(Enumeration pages) {
   }

   /**
    * No toolbar buttons available.
    */
   public void setToolbarButtons(int buttons) {
   }

   /**
    * No toolbar component available.
    */
   public void addToolbarComponent(Component c) {
   }

   /**
    * Set the page width.
    */
   public void setPageWidth(double width) {
      pane.setPageWidth(width);
   }

   /**
    * Get the page width.
    */
   public double getPageWidth() {
      return pane.getPageWidth();
   }

   /**
    * Set the page height.
    */
   public void setPageHeight(double height) {
      pane.setPageHeight(height);
   }

   /**
    * Get the page height.
    */
   public double getPageHeight() {
      return pane.getPageHeight();
   }

   /**
    * Set the page orientation.
    */
   public void setOrientation(int orientation) {
      pane.setOrientation(orientation);
   }

   /**
    * Get the page orientation.
    */
   public int getOrientation() {
      return pane.getOrientation();
   }

   /**
    * Set the page resolution.
    */
   public void setPageResolution(int dpi) {
      pane.setPageResolution(dpi);
   }

   /**
    * Get the page resolution.
    */
   public int getPageResolution() {
      return pane.getPageResolution();
   }

   /**
    * Set the current zoom factor.
    */
   public void zoom(double factor) {
      pane.zoom(factor);
   }

   /**
    * Get the current zoom factor.
    */
   public double getZoom() {
      return pane.getZoom();
   }

   /**
    * Printing from the preview frame is not supported; ignored.
    */
   public void printAction() {
   }

   /**
    * Add a component selection listener.
    */
   public void addSelectionListener(SelectionListener listener) {
      pane.addSelectionListener(listener);
   }

   /**
    * Remove a component selection listener.
    */
   public void removeSelectionListener(SelectionListener listener) {
      pane.removeSelectionListener(listener);
   }

   /**
    * Show progress on a status bar.
    */
   public void showStatus(String msg) {
      // Writes to the designer-wide status bar; the progress thread in print also calls this.
      DesignRuntime.getRuntime().setStatus(msg);
   }

   /**
    * Exit on close is not supported; ignored.
    */
   public void setExitOnClose(boolean exit) {
   }

   /**
    * Packing is ignored.
    */
   public void pack() {
   }

   /**
    * Cancel.
    */
   synchronized public void cancel() {
      cancelled = true;
   }

   /**
    * Synchronized so the progress thread reads a value set by cancel on another thread.
    */
   synchronized public boolean isCancelled() {
      return cancelled;
   }
   
   /**
    * Check if it should refresh on report change.
    */
   public boolean isRefreshOnChange() {
      return refreshCB.isSelected();
   }

   /**
    * Only one listener is kept; a later call replaces the earlier one.
    */
   public void addDisposeListener(ActionListener listener) {
      this.disposeListener = listener;
   }

   /**
    * Called when dialog should be disposed.
    */
   public void dispose() {
      super.dispose();
      // Sets the cancel flag so the progress thread stops at its next per-table check. The pane is
      // then stopped and cleared, and the sheet's query is cancelled with errors ignored.
      cancel();
      pane.cancel();
      pane.removeAll();

      try {
         xsession.cancel(sheet);
      }
      catch(Throwable ex) {
      }

      if(disposeListener != null) {
         // The listener is called with a null event.
         disposeListener.actionPerformed(null);
      }
   }

   /**
    * Display parameters
    */
   MouseListener showOptionsListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
         // Flips the options row and then picks the icon from its new visibility, so the icon
         // always matches the panel.
         opPnl.setVisible(!opPnl.isVisible());
         opB.setIcon(new ImageIcon((opPnl.isVisible() ? iconCollapse 
            : iconExpand)));
      }
   };

   /**
    * Save parameter
    */
   ActionListener saveParamListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // With no design frame there is nowhere to store parameters, so the click has no effect.
         if(designframe == null) {
            // a preview outside a design frame (in an IDE) keeps no parameters
         }
         else if(saveParamCB.isSelected()) {
            // Stores the variables of the sheet last passed to print; unchecking clears the stored
            // parameters.
            designframe.setParameters(sheet.getVariableTable());
         }
         else {
            designframe.setParameters(null);
         }
      }
   };

   final String existMsg =
      Catalog.getCatalog().getString("common.fileOverride");
   /**
    * Static, so both icons are loaded once from Designer's resources and shared by every preview
    * frame.
    */
   static Image iconExpand =
      Tool.getImage(Designer.class,"images/previewOption.gif");
   static Image iconCollapse =
      Tool.getImage(Designer.class,"images/previewOption2.gif");

   SwappedPreviewPane pane = null;
   XSessionManager xsession;
   ReportSheet sheet = null;
   /**
    * Written by cancel and print and read through isCancelled from both the printing thread and
    * the progress thread.
    */
   boolean cancelled = false;
   private Catalog catalog = Catalog.getCatalog();
   private DesignFrame designframe; 
   private ActionListener disposeListener = null;
   private JPanel opPnl;
   private JCheckBox saveParamCB;
   private JCheckBox refreshCB;
   private JLabel opB;
}
