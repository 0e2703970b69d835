/*
 * Drives the designer's configuration dialog without showing it: each test builds a ConfigDialog
 * on a throwaway frame, takes one pane out of its panes table by row and column index, edits that
 * pane and checks what the dialog reports or stores. The one-time setup points the
 * designer.properties system property at a fresh temporary directory, so DesignEnv.save writes
 * there and all tests in the class share that settings file. The license-key test runs the OK
 * listener on the event thread and reads the refusal through DialogWatcher, which waits for the
 * next message box.
 */
package fendato.report.design;

import static org.junit.jupiter.api.Assertions.*;

import fendato.report.ReportEnv;
import fendato.util.gui.DesignEnv;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigDialogTest {
   @BeforeAll
   static void settings() throws Exception {
      // A new temporary directory per run keeps saved settings away from any real
      // designer.properties; only the path is set here, and nothing creates the file yet.
      File dir = Files.createTempDirectory("config").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
   }

   @Test
   void registryPaneChangeIsStoredInTheSettingsFile() throws Exception {
      ConfigDialog dialog = new ConfigDialog(new JFrame());
      // The test takes panes[1][1] as the registry pane; if another pane sits there, the cast
      // throws ClassCastException.
      ConfigDialog.RegistryPane pane = (ConfigDialog.RegistryPane) dialog.panes[1][1];
      Hashtable dict = dialog.getProperties();
      pane.setConfig(dict);
      // the user's choice of a registry folder fills the (read-only) query field
      java.lang.reflect.Field field = pane.getClass().getDeclaredField("queryTF");
      // Reflection reaches the private field, so the test can fill it without going through the
      // folder chooser.
      field.setAccessible(true);
      ((javax.swing.JTextField) field.get(pane)).setText("/data/myquery.xml");

      // After getConfig copies the pane's value into dict, setProperties and then DesignEnv.save
      // carry it on; the checks below read it back both from the file on disk and from ReportEnv,
      // so it must reach both.
      assertTrue(pane.getConfig(dict));
      assertTrue(pane.isChanged());
      dialog.setProperties(dict);
      DesignEnv.save();

      Properties saved = new Properties();

      try(FileInputStream in = new FileInputStream(DesignEnv.getFile())) {
         saved.load(in);
      }

      assertEquals("/data/myquery.xml", saved.getProperty("query.registry.file"));
      assertEquals("/data/myquery.xml", ReportEnv.getProperty("query.registry.file"));
   }

   /**
    * The classpath pane lists each entry once, split on ';' or the path separator.
    */
   @Test
   void classpathPaneListsEachEntry() {
      // The value mixes both separators and repeats a.jar: splitting a.jar, b.jar, c.jar, a.jar
      // gives four entries but three distinct ones, so the list must hold three with c.jar at
      // index 2.
      System.setProperty("report.designer.classpath",
         "a.jar;b.jar" + File.pathSeparator + "c.jar;a.jar");
      ConfigDialog dialog = new ConfigDialog(new JFrame());
      // Cleared right after construction, once the pane has its entries, so the property does not
      // leak into later tests.
      System.clearProperty("report.designer.classpath");
      ConfigDialog.ClasspathPane pane = (ConfigDialog.ClasspathPane) dialog.panes[3][1];
      javax.swing.ListModel list = ElementDialogsTest.find(pane, javax.swing.JList.class).getModel();

      assertEquals(3, list.getSize());
      assertEquals("c.jar", list.getElementAt(2));
      // Entries loaded from the property are not a user edit, so the pane reports no change.
      assertFalse(pane.isChanged());
   }

   @Test
   void okWithATypedKeyIsRefusedAndSavesNothing() throws Exception {
      ConfigDialog dialog = new ConfigDialog(new JFrame());
      ConfigDialog.LicenseKeyPane pane = (ConfigDialog.LicenseKeyPane) dialog.panes[2][1];
      pane.licenseTF.setText("R-1234-5678");
      boolean[] saved = {false};
      dialog.setActionListener(e -> saved[0] = true);

      // Queued rather than run with invokeAndWait: the listener shows a modal message box, and the
      // test thread must stay free to wait for it.
      SwingUtilities.invokeLater(() -> dialog.okListener.actionPerformed(null));

      // Besides the message, the refusal must leave isOK false and must not call the action
      // listener set above, so saved[0] stays false.
      assertEquals("Invalid license key!", DialogWatcher.nextMessage(10000));
      assertFalse(dialog.isOK());
      assertFalse(saved[0]);
   }
}
