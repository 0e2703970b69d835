package fendato.uql.schema;

import java.io.Serializable;

/**
 * A variable the user gives a value to when a query or report runs: its type, default value,
 * prompt, and the choices offered (a list, or the values of a choice query).
 */
public class UserVariable implements Cloneable, Serializable {
   public UserVariable() {
   }

   public UserVariable(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * The label shown to the user; the name where no alias is set.
    */
   public String getAlias() {
      return alias == null || alias.length() == 0 ? name : alias;
   }

   public void setAlias(String alias) {
      this.alias = alias;
   }

   public XTypeNode getTypeNode() {
      return type;
   }

   public void setTypeNode(XTypeNode type) {
      this.type = type;
   }

   public XValueNode getValueNode() {
      return value;
   }

   public void setValueNode(XValueNode value) {
      this.value = value;

      if(value != null && value.getType() != null && (type == null || !type.isPrimitive() ||
         !type.getType().equals(value.getType())))
      {
         type = XSchema.createPrimitiveType(value.getType());
      }
   }

   /**
    * The default value.
    */
   public Object getValue() {
      return value == null ? null : value.getValue();
   }

   /**
    * The query whose first column gives the choices.
    */
   public String getChoiceQuery() {
      return choiceQuery;
   }

   public void setChoiceQuery(String query) {
      this.choiceQuery = query;
   }

   /**
    * The labels of the choices.
    */
   public Object[] getChoices() {
      return choices;
   }

   public void setChoices(Object[] choices) {
      this.choices = choices;
   }

   /**
    * The values of the choices, one for each label.
    */
   public Object[] getValues() {
      return values;
   }

   public void setValues(Object[] values) {
      this.values = values;
   }

   public boolean isPrompt() {
      return prompt;
   }

   public void setPrompt(boolean prompt) {
      this.prompt = prompt;
   }

   public boolean isMultipleSelection() {
      return multiple;
   }

   public void setMultipleSelection(boolean multiple) {
      this.multiple = multiple;
   }

   public boolean isSortValue() {
      return sortValue;
   }

   public void setSortValue(boolean sortValue) {
      this.sortValue = sortValue;
   }

   public boolean isCustomization() {
      return customization;
   }

   public void setCustomization(boolean customization) {
      this.customization = customization;
   }

   /**
    * The query, data source or report that defines the variable.
    */
   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   /**
    * Check if the variable is defined in a report rather than a query.
    */
   public boolean isEmbedded() {
      return embedded;
   }

   public void setEmbedded(boolean embedded) {
      this.embedded = embedded;
   }

   public Object clone() {
      try {
         UserVariable var = (UserVariable) super.clone();
         var.type = type == null ? null : (XTypeNode) type.clone();
         var.value = value == null ? null : (XValueNode) value.clone();
         return var;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Same definition: name, label, type, default value, choices and prompt options (an edited
    * variable is told from the one it was made from by this).
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof UserVariable) || name == null) {
         return false;
      }

      UserVariable var = (UserVariable) obj;
      return name.equals(var.name) && getAlias().equals(var.getAlias()) &&
         java.util.Objects.equals(type == null ? null : type.getType(),
                                  var.type == null ? null : var.type.getType()) &&
         java.util.Objects.equals(getValue(), var.getValue()) &&
         java.util.Objects.equals(choiceQuery, var.choiceQuery) &&
         java.util.Arrays.equals(choices, var.choices) &&
         java.util.Arrays.equals(values, var.values) && prompt == var.prompt &&
         multiple == var.multiple && sortValue == var.sortValue &&
         customization == var.customization && embedded == var.embedded;
   }

   public int hashCode() {
      return name == null ? 0 : name.hashCode();
   }

   public String toString() {
      return getAlias();
   }

   private String name;
   private String alias;
   private XTypeNode type = new StringType();
   private XValueNode value;
   private String choiceQuery;
   private Object[] choices;
   private Object[] values;
   private boolean prompt = true;
   private boolean multiple;
   private boolean sortValue;
   private boolean customization;
   private boolean embedded;
   private String source;
}
