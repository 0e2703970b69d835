/*
 * Stand-in for the IDE host's status line (the JBuilder OpenTools API can't be had).
 */
package com.borland.primetime.ide;

import javax.swing.JLabel;

public class StatusView extends JLabel {
   public StatusView() {
      super(" ");
   }
}
