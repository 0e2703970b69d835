package fendato.uql.schema;

import fendato.uql.XNode;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a type tree: the name and type of a data node, how often it occurs, its format and
 * typed attributes. A primitive type has one of the XSchema type names.
 */
public class XTypeNode extends XNode {
   public XTypeNode() {
      super();
   }

   public XTypeNode(String name) {
      super(name);
   }

   public XTypeNode(String name, String type) {
      super(name);
      this.type = type;
   }

   /**
    * The type name; a node made with a name alone is of the type of its name.
    */
   public String getType() {
      return type == null ? getName() : type;
   }

   public void setType(String type) {
      this.type = type;
   }

   public int getMinOccurs() {
      return minOccurs;
   }

   public void setMinOccurs(int min) {
      this.minOccurs = min;
   }

   public int getMaxOccurs() {
      return maxOccurs;
   }

   public void setMaxOccurs(int max) {
      this.maxOccurs = max;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   public int getAttributeCount() {
      return attributes.size();
   }

   public XTypeNode getAttribute(int idx) {
      return attributes.get(idx);
   }

   public void addAttribute(XTypeNode attr) {
      attributes.add(attr);
   }

   public XTypeNode getTypeNode(String path) {
      return (XTypeNode) getNode(path);
   }

   public boolean isPrimitive() {
      return XSchema.isPrimitiveType(getType());
   }

   public boolean isDate() {
      return XSchema.isDateType(getType());
   }

   public boolean isNumber() {
      return XSchema.isNumericType(getType());
   }

   /**
    * Check if a value of the node's type can be compared with one of this type.
    */
   public boolean isCompatible(XTypeNode node) {
      if(node == null) {
         return false;
      }

      if(getType().equals(node.getType())) {
         return true;
      }

      return isNumber() && node.isNumber() || isDate() && node.isDate() ||
         XSchema.STRING.equals(getType()) || XSchema.STRING.equals(node.getType());
   }

   /**
    * Make a data node of this type: a value node for a primitive type, else a tree of the
    * children's instances.
    */
   public XNode newInstance() {
      if(isPrimitive()) {
         XValueNode val = XValueNode.createValueNode(null, getName(), getType());
         val.setFormat(format);
         return val;
      }

      XNode node = new XNode(getName());

      for(int i = 0; i < getChildCount(); i++) {
         if(getChild(i) instanceof XTypeNode) {
            node.addChild(((XTypeNode) getChild(i)).newInstance());
         }
      }

      return node;
   }

   public Object clone() {
      XTypeNode node = (XTypeNode) super.clone();
      node.attributes = new ArrayList<>(attributes);
      return node;
   }

   private String type;
   private String format;
   private int minOccurs = 1;
   private int maxOccurs = 1;
   private List<XTypeNode> attributes = new ArrayList<>();
}
