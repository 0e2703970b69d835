/*
 * Stand-in for the IDE host's base node viewer (the JBuilder OpenTools API can't be had): makes
 * the viewer and structure components once, on first use.
 */
package com.borland.primetime.viewer;

import com.borland.primetime.ide.Context;
import com.borland.primetime.ide.NodeViewer;

import javax.swing.JComponent;

public abstract class AbstractNodeViewer implements NodeViewer {
   public AbstractNodeViewer(Context context) {
      this.context = context;
   }

   public Context getContext() {
      return context;
   }

   public abstract String getViewerTitle();

   public abstract JComponent createViewerComponent();

   public abstract JComponent createStructureComponent();

   public JComponent getViewerComponent() {
      if(viewerComponent == null) {
         viewerComponent = createViewerComponent();
      }

      return viewerComponent;
   }

   public JComponent getStructureComponent() {
      if(structureComponent == null) {
         structureComponent = createStructureComponent();
      }

      return structureComponent;
   }

   public void viewerActivated(boolean firstTime) {
   }

   public void viewerDeactivated() {
   }

   protected Context context;
   private JComponent viewerComponent;
   private JComponent structureComponent;
}
