package fendato.uql.asset;

import fendato.uql.erm.DataRef;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;

import java.io.Serializable;

/**
 * A variable of a worksheet: a named value the user enters, which the
 * conditions of the tables refer to.
 */
public class AssetVariable implements Serializable, Cloneable {
   public AssetVariable() {
   }

   public AssetVariable(String name) {
      this.name = name;
   }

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

   public Object[] getValues() {
      return values;
   }

   public void setValues(Object[] values) {
      this.values = values;
   }

   /**
    * Get the labels of the values offered.
    */
   public Object[] getChoices() {
      return choices;
   }

   public void setChoices(Object[] choices) {
      this.choices = choices;
   }

   /**
    * Get how the choices are shown: 0 a combo box.
    */
   public int getDisplayStyle() {
      return style;
   }

   public void setDisplayStyle(int style) {
      this.style = style;
   }

   /**
    * Get the table the choices come from, null for listed choices.
    */
   public String getTableName() {
      return table;
   }

   public void setTableName(String table) {
      this.table = table;
   }

   public DataRef getLabelAttribute() {
      return labelAttr;
   }

   public void setLabelAttribute(DataRef labelAttr) {
      this.labelAttr = labelAttr;
   }

   public DataRef getValueAttribute() {
      return valueAttr;
   }

   public void setValueAttribute(DataRef valueAttr) {
      this.valueAttr = valueAttr;
   }

   public XTypeNode getTypeNode() {
      return typeNode;
   }

   public void setTypeNode(XTypeNode typeNode) {
      this.typeNode = typeNode;
   }

   /**
    * Get the default value.
    */
   public XValueNode getValueNode() {
      return valueNode;
   }

   public void setValueNode(XValueNode valueNode) {
      this.valueNode = valueNode;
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
   private Object[] values;
   private Object[] choices;
   private int style;
   private String table;
   private DataRef labelAttr;
   private DataRef valueAttr;
   private XTypeNode typeNode = new XTypeNode("string");
   private XValueNode valueNode;
}
