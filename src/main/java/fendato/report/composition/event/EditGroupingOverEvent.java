/*
 * Carries a grouping edit with a name, a new name and group info, and is built in one of two ways.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditGroupingOverEvent, a user step sent to the worksheet service.
 */
public class EditGroupingOverEvent extends WorksheetEvent {
   /**
    * Sets the data type and leaves source and attribute null.
    */
   public EditGroupingOverEvent(String name, String newName, String dataType, Object groupInfo) {
      this.name = name;
      this.newName = newName;
      this.dataType = dataType;
      this.groupInfo = groupInfo;
   }

   /**
    * Sets source and attribute and leaves the data type null. A reader can tell the two forms
    * apart by which getters return null, as long as the sender passes no nulls itself.
    */
   public EditGroupingOverEvent(String name, String newName, Object source, Object attribute, Object groupInfo) {
      this.name = name;
      this.newName = newName;
      this.source = source;
      this.attribute = attribute;
      this.groupInfo = groupInfo;
   }

   public String getName() {
      return name;
   }

   public String getNewName() {
      return newName;
   }

   public String getDataType() {
      return dataType;
   }

   public Object getGroupInfo() {
      return groupInfo;
   }

   public Object getSource() {
      return source;
   }

   public Object getAttribute() {
      return attribute;
   }

   private String name;
   private String newName;
   private String dataType;
   private Object groupInfo;
   private Object source;
   private Object attribute;
}
