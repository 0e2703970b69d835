/*
 * Carries a dialog name and an array of positional arguments to a worksheet context, where execute
 * matches the name against fixed strings and casts each element by position into the matching show
 * call. Whoever builds the command must fill the array in exactly the order the chosen branch
 * reads it.
 */
package fendato.report.composition.command;

import fendato.report.composition.QueryTreeModel;
import fendato.report.composition.WSContext;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionListWrapper;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AssetVariable;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.DateCondition;
import fendato.uql.asset.NamedGroupInfo;
import fendato.uql.asset.SortInfo;
import fendato.uql.asset.TableAssemblyOperator;
import fendato.uql.asset.internal.ColumnInfo;

import java.util.Map;

/**
 * Opens a dialog of a worksheet with the values the service found for it:
 * "aggregate", "dateRange", "condition", "sort", "plan", "expression",
 * "joinType", "variable", "grouping", "dateRangeOption",
 * "numericRangeOption".
 */
public class DialogCommand extends WorksheetCommand {
   /**
    * The array is kept as given, not copied, so later changes made by the sender show at execute.
    */
   public DialogCommand(String id, String dialog, Object[] args) {
      super(id);
      this.dialog = dialog;
      this.args = args;
   }

   public String getDialog() {
      return dialog;
   }

   public Object[] getArgs() {
      return args;
   }

   public void execute(WSContext context) {
      // An array shorter than the branch needs throws ArrayIndexOutOfBoundsException, and an
      // element of the wrong type throws ClassCastException.
      Object[] a = args;

      // A null or unmatched dialog name falls through every branch and does nothing; calling
      // equals on the literal avoids a null dereference.
      if("aggregate".equals(dialog)) {
         context.showAggregateDialog((String) a[0], (Map) a[1],
            (AggregateInfo) a[2]);
      }
      else if("dateRange".equals(dialog)) {
         context.showDateRangeDialog((String) a[0], (DateCondition) a[1]);
      }
      else if("condition".equals(dialog)) {
         // This branch needs at least seven elements; the last two parameters of the call are
         // always passed as null.
         context.showConditionDialog((ColumnSelection) a[0],
            (ConditionListWrapper) a[1], (ConditionListWrapper) a[2],
            (ConditionListWrapper) a[3], (AggregateInfo) a[4], (String) a[5],
            (String) a[6], null, null);
      }
      else if("sort".equals(dialog)) {
         context.showSortColumnDialog((String) a[0], (ColumnRef[]) a[1],
            (ColumnRef[]) a[2], (SortInfo) a[3]);
      }
      else if("plan".equals(dialog)) {
         context.showQueryPlan((String) a[0], (QueryTreeModel) a[1]);
      }
      else if("expression".equals(dialog)) {
         context.newExpression((String) a[0], (ColumnInfo) a[1]);
      }
      else if("joinType".equals(dialog)) {
         context.showJoinTypeDialog((String) a[0], (String) a[1], (String) a[2],
            (ColumnSelection) a[3], (ColumnSelection) a[4],
            (TableAssemblyOperator.Operator) a[5]);
      }
      else if("variable".equals(dialog)) {
         context.showVariableDialog((String) a[0], (AssetVariable) a[1]);
      }
      else if("grouping".equals(dialog)) {
         // Elements are read out of order here: the element at a[2] is passed after a[3] to a[5],
         // second to last, and the final parameter is null.
         context.showGroupingDialog((String) a[0], (String) a[1],
            (fendato.uql.asset.SourceInfo) a[3], (fendato.uql.erm.DataRef) a[4],
            (fendato.uql.erm.DataRef[]) a[5], (NamedGroupInfo) a[2], null);
      }
      else if("dateRangeOption".equals(dialog)) {
         context.showDateRangeOptionDialog((String) a[0], (ColumnRef) a[1]);
      }
      else if("numericRangeOption".equals(dialog)) {
         context.showNumericRangeOptionDialog((String) a[0], (ColumnRef) a[1]);
      }
   }

   private String dialog;
   private Object[] args;
}
