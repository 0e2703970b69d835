package fendato.uql.erm.gui;

import fendato.uql.XDataSource;
import fendato.uql.XNode;
import fendato.uql.util.rgraph.TableNode;

/**
 * Meta data provider with APIs specific to the relational model.
 */
interface MetaDataProvider {
   public XDataSource getDataSource();
   public XNode[] getTables();
   public TableNode getTableMetaData(XNode node);
   /**
    * Unlike the other lookups, fetching primary keys may throw any exception.
    */
   public XNode getPrimaryKeys(XNode node) throws Exception;
}
