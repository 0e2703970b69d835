package fendato.uql.builder;

import fendato.uql.XQuery;
import java.awt.Component;
import javax.swing.AbstractAction;

/**
 * The property pane of a query kind.
 */
public abstract class QueryProperty extends PropertyPane {
   public abstract void setQuery(XQuery query);

   public abstract XQuery getQuery();

   /**
    * The pane's own commands shown in the editor's tool bar, or null.
    */
   public Component getCommandPane() {
      return null;
   }

   /**
    * Listen for the pane asking for a preview.
    */
   public void addPreviewListener(AbstractAction action) {
      previewAction = action;
   }

   /**
    * Show the query's rows.
    */
   public abstract void preview();

   protected AbstractAction previewAction;
}
