/*
 * Base Swing panel for SQL property editors: update() and update(boolean) return whatever the
 * subclass's update0 reports, and setSQL keeps a private clone of the given definition.
 */
package fendato.uql.jdbc.gui;

import fendato.uql.jdbc.SQLDefinition;

import javax.swing.JPanel;

abstract class AbstractSQLPropertyPane extends JPanel
   implements SQLPropertyPane {
   /**
    * Constructor.
    */
   public AbstractSQLPropertyPane() {
      super();
   }

   /**
    * Update the property.
    */
   public final boolean update() {
      return update(true);
   }

   /**
    * Update the property.
    */
   public final boolean update(boolean fire) {
      if(!update0(fire)) {
         return false;
      }

      return true;
   }

   protected abstract boolean update0(boolean fire);

   public void setSQL(SQLDefinition sql) {
      // A null definition is stored as null instead of being cloned.
      osql = sql == null ? null : (SQLDefinition) sql.clone();
   }

   private SQLDefinition osql;
}
