/*
 * Stand-in for the IDE host's viewer of a node (the JBuilder OpenTools API can't be had): one tab
 * under an open node.
 */
package com.borland.primetime.ide;

import javax.swing.JComponent;

public interface NodeViewer {
   Context getContext();

   String getViewerTitle();

   /** The viewer's component, made on first use. */
   JComponent getViewerComponent();

   /** The component for the structure view, made on first use; may be null. */
   JComponent getStructureComponent();

   /** Called as the viewer's tab is activated, before it becomes the active viewer. */
   void viewerActivated(boolean firstTime);

   void viewerDeactivated();
}
