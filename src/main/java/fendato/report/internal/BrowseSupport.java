package fendato.report.internal;

import fendato.uql.XQuery;
import fendato.uql.XQueryRepository;
import fendato.uql.asset.WorksheetProcessor;

/**
 * What browsing a column's values needs from its caller: the report's queries and the
 * worksheet processor.
 */
public interface BrowseSupport {
   public XQuery getLocalQuery(String name);

   public WorksheetProcessor getWorksheetProcessor();

   public XQueryRepository getLocalQueryRepository();
}
