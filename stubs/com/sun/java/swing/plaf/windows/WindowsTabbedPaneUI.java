package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Stand-in for the Windows look and feel's tabbed pane look, which only a Windows JDK has: it
 * paints tabs as the basic look does.
 */
public class WindowsTabbedPaneUI extends BasicTabbedPaneUI {
}
