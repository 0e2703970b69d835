/*
 * Hands out one DashboardService, made when the class loads and shared by every caller.
 */
package fendato.sree.web.dashboard;

/**
 * Gives the dashboard service.
 */
public class DashboardFactory {
   public static DashboardService getDashboardService() {
      return service;
   }

   private static final DashboardService service = new DashboardService();
}
