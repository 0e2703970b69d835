package fendato.uql.builder;

import fendato.uql.XDataSource;

/**
 * The property pane of a data source kind.
 */
public abstract class DataSourceProperty extends PropertyPane {
   public abstract void setDataSource(XDataSource ds);

   public abstract XDataSource getDataSource();

   /**
    * True while the pane fills its fields from the data source.
    */
   protected boolean setFlag;
}
