package fendato.uql.asset;

import java.io.Serializable;

/**
 * A variable of a worksheet: a named value the user enters, which the
 * conditions of the tables refer to.
 */
public class AssetVariable implements Serializable, Cloneable {
   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getAlias() {
      return alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public Object clone() {
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String name;
   private String alias;
   private Object value;
}
