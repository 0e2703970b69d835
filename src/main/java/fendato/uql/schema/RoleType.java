package fendato.uql.schema;

/**
 * The type of a value that names a role.
 */
public class RoleType extends StringType {
   public static final String TYPE_NAME = "_role_";

   public RoleType() {
      super(TYPE_NAME);
   }
}
