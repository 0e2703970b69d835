/*
 * Drives the designer's modal and docked dialogs from a test thread the way a user would. setUp
 * gives each test a temporary directory for designer.properties and the library file and builds a
 * Designer on the event thread; tearDown disposes it. A command that opens a modal dialog is
 * queued with invokeLater, usually through showing, so the event thread can run the dialog's own
 * loop while the test thread polls Window.getWindows for it. The dialog is then filled in and
 * confirmed with invokeAndWait, and the report or library is checked afterwards. Message boxes are
 * read through DialogWatcher, and components are found by type, label or predicate with
 * ElementDialogsTest.find.
 */
package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportEnv;
import fendato.report.TabularSheet;
import fendato.util.team.LockRepository;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static fendato.report.design.ElementDialogsTest.find;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Dialogs the designer opens modally: the library's save dialog and the grid cell property
 * dialog of a tabular report.
 */
public class DesignerDialogsTest {
   @BeforeEach
   public void setUp() throws Exception {
      // A new directory for each test keeps one test's settings and library file from reaching
      // another.
      dir = Files.createTempDirectory("designer-dialogs").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      SwingUtilities.invokeAndWait(() -> {
         designer = new Designer();
         designer.setExitOnClose(false);
      });
   }

   @AfterEach
   public void tearDown() throws Exception {
      SwingUtilities.invokeAndWait(() -> designer.dispose());
   }

   /**
    * Run a command that shows a modal dialog, and give the dialog of a class once it shows.
    */
   private static <T extends Window> T showing(Runnable cmd, Class<T> cls) throws Exception {
      // Queued rather than run with invokeAndWait: showing a modal dialog blocks until it closes,
      // so the test thread would never get to look for it.
      SwingUtilities.invokeLater(cmd);

      // Checks every 50 ms for up to 100 rounds, about 5 seconds, and returns the first showing
      // window of the class, so another open dialog of that class could be picked instead.
      for(int i = 0; i < 100; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            if(cls.isInstance(win) && win.isShowing()) {
               return cls.cast(win);
            }
         }
      }

      // fail always throws; returning its result only lets the method end with a value of type T.
      return fail("no dialog " + cls.getSimpleName());
   }

   /**
    * A new bean saved from its frame is named, with its comment, in the library's save dialog
    * and keeps its bean properties;
    * it stays locked by this user while it is open, and closing it releases the lock.
    */
   @Test
   public void beanSavedToLibraryWithComment() throws Exception {
      DesignFrame[] frame = new DesignFrame[1];
      SwingUtilities.invokeAndWait(() -> {
         frame[0] = designer.addFrame(new BeanSheet(), null);
         // The bean property Title is tied to the Text property of the element with the id just
         // inserted.
         String id = frame[0].getDesignPane().insertText(true);
         ((BeanSheet) frame[0].getReport()).setBeanPropertyDefinition("Title",
            new fendato.report.BeanPropertyDefinition(id, "Text", String.class));
      });
      // Saving the new bean opens the library's save dialog; the first showing JDialog is taken as
      // that dialog.
      javax.swing.JDialog dlg = showing(() -> designer.save(), javax.swing.JDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         // Only an editable text field is taken for the name.
         find(dlg, JTextField.class, f -> f.isEditable()).setText("Logo");
         find(dlg, JTextArea.class).setText("the logo");
         find(dlg, javax.swing.JButton.class, "OK").doClick();
      });

      SwingUtilities.invokeAndWait(() -> {
         // These run after the OK click has finished: one element saved, comment and bean property
         // kept, the frame renamed and unchanged, and the bean's lock held until close and gone
         // after it.
         LibManager lib = LibManager.getManager();
         assertEquals(1, lib.getBean("Logo").getElementCount());
         assertEquals("the logo", lib.getBeanComment("Logo"));
         assertNotNull(lib.getBean("Logo").getBeanPropertyDefinition("Title"));
         assertEquals("Logo", frame[0].getFileName());
         assertFalse(frame[0].isChanged());
         assertNotNull(LockRepository.Center.getRepository("bean").getLock("bean", "Logo"));
         assertTrue(designer.close(frame[0]));
         assertNull(LockRepository.Center.getRepository("bean").getLock("bean", "Logo"));
      });
   }

   /**
    * The Properties item of a grid cell's popup menu opens the cell property dialog; its row
    * height, orientation and background are kept by the report through a save and an open.
    */
   @Test
   public void gridCellPropertySurvivesSaveAndOpen() throws Exception {
      File file = new File(dir, "grid.srt");
      TabularDesignPane[] pane = new TabularDesignPane[1];
      JMenuItem[] item = new JMenuItem[1];
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = (TabularDesignPane) designer.addFrame(new TabularSheet(3, 3), null)
            .getDesignPane();
         pane[0].setEditLayout(true);
         pane[0].setSelectedCells(new Rectangle(1, 1, 1, 1));
         // Layout editing is on and cell (1,1) is selected before the popup is asked for; the test
         // expects the popup to offer a Properties... item for that cell.
         JPopupMenu menu = pane[0].getPopupMenu(new Point(0, 0));
         item[0] = find(menu, JMenuItem.class, "Properties...");
      });
      // The click is queued because the cell property dialog is modal.
      GridCellProperty dlg = showing(() -> item[0].doClick(), GridCellProperty.class);
      SwingUtilities.invokeAndWait(() -> {
         JTabbedPane tabs = find(dlg, JTabbedPane.class);
         // The test takes tab 1 for background and tab 2 for row settings; if the order differs,
         // the cast or the lookups fail.
         Container bg = (Container) tabs.getComponentAt(1);
         find(bg, javax.swing.JRadioButton.class, "Color").doClick();
         find(bg, TypedColorComboBox.class).setSelectedColor(Color.yellow);
         Container row = (Container) tabs.getComponentAt(2);
         // a new row is not one that fills the last page
         assertFalse(find(row, javax.swing.JCheckBox.class, "Fill Last Page").isSelected());
         find(row, fendato.util.gui.NumField.class).setText("30");
         // Landscape is expected to come back as row orientation 0 after reopening.
         find(row, javax.swing.JRadioButton.class, "Landscape").doClick();
         find(dlg, javax.swing.JButton.class, "OK").doClick();
         // Saved right after OK returns, on the same event-thread task, so the file holds the
         // edited sheet.
         assertTrue(pane[0].save(file.getPath()));
      });

      SwingUtilities.invokeAndWait(() -> {
         try {
            // open can throw a checked exception, which a Runnable cannot pass on, so it becomes a
            // test failure.
            designer.open(file.getPath());
         }
         catch(Exception ex) {
            fail(ex);
         }

         TabularSheet sheet = (TabularSheet) designer.getActiveFrame().getReport();
         // The reopened report is the active frame; it must carry the background of cell (1,1) and
         // the height and orientation of row 1.
         assertEquals(Color.yellow, sheet.getCellBackground(1, 1));
         assertEquals(30, sheet.getMinRowHeight(1));
         assertEquals(Integer.valueOf(0), sheet.getRowOrientation(1));
      });
   }

   /**
    * A negative column width is refused before anything is set: the row height typed with it
    * stays off the report.
    */
   @Test
   public void negativeColumnWidthSetsNothing() throws Exception {
      TabularDesignPane[] pane = new TabularDesignPane[1];
      JMenuItem[] item = new JMenuItem[1];
      SwingUtilities.invokeAndWait(() -> {
         pane[0] = (TabularDesignPane) designer.addFrame(new TabularSheet(3, 3), null)
            .getDesignPane();
         pane[0].setEditLayout(true);
         pane[0].setSelectedCells(new Rectangle(1, 1, 1, 1));
         item[0] = find(pane[0].getPopupMenu(new Point(0, 0)), JMenuItem.class, "Properties...");
      });
      GridCellProperty dlg = showing(() -> item[0].doClick(), GridCellProperty.class);
      TabularSheet sheet = (TabularSheet) pane[0].getReport();
      // The row height is read before editing; the row tab then gets this value plus 30 and the
      // column tab gets -5, and OK is queued so its modal refusal does not block the test thread.
      int height = sheet.getMinRowHeight(1);
      SwingUtilities.invokeAndWait(() -> {
         JTabbedPane tabs = find(dlg, JTabbedPane.class);
         find((Container) tabs.getComponentAt(2), fendato.util.gui.NumField.class)
            .setText(String.valueOf(height + 30));
         find((Container) tabs.getComponentAt(3), fendato.util.gui.NumField.class).setText("-5");
      });
      SwingUtilities.invokeLater(() -> find(dlg, javax.swing.JButton.class, "OK").doClick());
      // Only the appearance of some message within 5 seconds is checked, not its text.
      assertNotNull(DialogWatcher.nextMessage(5000));
      SwingUtilities.invokeAndWait(() -> {
         // Equality with the height read before shows that nothing was applied, not even the valid
         // height typed with the bad width.
         assertEquals(height, sheet.getMinRowHeight(1));
         // The dialog stays open after the refusal, so it is disposed here.
         dlg.dispose();
      });
   }

   /**
    * After the last highlight is deleted, edits to the highlight shown in its place are kept.
    */
   @Test
   public void highlightEditedAfterDeletingTheLastIsKept() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         fendato.report.filter.HighlightGroup group = new fendato.report.filter.HighlightGroup();
         // With a and b in the group, selecting index 1 (b) and deleting it leaves a shown, and
         // the foreground edit that follows must land on a.
         group.addHighlight("a", new fendato.report.filter.TextHighlight());
         group.addHighlight("b", new fendato.report.filter.TextHighlight());
         HighlightPane pane = new HighlightPane();
         pane.setValidating(false);
         pane.setHighlightGroup(group);
         // populate runs after the group is set, so the list holds a and b when index 1 is
         // selected.
         pane.populate();
         find(pane, javax.swing.JList.class).setSelectedIndex(1);
         find(pane, javax.swing.JButton.class, "Delete").doClick();
         find(pane, javax.swing.JCheckBox.class, "Foreground").doClick();
         find(pane, TypedColorComboBox.class).setSelectedColor(Color.red);
         assertEquals(Color.red, pane.getHighlightGroup().getHighlight("a").getForeground());
      });
   }

   /**
    * A highlight made in the docked highlight view (named in its dialog, with a color and a
    * condition from the condition dialog) is set on the selected text and kept by a template.
    */
   @Test
   public void highlightViewSetsElementHighlight() throws Exception {
      fendato.report.internal.TextElementDef[] text = {null};
      HighlightPropertyView[] view = {null};
      SwingUtilities.invokeAndWait(() -> {
         DesignPane pane = designer.addFrame(new fendato.report.StyleSheet(), null)
            .getDesignPane();
         text[0] = (fendato.report.internal.TextElementDef) pane.getElement(pane.insertText(true));
         // The highlight view is found among the designer window's own components, not in a
         // separate dialog.
         view[0] = find(designer, HighlightPropertyView.class);
         view[0].populate();
      });
      // New asks for the highlight's name in a modal JDialog; big is typed there and confirmed.
      Window name = showing(() -> find(view[0], javax.swing.JButton.class, "New").doClick(),
                            javax.swing.JDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         find(name, JTextField.class).setText("big");
         find(name, javax.swing.JButton.class, "OK").doClick();
      });
      SwingUtilities.invokeAndWait(() -> {
         find(view[0], javax.swing.JCheckBox.class, "Foreground").doClick();
         find(view[0], TypedColorComboBox.class).setSelectedColor(Color.red);
      });
      // ConditionDialog is modal; only a showing field named texteditor.textfield takes the value
      // Text, and Append adds it as one condition before OK.
      ConditionDialog cond = showing(() -> find(view[0], javax.swing.JButton.class,
         "Edit Condition").doClick(), ConditionDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         find(cond, JTextField.class, f -> "texteditor.textfield".equals(f.getName()) &&
            f.isShowing()).setText("Text");
         find(cond, javax.swing.JButton.class, "Append").doClick();
         find(cond, javax.swing.JButton.class, "OK").doClick();
      });
      // (a modal dialog's command ends once its own event loop has returned)
      SwingUtilities.invokeAndWait(() -> {
         // update must return true before the element is checked.
         assertTrue(view[0].update());

         try {
            // The report is written as a template to memory and read back, so the loop checks the
            // live element and the reread one alike: one highlight named big, red foreground, one
            // condition.
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            fendato.report.io.Builder.getBuilder(fendato.report.io.Builder.TEMPLATE, out)
               .write(text[0].getReport());
            fendato.report.internal.TextBased read = (fendato.report.internal.TextBased)
               fendato.report.io.Builder.getBuilder(fendato.report.io.Builder.TEMPLATE,
               new java.io.ByteArrayInputStream(out.toByteArray())).read().getElement(0);

            for(fendato.report.filter.HighlightGroup group : new fendato.report.filter
                   .HighlightGroup[] {text[0].getHighlightGroup(), read.getHighlightGroup()})
            {
               assertArrayEquals(new String[] {"big"}, group.getNames());
               fendato.report.filter.Highlight big = group.getHighlight("big");
               assertEquals(Color.red, big.getForeground());
               assertEquals(1, big.getConditionGroup().getSize());
            }
         }
         catch(Exception ex) {
            fail(ex);
         }
      });
   }

   /**
    * The console's Submit Bug sends the last error shown, with the description typed, to the
    * address the designer setting bug.report.url names.
    */
   @Test
   public void consoleSubmitsBugToSetAddress() throws Exception {
      // A receiver on a free port stores what is posted under dir/received; bug.report.url then
      // points the console's submit at its /bug path.
      File received = new File(dir, "received");
      com.sun.net.httpserver.HttpServer server =
         fendato.sree.web.ReportServerReceiver.start(0, received);

      try {
         fendato.util.gui.DesignEnv.setProperty("bug.report.url",
            "http://localhost:" + server.getAddress().getPort() + "/bug");
         SwingUtilities.invokeAndWait(() -> {
            MessageDialog.init(designer);
            MessageDialog.show(new IllegalStateException("boom"));
            MessageDialog.showDialog(true);
         });
         Window console = null;

         // Polls about 5 seconds for a showing JDialog titled Console; within a round, the last
         // matching window wins.
         for(int i = 0; i < 100 && console == null; i++) {
            Thread.sleep(50);

            for(Window win : Window.getWindows()) {
               console = win.isShowing() && win instanceof javax.swing.JDialog &&
                  "Console".equals(((javax.swing.JDialog) win).getTitle()) ? win : console;
            }
         }

         // Copied into an effectively final local so the lambdas below can use it.
         Window con = console;
         SubmitBugDialog dlg = showing(() -> find((Container) con,
            javax.swing.JButton.class, "Submit Bug").doClick(), SubmitBugDialog.class);
         SwingUtilities.invokeAndWait(() -> {
            find(dlg, JTextArea.class).setText("opened the console");
            find(dlg, javax.swing.JButton.class, "Submit").doClick();
            con.dispose();
         });

         // The post is expected as exactly one .dat file holding URL-encoded form data, hence the
         // + in place of spaces in the checks.
         File[] files = received.listFiles((d, n) -> n.endsWith(".dat"));
         assertEquals(1, files.length);
         String body = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
         assertTrue(body.contains("description=opened+the+console"), body);
         assertTrue(body.contains("IllegalStateException:+boom"), body);
      }
      finally {
         server.stop(0);
      }
   }

   /**
    * With an external script editor set in the preferences, the Script command opens the
    * scripts in it, and what it saves is set on the element.
    */
   @Test
   public void externalEditorEditsScript() throws Exception {
      // The shell script acts as the external editor: after a 1.2 second pause it overwrites the
      // file it is given ($1) with one script block for Text1 holding setText(1).
      File editor = new File(dir, "editor.sh");
      Files.write(editor.toPath(), ("#!/bin/sh\nsleep 1.2\nprintf '[[[ Text1 script ]]]\\n" +
         "setText(1)\\n[[[ End of script ]]]\\n' > \"$1\"\n").getBytes("UTF-8"));
      editor.setExecutable(true);
      // Set before editScript so the Script command uses it, and cleared in finally so later tests
      // run without it.
      fendato.util.gui.DesignEnv.setProperty("script.ext.editor", editor.getPath());
      fendato.report.ReportElement[] text = {null};
      DesignFrame[] frame = {null};

      try {
         SwingUtilities.invokeAndWait(() -> {
            frame[0] = designer.addFrame(new fendato.report.StyleSheet(), null);
            DesignPane pane = frame[0].getDesignPane();
            text[0] = pane.getElement(pane.insertText(true));
            frame[0].editScript();
         });

         // The script arrives after editScript has returned, so the test polls up to about 5
         // seconds for it to appear on the element.
         for(int i = 0; i < 100 && text[0].getScript() == null; i++) {
            Thread.sleep(50);
         }

         assertEquals("setText(1)", text[0].getScript());
         assertTrue(frame[0].isChanged());
      }
      finally {
         fendato.util.gui.DesignEnv.setProperty("script.ext.editor", null);
      }
   }

   /**
    * A parameter's label and prompt changed in the parameter pane reach the report's parameter.
    */
   @Test
   public void parameterEditsReachTheReport() throws Exception {
      // The editor's label field and prompt check box are private; the field helper reads them by
      // reflection.
      SwingUtilities.invokeAndWait(() -> {
         fendato.report.StyleSheet report = new fendato.report.StyleSheet();
         report.addParameter(new fendato.uql.schema.UserVariable("region"));
         ParameterDefinitionPane pane = new ParameterDefinitionPane(report);
         find(pane, javax.swing.JList.class).setSelectedIndex(0);
         fendato.uql.util.gui.UserVariableEditor editor = find(pane, fendato.uql.util.gui.UserVariableEditor.class);
         field(editor, "labelTF", JTextField.class).setText("Sales Region");
         field(editor, "promptCB", javax.swing.JCheckBox.class).setSelected(false);
         // save copies the editor's values into the report: the label becomes the parameter's
         // alias, and the unchecked box turns prompting off.
         assertTrue(pane.save());
         assertEquals("Sales Region", report.getParameter(0).getAlias());
         assertFalse(report.getParameter(0).isPrompt());
      });
   }

   /**
    * A prompted parameter's default is shown and kept when the parameters are edited again.
    */
   @Test
   public void promptedParameterKeepsItsDefault() throws Exception {
      fendato.report.StyleSheet report = new fendato.report.StyleSheet();
      report.addParameter(new fendato.uql.schema.UserVariable("year"));

      // Two rounds, each with a new pane on the same report: the first sets default 2024 and
      // saves, the second only selects and saves, which must keep both the default and prompting.
      for(int i = 0; i < 2; i++) {
         boolean first = i == 0;
         SwingUtilities.invokeAndWait(() -> {
            ParameterDefinitionPane pane = new ParameterDefinitionPane(report);
            find(pane, javax.swing.JList.class).setSelectedIndex(0);

            if(first) {
               find(pane, fendato.uql.util.gui.XValueEditor.class).setValueNode(
                  fendato.uql.schema.XValueNode.createValueNode(2024, "value", "integer"));
            }

            assertTrue(pane.save());
         });
      }

      assertTrue(report.getParameter(0).isPrompt());
      assertEquals(2024, report.getParameter(0).getValueNode().getValue());
   }

   /**
    * Edit of a local query opens it in the query edit dialog.
    */
   @Test
   public void localQueryOpensForEditing() throws Exception {
      // Only the data source registry is pointed into dir; the query, with an empty SQL
      // definition, lives only in the report and is never added to the registry.
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      fendato.uql.jdbc.JDBCDataSource ds = new fendato.uql.jdbc.JDBCDataSource("shop");
      ds.setURL("jdbc:h2:mem:localquery");
      ds.setDriver("org.h2.Driver");
      fendato.uql.jdbc.JDBCQuery query = new fendato.uql.jdbc.JDBCQuery();
      query.setName("orders");
      query.setDataSource(ds);
      query.setSQLDefinition(new fendato.uql.jdbc.UniformSQL());
      fendato.report.StyleSheet report = new fendato.report.StyleSheet();
      report.setQuery("orders", query);
      LocalQueryDialog[] dlg = {null};
      SwingUtilities.invokeAndWait(() -> {
         designer.addFrame(report, null);
         // The dialog is built without being shown, and its list is used directly.
         dlg[0] = new LocalQueryDialog(designer, report);
         find(dlg[0], javax.swing.JList.class).setSelectedIndex(0);
      });

      // The edit dialog is modal, hence showing; its title must end with the query name followed
      // by its data source in parentheses.
      javax.swing.JDialog edit = showing(() -> find(dlg[0], javax.swing.JButton.class,
         "Edit").doClick(), javax.swing.JDialog.class);
      SwingUtilities.invokeAndWait(() -> {
         assertTrue(edit.getTitle().endsWith("orders (shop)"), edit.getTitle());
         assertNotNull(find(edit, fendato.uql.jdbc.gui.JDBCQueryProperty.class));
         edit.dispose();
         dlg[0].dispose();
      });
   }

   /**
    * A script deleted in the script library takes its description with it.
    */
   @Test
   public void deletedScriptLeavesNoComment() throws Exception {
      LibManager lib = LibManager.getManager();
      ScriptLibDialog[] dlg = {null};
      SwingUtilities.invokeAndWait(() -> {
         // The script and its comment are saved to the library first, so the dialog lists total.
         lib.setScript("total", "function total() { return 1; }");
         lib.setScriptComment("total", "sums the rows");
         lib.save();
         dlg[0] = new ScriptLibDialog(designer);
         find(dlg[0], javax.swing.JList.class).setSelectedValue("total", false);
      });
      // Delete asks for confirmation modally, so the click is queued and the test polls up to
      // about 5 seconds for a showing JDialog holding a JOptionPane.
      SwingUtilities.invokeLater(() -> find(dlg[0], javax.swing.JButton.class, "Delete").doClick());
      javax.swing.JOptionPane confirm = null;

      for(int i = 0; i < 100 && confirm == null; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            confirm = confirm == null && win.isShowing() && win instanceof javax.swing.JDialog ?
               find((Container) win, javax.swing.JOptionPane.class) : confirm;
         }
      }

      javax.swing.JOptionPane yes = confirm;
      // Setting the option pane's value to YES_OPTION answers the confirmation as the Yes button
      // would.
      SwingUtilities.invokeAndWait(() -> yes.setValue(javax.swing.JOptionPane.YES_OPTION));
      SwingUtilities.invokeAndWait(() -> {
         assertNull(lib.getScript("total"));
         assertNull(lib.getScriptComment("total"));
         dlg[0].dispose();
      });
   }

   /**
    * The bursting dialog of a report that bursts shows the saved partition columns, checked.
    */
   @Test
   public void burstDialogShowsSavedPartitionColumns() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         // The table's column selection and the burst partition both name REGION, so the dialog
         // must show a REGION check box already selected.
         fendato.report.StyleSheet sheet = new fendato.report.StyleSheet();
         fendato.report.internal.TableElementDef table =
            new fendato.report.internal.TableElementDef(sheet);
         sheet.addElement(table);
         fendato.report.internal.binding.BindingAttr binding =
            new fendato.report.internal.binding.BindingAttr(table.getClass());
         fendato.report.internal.binding.ColumnSelectionAttr cols =
            new fendato.report.internal.binding.ColumnSelectionAttr();
         cols.addField(new fendato.report.internal.binding.BaseField("REGION"));
         binding.setColumnSelectionAttr(cols);
         table.setBindingAttr(binding);
         fendato.report.internal.BurstInfo info = new fendato.report.internal.BurstInfo();
         info.setElementID(table.getID());
         info.setPartitionColumns(new fendato.report.internal.binding.Field[] {
            new fendato.report.internal.binding.BaseField("REGION")});
         sheet.setBurstInfo(info);

         BurstDialog dlg = new BurstDialog(designer, sheet);
         // Made non-modal so showing it does not block this event-thread task, and the checks can
         // run right after.
         dlg.setModal(false);
         fendato.util.Tool.show(dlg);
         javax.swing.JCheckBox region = find(dlg, javax.swing.JCheckBox.class, "REGION");
         assertTrue(region.isSelected());
         // A non-empty visible rectangle means the check box is laid out within view, not merely
         // present.
         assertFalse(region.getVisibleRect().isEmpty());
         dlg.dispose();
      });
   }

   /**
    * None for the default date format takes the report's date format off.
    */
   @Test
   public void noneDateFormatRemovesIt() throws Exception {
      fendato.report.StyleSheet sheet = new fendato.report.StyleSheet();
      sheet.setProperty("date.format", "SHORT");
      // The date format is set both as the date.format property and as a format for java.sql.Date;
      // choosing None on tab 2 must remove that format.
      sheet.addFormat(java.sql.Date.class, java.text.DateFormat.getDateInstance());
      ReportProperty dlg = showing(() -> ReportProperty.showDialog(designer, sheet),
                                   ReportProperty.class);
      SwingUtilities.invokeAndWait(() -> {
         Container settings = (Container) find(dlg, JTabbedPane.class).getComponentAt(2);
         find(settings, javax.swing.JRadioButton.class, "None").doClick();
         find(dlg, javax.swing.JButton.class, "OK").doClick();
         assertNull(sheet.getFormat(java.sql.Date.class));
      });
   }

   /**
    * In a report without a locale, a Short date time format shows the time of day beside the
    * date, and a Short time format the time of day, in the default locale.
    */
   @Test
   public void shortDateTimeAndTimeFormatsShowTheTime() throws Exception {
      fendato.report.StyleSheet sheet = new fendato.report.StyleSheet();
      // Only SHORT names are set and the report has no locale; after OK the formats must equal
      // DateFormat's SHORT instances for the default locale.
      sheet.setProperty("date.time.format", "SHORT");
      sheet.setProperty("time.format", "SHORT");
      ReportProperty dlg = showing(() -> ReportProperty.showDialog(designer, sheet),
                                   ReportProperty.class);
      SwingUtilities.invokeAndWait(() -> {
         find(dlg, javax.swing.JButton.class, "OK").doClick();
         java.util.Locale locale = java.util.Locale.getDefault();
         assertEquals(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
            java.text.DateFormat.SHORT, locale), sheet.getFormat(java.sql.Timestamp.class));
         assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, locale),
                      sheet.getFormat(java.sql.Time.class));
      });
   }

   /**
    * The localization dialog shows the headers of a report whose page headers hold sections of
    * texts, beside an element's header.
    */
   @Test
   public void localizationShowsHeadersBesideElementHeader() throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         DesignFrame frame = designer.addFrame(new fendato.report.StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         fendato.report.ReportSheet report = pane.getReport();

         // Each of the four targets 256 to 259 gets a section holding a text: clearing the current
         // element and then making the section current decide where each is inserted, and the
         // section is moved from body index 0 to that target's list.
         for(int target = 256; target < 260; target++) {
            pane.setCurrent(null);
            fendato.report.ReportElement section = pane.getElement(pane.insertSection(true));
            pane.setCurrent(section);
            pane.insertText(true);
            report.removeElement(0);
            report.getElements(target).add(section);
         }

         // An element header for Text1 is added, so the tree has both kinds, and the first child
         // of its root must be Headers.
         report.getElementHeaders().put("Text1", new java.util.Vector());
         javax.swing.JTree tree = find(new LocalizationDialog(designer, report, frame),
                                       javax.swing.JTree.class);
         assertEquals("Headers", tree.getModel().getChild(tree.getModel().getRoot(), 0));
      });
   }

   /**
    * Looks the field up on UserVariableEditor whatever obj's class is, makes it accessible and
    * casts it to cls; any reflection failure is rethrown unchecked so lambdas can call it.
    */
   private static <T> T field(Object obj, String name, Class<T> cls) {
      try {
         java.lang.reflect.Field field = fendato.uql.util.gui.UserVariableEditor.class.getDeclaredField(name);
         field.setAccessible(true);
         return cls.cast(field.get(obj));
      }
      catch(ReflectiveOperationException ex) {
         throw new RuntimeException(ex);
      }
   }

   /**
    * Set fresh by setUp for each test.
    */
   private File dir;
   private Designer designer;
}
