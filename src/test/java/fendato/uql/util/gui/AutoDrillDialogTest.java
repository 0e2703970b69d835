/*
 * Three separate event-thread checks of the query field dialogs. The drill dialog must list, as
 * links, the report names from the design runtime, which is swapped for a one-report fake and then
 * put back. The condition editors must hand back a non-ASCII literal unchanged. Disabling the
 * typed value editor must also disable its sub-fields.
 */
package fendato.uql.util.gui;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.design.DesignRuntime;
import fendato.report.design.dataview.DataViewListDialogTest;
import fendato.uql.XDrillInfo;
import java.awt.Component;
import java.awt.Container;
import java.util.*;
import javax.swing.*;
import org.junit.jupiter.api.*;

/**
 * The auto drill dialog of a query field offers the designer's reports as drill links.
 */
public class AutoDrillDialogTest {
   @Test
   public void drillLinksAreTheDesignersReports() throws Exception {
      // The runtime is global, so it is saved here and restored before the assertion.
      DesignRuntime old = DesignRuntime.getRuntime();
      // The fake runtime offers exactly one report name, "sales/summary".
      DesignRuntime.setRuntime(new DataViewListDialogTest.Runtime() {
         public Enumeration getRepletNames() {
            return Collections.enumeration(Arrays.asList("sales/summary"));
         }
      });
      AutoDrillDialog[] dlg = new AutoDrillDialog[1];
      SwingUtilities.invokeAndWait(() -> dlg[0] = new AutoDrillDialog(null, new XDrillInfo()));
      JTree links = null;

      // The tree may be filled after the dialog is built, so this polls up to 50 times at 100 ms
      // until the linkCB tree exists and its root has a child.
      for(int i = 0; i < 50 && (links == null || links.getModel().getChildCount(
         links.getModel().getRoot()) == 0); i++)
      {
         Thread.sleep(100);
         links = find(dlg[0], "linkCB").getTree();
      }

      // Restored before asserting, so a failed assertion cannot leave the fake runtime in place.
      DesignRuntime.setRuntime(old);
      SwingUtilities.invokeAndWait(dlg[0]::dispose);
      assertEquals("sales/summary", String.valueOf(links.getModel().getChild(
         links.getModel().getRoot(), 0)));
   }

   @Test
   public void accentedConditionLoadsIntact() throws Exception {
      fendato.uql.schema.XTypeNode root = new fendato.uql.schema.XTypeNode("q");
      root.addChild(new fendato.uql.schema.StringType("city"));
      // One result slot for each of the three editors, filled on the event thread.
      String[] cond = new String[3];
      SwingUtilities.invokeAndWait(() -> {
         ConditionExpressionEditor editor = new ConditionExpressionEditor();
         editor.setRoot(root);
         // Each editor must accept the condition before it is read back.
         assertTrue(editor.setCondition("city = 'Zürich'"));
         cond[0] = editor.getCondition();
         XConditionEditor xeditor = new XConditionEditor();
         xeditor.setRoot(root);
         assertTrue(xeditor.setCondition("city = 'Zürich'"));
         cond[1] = xeditor.getCondition();
         ConditionEditor ceditor =
            new ConditionEditor(new fendato.uql.schema.StringType("city"), false);
         assertTrue(ceditor.setCondition("city = 'Zürich'"));
         cond[2] = ceditor.getCondition();
      });

      for(String str : cond) {
         // The condition is passed as the message, so a failure shows the text that came back.
         assertTrue(str.contains("Zürich"), str);
      }
   }

   @Test
   public void disabledEditorDisablesItsVariableField() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         XValueTypedEditor editor = new XValueTypedEditor();
         editor.setEnabled(false);
         assertFalse(editor.isEnabled());
         assertFalse(editor.varTF.isEnabled());
         // Both of these sub-components are checked; neither may stay enabled.
         assertFalse(editor.upB.isEnabled() || editor.downB.isEnabled());
      });
   }

   /**
    * Depth-first search by component name; the first match is cast to TreeComboBase and throws
    * ClassCastException if it is another type.
    */
   private static fendato.widget.TreeComboBase find(Container root, String name) {
      for(Component c : root.getComponents()) {
         if(name.equals(c.getName())) {
            return (fendato.widget.TreeComboBase) c;
         }
         else if(c instanceof Container && find((Container) c, name) != null) {
            return find((Container) c, name);
         }
      }

      return null;
   }
}
