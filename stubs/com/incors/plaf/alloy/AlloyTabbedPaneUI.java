package com.incors.plaf.alloy;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Stand-in for the Alloy look and feel's tabbed pane look, which can't be had here: it paints
 * tabs as the basic look does.
 */
public class AlloyTabbedPaneUI extends BasicTabbedPaneUI {
}
