package fendato.uql.builder;

import fendato.uql.XRepository;
import fendato.util.RenameListener;
import java.awt.event.ActionListener;

/**
 * The data modeler's view, as the designer reaches it.
 */
public interface XBuildView {
   /**
    * The repository the view edits.
    */
   XRepository getRepository();

   /**
    * The session the view's queries and meta data are read in.
    */
   Object getSession();

   /**
    * Read the registries again (after their files changed).
    */
   void restart();

   /**
    * Select a query.
    * @param type 0 a saved query, 1 a query of the report.
    */
   void showQuery(String name, int type);

   /**
    * Listen for renamed data sources and queries.
    */
   void addRenameListener(RenameListener listener);

   void removeRenameListener(RenameListener listener);

   /**
    * Listen for added data sources and queries (the command is the name).
    */
   void addActionListener(ActionListener listener);

   void removeActionListener(ActionListener listener);

   void addRemoveListener(RemoveListener listener);

   void removeRemoveListener(RemoveListener listener);

   /**
    * Show the view and bring it to the front.
    */
   void show();
}
