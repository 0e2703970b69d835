/*
 * Turns a Java class into a tree of type nodes by recursion. A class that maps to a schema
 * primitive becomes a leaf. An array or collection becomes its element's node, marked as
 * repeating. Any other class becomes a node with a child for each readable bean property. The
 * constructor's depth caps how many property levels are opened; past it, a class yields an empty
 * named node. Set the resolver before parse when collections must name their element class, since
 * it is asked during the walk.
 */
package fendato.uql.util.jtype;

import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import java.beans.*;
import java.lang.reflect.*;
import java.util.*;

/**
 * Makes the type tree of a Java class: a primitive type for numbers, texts, dates and booleans,
 * a repeating node for arrays and collections (the resolver tells a collection's element
 * class), and a node with a child for each bean property, down to a depth.
 */
public class JTypeParser {
   public JTypeParser(int depth) {
      this.depth = depth;
   }

   public void setTypeResolver(TypeResolver resolver) {
      this.resolver = resolver;
   }

   public XTypeNode parse(String name, Class cls) {
      return parse(name, cls, 0);
   }

   private XTypeNode parse(String name, Class cls, int level) {
      String prim = primitive(cls);

      if(prim != null) {
         XTypeNode node = XSchema.createPrimitiveType(prim);
         node.setName(name);
         return node;
      }

      if(cls.isArray() || Collection.class.isAssignableFrom(cls)) {
         // An array tells its own element class. A collection's element class is asked of the
         // resolver by the property name, and is taken as String when there is no resolver.
         Class elem = cls.isArray() ? cls.getComponentType() :
            resolver != null ? resolver.getType(name) : String.class;
         // The level is passed unchanged, so a list of beans opens as deep as a single bean. A
         // null from the resolver falls back to String. A CancelException from the resolver passes
         // straight out of parse.
         XTypeNode node = parse(name, elem == null ? String.class : elem, level);
         node.setMinOccurs(0);
         node.setMaxOccurs(Integer.MAX_VALUE);
         return node;
      }

      XTypeNode node = new XTypeNode(name);

      // With depth 2, the top class (level 0) gets its properties, their classes (level 1) get
      // theirs, and classes reached at level 2 stay empty.
      if(level >= depth) {
         return node;
      }

      try {
         // Stopping at Object leaves out getClass, so only the properties the class itself adds
         // appear.
         for(PropertyDescriptor prop :
             Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors())
         {
            if(prop.getReadMethod() != null) {
               node.addChild(parse(prop.getName(), prop.getPropertyType(), level + 1));
            }
         }
      }
      catch(IntrospectionException ex) {
         // An introspection failure turns into an unchecked exception that carries only the
         // message.
         throw new IllegalArgumentException(ex.getMessage());
      }

      return node;
   }

   /**
    * The primitive type name of a class, or null.
    */
   public static String primitive(Class cls) {
      // Timestamp and Time extend java.util.Date, so they are tested before Date; otherwise they
      // would map to DATE. BigInteger maps to LONG and BigDecimal to DOUBLE.
      if(cls == String.class || cls == Character.class || cls == char.class) {
         return cls == String.class ? XSchema.STRING : XSchema.CHAR;
      }
      else if(cls == Integer.class || cls == int.class) {
         return XSchema.INTEGER;
      }
      else if(cls == Long.class || cls == long.class || cls == java.math.BigInteger.class) {
         return XSchema.LONG;
      }
      else if(cls == Double.class || cls == double.class ||
         cls == java.math.BigDecimal.class)
      {
         return XSchema.DOUBLE;
      }
      else if(cls == Float.class || cls == float.class) {
         return XSchema.FLOAT;
      }
      else if(cls == Short.class || cls == short.class) {
         return XSchema.SHORT;
      }
      else if(cls == Byte.class || cls == byte.class) {
         return XSchema.BYTE;
      }
      else if(cls == Boolean.class || cls == boolean.class) {
         return XSchema.BOOLEAN;
      }
      else if(java.sql.Timestamp.class.isAssignableFrom(cls)) {
         return XSchema.TIME_INSTANT;
      }
      else if(java.sql.Time.class.isAssignableFrom(cls)) {
         return XSchema.TIME;
      }
      else if(Date.class.isAssignableFrom(cls)) {
         return XSchema.DATE;
      }

      return null;
   }

   private final int depth;
   private TypeResolver resolver;
}
