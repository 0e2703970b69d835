package fendato.uql.builder;

import fendato.uql.XQuery;
import java.awt.Frame;
import java.awt.event.ActionListener;

/**
 * A wizard that defines a query of a data source kind.
 */
public interface QueryWizard {
   void setSession(Object session);

   void setQuery(XQuery query);

   XQuery getQuery();

   /**
    * Show the wizard; the listener hears when the user finishes it.
    */
   void show(Frame owner, ActionListener listener);
}
