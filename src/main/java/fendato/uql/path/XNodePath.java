package fendato.uql.path;

import fendato.uql.XNode;
import java.io.Serializable;
import java.util.*;

/**
 * A path to the nodes of a data tree a query gives rows of: names joined with dots, each with
 * an optional condition in brackets ("orders.order[total > 5].item").
 */
public class XNodePath implements Cloneable, Serializable {
   public void add(PathNode node) {
      nodes.add(node);
   }

   public void add(String name) {
      nodes.add(new PathNode(name));
   }

   public int getPathNodeCount() {
      return nodes.size();
   }

   public PathNode getPathNode(int idx) {
      return nodes.get(idx);
   }

   /**
    * The step of the path a node of the type tree stands for, or null.
    * @param root the type tree the path starts at.
    */
   public PathNode find(XNode root, XNode node) {
      String rel = node.getPath(root);
      String path = "";

      for(PathNode pnode : nodes) {
         path = path.length() == 0 ? pnode.getName() : path + "." + pnode.getName();

         if(path.equals(rel) || (root.getName() + "." + rel).equals(path) ||
            rel.length() == 0 && path.equals(root.getName()))
         {
            return pnode;
         }
      }

      return null;
   }

   /**
    * The names of the path's steps joined with dots, without their conditions.
    * @param unused not used.
    */
   public String getPath(Object conditions) {
      StringBuilder buf = new StringBuilder();

      for(PathNode node : nodes) {
         buf.append(buf.length() == 0 ? "" : ".").append(node.getName());
      }

      return buf.toString();
   }

   /**
    * Read a path text.
    */
   public static XNodePath parse(String text) throws Exception {
      XNodePath path = new XNodePath();
      int i = 0;

      while(i < text.length()) {
         int dot = text.indexOf('.', i);
         int br = text.indexOf('[', i);

         if(br >= 0 && (dot < 0 || br < dot)) {
            int end = text.indexOf(']', br);

            if(end < 0) {
               throw new IllegalArgumentException("Unclosed condition: " + text);
            }

            path.add(new PathNode(text.substring(i, br),
               XCondition.parse(text.substring(br + 1, end))));
            i = end + 1;

            if(i < text.length() && text.charAt(i) == '.') {
               i++;
            }
         }
         else {
            int end = dot < 0 ? text.length() : dot;
            path.add(text.substring(i, end));
            i = end + 1;
         }
      }

      return path;
   }

   public Object clone() {
      XNodePath path = new XNodePath();

      for(PathNode node : nodes) {
         path.add((PathNode) node.clone());
      }

      return path;
   }

   public String toString() {
      StringBuilder buf = new StringBuilder();

      for(PathNode node : nodes) {
         buf.append(buf.length() == 0 ? "" : ".").append(node);
      }

      return buf.toString();
   }

   private List<PathNode> nodes = new ArrayList<>();
}
