/*
 * Abstract base for binding panes: it gives subclasses a null-tolerant way to reach the source
 * attribute, passes its holder on to nested panes, and keeps a column selection shared with
 * subclasses.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;

abstract class BindingAttrPane extends BindingPane {
   protected BindingAttrPane() {
   }

   protected void setBindingPaneHolder(BindingPane pane) {
      pane.setBindingPaneHolder(holder);
   }

  /**
   * Get the source attribute.
   */
  protected SourceAttr getSourceAttr() {
    BindingAttr attr = getBindingAttr();
      return attr != null ? attr.getSourceAttr() : null;
  }

   protected ColumnSelection columns = new ColumnSelection();
}
