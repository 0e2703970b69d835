package fendato.sree.security;

/**
 * The users and permissions of a secured server.
 */
public interface SecurityProvider {
   /**
    * Get the names of the users.
    */
   public String[] getUsers();
}
