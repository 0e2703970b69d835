package fendato.report.design.help;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The about dialog shows the product and the system info tabs; OK closes it.
 */
public class AboutDialogTest {
   @Test
   public void okClosesAbout() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         AboutDialog dialog = new AboutDialog((Frame) null);
         dialog.setVisible(true);
         JTabbedPane tabs = (JTabbedPane) find(dialog.getContentPane(), JTabbedPane.class);
         assertEquals(2, tabs.getTabCount());
         assertTrue(tabs.getComponentAt(1) instanceof SystemInfoPanel);
         ((AbstractButton) find(dialog.getContentPane(), OK.class)).doClick();
         assertFalse(dialog.isDisplayable(), "OK disposes the dialog");
      });
   }

   /**
    * Stands for the OK button in find.
    */
   private static class OK {
   }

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
