package fendato.uql.schema;

/**
 * A node of a user type: the type tree it is of is kept by name.
 */
public class UserDefinedType extends XTypeNode {
   public UserDefinedType() {
      this("node", null);
   }

   public UserDefinedType(String name, XTypeNode userType) {
      super(name, XSchema.USER_DEFINED);
      this.userType = userType;
   }

   /**
    * The type tree the node is of.
    */
   public XTypeNode getUserType() {
      return userType;
   }

   public void setUserType(XTypeNode userType) {
      this.userType = userType;
   }

   private XTypeNode userType;
}
