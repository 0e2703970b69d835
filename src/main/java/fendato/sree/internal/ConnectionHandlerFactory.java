package fendato.sree.internal;

/**
 * Gives the connection handler of a report server's address.
 */
public class ConnectionHandlerFactory {
   /**
    * Get the handler of the connections to an address.
    */
   public static ConnectionHandler getConnectionHandler(String url) {
      return new ConnectionHandler();
   }
}
