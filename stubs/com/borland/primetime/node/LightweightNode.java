/*
 * Stand-in for the IDE host's node that stands for no file (the JBuilder OpenTools API can't be
 * had). Keeps the node classes registered by type and hands them back to the project, which
 * stores its lightweight nodes by type and name and makes them again when it is opened.
 */
package com.borland.primetime.node;

import java.util.HashMap;
import java.util.Map;

public class LightweightNode extends Node {
   public static void registerLightweightNodeClass(String type, Class cls) {
      synchronized(types) {
         types.put(type, cls);
      }
   }

   /** The node class registered for a type, or null. */
   public static Class getLightweightNodeClass(String type) {
      synchronized(types) {
         return types.get(type);
      }
   }

   /** The type a node class was registered under, or null. */
   public static String getLightweightNodeType(Class cls) {
      synchronized(types) {
         for(Map.Entry<String, Class> e : types.entrySet()) {
            if(e.getValue() == cls) {
               return e.getKey();
            }
         }
      }

      return null;
   }

   public LightweightNode(Project project, Node parent, String name)
      throws DuplicateNodeException
   {
      super(project, null);
      this.name = name;

      if(parent != null) {
         for(Node child : parent.getChildren()) {
            if(child instanceof LightweightNode && child.getName().equals(name)) {
               throw new DuplicateNodeException(name);
            }
         }

         setParent(parent);
      }
   }

   public String getName() {
      return name;
   }

   private static final Map<String, Class> types = new HashMap<>();
   private final String name;
}
