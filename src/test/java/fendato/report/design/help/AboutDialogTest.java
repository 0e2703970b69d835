/*
 * Checks that the about dialog holds a two-tab pane whose second tab is the system info panel and
 * that OK disposes it, and that the designer's help listener opens a viewer on the designer's help
 * set at the "designer" ID. Both tests locate components through find's depth-first walk, where
 * the OK marker class asks for a button whose text is "OK" instead of a type match. The help test
 * polls the open windows for a viewer, since it may not be showing when the listener returns.
 */
package fendato.report.design.help;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.design.Designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The about dialog shows the product and the system info tabs; OK closes it.
 */
public class AboutDialogTest {
   @Test
   public void okClosesAbout() throws Exception {
      // Runs on the event thread; a failed assertion inside reaches the test wrapped in an
      // InvocationTargetException.
      SwingUtilities.invokeAndWait(() -> {
         // The cast picks the Frame constructor for the null owner.
         AboutDialog dialog = new AboutDialog((Frame) null);
         dialog.setVisible(true);
         JTabbedPane tabs = (JTabbedPane) find(dialog.getContentPane(), JTabbedPane.class);
         assertEquals(2, tabs.getTabCount());
         assertTrue(tabs.getComponentAt(1) instanceof SystemInfoPanel);
         ((AbstractButton) find(dialog.getContentPane(), OK.class)).doClick();
         // A hidden dialog would still be displayable, so this tells dispose apart from hiding.
         assertFalse(dialog.isDisplayable(), "OK disposes the dialog");
      });
   }

   /**
    * Help Topics (the designer's help listener) opens the help viewer on the designer's help
    * set, whose map finds the help IDs that the dialogs name.
    */
   @Test
   public void helpTopicsOpensViewer() throws Exception {
      HelpSet hs = Designer.getHelpSet();
      // Checks the map first, so a failure here points at the help set rather than the viewer.
      assertTrue(hs.getCombinedMap().isValidID("popup.deploy.url", hs));
      SwingUtilities.invokeAndWait(() -> Designer.getHelpListener().actionPerformed(
         new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, "Help Topics")));
      JHelp help = null;

      // At most 100 waits of 50 ms, ending once a viewer is found; if none is found, help stays
      // null and the next assertion fails.
      for(int i = 0; help == null && i < 100; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            // Keeps an earlier match when a later window holds no viewer.
            help = win.isShowing() && find(win, JHelp.class) != null ?
               (JHelp) find(win, JHelp.class) : help;
         }
      }

      assertEquals("designer", help.getModel().getCurrentID().id);
      Window win = SwingUtilities.getWindowAncestor(help);
      // Closes the viewer so its window is not left showing for later tests.
      SwingUtilities.invokeAndWait(win::dispose);
   }

   /**
    * Stands for the OK button in find.
    */
   private static class OK {
   }

   /**
    * Depth-first in component order, returning the first match or null.
    */
   private static Component find(Container cont, Class cls) {
      for(Component comp : cont.getComponents()) {
         if(cls == OK.class ? comp instanceof AbstractButton &&
            "OK".equals(((AbstractButton) comp).getText().trim()) : cls.isInstance(comp))
         {
            return comp;
         }

         if(comp instanceof Container) {
            Component found = find((Container) comp, cls);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }
}
