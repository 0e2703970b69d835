package fendato.sree.internal;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the connections to a report server at an address (the protocols the JDK serves, e.g.
 * http and https).
 */
public class ConnectionHandler {
   /**
    * Open a connection to an address, not connected yet; it fails for an address of a protocol
    * no handler serves.
    */
   public URLConnection openConnection(URL url) throws IOException {
      return url.openConnection();
   }

   /**
    * Get a connection to send a request to an address.
    */
   public URLConnection getConnection(URL url) throws IOException {
      return openConnection(url);
   }
}
