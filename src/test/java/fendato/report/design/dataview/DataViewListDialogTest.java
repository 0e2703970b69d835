/*
 * Tests for the data view list dialog that drive real Swing windows from the test thread, then
 * check the report model. Each test builds a StyleSheet holding one data view and opens
 * DataViewListDialog with the stub Runtime below. The windows are then found by polling
 * Window.getWindows, and their controls by a depth-first walk of the component tree. Button clicks
 * run on the event thread, and only once the dialogs have closed are the report's data views and
 * bindings checked.
 */
package fendato.report.design.dataview;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.report.design.DesignRuntime;
import fendato.report.internal.DesignSession;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.Builder;
import fendato.uql.builder.XBuildView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Renaming a data view in the data view list renames it in the report and in the elements
 * bound to it.
 */
public class DataViewListDialogTest {
   @Test
   public void renameReachesBoundElement() throws Exception {
      StyleSheet report = new StyleSheet();
      DataView view = new DataView("sales");
      // The query source is checked only at the end, after the template has been written and read
      // back, to show that it survives under the new name.
      view.setSourceAttr(new SourceAttr(SourceAttr.QUERY, "db", "orders"));
      report.addDataView(view);
      TableElementDef table = new TableElementDef(report);
      report.addElement(table);
      // The table refers to the data view by the string "sales", so the rename has to update this
      // attribute as well as the view itself.
      DataViewAttr attr = new DataViewAttr();
      attr.setDataViewName("sales");
      table.setDataViewAttr(attr);

      SwingUtilities.invokeAndWait(() ->
         DataViewListDialog.show(null, null, new Runtime(), report, null));
      Window list = find(DataViewListDialog.class);
      // The click is posted with invokeLater so that the test thread can go on polling for the
      // window it opens, even if that window blocks the event thread.
      SwingUtilities.invokeLater(() -> {
         ((JList) find(list, JList.class, null)).setSelectedIndex(0);
         ((AbstractButton) find(list, AbstractButton.class, "Properties")).doClick();
      });
      Window prop = find(DataViewProperty.class);
      SwingUtilities.invokeAndWait(() -> {
         ((JTextField) find(prop, JTextField.class, null)).setText("east");
         ((AbstractButton) find(prop, AbstractButton.class, "OK")).doClick();
      });
      SwingUtilities.invokeAndWait(() ->
         ((AbstractButton) find(list, AbstractButton.class, "Close")).doClick());

      assertEquals("east", report.getDataView(0).getName());
      assertEquals("east", table.getDataViewAttr().getDataViewName());

      // the data views are saved and opened with the template
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Writing the template to memory and reading it back as a new ReportSheet shows that the
      // renamed view is stored under "east".
      Builder.getBuilder(Builder.TEMPLATE, out).write(report);
      ReportSheet copy = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(out.toByteArray())).read();
      assertEquals("orders", copy.getDataView("east").getSourceAttr().getSource());
   }

   /**
    * Closing the delete prompt instead of answering it keeps the data view.
    */
   @Test
   public void closingTheDeletePromptKeepsTheView() throws Exception {
      StyleSheet report = new StyleSheet();
      report.addDataView(new DataView("sales"));

      SwingUtilities.invokeAndWait(() ->
         DataViewListDialog.show(null, null, new Runtime(), report, null));
      Window list = find(DataViewListDialog.class);
      SwingUtilities.invokeLater(() -> {
         ((JList) find(list, JList.class, null)).setSelectedIndex(0);
         ((AbstractButton) find(list, AbstractButton.class, "Delete")).doClick();
      });
      Window prompt = null;

      // Polls up to 100 times with 50 ms pauses, about five seconds, until some showing window
      // contains a JOptionPane.
      for(int i = 0; prompt == null && i < 100; i++) {
         for(Window win : Window.getWindows()) {
            if(win.isShowing() && find((Container) win, javax.swing.JOptionPane.class,
               null) != null)
            {
               prompt = win;
            }
         }

         Thread.sleep(50);
      }

      Window dlg = prompt;
      assertNotNull(dlg, "the delete prompt");
      // Sending WINDOW_CLOSING closes the prompt as the title bar would, without pressing any of
      // its option buttons.
      SwingUtilities.invokeAndWait(() -> dlg.dispatchEvent(
         new java.awt.event.WindowEvent(dlg, java.awt.event.WindowEvent.WINDOW_CLOSING)));
      SwingUtilities.invokeAndWait(() ->
         ((AbstractButton) find(list, AbstractButton.class, "Close")).doClick());

      assertEquals(1, report.getDataViewCount());
   }

   /**
    * Waits up to about five seconds for a showing window of the given class, then fails the test
    * with an AssertionError.
    */
   public static Window find(Class cls) throws Exception {
      for(int i = 0; i < 100; i++) {
         for(Window win : Window.getWindows()) {
            if(cls.isInstance(win) && win.isShowing()) {
               return win;
            }
         }

         Thread.sleep(50);
      }

      throw new AssertionError(cls + " is not shown");
   }

   /**
    * A non-null text only matches buttons with exactly that label, so other component kinds never
    * match once text is given. Returns null if nothing in the tree matches.
    */
   private static Component find(Container cont, Class cls, String text) {
      for(Component comp : cont.getComponents()) {
         if(cls.isInstance(comp) && (text == null ||
            comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())))
         {
            return comp;
         }

         if(comp instanceof Container) {
            Component found = find((Container) comp, cls, text);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }

   /**
    * A minimal DesignRuntime: most methods do nothing, getBuilder gives null, and sessions come
    * from the shared design session.
    */
   public static class Runtime extends DesignRuntime {
      public void restart() {
      }

      public XSessionManager getSessionManager() {
         return DesignSession.getDesignSession();
      }

      public XBuildView getBuilder() {
         return null;
      }

      public void setStatus(String str) {
      }

      public void setEnabled() {
      }

      public void setSelected(Object sel, boolean state) {
      }

      public boolean isSelected(Object sel) {
         return false;
      }
   }
}
