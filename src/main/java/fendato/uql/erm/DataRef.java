package fendato.uql.erm;

/**
 * A reference to a data attribute, by entity and attribute name.
 */
public interface DataRef extends java.io.Serializable {
   public String getEntity();

   public String getAttribute();

   /**
    * Get the name shown and used to find the column in a table.
    */
   public String getName();

   public String getDataType();

   /**
    * Get the type node of the values.
    */
   public default fendato.uql.schema.XTypeNode getTypeNode() {
      return new fendato.uql.schema.XTypeNode(getName(), getDataType());
   }

   public Object clone();
}
