/*
 * Installs a design runtime whose session manager is the design session and whose other hooks do
 * nothing or return null or false, then builds an IDE design view on a new style sheet. On the
 * event thread the view shows the sheet and has its focus handler called, and the Text and
 * Separator palette buttons are clicked, found by tool tip through button's depth-first walk. The
 * assertions check that both elements land in the sheet with the separator first.
 */
package fendato.report.design.ide;

import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.SeparatorElementDef;
import fendato.report.internal.TextElementDef;
import fendato.uql.builder.XBuildView;

import java.awt.Component;
import java.awt.Container;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The design view an IDE shows: its palette inserts elements into the report it shows.
 */
public class IDEDesignViewTest {
   @Test
   public void paletteInsertsIntoTheShownReport() throws Exception {
      // the IDE's part: a runtime that gives the design session
      DesignRuntime.setRuntime(new DesignRuntime() {
         public void restart() {
         }

         // Only the session manager answers with a real object; the other hooks stay inert for
         // this test.
         public XSessionManager getSessionManager() {
            return DesignSession.getDesignSession();
         }

         public XBuildView getBuilder() {
            return null;
         }

         public void setStatus(String msg) {
         }

         public void setEnabled() {
         }

         public void setSelected(Object sel, boolean state) {
         }

         public boolean isSelected(Object sel) {
            return false;
         }
      });

      StyleSheet sheet = new StyleSheet();

      SwingUtilities.invokeAndWait(() -> {
         IDEDesignView view = new IDEDesignView(sheet);
         // Shows the sheet in the view; the focus handler is then called directly, with no event
         // and no window shown.
         view.print(sheet);
         view.focusGained(null);
         button(view, "Text").doClick();
         button(view, "Separator").doClick();
      });

      // Two clicks, two elements: neither click may add more than one.
      assertEquals(2, sheet.getElementCount());
      // the separator goes in before the text, which the insert left selected
      assertTrue(sheet.getElement(0) instanceof SeparatorElementDef);
      assertTrue(sheet.getElement(1) instanceof TextElementDef);
   }

   /**
    * The palette button of a tool tip.
    */
   static AbstractButton button(Container cont, String tip) {
      // Depth-first; the first button with the exact tool tip wins, null when none has it.
      for(Component comp : cont.getComponents()) {
         if(comp instanceof AbstractButton && tip.equals(((AbstractButton) comp).getToolTipText())) {
            return (AbstractButton) comp;
         }
         else if(comp instanceof Container) {
            AbstractButton button = button((Container) comp, tip);

            if(button != null) {
               return button;
            }
         }
      }

      return null;
   }
}
