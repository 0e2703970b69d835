/*
 * Carries a folder name, a parent and a refresh event, fixed at construction and only read back
 * through getters. The parent and refresh event are plain Objects, and the class derives from
 * AssetEvent, not WorksheetEvent.
 */
package fendato.report.composition.event;

import fendato.report.composition.AssetEvent;

/**
 * AddFolderEvent, a user step sent to the worksheet service.
 */
public class AddFolderEvent extends AssetEvent {
   public AddFolderEvent(String name, Object parent, Object refreshEvent) {
      this.name = name;
      this.parent = parent;
      this.refreshEvent = refreshEvent;
   }

   public String getName() {
      return name;
   }

   public Object getParent() {
      return parent;
   }

   public Object getRefreshEvent() {
      return refreshEvent;
   }

   private String name;
   private Object parent;
   private Object refreshEvent;
}
