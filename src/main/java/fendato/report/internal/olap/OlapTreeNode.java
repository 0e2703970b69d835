package fendato.report.internal.olap;

import fendato.uql.erm.DataRef;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of a cube's tree: the cube, a dimension, a level or a measure.
 */
public class OlapTreeNode {
   public OlapTreeNode(String label, DataRef data, String icon) {
      this.label = label;
      this.data = data;
      this.icon = icon;
   }

   public String getLabel() {
      return label;
   }

   public DataRef getData() {
      return data;
   }

   public String getTooltip() {
      return tooltip;
   }

   public void setTooltip(String tooltip) {
      this.tooltip = tooltip;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * The resource path of the node's icon, or null.
    */
   public String getIcon() {
      return icon;
   }

   public void addChild(OlapTreeNode child) {
      children.add(child);
   }

   public Enumeration getChildren() {
      return children.elements();
   }

   private String label, tooltip, icon;
   private DataRef data;
   private boolean enabled = true;
   private Vector children = new Vector();
}
