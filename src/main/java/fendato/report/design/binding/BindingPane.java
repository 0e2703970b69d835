package fendato.report.design.binding;

import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.design.DesignFilterContext;
import fendato.report.internal.NonScalar;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;

import javax.swing.JPanel;

/**
 * Base class of all bind panes in the Binding dialog.
 */
public abstract class BindingPane extends JPanel {

   protected BindingPane() {
   }

   /**
    * Populate the source attributes.
    */
   public abstract void populate();

   /**
    * Get the binding attributes from the controllers.
    */
   public abstract boolean update();

   /**
    * Verify the current steps. If the next step should be correspondent to
    * the result of this step, just return true. Otherwise, update the binding
    * attributes and return false.
    * @return Return true if it is OK to go to next step.
    */
   public abstract boolean verify(boolean next);

   /**
    * Set the binding pane holder.
    */
   public void setBindingPaneHolder(BindingPaneHolder holder) {
      this.holder = holder;
   }

   /**
    * Verify the changes before apply the binding in the Binding Dialog to the
    * model. This method is invoked only when "Finish" button is pressed in the
    * BindingDialog and user needed to do more verification besides verify()
    * in order to check all the panes in this dialog. The default implementation
    * in this class returns true due it can be verified by verify().
    * @return true if it is acceptable to apply the change to the model.
    */
   public boolean verifyApply() {
      return true;
   }

   /**
    * Set the design filter context.
    */
   public void setContext(DesignFilterContext context) {
      this.context = context;
   }

   /**
    * Get the design filter context.
    */
   public DesignFilterContext getContext() {
      return context;
   }

   /**
    * Get the element in context.
    */
   public ReportElement getElement() {
      return context.getReportElement();
   }

   protected ColumnSelection createQueryColumnSelection() {
      // No binding gives an empty selection. Source type 6 reads columns from the element's base
      // table, which assumes a NonScalar element. Otherwise the design session builds the
      // selection. Errors are logged and give an empty selection.
      BindingAttr bindingAttr = getBindingAttr();

      if(bindingAttr == null) {
         return new ColumnSelection();
      }

      if(bindingAttr.getSourceAttr().getType() == SourceAttr.EMBEDDED_DATA) {
         return createColumnSelection(((NonScalar) getElement()).getBaseTable());
      }

      try {
         return context.getDesignSession().createQueryColumnSelection(
            getBindingAttr(), context.getReport(), null);
      }
      catch(Exception e) {
         ReportLog.print(e, ReportLog.ERROR);
         return new ColumnSelection();
      }
   }

   protected ColumnSelection createColumnSelection(TableLens lens) {
      ColumnSelection cols = new ColumnSelection();

      // Names come from row 0. A null or empty header becomes "Column [i]", so a blank third
      // header is "Column [2]". A null lens gives no columns.
      for(int i = 0; lens != null && i < lens.getColCount(); i++) {
         Object name = lens.getObject(0, i);

         if(name == null || name.equals("")) {
            name = "Column [" + i + "]";
         }

         Field field = new BaseField(name.toString());
         field.setDataType(Util.createTypeNode(lens, field.getName()).getType());
         cols.addAttribute(field);
      }

      return cols;
   }

   /**
    * Get the binding attr from the binding model.
    */
   protected BindingAttr getBindingAttr() {
      // Null when no holder has been set yet.
      return holder == null ? null :
       (BindingAttr) holder.getBindingModel(BindingPaneHolder.BINDING_ATTR);
   }

   /**
    * No-op by default. The dialog calls it on the current pane only, when Cancel is pressed.
    */
   protected void cancel() {
   }

   protected BindingPaneHolder holder;
   protected DesignFilterContext context;
}
