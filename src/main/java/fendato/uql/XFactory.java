package fendato.uql;

/**
 * Gives the repository of data sources, queries and data models, and the data service.
 */
public class XFactory {
   public static synchronized XRepository getRepository() {
      if(repository == null) {
         repository = new XRepository();
      }

      return repository;
   }

   public static XDataService getDataService() {
      return getRepository();
   }

   private static XRepository repository;
}
