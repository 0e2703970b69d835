/*
 * Holds the four values given at construction and hands them back through getters. There are no
 * setters, so they stay fixed. Parent and refresh event are typed Object, so a reader casts them
 * to whatever types the sender used.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * AddAssetEvent, a user step sent to the worksheet service.
 */
public class AddAssetEvent extends WorksheetEvent {
   public AddAssetEvent(String name, Object parent, String type, Object refreshEvent) {
      this.name = name;
      this.parent = parent;
      this.type = type;
      this.refreshEvent = refreshEvent;
   }

   public String getName() {
      return name;
   }

   public Object getParent() {
      return parent;
   }

   public String getType() {
      return type;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private String name;
   private Object parent;
   private String type;
   private Object refreshEvent;
}
