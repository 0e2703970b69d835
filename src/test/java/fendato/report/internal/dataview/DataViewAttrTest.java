/*
 * Builds a data view named sales with a query source, a column view with two fields and a grouped
 * summary, and two equality condition views. It then checks what DataViewAttr.createBindingAttr
 * picks out of it by name. A second test checks that changing an aggregate in a clone of an
 * AggregateFieldsView leaves the original's field as it was. The condition helper makes a one-item
 * condition view.
 */
package fendato.report.internal.dataview;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.AggregateField;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ConditionAttr;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;

import org.junit.jupiter.api.Test;

/**
 * An element bound to a data view gets its binding from the named views: the view's source,
 * the column view's columns and summary, the condition views joined by and or or.
 */
public class DataViewAttrTest {
   @Test
   public void bindingComesFromNamedViews() {
      DataView view = new DataView("sales");
      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "db", "orders"));
      ColumnView cols = new ColumnView("cols");
      cols.getColumnSelectionAttr().addField(new BaseField("region"));
      cols.getColumnSelectionAttr().addField(new BaseField("total"));
      SummaryView sum = new SummaryView("byRegion");
      GroupAttr group = new GroupAttr();
      group.addGroup(new BaseField("region"));
      // The aggregate is built without a formula; the clone test shows such a field reads back as
      // Sum.
      group.addAggregate(new AggregateField(new BaseField("total")));
      sum.setSummaryAttr(group);
      cols.addSummaryView(sum);
      view.addColumnView(cols);
      view.addConditionView(condition("east", "region", "East"));
      view.addConditionView(condition("west", "region", "West"));

      DataViewAttr attr = new DataViewAttr();
      attr.setDataViewName("sales");
      attr.setColumnViewName("cols");
      attr.setColumnViewSummaryName("byRegion");
      // Both condition views are chosen by name, in the order east then west.
      attr.addConditionViewName("east");
      attr.addConditionViewName("west");
      // False selects or as the junction between the chosen condition views.
      attr.setAndOperator(false);
      // The 3 passed here is the type the binding reports further down.
      BindingAttr binding = attr.createBindingAttr(view, TableElementDef.class, 3);

      assertEquals("orders", binding.getSourceAttr().getSource());
      assertEquals(2, binding.getColumnSelectionAttr().getFieldCount());
      assertEquals(1, ((GroupAttr) binding.getSummaryAttr()).getGroupCount());
      assertEquals("total", binding.getSummaryAttr().getAggregate(0).getName());
      ConditionList conds = binding.getConditionAttr().getConditionList();
      // Two one-item lists joined give three entries: the east condition, a junction, and the west
      // condition. That is why the junction sits at index 1.
      assertEquals(3, conds.getSize());
      assertEquals(JunctionOperator.OR, conds.getJunctionOperator(1).getJunction());
      assertEquals(3, binding.getType());
      // the attr itself is not changed by making the binding
      assertNull(attr.getSourceAttr().getSource());
   }

   /**
    * An aggregate of a copied aggregate view changed leaves the view copied as it was.
    */
   @Test
   public void clonedAggregateViewHasItsOwnFields() {
      AggregateFieldsView view = new AggregateFieldsView("totals");
      view.addAggregateField(new AggregateField(new BaseField("total")));
      AggregateFieldsView copy = (AggregateFieldsView) view.clone();
      // If the clone shared its field objects with the view, this change would show in the view's
      // formula too.
      copy.getAggregateField(0).setFormula("Max");
      assertEquals("Sum", view.getAggregateField(0).getFormula());
   }

   /**
    * Returns a view whose only condition item tests col for equality with val.
    */
   private static ConditionView condition(String name, String col, String val) {
      Condition cond = new Condition();
      cond.setOperation(Condition.EQUAL_TO);
      cond.addValue(val);
      ConditionList list = new ConditionList();
      list.append(new ConditionItem(new BaseField(col), cond, 0));
      ConditionView view = new ConditionView(name);
      view.setConditionAttr(new ConditionAttr(list));
      return view;
   }
}
