package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.schema.XTypeNode;

/**
 * AttributeNode represents one attribute of an xml node.
 */
public class AttributeNode extends XTypeNode {
   /**
    * Constructor.
    */
   public AttributeNode(XTypeNode node, int idx) {
      // The wrapped attribute is fetched from the parent by index, so idx must be a valid
      // attribute index of node.
      super();

      this.node = node;
      attrnode = node.getAttribute(idx);
      setName(attrnode.getName());
      this.idx = idx;
   }

   /**
    * Check if node is a primitive node.
    */
   public boolean isPrimitive() {
      return attrnode.isPrimitive();
   }

   /**
    * Check if node is date or time.
    */
   public boolean isDate() {
      return attrnode.isDate();
   }

   /**
    * Check if node is a number node.
    */
   public boolean isNumber() {
      return attrnode.isNumber();
   }

   /**
    * Check if node has compatible data type with specified node.
    * @return true if compatible, false otherwise.
    */
   public boolean isCompatible(XTypeNode node) {
      return attrnode.isCompatible(node);
   }

   /**
    * Set format.
    */
   public void setFormat(String format) {
      // The format is written through to the wrapped attribute node, not kept on this wrapper.
      attrnode.setFormat(format);
   }

   /**
    * Get format.
    */
   public String getFormat() {
      return attrnode.getFormat();
   }

   /**
    * Get type of the node.
    */
   public String getType() {
      return attrnode.getType();
   }

   /**
    * Get the relative path that converts this node to the specified node.
    * At the same time add the attribute indicator.
    */
   public String getPath(XNode node) {
      String path = this.node.getPath(node);

      // An empty path means the target is the parent itself, so no dot is prefixed. For example,
      // "a.b" with attribute "id" gives "a.b.@id", and "" gives "@id".
      if(path.length() > 0) {
	 return path + ".@" + attrnode.getName();
      }
      else {
	 return "@" + attrnode.getName();
      }
   }

   /**
    * Get parent.
    */
   public XNode getParent() {
      return node;
   }

   /**
    * Print this node.
    */
   public String toString() {
      // Names that are "node", start with "." or are empty show as "@" plus the attribute name.
      if(getName().equals("node") || getName().startsWith(".") ||
	 getName().equals(""))
      {
	 return "@" + attrnode.getName();
      }

      return getName();
   }

   /**
    * Get the wrapped attribute node.
    */
   public XTypeNode getNode() {
      return attrnode;
   }

   private XTypeNode node;
   private XTypeNode attrnode;
   private int idx;
}
