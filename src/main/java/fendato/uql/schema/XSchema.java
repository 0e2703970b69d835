/*
 * Maps between type names, java.sql.Types codes, Java value classes and type nodes. The name set
 * decides what counts as primitive, date or numeric; XTypeNode and value-node creation rely on
 * these checks, and createPrimitiveType builds type nodes from names or SQL codes.
 */
package fendato.uql.schema;

import java.sql.Types;

/**
 * The primitive type names of the data layer and the type nodes made from them.
 */
public class XSchema {
   public static final String STRING = "string";
   public static final String BOOLEAN = "boolean";
   public static final String FLOAT = "float";
   public static final String DOUBLE = "double";
   public static final String CHAR = "char";
   public static final String BYTE = "byte";
   public static final String SHORT = "short";
   public static final String INTEGER = "integer";
   public static final String LONG = "long";
   public static final String TIME_INSTANT = "timeInstant";
   public static final String DATE = "date";
   public static final String TIME = "time";
   public static final String ENUM = "enum";
   public static final String USER_DEFINED = "userDefined";

   /**
    * Enum and userDefined are left out, so isPrimitiveType is false for them.
    */
   private static final String[] PRIMITIVES = {STRING, BOOLEAN, FLOAT, DOUBLE, CHAR, BYTE,
      SHORT, INTEGER, LONG, TIME_INSTANT, DATE, TIME};

   public static boolean isPrimitiveType(String type) {
      // A null type matches nothing and gives false.
      for(String t : PRIMITIVES) {
         if(t.equals(type)) {
            return true;
         }
      }

      return false;
   }

   /**
    * These three names are the ones XTypeNode.isDate checks when judging compatibility.
    */
   public static boolean isDateType(String type) {
      return DATE.equals(type) || TIME.equals(type) || TIME_INSTANT.equals(type);
   }

   /**
    * Char is not numeric, so XTypeNode.isCompatible does not pair it with numbers.
    */
   public static boolean isNumericType(String type) {
      return FLOAT.equals(type) || DOUBLE.equals(type) || BYTE.equals(type) ||
         SHORT.equals(type) || INTEGER.equals(type) || LONG.equals(type);
   }

   /**
    * A type node of the primitive type, named by the type; null for no primitive type.
    */
   public static XTypeNode createPrimitiveType(String type) {
      // Null or non-primitive names, including enum, give null.
      if(!isPrimitiveType(type)) {
         return null;
      }

      // String and boolean get their own subclasses; other primitives get a plain XTypeNode whose
      // name and type are both the type name, e.g. "integer".
      return STRING.equals(type) ? new StringType() :
         BOOLEAN.equals(type) ? new BooleanType() : new XTypeNode(type, type);
   }

   /**
    * A type node for a java.sql.Types code.
    */
   public static XTypeNode createPrimitiveType(int sqlType) {
      // An unknown code maps to string, so this never returns null.
      return createPrimitiveType(getTypeName(sqlType));
   }

   /**
    * The primitive type name of a java.sql.Types code.
    */
   public static String getTypeName(int sqlType) {
      switch(sqlType) {
      case Types.BIT:
      case Types.BOOLEAN:
         return BOOLEAN;
      case Types.TINYINT:
         return BYTE;
      case Types.SMALLINT:
         return SHORT;
      case Types.INTEGER:
         return INTEGER;
      case Types.BIGINT:
         return LONG;
      case Types.REAL:
      case Types.FLOAT:
         return FLOAT;
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
         return DOUBLE;
      case Types.DATE:
         return DATE;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE:
         return TIME;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
         return TIME_INSTANT;
      // Any unlisted code, such as VARCHAR or BLOB, falls to string.
      default:
         return STRING;
      }
   }

   /**
    * The primitive type name of a java value.
    */
   public static String getTypeName(Object val) {
      // Order matters: Timestamp and Time extend java.util.Date, so they are tested before it;
      // BigDecimal maps to double, BigInteger to long, and null or any other class to string.
      return val instanceof Boolean ? BOOLEAN : val instanceof Float ? FLOAT :
         val instanceof Double || val instanceof java.math.BigDecimal ? DOUBLE :
         val instanceof Character ? CHAR : val instanceof Byte ? BYTE :
         val instanceof Short ? SHORT : val instanceof Integer ? INTEGER :
         val instanceof Long || val instanceof java.math.BigInteger ? LONG :
         val instanceof java.sql.Timestamp ? TIME_INSTANT :
         val instanceof java.sql.Time ? TIME : val instanceof java.util.Date ? DATE : STRING;
   }
}
