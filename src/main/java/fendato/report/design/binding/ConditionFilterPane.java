/*
 * Edits the filter conditions of a binding attribute through an embedded condition editor.
 * populate refreshes the attribute's column selection from the query. It then sets the editor's
 * source, browsability and available columns and loads the current condition list. update builds a
 * new ConditionAttr from the editor's list and returns what the binding attribute's setter
 * returns. The inner editor finds queries, date ranges, worksheet processing and the query
 * repository through the report of the context's design view, and gives null for each when there
 * is no design view.
 */
package fendato.report.design.binding;

import fendato.report.ReportSheet;
import fendato.report.composition.DateRangeProvider;
import fendato.report.composition.execution.ReportWorksheetProcessor;
import fendato.report.design.ConditionPane;
import fendato.report.design.DesignFilterContext;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.asset.WorksheetProcessor;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.widget.STree;

import java.awt.BorderLayout;

/**
 * The filter panel is to create and edit conditions of filter used to filter
 * data source while querying data.
 *
 */
public class ConditionFilterPane extends FilterPane {
   /**
    * Construct an empty filter database panel.
    */
   protected ConditionFilterPane() {
      super();

      // cond is set by its field initializer, which runs after super() returns, so it exists by
      // the time the layout adds it.
      initLayout();
   }

   /**
    * Initialize the layout.
    */
   protected void initLayout() {
      setLayout(new BorderLayout());
      add(cond, BorderLayout.CENTER);
   }

   /**
    * Check if the condition is changed.
    * @return true if the condition is changed.
    */
   public boolean isChanged() {
      return cond.isChanged();
   }

   /**
    * Save the condition change.
    * @return true if the change is saved successfully.
    */
   public boolean saveConditionChange() {
      return cond.saveConditionChange();
   }

   /**
    * Get the title of this panel.
    */
   public String getName() {
      return Catalog.getCatalog().getString("Condition");
   }

   /**
    * Populate the panel.
    */
   public void populate() {
      SourceAttr sattr = getBindingAttr().getSourceAttr();
      ColumnSelectionAttr coattr = getBindingAttr().getColumnSelectionAttr();
      // The column selection is brought up to date from the query first, so the columns passed to
      // validate match the current source.
      coattr.updateColumnSelection(createQueryColumnSelection());
      cond.setEnabled(true);
      cond.setBrowsable(XUtil.isQueryBrowsable(sattr, context.getReport()));
      cond.setSourceInfo(sattr);
      cond.validate(createColumnSelection(sattr, coattr));
      cond.populate(getBindingAttr().getConditionAttr().getConditionList());
   }

   /**
    * Create column selection.
    */
   protected ColumnSelection createColumnSelection(SourceAttr src,
      ColumnSelectionAttr coattr)
   {
      // The tree is only a means to run createTreeNode. It is discarded, and the result is the
      // inherited columns field as that call leaves it.
      STree t = new BindingTree();
      t.removeAll();
      createTreeNode(t, src, coattr);
      return columns;
   }

   /**
    * Update current page mode.
    */
   protected boolean update(boolean table) {
      // A new ConditionAttr replaces the old one instead of editing it; the table flag does not
      // affect the result.
      ConditionAttr cattr = new ConditionAttr();
      cattr.setConditionList(cond.getConditionList());
      
      return getBindingAttr().setConditionAttr(cattr);
   }

   /**
    * Verify current panel.
    */
   public boolean verify(boolean table) {
      // This pane always passes verification; problems with conditions show up only through
      // update's result.
      return true;
   }

   /**
    * Make sure condition panel popdown.
    */
   public void popdown() {
      cond.popdown();
   }

   class BindingConditionPane extends ConditionPane {
      protected XQuery getLocalQuery(String tableName) {
         DesignFilterContext con = ConditionFilterPane.this.context;

         if(con.getDesignView() == null) {
            return null;
         }

         // Local queries are looked up by table name in the report of the design view.
         return con.getDesignView().getReport().getQuery(tableName);
      }
      
      protected DateRangeProvider getDateRangeProvider() {
         DesignFilterContext con = ConditionFilterPane.this.context;
      
         if(con.getDesignView() == null) {
            return null;
         }
         ReportSheet report = con.getDesignView().getReport();
         // Delegates to the inherited overload that builds the provider from a report.
         return getDateRangeProvider(report);
      }

      protected WorksheetProcessor getWorksheetProcessor() {
         DesignFilterContext con = ConditionFilterPane.this.context;

         if(con.getDesignView() == null) {
            return null;
         }

         ReportSheet report = con.getDesignView().getReport();
         return new ReportWorksheetProcessor(report);
      }

      protected XQueryRepository getLocalQueryRepository() {
         DesignFilterContext con = ConditionFilterPane.this.context;

         if(con.getDesignView() == null) {
            return null;
         }

         // The report itself serves as the local query repository.
         return con.getDesignView().getReport();
      }
   }

   protected ConditionPane cond = new BindingConditionPane();
}
