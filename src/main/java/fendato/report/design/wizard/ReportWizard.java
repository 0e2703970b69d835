package fendato.report.design.wizard;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.design.binding.BindingDialog;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BindableElement;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SummaryAttr;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The Report Wizard interface enables you to create a Wizard which shows in the Report Wizard dialog. 
 * All implementations of this Interface need to have a default no argument constructor.
 * <p>Example of ReportWizard:</p>
 * <pre>
 * public class ParameterReportWizard extends ReportWizard {
 *    public ImageIcon getIcon() {
 *       return new ImageIcon(getClass().getResource(
 *          "/fendato/report/design/images/ParameterSheet.gif"));
 *    }
 * 
 *    public String getLabel() {
 *       return "Parameter Sheet";
 *    }
 * 
 *    public String getDescription() {
 *       return Catalog.getCatalog().getString("designer.wizard.paramReport.desc0");
 *    }
 * 
 *    public ReportSheet show(Dialog parent) {
 *       new TabularSheet();
 *       ReportSheet sheet = new ParameterSheet();
 *       ((TabularSheet) sheet).setMinRowHeight(0, 320);
 *       sheet.setProperty("PageSize", "8.5x8.5");
 * 
 *       return sheet;
 *    }
 * }
 * </pre>
 *
 */
public abstract class ReportWizard {
   /**
    * Gets the icon for this specific wizard.
    */
   public abstract ImageIcon getIcon();
   
   /**
    * Gets the label. This is used to identify this wizard internally.
    */
   public abstract String getLabel();
   
   /**
    * Gets the display label.
    */
   public abstract String getDisplayLabel(); 
   
   /**
    * Gets the description.
    */
   public abstract String getDescription();
   
   /**
    * Shows the implementation specific GUI.
    * @param parent the parent dialog.
    * @return the created report sheet.
    */
   public abstract ReportSheet show(Dialog parent); 
   
   /**
    * Sets the flag to indicate the changing of the value.
    */
   protected void setValueChanged(boolean changed) {
      this.changed = changed;
   }
   
   /**
    * Returns the flag to indicate whether the value changed or not.
    */
   protected boolean isValueChanged() {
      return changed;
   }
   
   /**
    * Shows the binding dialog for the specified element and report parent.
    * @param element the specified element.
    * @param parent the parent dialog.
    * @param type the binding type passed to the binding dialog.
    */
   protected void binding(ReportElement element, Dialog parent, int type) {
      // Final copies so the anonymous listener below can read them.
      final ReportElement current = element;
      final Dialog dialog = parent;

      // The clone is thrown away. If cloning or the cast fails, the error is logged and no binding
      // dialog opens.
      try {
         // the element must be cloneable as a BaseElement to be bound
         BaseElement copy = (BaseElement) element.clone();
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
         return;
      }

      DesignRuntime engine = DesignRuntime.getRuntime();
      
      final Vector headers;
      final Vector sums;
      
      // Headers and summary names are captured before the dialog so the listener can tell whether
      // binding changed them. For non-section elements both stay null.
      if(current instanceof SectionElementDef) {
         headers = getTableHeaders(((SectionElement)current).getTable());
         sums = getSummaryCols(((SectionElementDef)current));
      }
      else {
         headers = null;
         sums = null;
      }
      
      ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               if(current instanceof SectionElementDef) {
                  // Fields are regenerated only for a section with a non-blank source, and only
                  // when gen.removeAll is "true" in any letter case or the headers or summary
                  // names differ. Two nulls count as equal and one null as different.
                  // Vector.equals compares in order, so reordered columns also count as a change.
                  if(!((SectionElementDef)current).isSourceBlank()) {
                     SectionElementDef section = (SectionElementDef) current;
                     section.getReport().setReportMode(1);
                     String views = section.getProperty("gen.removeAll");
                     Vector newHeaders =
                        getTableHeaders(section.getTable());
                     Vector newSums = 
                        getSummaryCols((SectionElementDef)current);
                     
                     if("true".equalsIgnoreCase(views) ||
                        headers != newHeaders && (headers == null ||
                        newHeaders == null) || headers != null &&
                        newHeaders != null && !headers.equals(newHeaders) ||
                        sums != newSums && (sums == null || newSums == null) ||
                        sums != null && newSums != null && !sums.equals(newSums))
                     {
                        SectionUtil.generateFields(section,
                                                   DesignEnv.getProperties());
                     }
                  }
               }
               
               // A non-bindable element throws here; the exception is logged and shown in a
               // message dialog. The flag is only ever set to true here, never reset.
               BindingAttr bindingAttr =
                  ((BindableElement) current).getBindingAttr();
               if(bindingAttr != null && !bindingAttr.isBlank()) {
                  setValueChanged(true);
               }
            }
            catch(Exception exc) {
               ReportLog.print(exc, ReportLog.ERROR);
               GuiTool.showMessageDialog(dialog, exc.toString());
            }
         }
      };

      // The element must be a BindableElement; this cast sits outside any try.
      BindingDialog.show(parent, null, engine, (BindableElement) current,
                         listener, type,
                         Catalog.getCatalog().getString(
                         "designer.reportWizard.bindingDataFor", current.getID()),
                         true);
   }
   
   /**
    * Gets table headers.
    * @param table the specified table.
    * @return a vector which contains table headers.
    */
   private Vector getTableHeaders(TableLens table) {
      // Row 0 is taken as the header row. No table (a section not bound yet), or a table for
      // which moreRows(0) is false, gives an empty vector, not null.
      Vector headers = new Vector();
      
      if(table != null && table.moreRows(0)) {
         for(int i = 0; i < table.getColCount(); i++) {
            headers.addElement(table.getObject(0, i));
         }
      }

      return headers;
   }
   
   /**
    * Gets summary columns.
    * @param section the section element.
    * @return a vector which contains summary columns.
    */
   private Vector getSummaryCols(SectionElementDef section) {
      // Returns an empty vector, never null, when the section has no binding.
      Vector cols = new Vector();
      BindingAttr attr = section.getBindingAttr();
      
      if(attr == null) {
         return cols;
      }
      
      SummaryAttr summary = attr.getSummaryAttr();
      
      // Names follow the aggregates' order, so reordering aggregates also counts as a change.
      for(int i = 0; i < summary.getAggregateCount(); i++) {
         cols.add(summary.getAggregate(i).getName());
      }
      
      return cols;
   }
   
   private boolean changed;
}
