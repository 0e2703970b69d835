package fendato.sree.web.dashboard;

/**
 * The dashboard service. Outside a web server it only keeps the configuration it is started
 * with; the dashboards themselves are read from DashboardRegistry.
 */
public class DashboardService {
   /**
    * Start the service with a configuration.
    */
   public void init(Object config) {
      this.config = config;
   }

   private Object config;
}
