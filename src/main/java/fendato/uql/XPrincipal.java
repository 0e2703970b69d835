/*
 * Holds a user name with the user's role and group arrays. The getters return clones, so changing
 * a returned array leaves the stored one as it was.
 */
package fendato.uql;

import java.io.Serializable;

/**
 * A user, with the roles and groups the user is in.
 */
public class XPrincipal implements Serializable {
   public XPrincipal(String name) {
      this(name, new String[0], new String[0]);
   }

   public XPrincipal(String name, String[] roles, String[] groups) {
      this.name = name;
      // A null array becomes an empty one, so the clone calls in getRoles and getGroups never meet
      // null.
      this.roles = roles == null ? new String[0] : roles;
      this.groups = groups == null ? new String[0] : groups;
   }

   public String getName() {
      return name;
   }

   public String[] getRoles() {
      return roles.clone();
   }

   public String[] getGroups() {
      return groups.clone();
   }

   public String toString() {
      return name;
   }

   private final String name;
   private final String[] roles;
   private final String[] groups;
}
