/*
 * Drives the designer's element property dialogs on the Swing event thread and checks what they
 * set on the element. setUp points the designer and library settings at a fresh temporary
 * directory and builds a Designer for each test. Each test opens a design frame, inserts elements,
 * and fills dialog widgets found by walking the component tree with find. It then calls
 * populateElement and checks the element, often again after the template is written and read back.
 * Work that opens a modal window is started with invokeLater, and the test thread polls the open
 * windows for it, so that invokeAndWait does not stay blocked.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.SectionBand;
import fendato.report.StyleSheet;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.MapToolAction;
import fendato.report.internal.MapElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SubreportElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.io.Builder;
import fendato.uql.XFactory;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.jdbc.XField;

import java.awt.Color;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Element property dialogs as the design pane opens them for the selected element.
 */
public class ElementDialogsTest {
   @BeforeEach
   public void setUp() throws Exception {
      // Each test gets a new temporary directory, and the designer properties and the library file
      // are pointed into it, so no test reads settings another test wrote.
      dir = Files.createTempDirectory("dialogs").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      // Built inside invokeAndWait so the Swing frame is created on the event thread and the field
      // is set before any test body runs.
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
    * Runs the block with invokeAndWait and waits for it; a checked exception is turned into a test
    * failure by fail. That failure, like any assertion failing inside the block, reaches the
    * calling test thread through invokeAndWait.
    */
   private void edt(ThrowingRunnable run) throws Exception {
      SwingUtilities.invokeAndWait(() -> {
         try {
            run.run();
         }
         catch(Exception ex) {
            fail(ex);
         }
      });
   }

   /**
    * Lets the blocks passed to edt throw checked exceptions, which a plain Runnable cannot.
    */
   interface ThrowingRunnable {
      void run() throws Exception;
   }

   /**
    * A subreport's parameter (a variable of the query its template is bound to) is linked to an
    * element of the band in its property dialog; the link survives a save and an open, and the
    * dialog shows it again.
    */
   @Test
   public void subreportParameterLinkSurvivesSaveAndOpen() throws Exception {
      // The registry files go into the temporary directory, so the data source and query
      // registered below are stored there.
      ReportEnv.setProperty("datasource.registry.file", new File(dir, "ds.xml").getPath());
      ReportEnv.setProperty("query.registry.file", new File(dir, "q.xml").getPath());
      JDBCDataSource ds = new JDBCDataSource("sales");
      ds.setURL("jdbc:h2:mem:subreport");
      ds.setDriver("org.h2.Driver");
      XFactory.getRepository().updateDataSource(ds, null);
      UniformSQL sql = new UniformSQL();
      sql.setDataSource(ds);
      sql.addTable("CUSTOMERS", "CUSTOMERS");
      sql.addField(new XField(null, "NAME", "CUSTOMERS", "string"));
      sql.getSelection().addColumn("CUSTOMERS.NAME");
      // The where clause compares CUSTOMERS.REGION with the variable region; that variable is the
      // parameter later checked with getParameterLink("region").
      sql.setWhere(new XBinaryCondition(new XExpression("CUSTOMERS.REGION", "Field"),
         new XExpression("region", "Variable"), "="));
      JDBCQuery query = new JDBCQuery();
      query.setName("by region");
      query.setDataSource(ds);
      query.setSQLDefinition(sql);
      XFactory.getRepository().updateQuery(query, null);

      // The subreport template holds one table bound by name to the query just registered, and is
      // written to sub.srt, the path later typed into the dialog.
      StyleSheet sub = new StyleSheet();
      TableElementDef table = new TableElementDef(sub);
      BindingAttr binding = new BindingAttr();
      binding.setSourceAttr(new SourceAttr(SourceAttr.QUERY, null, "by region"));
      table.setBindingAttr(binding);
      sub.addElement(table);
      File subFile = new File(dir, "sub.srt");

      try(OutputStream out = new FileOutputStream(subFile)) {
         Builder.getBuilder(Builder.TEMPLATE, out).write(sub);
      }

      File file = new File(dir, "main.srt");
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         // The section is made current so the text goes into its band, then selected again before
         // the subreport insert; the second block reads the text at index 0 and the subreport at
         // index 1 of the first content band.
         pane.setCurrent(pane.getElement(pane.insertSection(true)));
         String textId = pane.insertText(true);
         pane.setCurrent(pane.getReport().getElement(0));
         pane.insertSubreport();
         ReportElement elem = pane.getCurrent();
         assertTrue(elem.getParent() instanceof SectionBand);

         SubreportProperty dlg = (SubreportProperty) pane.createPropertyDialog(elem);
         dlg.setElement(elem);
         // The first tab's text field takes the template path; the second tab's combo takes the ID
         // of the band's text as the link for the parameter.
         JTabbedPane folder = find(dlg, JTabbedPane.class);
         find((Container) folder.getComponentAt(0), JTextField.class)
            .setText(subFile.getPath());
         folder.setSelectedIndex(1);
         find((Container) folder.getComponentAt(1), JComboBox.class).setSelectedItem(textId);
         // populateElement returns true when the dialog's values are accepted and set on the
         // element.
         assertTrue(dlg.populateElement());
         dlg.dispose();
         assertTrue(pane.save(file.getPath()));
      });

      edt(() -> {
         designer.open(file.getPath());
         DesignPane pane = designer.getActiveFrame().getDesignPane();
         SectionElementDef section = (SectionElementDef) pane.getReport().getElement(0);
         // getSectionContent is cast to an array of bands; index 0 is the first content band,
         // where both elements were inserted.
         SectionBand band = ((SectionBand[]) section.getSection().getSectionContent())[0];
         SubreportElementDef elem = (SubreportElementDef) band.getElement(1);
         assertEquals(subFile.getPath(), elem.getResource());
         assertEquals(band.getElement(0).getID(), elem.getParameterLink("region"));

         SubreportProperty dlg = (SubreportProperty) pane.createPropertyDialog(elem);
         dlg.setElement(elem);
         // The reopened dialog must show the saved link in its first combo without any input.
         assertEquals(band.getElement(0).getID(), find(dlg, JComboBox.class).getSelectedItem());
         dlg.dispose();
      });
   }

   /**
    * The map property dialog of an inserted map sets its feature background, value labels with
    * their format and aspect ratio; a template written and read again keeps them.
    */
   @Test
   public void mapPropertyChangesMap() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         // The map tool, made active on the frame, inserts a map and makes it the current element,
         // which is read back on the next lines.
         DesignAction action = new MapToolAction();
         action.setActive(frame);
         action.actionPerformed(null);
         MapElementDef map = (MapElementDef) pane.getCurrent();
         MapProperty dlg = (MapProperty) pane.createPropertyDialog(map);
         dlg.setElement(map);
         Container tab = (Container) find(dlg, JTabbedPane.class).getComponentAt(0);
         find(tab, fendato.widget.ColorComboBox.class).setSelectedColor(Color.yellow);
         // The only editable combo on the first tab is the value format, whose enabled state
         // follows Show Values.
         JComboBox format = find(tab, JComboBox.class, c -> c.isEditable());
         find(tab, JCheckBox.class, "Show Values").doClick();
         assertTrue(format.isEnabled());
         // labels and values are shown one at a time
         find(tab, JCheckBox.class, "Show Labels").doClick();
         assertFalse(find(tab, JCheckBox.class, "Show Values").isSelected());
         assertFalse(format.isEnabled());
         find(tab, JCheckBox.class, "Show Values").doClick();
         assertFalse(find(tab, JCheckBox.class, "Show Labels").isSelected());
         // One click leaves Maintain Aspect Ratio off, as the checks below expect, so the inserted
         // map starts with it on.
         find(tab, JCheckBox.class, "Maintain Aspect Ratio").doClick();
         // With the pattern "#,##0.0", 1234.5 formats as "1,234.5": grouped thousands and one
         // decimal, as the last check expects.
         format.setSelectedItem("#,##0.0");
         assertTrue(dlg.populateElement());
         dlg.dispose();

         // The report is written as a template into memory and read back; its first element is the
         // map.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         Builder.getBuilder(Builder.TEMPLATE, out).write(pane.getReport());
         MapElementDef read = (MapElementDef) Builder.getBuilder(Builder.TEMPLATE,
            new ByteArrayInputStream(out.toByteArray())).read().getElement(0);

         // Both the edited element and the one read back must carry the same settings.
         for(MapElementDef elem : new MapElementDef[] {map, read}) {
            assertEquals(Color.yellow, elem.getFeatureBackground());
            assertTrue(elem.isShowValues());
            assertFalse(elem.isShowLabels());
            assertFalse(elem.isMaintainAspectRatio());
            assertEquals("1,234.5", elem.getValueFormat().format(1234.5));
         }
      });
   }

   /**
    * The Script command opens the script dialog of the selected element; OK sets the script on
    * the element, marks the report changed, and undo takes the script off.
    */
   @Test
   public void scriptCommandEditsSelectedElement() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         ReportElement text = pane.getElement(pane.insertText(true));
         // editScript returns while the script dialog is still showing, so the dialog is found
         // among the showing windows; the last match wins.
         frame.editScript();
         ReportScriptDialog dlg = null;

         for(java.awt.Window win : java.awt.Window.getWindows()) {
            if(win instanceof ReportScriptDialog && win.isShowing()) {
               dlg = (ReportScriptDialog) win;
            }
         }

         // The dialog title ends with the ID of the selected element, proving the command picked
         // it.
         assertTrue(dlg.getTitle().endsWith(text.getID()));
         dlg.getCurrentScriptPanel().getTextComponent().setText("setText('Hi')");
         find(dlg, javax.swing.JButton.class, "Save").doClick();
         dlg.dispose();
         assertEquals("setText('Hi')", text.getScript());
         assertTrue(frame.isChanged());
         pane.undo();
         // The element is looked up again by its ID after undo, and its script must be gone.
         assertNull(pane.getElement(text.getID()).getScript());
      });
   }

   /**
    * A hidden field left without a name is refused on OK, and the form typed with it stays off
    * the field.
    */
   @Test
   public void unnamedHiddenFieldSetsNothing() throws Exception {
      // One-element arrays let the element and dialog pass between edt blocks, since locals used
      // in lambdas must be effectively final.
      ReportElement[] field = new ReportElement[1];
      FieldProperty[] dlg = new FieldProperty[1];
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         field[0] = pane.getElement(pane.insertTextArea(true));
         dlg[0] = (FieldProperty) pane.createPropertyDialog(field[0]);
         dlg[0].setElement(field[0]);
         JTabbedPane folder = find(dlg[0], JTabbedPane.class);
         find((Container) folder.getComponentAt(0), JTextField.class).setText("orders");
         // "Add" on the second tab adds a hidden field that is left without a name.
         find((Container) folder.getComponentAt(1), javax.swing.JButton.class, "Add").doClick();
      });
      // populateElement is queued with invokeLater, not edt, because the option pane it shows is
      // modal and would keep invokeAndWait waiting. DialogWatcher polls from the test thread,
      // closes the pane and returns its text; a non-null text means the refusal showed within 5
      // seconds.
      SwingUtilities.invokeLater(() -> dlg[0].populateElement());
      assertNotNull(DialogWatcher.nextMessage(5000));
      edt(() -> {
         // The form stays "Form", not the "orders" typed, because the refused OK set nothing.
         assertEquals("Form", ((fendato.report.FieldElement) field[0]).getForm());
         dlg[0].dispose();
      });
   }

   /**
    * Cancel in the table style designer leaves the style it was given as it was.
    */
   @Test
   public void styleDesignerCancelKeepsStyle() throws Exception {
      fendato.report.style.XTableStyle style = new fendato.report.style.XTableStyle("Banded");
      // The result slot starts as the style itself, so a null afterwards shows that show returned
      // and returned null.
      Object[] result = {style};
      // StyleDesigner.show blocks until the dialog closes, so it runs from the event queue while
      // the test thread looks for the window.
      SwingUtilities.invokeLater(() -> result[0] = StyleDesigner.show(null, style));
      StyleDesigner dlg = null;

      // Polls up to 200 times at 50 ms, about 10 seconds.
      for(int i = 0; i < 200 && dlg == null; i++) {
         Thread.sleep(50);

         for(java.awt.Window win : java.awt.Window.getWindows()) {
            if(win instanceof StyleDesigner && win.isShowing()) {
               dlg = (StyleDesigner) win;
            }
         }
      }

      // Copied into an effectively final local so the lambdas below can use it.
      StyleDesigner shown = dlg;
      edt(() -> {
         find(shown, fendato.widget.ColorComboBox.class).setSelectedColor(Color.red);
         find(shown, javax.swing.JButton.class, "Cancel").doClick();
      });
      // Checked in a block of its own, queued after the Cancel click. The red picked before Cancel
      // must not be stored on the style.
      edt(() -> {
         assertNull(result[0]);
         assertNull(style.getProperty("topBorder.foreground"));
      });
   }

   /**
    * Returns the first instance of the class found depth first, or null.
    */
   static <T> T find(Container comp, Class<T> cls) {
      return find(comp, cls, c -> true);
   }

   /**
    * The first button of a class with a text (else a tool tip).
    */
   static <T extends javax.swing.AbstractButton> T find(Container comp, Class<T> cls,
                                                        String text) {
      // A button matches when its text or, failing that, its tool tip equals the given string.
      return find(comp, cls, c -> text.equals(c.getText()) || text.equals(c.getToolTipText()));
   }

   /**
    * Depth-first search: each child is tested before its descendants, and the whole subtree of an
    * earlier child is searched before the next sibling. Returns null when nothing matches.
    */
   static <T> T find(Container comp, Class<T> cls, java.util.function.Predicate<T> test) {
      for(java.awt.Component child : comp.getComponents()) {
         if(cls.isInstance(child) && test.test(cls.cast(child))) {
            return cls.cast(child);
         }

         T found = child instanceof Container ? find((Container) child, cls, test) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   private File dir;
   private Designer designer;
}
