/*
 * Shows an XTypeNode as the root of a node tree. The root is hidden when the type is null, and
 * expandAll runs after each new root is set.
 */
package fendato.uql.util.gui;

import fendato.uql.schema.XTypeNode;

/**
 * A tree showing a type tree.
 */
public class XTypeTree extends XNodeTree {
   public void setType(XTypeNode type) {
      setRoot(type);
      setRootVisible(type != null);
      expandAll();
   }

   public XTypeNode getSelectedNode() {
      return (XTypeNode) super.getSelectedNode();
   }

   public XTypeNode getType() {
      return (XTypeNode) getRoot();
   }
}
