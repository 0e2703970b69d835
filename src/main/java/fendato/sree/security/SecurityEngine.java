package fendato.sree.security;

import fendato.report.ReportEnv;

/**
 * The server's security: the provider is the class named by the setting "security.provider";
 * without it the server is not secured.
 */
public class SecurityEngine {
   public static SecurityEngine getSecurity() {
      return engine;
   }

   /**
    * Get the security provider, or null if the server is not secured.
    */
   public SecurityProvider getSecurityProvider() throws Exception {
      String cls = ReportEnv.getProperty("security.provider");
      return cls == null ? null :
         (SecurityProvider) Class.forName(cls).getDeclaredConstructor().newInstance();
   }

   private static final SecurityEngine engine = new SecurityEngine();
}
