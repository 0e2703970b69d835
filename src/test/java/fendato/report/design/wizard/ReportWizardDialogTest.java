/*
 * Drives the new report dialog and its wizards on the Swing event thread. One test opens the
 * dialog, checks its tabbed pane and clicks OK. Another builds a report from a registered meta
 * template, and a third closes a wizard window. The recursive find helper walks the component tree
 * to reach the tab pane and the OK button.
 */
package fendato.report.design.wizard;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.LibManager;
import fendato.report.MetaStyleSheet;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.TextElementDef;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The new report dialog lists the wizards of wizard.xml by type; OK runs the selected wizard
 * and gives the report it made.
 */
public class ReportWizardDialogTest {
   @Test
   public void okRunsSelectedWizard() throws Exception {
      // Points designer.properties at a freshly created, empty temporary file, since
      // createTempFile makes the file on disk before its path is stored.
      System.setProperty("designer.properties",
         File.createTempFile("designer", ".properties").getPath());
      // A one-element array lets the lambda that runs on the event thread hand the dialog back to
      // the test thread, because a lambda cannot assign a local variable.
      ReportWizardDialog[] dialog = new ReportWizardDialog[1];
      // invokeAndWait blocks until the block has run, so the dialog exists and OK has been clicked
      // before getReport is read below. An assertion failing inside the block comes back wrapped
      // in an InvocationTargetException.
      SwingUtilities.invokeAndWait(() -> {
         dialog[0] = new ReportWizardDialog((Frame) null);
         // With a null text, the first JTabbedPane met in the depth-first walk is the match.
         JTabbedPane tabs = (JTabbedPane) find(dialog[0].getContentPane(), JTabbedPane.class,
            null);
         assertEquals(2, tabs.getTabCount());
         assertEquals("Create Blank Report", tabs.getComponentAt(0).getName());
         ((AbstractButton) find(dialog[0].getContentPane(), AbstractButton.class, "OK"))
            .doClick();
      });

      // This runs on the test thread after invokeAndWait has returned, so the click above has
      // already finished.
      ReportSheet report = dialog[0].getReport();
      assertTrue(report instanceof TabularSheet, "the first wizard makes a tabular report");
   }

   /**
    * A report made from a meta template is the plain report of its kind with its elements.
    */
   @Test
   public void metaTemplateMakesPlainReport() throws Exception {
      MetaStyleSheet meta = new MetaStyleSheet();
      meta.addElement(new TextElementDef(meta, "Sales"));
      LibManager.getManager().setMetaReport("letter", meta);

      ReportSheet report = new MetaTemplateReportWizard("letter").show(null);
      assertEquals(StyleSheet.class, report.getClass());
      assertEquals("Sales", ((TextElementDef) report.getElement("Text1")).getText());
      assertEquals("letter", report.getMetaTemplate());
   }

   /**
    * Closing a wizard by its window's close button cancels it, as Cancel does.
    */
   @Test
   public void closedWizardIsCanceled() throws Exception {
      WizardDialog[] dialog = new WizardDialog[1];
      SwingUtilities.invokeAndWait(() -> {
         dialog[0] = new WizardDialog(null);
         dialog[0].dispatchEvent(new java.awt.event.WindowEvent(dialog[0],
            java.awt.event.WindowEvent.WINDOW_CLOSING));
      });
      assertTrue(dialog[0].isCanceled());
   }

   /**
    * Searches depth-first, parents before children, and returns the first match or null. A
    * component matches when it is an instance of cls and either text is null or it is a button
    * whose label equals text. With a non-null text, a component that is not a button never
    * matches.
    */
   private static Component find(Container cont, Class cls, String text) {
      for(Component comp : cont.getComponents()) {
         if(cls.isInstance(comp) && (text == null ||
            comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())))
         {
            return comp;
         }

         // A component that does not match is still searched as a container, so buttons nested
         // inside panels are reached.
         if(comp instanceof Container) {
            Component found = find((Container) comp, cls, text);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }
}
