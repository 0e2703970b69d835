package fendato.uql.schema;

/**
 * The type of a value that names a user.
 */
public class UserType extends StringType {
   public static final String TYPE_NAME = "_user_";

   public UserType() {
      super(TYPE_NAME);
   }
}
