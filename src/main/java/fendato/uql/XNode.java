package fendato.uql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.*;

/**
 * A node of a data tree: a name, a value, attributes and child nodes. Paths name the nodes from
 * a root by their names joined with dots; "@name" at the end names an attribute.
 */
public class XNode implements Cloneable, Serializable {
   public XNode() {
      this("node");
   }

   public XNode(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   /**
    * Value of the node at the relative path, or the attribute "@name".
    */
   public Object getValue(String path) {
      int at = path.lastIndexOf('@');

      if(at >= 0 && path.indexOf(']', at) < 0) {
         String npath = path.substring(0, at);

         if(npath.endsWith(".")) {
            npath = npath.substring(0, npath.length() - 1);
         }

         XNode anode = getNode(npath);
         return anode == null ? null : anode.getAttribute(path.substring(at + 1));
      }

      XNode node = getNode(path);
      return node == null ? null : node.getValue();
   }

   public Object getAttribute(String name) {
      return attrs.get(name);
   }

   public void setAttribute(String name, Object val) {
      if(val == null) {
         attrs.remove(name);
      }
      else {
         attrs.put(name, val);
      }
   }

   public String[] getAttributeNames() {
      return attrs.keySet().toArray(new String[0]);
   }

   public XNode getParent() {
      return parent;
   }

   public void setParent(XNode parent) {
      this.parent = parent;
   }

   public int getChildCount() {
      return children.size();
   }

   public XNode getChild(int idx) {
      return children.get(idx);
   }

   /**
    * The first child of the name (none for no name).
    */
   public XNode getChild(String name) {
      for(XNode child : children) {
         if(name != null && name.equals(child.getName())) {
            return child;
         }
      }

      return null;
   }

   public int getChildIndex(XNode child) {
      for(int i = 0; i < children.size(); i++) {
         if(children.get(i) == child) {
            return i;
         }
      }

      return -1;
   }

   public void addChild(XNode child) {
      insertChild(children.size(), child);
   }

   /**
    * Add a child, in name order where sorted.
    */
   public void addChild(XNode child, boolean sorted) {
      addChild(child, sorted, false);
   }

   /**
    * Add a child.
    * @param sorted insert in name order.
    * @param unique replace a child of the same name.
    */
   public void addChild(XNode child, boolean sorted, boolean unique) {
      if(unique) {
         XNode old = getChild(child.getName());

         if(old != null) {
            setChild(getChildIndex(old), child);
            return;
         }
      }

      int idx = children.size();

      if(sorted) {
         for(idx = 0; idx < children.size(); idx++) {
            if(String.valueOf(children.get(idx).getName()).compareTo(
               String.valueOf(child.getName())) > 0)
            {
               break;
            }
         }
      }

      insertChild(idx, child);
   }

   public void insertChild(int idx, XNode child) {
      children.add(idx, child);
      child.parent = this;
   }

   public void setChild(int idx, XNode child) {
      children.set(idx, child);
      child.parent = this;
   }

   public void removeChild(int idx) {
      removeChild(idx, true);
   }

   public void removeChild(int idx, boolean deep) {
      XNode child = children.remove(idx);

      if(deep && child.parent == this) {
         child.parent = null;
      }
   }

   public void removeChild(XNode child) {
      removeChild(child, true);
   }

   public void removeChild(XNode child, boolean deep) {
      int idx = getChildIndex(child);

      if(idx >= 0) {
         removeChild(idx, deep);
      }
   }

   public void removeAllChildren() {
      for(XNode child : children) {
         if(child.parent == this) {
            child.parent = null;
         }
      }

      children.clear();
   }

   /**
    * Find the node at a dotted path relative to this node. The path may start with this node's
    * own name.
    */
   public XNode getNode(String path) {
      if(path == null || path.length() == 0) {
         return this;
      }

      String[] names = splitPath(path);
      XNode node = this;
      int i = 0;

      if(names[0].equals(name) && getChild(names[0]) == null) {
         i = 1;
      }

      for(; i < names.length && node != null; i++) {
         node = node.getChild(names[i]);
      }

      return node;
   }

   /**
    * The path of this node from the tree's root.
    */
   public String getPath() {
      return parent == null ? name : parent.getPath() + "." + name;
   }

   /**
    * The path of this node relative to the node (an ancestor): "" for the node itself.
    */
   public String getPath(XNode root) {
      StringBuilder buf = new StringBuilder();

      for(XNode node = this; node != null && node != root; node = node.getParent()) {
         buf.insert(0, buf.length() == 0 ? node.getName() : node.getName() + ".");
      }

      return buf.toString();
   }

   /**
    * Sort the children by name.
    * @param asc ascending.
    * @param deep sort the descendants too.
    */
   public void sort(boolean asc, boolean deep) {
      children.sort((a, b) -> {
         int c = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
         return asc ? c : -c;
      });

      if(deep) {
         for(XNode child : children) {
            child.sort(asc, deep);
         }
      }
   }

   /**
    * Check if two trees have the same names, values and structure.
    */
   public boolean eq(XNode node) {
      if(node == null || !Objects.equals(name, node.name) ||
         !Objects.equals(value, node.value) || getChildCount() != node.getChildCount())
      {
         return false;
      }

      for(int i = 0; i < getChildCount(); i++) {
         if(!getChild(i).eq(node.getChild(i))) {
            return false;
         }
      }

      return true;
   }

   /**
    * Deep copy.
    */
   public Object clone() {
      try {
         XNode node = (XNode) super.clone();
         node.parent = null;
         node.attrs = new LinkedHashMap<>(attrs);
         node.children = new ArrayList<>();

         for(XNode child : children) {
            node.addChild((XNode) child.clone());
         }

         return node;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   public String toString() {
      return name;
   }

   /**
    * Split a dotted path; a quoted "[...]" part may hold dots.
    */
   protected static String[] splitPath(String path) {
      List<String> list = new ArrayList<>();
      StringBuilder buf = new StringBuilder();
      boolean quoted = false;

      for(char c : path.toCharArray()) {
         if(c == '[') {
            quoted = true;
         }
         else if(c == ']') {
            quoted = false;
         }
         else if(c == '.' && !quoted) {
            list.add(buf.toString());
            buf.setLength(0);
            continue;
         }

         buf.append(c);
      }

      list.add(buf.toString());
      return list.toArray(new String[0]);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();

      for(XNode child : children) {
         child.parent = this;
      }
   }

   private String name;
   private Object value;
   private transient XNode parent;
   private Map<String, Object> attrs = new LinkedHashMap<>();
   private List<XNode> children = new ArrayList<>();
}
