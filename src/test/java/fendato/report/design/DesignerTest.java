/*
 * Drives the report designer's main window through JUnit tests, each building or opening a report
 * in a design frame and checking what the designer's panes, docked views, dialogs and library keep
 * afterwards. Every test starts from a new temporary directory and a new Designer built by setUp,
 * with the designer properties file and the library file pointed into that directory; tearDown
 * disposes the designer. Swing work runs on the event thread through edt, which blocks until the
 * lambda ends, so assertions inside it fail the calling test. Helpers find components by class and
 * name and menu items by text, and they dispatch synthetic mouse events straight to a page
 * component.
 */
package fendato.report.design;

import fendato.report.BeanSheet;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.report.TabularSheet;
import fendato.report.internal.TextElementDef;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The designer's jobs through its main window: a report made, edited, saved and opened again;
 * undo, the clipboard, grid reports and the library.
 */
public class DesignerTest {
   /**
    * The two file paths are set before the Designer is built, so whatever it reads while it is
    * constructed points into this test's directory. The Designer is then built on the event
    * thread, with exit on close turned off, since every test disposes it.
    */
   @BeforeEach
   public void setUp() throws Exception {
      // A new directory for each test keeps saved reports, the properties file and the library of
      // one test out of the next.
      dir = Files.createTempDirectory("designer").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      SwingUtilities.invokeAndWait(() -> {
         designer = new Designer();
         designer.setExitOnClose(false);
      });
   }

   /**
    * JUnit runs this after every test, passed or failed, and the dispose goes through
    * invokeAndWait so it happens on the event thread.
    */
   @AfterEach
   public void tearDown() throws Exception {
      SwingUtilities.invokeAndWait(() -> designer.dispose());
   }

   /**
    * invokeAndWait runs the lambda on the event thread and waits for it to finish. Anything the
    * lambda throws, including a failed assertion, comes back wrapped in an
    * InvocationTargetException. It must not be called from the event thread itself, where
    * invokeAndWait throws an Error.
    */
   private void edt(Runnable run) throws Exception {
      SwingUtilities.invokeAndWait(run);
   }

   /**
    * A report made in a frame, given elements and properties, saved as .srt and opened again
    * in a new frame keeps them.
    */
   @Test
   public void saveAndOpenKeepsElements() throws Exception {
      File file = new File(dir, "sales.srt");
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         // insertText returns the new element's ID, and getElement turns it back into the element.
         // The cast on the next line relies on the element being a TextElementDef.
         String id = pane.insertText(true);
         ReportElement elem = pane.getElement(id);
         ((TextElementDef) elem).setText("Sales by region");
         elem.setFont(new Font("Serif", Font.BOLD, 14));
         elem.setForeground(Color.blue);
         elem.setProperty("note", "kept");
         frame.getReport().setOnLoad("var x = 1;");
         // Each edit above marks the frame as changed, and a successful save clears that mark
         // again.
         assertTrue(frame.isChanged());
         assertTrue(pane.save(file.getPath()));
         assertFalse(frame.isChanged());
      });

      // Runnable cannot throw checked exceptions, so a failure to open is turned into a test
      // failure here.
      edt(() -> {
         try {
            designer.open(file.getPath());
         }
         catch(Exception ex) {
            fail(ex);
         }
      });

      // The reopened report is read from the active frame, and every setting made before the save
      // is compared one by one. report.created was never set by the test, so it has to come from
      // the save or the open.
      edt(() -> {
         DesignFrame frame = designer.getActiveFrame();
         assertEquals(file.getPath(), frame.getFileName());
         ReportSheet report = frame.getReport();
         assertEquals(1, report.getElementCount());
         TextElementDef text = (TextElementDef) report.getElement(0);
         assertEquals("Sales by region", text.getText());
         assertEquals(new Font("Serif", Font.BOLD, 14), text.getFont());
         assertEquals(Color.blue, text.getForeground());
         assertEquals("kept", text.getProperty("note"));
         assertEquals("var x = 1;", report.getOnLoad());
         // Only the presence of the creation property is checked, because its value changes from
         // run to run.
         assertNotNull(report.getProperty("report.created"));
         // the page shows the element
         assertNotNull(frame.getDesignPane().getPage(0).getElementBounds(text));
      });
   }

   /**
    * What the report level dialogs set beside the elements (parameters, an embedded parameter
    * sheet, prompting, bursting, options) survives a save and an open.
    */
   @Test
   public void reportSettingsSurviveSaveAndOpen() throws Exception {
      // Only report-level settings are made here, and no element is inserted.
      File file = new File(dir, "settings.srt");
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         ReportSheet report = frame.getReport();
         report.addParameter(new fendato.uql.schema.UserVariable("region"));
         fendato.report.ParameterSheet sheet = new fendato.report.ParameterSheet();
         sheet.addElement(0, 0, new TextElementDef(sheet, "Region"));
         report.setParameterSheet("prompt", sheet);
         report.setParameterPrompting(false);
         fendato.report.internal.BurstInfo burst = new fendato.report.internal.BurstInfo();
         // No element with this ID is inserted. Only the ID string is expected back after
         // reopening.
         burst.setElementID("Table1");
         report.setBurstInfo(burst);
         report.setHorizontalWrap(true);
         report.setMaxPages(5);
         assertTrue(frame.getDesignPane().save(file.getPath()));
      });
      // Unlike the first test, the open and the checks share one event-thread block.
      edt(() -> {
         try {
            designer.open(file.getPath());
         }
         catch(Exception ex) {
            fail(ex);
         }

         ReportSheet report = designer.getActiveFrame().getReport();
         assertEquals("region", report.getParameter(0).getName());
         assertEquals(1, report.getParameterSheet("prompt").getElementCount());
         assertFalse(report.isParameterPrompting());
         assertEquals("Table1", report.getBurstInfo().getElementID());
         assertTrue(report.isHorizontalWrap());
         assertEquals(5, report.getMaxPages());
      });
   }

   /**
    * Undo after an insert removes the element; redo puts it back; undo of a cut brings the
    * element back, and paste inserts a copy with a new ID.
    */
   @Test
   public void undoAndClipboard() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         ReportSheet report = pane.getReport();
         // One insert gives one element and exactly one undo step.
         String id = pane.insertText(true);
         assertEquals(1, report.getElementCount());
         assertEquals(1, pane.getUndoCount());

         // After an undo or redo, each check reads the report from the pane again instead of using
         // the reference fetched above.
         pane.undo();
         report = pane.getReport();
         assertEquals(0, report.getElementCount());
         pane.redo();
         assertEquals(1, pane.getReport().getElementCount());

         // cut needs a current element, so the only element is made current first.
         pane.setCurrent(pane.getReport().getElement(0));
         pane.cut();
         assertEquals(0, pane.getReport().getElementCount());
         assertTrue(pane.isPasteable());
         // Two pastes of the one cut element give two elements with different IDs.
         pane.paste(true);
         pane.paste(true);
         assertEquals(2, pane.getReport().getElementCount());
         assertNotEquals(pane.getReport().getElement(0).getID(),
                         pane.getReport().getElement(1).getID());

         // The trace behind the expected count: the cut took the report to 0, the two pastes to 2,
         // undoing them gives 1 and then 0, and undoing the cut gives 1.
         pane.undo();
         pane.undo();
         pane.undo();
         assertEquals(1, pane.getReport().getElementCount());
      });
   }

   /**
    * A grid report: elements in cells, merged cells and column widths survive a save and an
    * open; an insert goes into the current cell.
    */
   @Test
   public void gridReport() throws Exception {
      File file = new File(dir, "grid.srt");
      edt(() -> {
         // A TabularSheet makes addFrame return a TabularDesignFrame with a TabularDesignPane,
         // where a StyleSheet gives a plain DesignFrame.
         TabularSheet sheet = new TabularSheet(3, 3);
         DesignFrame frame = designer.addFrame(sheet, null);
         assertTrue(frame instanceof TabularDesignFrame);
         TabularDesignPane pane = (TabularDesignPane) frame.getDesignPane();
         String id = pane.insertText(false);
         TabularSheet report = (TabularSheet) pane.getReport();
         // No cell has been chosen yet, so the inserted text is expected in cell (0, 0).
         assertEquals(new java.awt.Point(0, 0), report.getElementCell(report.getElement(id)));
         // The merge and the column width are set on the sheet itself, not through the pane.
         report.mergeCells(0, 0, 1, 2);
         report.setColWidth(2, "25%");
         assertTrue(pane.save(file.getPath()));
      });
      edt(() -> {
         try {
            designer.open(file.getPath());
         }
         catch(Exception ex) {
            fail(ex);
         }

         TabularSheet report = (TabularSheet) designer.getActiveFrame().getReport();
         assertEquals(1, report.getElementCount(0, 0));
         // Cell (0, 1) lies inside the merged area, and its span is checked against a fixed
         // rectangle after reopening.
         assertEquals(new Rectangle(-1, 0, 2, 1), report.getCellSpan(0, 1));
         // The percentage width is stored as a string and has to come back unchanged.
         assertEquals("25%", report.getColWidth(2));
      });
   }

   /**
    * A bean saved to the library is listed and opens from it by its prefixed name; the lock
    * taken on it by another user keeps it from this one until released.
    */
   @Test
   public void libraryBean() throws Exception {
      // The bean is stored through LibManager into the library file that setUp pointed at the
      // temporary directory.
      BeanSheet bean = new BeanSheet();
      bean.addElement(new TextElementDef(bean, "Logo"));
      LibManager lib = LibManager.getManager();
      lib.setBean("Logo", bean);
      lib.save();

      edt(() -> {
         try {
            // The library name is given with Designer.BEAN_PREFIX in front, but the frame that
            // opens reports the plain name "Logo".
            designer.open(Designer.BEAN_PREFIX + "Logo");
         }
         catch(Exception ex) {
            fail(ex);
         }

         DesignFrame frame = designer.getActiveFrame();
         assertTrue(frame instanceof BeanDesignFrame);
         assertEquals("Logo", frame.getFileName());
         assertEquals("Logo", ((TextElementDef) frame.getReport().getElement(0)).getText());
      });

      // The lock checks run on the test thread. The first two values of getAddrUser are used as
      // this user's address and name, in the same positions as the other user's values in the
      // request below.
      String[] au = TeamUtil.getAddrUser();
      LockServant other = new LockServant();
      other.addLockRequest(new LockRequest("bean", "Logo", "10.0.0.9", "someone"));
      // The first request for the bean's lock is granted, which doLock reports by returning null.
      assertNull(other.doLock());

      LockServant mine = new LockServant();
      mine.addLockRequest(new LockRequest("bean", "Logo", au[0], au[1]));
      // A second user asking for the same lock gets a non-null result, and checkUser is false for
      // this user.
      assertNotNull(mine.doLock(), "held by another user");
      assertFalse(TeamUtil.checkUser("bean", "Logo"));

      // Once the other user releases the lock, this user's request is granted and checkUser turns
      // true.
      other.doUnlock(true);
      assertNull(mine.doLock());
      assertTrue(TeamUtil.checkUser("bean", "Logo"));
      mine.doUnlock(true);
      // After both releases the bean's repository holds no lock for it at all.
      assertNull(LockRepository.Center.getRepository("bean").getLock("bean", "Logo"));
   }

   /**
    * The property dialog of an element is the one of its type (text, tab, painter); applying
    * it changes the element, and undo gives the element its old settings back.
    */
   @Test
   public void propertyDialogChangesElement() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         // The new text element is both created and fetched in one line. Its default text is
         // "Text", which the undo check below expects back.
         ReportElement text = pane.getElement(pane.insertText(true));
         PropertyDialog dlg = pane.createPropertyDialog(text);
         assertEquals(TextProperty.class, dlg.getClass());

         // The clone is taken before the dialog writes to the element, so it holds the settings
         // that undo has to restore.
         ReportElement old = (ReportElement) text.clone();
         dlg.setElement(text);
         ((TextProperty) dlg).textTA.setText("Changed");
         assertTrue(dlg.populateElement());
         // populateElement changes the element but records no undo step itself. undoProperty
         // records the step with the old copy, the changed element and the pane's target, so that
         // undo can restore the old text.
         pane.getUndoMgr().undoProperty(old, text, pane.getTarget());
         assertEquals("Changed", ((TextElementDef) text).getText());
         pane.undo();
         assertEquals("Text", ((TextElementDef) text).getText());

         ReportSheet report = pane.getReport();
         // Newly built elements of three more types, never added to the report, are given to
         // createPropertyDialog just to check which dialog class each one gets.
         assertEquals(TabProperty.class, pane.createPropertyDialog(
            new fendato.report.internal.TabElementDef(report, 0)).getClass());
         assertEquals(PainterProperty.class, pane.createPropertyDialog(
            new fendato.report.internal.ImageElementDef(report)).getClass());
         assertEquals(ContainerProperty.class, pane.createPropertyDialog(
            new fendato.report.internal.CompositeElementDef(report)).getClass());
         dlg.dispose();
      });
   }

   /**
    * The alignment view docked beside the frames sets the alignment of the selected table
    * cells in the table's cell formats.
    */
   @Test
   public void propertyViewChangesSelectedCells() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         // insertTable(3, 2, true) returns an ID. Later checks treat selection rectangles as x for
         // the column and y for the row, so this 3 by 2 table has rows 0 to 2 and columns 0 and 1.
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         Rectangle cell = new Rectangle(1, 1, 1, 1);
         // Anchor and region are the same single cell, at column 1 and row 1. The last argument is
         // 1 for cell selections in these tests and 2 where a whole row is selected.
         pane.setSelectedRegion(cell, cell, 1);

         // The view is docked in the designer window, so a depth-first search from the designer
         // finds it without going through the frame.
         AlignmentPropertyView view = find(designer, AlignmentPropertyView.class);
         assertSame(table, pane.getCurrent());
         assertTrue(view.supportsEditing());
         view.populate();
         // The radio button is found by its component name, not by its label.
         find(view, javax.swing.JRadioButton.class, "HRight").doClick();
         assertTrue(view.update());

         fendato.report.TableDataPath path =
            table.getDataDescriptor().getCellDataPath(1, 1);
         // Only the bits kept by the mask of 7 are compared with H_RIGHT, so any other bits in the
         // alignment value cannot affect the check.
         assertEquals(fendato.report.StyleConstants.H_RIGHT,
            table.getFormatAttr().getFormat(path).alignment & 7);
      });
   }

   /**
    * The options view docked beside the frames makes the selected table cells suppress zeros.
    */
   @Test
   public void optionViewChangesSelectedCells() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         Rectangle cell = new Rectangle(1, 1, 1, 1);
         pane.setSelectedRegion(cell, cell, 1);
         // fireEvent is called after the selection here, unlike in the alignment test, before the
         // view is looked up and populated.
         pane.fireEvent();

         OptionPropertyView view = find(designer, OptionPropertyView.class);
         view.populate();
         // The check box is looked up through ElementDialogsTest's find, using "Suppress if zero"
         // as the name.
         ElementDialogsTest.find(view, javax.swing.JCheckBox.class, "Suppress if zero").doClick();
         assertTrue(view.update());
         fendato.report.TableDataPath path =
            table.getDataDescriptor().getCellDataPath(1, 1);
         assertTrue(table.getFormatAttr().getFormat(path).suppressIfZero);
      });
   }

   /**
    * Default in the alignment view clears the alignment of every cell of the selected range.
    */
   @Test
   public void alignmentDefaultClearsSelectedRange() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         // x = 0 with width 2 on row 1 selects columns 0 and 1 of that row, which the loop below
         // checks one by one.
         Rectangle range = new Rectangle(0, 1, 2, 1);
         pane.setSelectedRegion(range, range, 1);

         AlignmentPropertyView view = find(designer, AlignmentPropertyView.class);
         assertTrue(view.supportsEditing());
         view.populate();
         // HRight is clicked first so that the range has an alignment for Default to clear.
         // populate runs again before Default so the view reads the changed formats.
         find(view, javax.swing.JRadioButton.class, "HRight").doClick();
         view.populate();
         find(view, javax.swing.JRadioButton.class, "Default").doClick();

         // No update call comes after the Default click; the formats are read right after it.
         for(int col = 0; col < 2; col++) {
            fendato.report.internal.table.TableFormat fmt = table.getFormatAttr().getFormat(
               table.getDataDescriptor().getCellDataPath(1, col));
            // A cell with no format at all and a format whose alignment is null both pass as
            // cleared.
            assertTrue(fmt == null || fmt.alignment == null, "column " + col);
         }
      });
   }

   /**
    * New Page Before ticked in the border view for a table row makes the row break the page.
    */
   @Test
   public void borderViewSetsPageBreakOfRow() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         Rectangle row = new Rectangle(0, 1, 2, 1);
         // The last argument is 2 here, and the region covers both columns of row 1.
         pane.setSelectedRegion(row, row, 2);

         BorderPropertyView view = find(designer, BorderPropertyView.class);
         assertTrue(view.supportsEditing());
         view.populate();
         find(view, javax.swing.JCheckBox.class, "pageBeforeCB").doClick();
         // The page break is read from the row's data path, not from a cell's.
         fendato.report.internal.table.TableFormat fmt = table.getFormatAttr().getFormat(
            table.getDataDescriptor().getRowDataPath(1));
         assertTrue(fmt != null && fmt.pageBefore);
      });
   }

   /**
    * A click on a table cell in the design pane selects the cell; the font tool sets the cell's
    * font; a border the docked border view gives it is undone by undo; a column border dragged
    * sets the column's width.
    */
   @Test
   public void clickSelectsTableCell() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         DesignPane.DesignPage page = pane.getPage(0);
         Rectangle box = page.getElementBounds(table);
         // A point 5 pixels inside the table's bottom-right corner falls in the last row and last
         // column, so the expected selection is column 1, row 2.
         int x = box.x + box.width - 5, y = box.y + box.height - 5;
         // A click is sent as pressed, released and clicked, in the order a real click produces
         // them.
         mouse(page, MouseEvent.MOUSE_PRESSED, x, y);
         mouse(page, MouseEvent.MOUSE_RELEASED, x, y);
         mouse(page, MouseEvent.MOUSE_CLICKED, x, y);
         assertSame(table, pane.getCurrent());
         assertEquals(new Rectangle(1, 2, 1, 1), pane.getSelectedRegion(true));
         Font font = new Font("Serif", Font.BOLD, 12);
         // The font set on the frame goes into the format of the selected cell, which
         // getCurrentTableFormat returns.
         frame.setCurrentFont(font);
         assertEquals(font, frame.getCurrentTableFormat().font);

         BorderPropertyView view = find(designer, BorderPropertyView.class);
         assertTrue(view.supportsEditing());
         view.populate();
         // defaultCB gives the selected cell a border. The path (row 2, column 1) is the cell
         // selected by the click above.
         find(view, javax.swing.JCheckBox.class, "defaultCB").doClick();
         fendato.report.TableDataPath path = table.getDataDescriptor().getCellDataPath(2, 1);
         assertNotNull(table.getFormatAttr().getFormat(path).borders);
         // One undo takes the border back out of the cell's format.
         pane.undo();
         assertNull(table.getFormatAttr().getFormat(path).borders);

         // The table is made current again and its page fetched again before the drag, because the
         // undo came in between.
         pane.setCurrent(table);
         page = pane.getPage(0);
         float width = table.getColWidth(0);
         // Column 0's right border lies at box.x plus its width, truncated. For example, a width
         // of 100.5 puts the border at box.x + 100, and dragging it 30 pixels is expected to give
         // a fixed width of 130.
         x = box.x + (int) width;
         // The pointer is moved onto the border before the press, as it would be in a real drag.
         mouse(page, MouseEvent.MOUSE_MOVED, x, y);
         mouse(page, MouseEvent.MOUSE_PRESSED, x, y);
         mouse(page, MouseEvent.MOUSE_DRAGGED, x + 30, y);
         mouse(page, MouseEvent.MOUSE_RELEASED, x + 30, y);
         assertEquals((int) width + 30, table.getFixedWidths()[0]);
      });
   }

   /**
    * Cells dragged across in the selected table become the cells selected; elements copied
    * together and pasted from the popup menu before the selected element keep their order.
    */
   @Test
   public void dragSelectsCellsAndPopupPasteKeepsOrder() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         ReportElement table = pane.getElement(pane.insertTable(3, 2, true));
         DesignPane.DesignPage page = pane.getPage(0);
         Rectangle box = page.getElementBounds(table);
         // The start point lies a quarter of the way across, near the bottom edge, which is column
         // 0 of the last row.
         int x = box.x + box.width / 4, y = box.y + box.height - 5;
         // The first click selects the table; the second press starts the drag that selects cells.
         mouse(page, MouseEvent.MOUSE_PRESSED, x, y);
         mouse(page, MouseEvent.MOUSE_RELEASED, x, y);
         mouse(page, MouseEvent.MOUSE_CLICKED, x, y);
         mouse(page, MouseEvent.MOUSE_MOVED, x, y);
         mouse(page, MouseEvent.MOUSE_PRESSED, x, y);
         // The drag ends three quarters of the way across, near the top edge, at column 1 of row
         // 0. So the selection runs from column 0 to 1 and from row 0 to 2, which is the rectangle
         // (0, 0, 2, 3).
         mouse(page, MouseEvent.MOUSE_DRAGGED, box.x + box.width * 3 / 4, box.y + 5);
         mouse(page, MouseEvent.MOUSE_RELEASED, box.x + box.width * 3 / 4, box.y + 5);
         assertEquals(new Rectangle(0, 0, 2, 3), pane.getSelectedRegion(true));

         TextElementDef a = (TextElementDef) pane.getElement(pane.insertText(true));
         TextElementDef b = (TextElementDef) pane.getElement(pane.insertText(true));
         a.setText("A");
         b.setText("B");
         // Both texts are selected and copied together, then the table is made current so that the
         // paste from the popup menu item lands before it.
         pane.setSelectedElements(new ReportElement[] {a, b});
         pane.copy();
         pane.setCurrent(table);
         pane.pasteM.doClick();
         ReportSheet report = pane.getReport();
         // Index 0 must read A and index 1 must read B, with the table right after them at index
         // 2.
         assertEquals("A", ((TextElementDef) report.getElement(0)).getText());
         assertEquals("B", ((TextElementDef) report.getElement(1)).getText());
         assertSame(table, report.getElement(2));
      });
   }

   /**
    * A right click keeps the selection its menu is for: the cells selected in a table, and in a
    * grid report the element selected (the menu's Properties are its).
    */
   @Test
   public void rightClickKeepsTheSelection() throws Exception {
      edt(() -> {
         // A popup menu can only be shown on a component that is on screen, so this test makes the
         // designer visible first.
         designer.setVisible(true);
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         ReportElement table = pane.getElement(pane.insertTable(3, 2, true));
         DesignPane.DesignPage page = pane.getPage(0);
         Rectangle box = page.getElementBounds(table);
         int x = box.x + box.width - 5, y = box.y + box.height - 5;
         // A plain click near the bottom-left selects column 0 of the last row.
         mouse(page, MouseEvent.MOUSE_PRESSED, box.x + 5, y);
         mouse(page, MouseEvent.MOUSE_RELEASED, box.x + 5, y);
         mouse(page, MouseEvent.MOUSE_CLICKED, box.x + 5, y);
         // The ctrl-click is dispatched directly because the mouse helper sends no modifiers. It
         // adds column 1 of the same row to the selection.
         page.dispatchEvent(new MouseEvent(page, MouseEvent.MOUSE_CLICKED, 0,
                                           MouseEvent.CTRL_DOWN_MASK, x, y, 1, false));
         // The right click on a cell that is already selected must keep both cells, which is row 2
         // across columns 0 and 1.
         rightClick(page, x, y);
         assertEquals(new Rectangle(0, 2, 2, 1), pane.getSelectedRegion(true));

         // A second frame, a 3 by 3 grid, is added next to the first, and the text goes into its
         // first cell.
         TabularDesignPane grid = (TabularDesignPane)
            designer.addFrame(new TabularSheet(3, 3), null).getDesignPane();
         ReportElement text = grid.getElement(grid.insertText(false));
         page = grid.getPage(0);
         box = page.getElementBounds(text);
         // an empty cell
         rightClick(page, box.x + box.width + 60, box.y + box.height + 40);
         assertSame(text, grid.getCurrent());
      });
   }

   /**
    * Only the press carries the third-button mask and the popup trigger flag; the release and the
    * click carry neither. All three events have a time of 0.
    */
   private static void rightClick(java.awt.Component comp, int x, int y) {
      comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_PRESSED, 0,
                                        MouseEvent.BUTTON3_DOWN_MASK, x, y, 1, true,
                                        MouseEvent.BUTTON3));
      comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false,
                                        MouseEvent.BUTTON3));
      comp.dispatchEvent(new MouseEvent(comp, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false,
                                        MouseEvent.BUTTON3));
   }

   /**
    * A text typed in the docked data view binds the selected table cell to it; undo takes the
    * binding back.
    */
   @Test
   public void dataViewBindsTableCell() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         fendato.report.internal.TableElementDef table = (fendato.report.internal.TableElementDef)
            pane.getElement(pane.insertTable(3, 2, true));
         // Column 1, row 2 here is read back below as row 2, column 1 by getCellBinding.
         Rectangle cell = new Rectangle(1, 2, 1, 1);
         pane.setSelectedRegion(cell, cell, 1);
         pane.fireEvent();

         DataPropertyView view = find(designer, DataPropertyView.class);
         assertTrue(view.supportsEditing());
         view.populate();
         // The binding text is typed into the first text field found inside the view's
         // CellBindingPane.
         find(find(view, CellBindingPane.class), javax.swing.JTextField.class).setText("Total");
         assertTrue(view.update());
         assertEquals("Total", fendato.report.internal.table.TableTool.getCellBinding(
            table, 2, 1, false).getValue());
         // One undo takes the binding off the cell, and getCellBinding then returns null.
         pane.undo();
         assertNull(fendato.report.internal.table.TableTool.getCellBinding(table, 2, 1, false));
      });
   }

   /**
    * The popup menu of a text bound to a summary of its section offers the summary's function;
    * the function picked in its dialog is the summary's.
    */
   @Test
   public void summaryFunctionOfSectionText() throws Exception {
      // The group is made on the test thread so that the final assertion, also on the test thread,
      // can read it after the dialog closes.
      fendato.report.internal.binding.GroupAttr group =
         new fendato.report.internal.binding.GroupAttr();
      // A one-slot array carries the menu item out of the lambda, since a lambda can only assign
      // into a captured variable that is final in effect through an array like this.
      javax.swing.JMenuItem[] item = new javax.swing.JMenuItem[1];
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         fendato.report.internal.SectionElementDef section =
            (fendato.report.internal.SectionElementDef) pane.getElement(pane.insertSection(true));
         pane.setCurrent(section);
         pane.insertText(true);
         ReportElement text = pane.getCurrent();
         // The group gets one aggregate, Sum over the field "total", and the text is bound to
         // "total" in its section band, so the popup should offer that summary.
         group.addAggregate(new fendato.report.internal.binding.AggregateField(
            new fendato.report.internal.binding.BaseField("total"), "Sum"));
         fendato.report.internal.binding.BindingAttr binding =
            new fendato.report.internal.binding.BindingAttr();
         binding.setSummaryAttr(group, false);
         section.setBindingAttr(binding);
         ((fendato.report.SectionBand) text.getParent()).setBinding(text.getID(), "total");
         javax.swing.JPopupMenu menu = pane.getPopupMenu(new java.awt.Point(0, 0));
         // The summary item is taken to be the last component of the popup menu.
         item[0] = (javax.swing.JMenuItem) menu.getComponent(menu.getComponentCount() - 1);
      });

      // invokeLater leaves the test thread free, so that if the click blocks on a dialog the test
      // can still poll for it and press its button.
      SwingUtilities.invokeLater(() -> item[0].doClick());
      SummaryFunctionDialog dlg = null;

      // The loop polls up to 100 times at 50 ms each, about 5 seconds, and keeps the last
      // SummaryFunctionDialog that is showing.
      for(int i = 0; i < 100 && dlg == null; i++) {
         Thread.sleep(50);

         for(java.awt.Window win : java.awt.Window.getWindows()) {
            dlg = win instanceof SummaryFunctionDialog && win.isShowing() ?
               (SummaryFunctionDialog) win : dlg;
         }
      }

      // The found dialog is copied into a final local so the lambda below can use it.
      SummaryFunctionDialog found = dlg;
      assertNotNull(found);
      edt(() -> {
         find(found, FormulaPane.class).setFormula("Max");
         // The dialog's default button applies the picked formula, and the assertion after the
         // block reads it from the group on the test thread.
         found.getRootPane().getDefaultButton().doClick();
      });
      assertEquals("Max", group.getAggregate(0).getFormula());
   }

   /**
    * Sends a first-button event with no modifiers, a click count of 1, no popup trigger and the
    * current time.
    */
   private static void mouse(java.awt.Component comp, int id, int x, int y) {
      comp.dispatchEvent(new MouseEvent(comp, id, System.currentTimeMillis(), 0, x, y, 1, false,
                                        MouseEvent.BUTTON1));
   }

   /**
    * A script typed in the docked script view is set on the selected element; a blank script
    * removes it.
    */
   @Test
   public void scriptViewSetsElementScript() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         ReportElement text = pane.getElement(pane.insertText(true));
         // Inserting a text makes it the current element, which is what the script view works on.
         assertSame(text, pane.getCurrent());

         ScriptPropertyView view = find(designer, ScriptPropertyView.class);
         view.populate();
         find(view, javax.swing.JTextArea.class).setText("setText('Hello')");
         assertTrue(view.update());
         assertEquals("setText('Hello')", text.getScript());

         view.populate();
         // A script of blanks only is checked to leave the element with no script at all, not a
         // blank one.
         find(view, javax.swing.JTextArea.class).setText("   ");
         assertTrue(view.update());
         assertNull(text.getScript());
      });
   }

   /**
    * The script dialog of an element keeps the script typed and the element's onClick script.
    */
   @Test
   public void scriptDialogSetsElementScript() throws Exception {
      edt(() -> {
         DesignFrame frame = designer.addFrame(new StyleSheet(), null);
         DesignPane pane = frame.getDesignPane();
         ReportElement text = pane.getElement(pane.insertText(true));
         text.setOnClick("x = 1");
         // The dialog is built directly in ELEMENT mode, without a menu, and pointed at the
         // element with setElement.
         ReportScriptDialog dlg = new ReportScriptDialog(pane, pane.getReport(),
            ReportScriptDialog.ELEMENT);
         dlg.setElement(text);
         dlg.getCurrentScriptPanel().getTextComponent().setText("setText('Hi')");
         assertTrue(dlg.update());
         assertEquals("setText('Hi')", text.getScript());
         // Updating the script leaves the onClick script set before the dialog unchanged.
         assertEquals("x = 1", text.getOnClick());
         dlg.dispose();
      });
   }

   /**
    * The script view selecting another element of the same unchanged report edits that
    * element's script.
    */
   @Test
   public void scriptViewFollowsSelectedElement() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         ReportElement first = pane.getElement(pane.insertText(true));
         // The second insert makes the second text current, so the first populate shows that
         // text's script.
         pane.insertText(true);
         ScriptPropertyView view = find(designer, ScriptPropertyView.class);
         view.populate();
         // Switching the current element while the report stays unchanged must make the next
         // populate show the first element's script.
         pane.setCurrent(first);
         view.populate();
         assertEquals(first.getID(), find(view, ReportScriptPanel.class).getCurrentId());
      });
   }

   /**
    * A value typed in a row of the property sheet of two elements goes to that row's property
    * when the editor loses focus, also when rows above it were dropped.
    */
   @Test
   public void propertySheetOfTwoElementsSetsTheEditedRow() throws Exception {
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         TextElementDef text = (TextElementDef) pane.getElement(pane.insertText(true));
         TextElementDef box = (TextElementDef) pane.getElement(pane.insertTextBox(true));
         ElementPropertyView sheet = find(designer, ElementPropertyView.class);
         // Giving the sheet two elements leaves it only the rows they share, so the row of Text is
         // searched for instead of assumed.
         sheet.setElements(new ReportElement[] {text, box});
         int row = 0;

         // The loop scans column 0 for the label Text and has no bound, so it would run past the
         // last row if the label were missing.
         while(!"Text".equals(sheet.tableMD.getValueAt(row, 0))) {
            row++;
         }

         // The editor component for column 1 of that row is taken from the sheet's editors list,
         // and typing into it changes nothing until the editor is committed.
         javax.swing.JTextField field = (javax.swing.JTextField)
            ((javax.swing.table.TableCellEditor) sheet.editors.get(row))
            .getTableCellEditorComponent(sheet.table, "Text", true, row, 1);
         field.setText("Hello");

         // Focus is lost by calling the field's focus listeners directly, as the designer is not
         // visible in this test and real focus cannot be counted on.
         for(java.awt.event.FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new java.awt.event.FocusEvent(field,
               java.awt.event.FocusEvent.FOCUS_LOST));
         }

         // Both elements get the typed value.
         assertEquals("Hello", text.getText());
         assertEquals("Hello", box.getText());
      });
   }

   /**
    * A closed function script dialog no longer rebuilds its function tree when the library is
    * read again.
    */
   @Test
   public void closedFunctionDialogLeavesLibraryRefresh() throws Exception {
      // One-slot arrays carry the tree and its model out of the first block.
      javax.swing.JTree[] tree = {null};
      javax.swing.tree.TreeModel[] model = {null};
      edt(() -> {
         DesignPane pane = designer.addFrame(new StyleSheet(), null).getDesignPane();
         ReportScriptDialog dlg = new ReportScriptDialog(pane, pane.getReport(),
            ReportScriptDialog.FUNCTION);
         tree[0] = find(dlg, javax.swing.JTree.class);
         model[0] = tree[0].getModel();
         dlg.dispose();
         // The reload comes after the dialog has been disposed.
         LibManager.getManager().reload();
      });
      // This second block waits behind any events the reload queued on the event thread, so the
      // model is compared only after they have run.
      edt(() -> assertSame(model[0], tree[0].getModel()));
   }

   /**
    * The View menu holds one Layout View item.
    */
   @Test
   public void viewMenuHasOneLayoutView() throws Exception {
      edt(() -> {
         int count = 0;

         // The View menu is found by a depth-first search of the menu bar, and every item in its
         // popup whose text is Layout View is counted.
         for(javax.swing.MenuElement item :
                ((javax.swing.JMenu) menu(designer.getJMenuBar(), "View")).getPopupMenu()
                .getSubElements())
         {
            count += "Layout View".equals(((javax.swing.JMenuItem) item).getText()) ? 1 : 0;
         }

         assertEquals(1, count);
      });
   }

   /**
    * The analyzer that the started designer opens shows the console from Tools > Console, with
    * the errors logged.
    */
   @Test
   public void consoleOpensFromTheAnalyzerOfTheDesigner() throws Exception {
      // The asset repository is pointed into the temporary directory before a second designer is
      // started through main.
      fendato.util.gui.DesignEnv.setProperty("asset.repository.dir", dir.getPath());
      Designer.main(new String[0]);
      Designer[] started = {null};

      // The loop polls up to 100 times at 50 ms each until getDesigner returns a designer other
      // than the one setUp built.
      for(int i = 0; i < 100 && (started[0] == null || started[0] == designer); i++) {
         Thread.sleep(50);
         started[0] = Designer.getDesigner();
      }

      try {
         edt(() -> {
            started[0].setExitOnClose(false);
            // Exit on close is turned off for the started designer too, before Asset Composer is
            // clicked.
            menu(started[0].getJMenuBar(), "Asset Composer").doClick();
         });
         edt(() -> {
            // In each showing ExploratoryAnalyzer, Console is clicked from the window's own menu
            // bar, and then the analyzer is disposed.
            for(java.awt.Window win : java.awt.Window.getWindows()) {
               if(win instanceof fendato.report.design.composition.ExploratoryAnalyzer &&
                  win.isShowing())
               {
                  menu(find((java.awt.Container) win, javax.swing.JMenuBar.class),
                     "Console").doClick();
                  win.dispose();
               }
            }
         });
         javax.swing.JDialog console = null;

         // The console dialog is found by its title, again polling up to about 5 seconds.
         for(int i = 0; i < 100 && console == null; i++) {
            Thread.sleep(50);

            for(java.awt.Window win : java.awt.Window.getWindows()) {
               console = win.isShowing() && win instanceof javax.swing.JDialog &&
                  "Console".equals(((javax.swing.JDialog) win).getTitle()) ?
                  (javax.swing.JDialog) win : console;
            }
         }

         assertNotNull(console);
         javax.swing.JTextArea area = find(console, javax.swing.JTextArea.class);
         // A logged exception is checked to reach the console's text area.
         fendato.report.ReportLog.print(new IllegalStateException("boom"));

         // The text area is polled as well, since the logged text may reach it after a delay.
         for(int i = 0; i < 100 && !area.getText().contains("IllegalStateException: boom"); i++) {
            Thread.sleep(50);
         }

         assertTrue(area.getText().contains("IllegalStateException: boom"));
      }
      finally {
         // the log goes back to the standard error stream
         fendato.report.ReportLog.setDelegate(new fendato.report.ReportLog.Delegate() {
            public void print(String msg, int level) {
               System.err.println(msg);
            }

            public void print(Throwable exc, int level) {
               exc.printStackTrace();
            }
         });
         fendato.uql.asset.internal.AssetUtil.setAssetRepository(true, null);
         edt(() -> started[0].dispose());
      }
   }

   /**
    * The menu item of a text in a menu bar or menu.
    */
   private static javax.swing.JMenuItem menu(javax.swing.MenuElement menu, String text) {
      // The search is depth first and returns the first item whose text matches. It descends into
      // every sub-element, items included, and returns null when nothing matches.
      for(javax.swing.MenuElement elem : menu.getSubElements()) {
         if(elem instanceof javax.swing.JMenuItem &&
            text.equals(((javax.swing.JMenuItem) elem).getText()))
         {
            return (javax.swing.JMenuItem) elem;
         }

         javax.swing.JMenuItem found = menu(elem, text);

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * Searches the container's children depth first and returns the first instance of cls, checking
    * each child before descending into it. When a name is given, only the first one is used and it
    * must equal the component's name. Returns null when nothing matches.
    */
   private static <T> T find(java.awt.Container comp, Class<T> cls, String... name) {
      for(java.awt.Component child : comp.getComponents()) {
         if(cls.isInstance(child) && (name.length == 0 || name[0].equals(child.getName()))) {
            return cls.cast(child);
         }

         T found = child instanceof java.awt.Container ?
            find((java.awt.Container) child, cls, name) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * The temporary directory of the current test, made new by setUp.
    */
   private File dir;
   /**
    * The designer built by setUp on the event thread and disposed by tearDown.
    */
   private Designer designer;
}
