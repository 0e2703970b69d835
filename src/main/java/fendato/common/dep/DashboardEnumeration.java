/*
 * Enumerates dashboard assets across the global dashboard registry and one registry per user known
 * to the security provider. When no provider is configured, the only user is "anonymous". The
 * constructor builds one per-registry enumeration for each slot and chains them in an
 * EnumEnumeration, which the two Enumeration methods delegate to. Any failure while building the
 * chain is logged, and the enumeration is left empty.
 */
package fendato.common.dep;

import fendato.report.ReportLog;
import fendato.sree.SreeEnv;
import fendato.sree.SreeLog;
import fendato.sree.security.SecurityEngine;
import fendato.sree.security.SecurityProvider;
import fendato.sree.web.dashboard.DashboardFactory;
import fendato.sree.web.dashboard.DashboardRegistry;
import fendato.util.Catalog;
import fendato.util.DisposableEnumeration;
import fendato.util.EnumEnumeration;
import fendato.util.Tool;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * DashboardEnumeration enumerates the dashboards of all users.
 *
 */
public class DashboardEnumeration implements XAssetEnumeration {
   public DashboardEnumeration() {
      if(Tool.isComponentAvailable("Dashboard") &&
         "false".equals(SreeEnv.getProperty("dashboard.enabled", "false")))
      {
      }

      DisposableEnumeration denum = null;

      try {
         SecurityProvider provider =
            SecurityEngine.getSecurity().getSecurityProvider();
         // With no security provider, users is {"anonymous"}, so ausers becomes {null,
         // "anonymous"}.
         String[] users = provider != null ? provider.getUsers() : 
            new String[] {"anonymous"};
         // the first slot stays null for the global registry
         String[] ausers =  new String[users.length + 1];
         // Shifts the users one slot to the right. For example, users {a, b} gives ausers {null,
         // a, b}.
         System.arraycopy(users, 0, ausers, 1, users.length);
         Enumeration[] enums = new Enumeration[ausers.length];

         // enums is filled in ausers order, so the global registry's enumeration is at index 0,
         // followed by each user's.
         for(int i = 0; i < ausers.length; i++) {
            enums[i] = new DashboardRegistryEnumeration(ausers[i]);
         }

         this.denum = new EnumEnumeration(enums);
      }
      catch(Throwable ex) {
         SreeLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * The null check covers a constructor that failed before denum was assigned.
    */
   public boolean hasMoreElements() {
      return denum != null && denum.hasMoreElements();
   }

   public Object nextElement() throws NoSuchElementException {
      return denum.nextElement();
   }

   /**
    * Walks the dashboard names of one registry and wraps each one in a DashboardAsset bound to the
    * same user. A null user means the global registry.
    */
   private static class DashboardRegistryEnumeration implements DisposableEnumeration {
      public DashboardRegistryEnumeration(String user) {
         this.user = user;

         try {
            // The dashboard service is initialized before the registry is read. An init failure is
            // logged, and the names are still read afterwards.
            DashboardFactory.getDashboardService().init(DashboardRegistry.servletConfig);
         }
         catch(Throwable ex) {
            SreeLog.print(Catalog.getCatalog().getString("dashboard.init.error"), ReportLog.ERROR);
            SreeLog.print(ex, ReportLog.ERROR);
         }

         names = DashboardRegistry.getRegistry(user).getDashboardNames();
      }

      @Override
      public boolean hasMoreElements() {
         // names becomes null after dispose, which ends the iteration. iidx is the index of the
         // next name to return.
         return names != null && iidx < names.length;
      }

      @Override
      public Object nextElement() throws NoSuchElementException {
         // Post-increment returns the current name and then advances. With two names, successive
         // calls read indexes 0 and 1, after which hasMoreElements is false.
         String name = names[iidx++];
         return new DashboardAsset(name, user);
      }

      @Override
      public void dispose() {
         names = null;
      }

      private String user;
      private String[] names;
      private int iidx;
   }

   private Enumeration denum;
}
