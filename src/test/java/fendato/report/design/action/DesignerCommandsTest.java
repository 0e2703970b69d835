package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportEnv;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.StyleSheet;
import fendato.report.internal.ButtonElementDef;
import fendato.report.internal.FormElementDef;
import fendato.report.internal.HeadingElementDef;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.painter.BulletPainter;
import fendato.report.design.DesignFrame;
import fendato.report.design.Designer;
import fendato.util.gui.DesignEnv;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The designer's commands, found as the designer's menus and toolbar create them and run on a
 * report made in a design frame.
 */
public class DesignerCommandsTest {
   @BeforeEach
   public void setUp() throws Exception {
      dir = Files.createTempDirectory("commands").toFile();
      System.setProperty("designer.properties", new File(dir, "designer.properties").getPath());
      ReportEnv.setProperty("stylereport.library.file", new File(dir, "library.xml").getPath());
      edt(() -> {
         designer = new Designer();
         designer.setExitOnClose(false);
         frame = designer.addFrame(new StyleSheet(), null);
      });
   }

   @AfterEach
   public void tearDown() throws Exception {
      edt(() -> designer.dispose());
   }

   private static void edt(Runnable run) throws Exception {
      SwingUtilities.invokeAndWait(run);
   }

   /**
    * Run a command the designer made, as its menu item does.
    */
   private void run(Class cls) throws Exception {
      run(cls, frame);
   }

   private void run(Class cls, Object source) throws Exception {
      DesignAction action = DesignAction.findAction(cls);
      edt(() -> action.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED,
                                                       "")));
   }

   private ReportSheet report() {
      return frame.getReport();
   }

   /**
    * Insert commands add their elements to the body; undo takes the last one off and redo
    * puts it back.
    */
   @Test
   public void insertCommandsAddElements() throws Exception {
      run(ChartMenuAction.class);
      run(TextAction.class);
      run(BulletAction.class);
      run(ButtonAction.class);
      run(HeadingMenuAction.class);
      run(PageBreakAction.class);
      ReportSheet sheet = report();
      assertEquals(6, sheet.getElementCount());
      // each goes before the element selected, the one inserted last
      assertEquals("PageBreak", sheet.getElement(0).getType());
      assertEquals(1, ((HeadingElementDef) sheet.getElement(1)).getLevel());
      assertEquals("Form", ((ButtonElementDef) sheet.getElement(2)).getForm());
      assertTrue(((PainterElementDef) sheet.getElement(3)).getPainter() instanceof
                 BulletPainter);
      assertTrue(sheet.getElement(4) instanceof TextElementDef);

      run(UndoAction.class);
      assertEquals(5, sheet.getElementCount());
      run(RedoAction.class);
      assertEquals(6, report().getElementCount());

      // an editable region of a meta template, shown in the docked views
      edt(() -> frame = designer.addFrame(new fendato.report.MetaStyleSheet(), null));
      run(EditRegionAction.class);
      assertEquals("EditRegion", report().getElement(0).getType());
   }

   /**
    * Form inserts the rows x columns of label/field pairs picked; the embedded data editor
    * edits them as a form, and the template saved and read again keeps them.
    */
   @Test
   public void formInsertsThePairsPicked() throws Exception {
      FormToolAction action = (FormToolAction) DesignAction.findAction(FormToolAction.class);
      // the picker opens under the button it is clicked on, so on a window shown
      edt(() -> designer.setVisible(true));
      run(FormToolAction.class);
      edt(() -> {
         action.menu.select(2, 2);
         action.menu.fireActionEvent();
      });
      FormElementDef form = (FormElementDef) report().getElement(0);
      assertEquals(2, form.getTable().getRowCount());
      assertEquals(4, form.getTable().getColCount());
      assertEquals("Label 4", form.getTable().getObject(1, 2));
      edt(() -> {
         fendato.report.design.TableDialog dlg =
            new fendato.report.design.TableDialog(designer, form);
         javax.swing.JTable table = find(dlg.getContentPane(), javax.swing.JTable.class);
         assertEquals(4, table.getRowCount());
         table.setValueAt("Ann", 1, 1);
         click(dlg.getContentPane(), "OK");
      });
      assertEquals("Ann", form.getTable().getObject(0, 3));

      File srt = new File(dir, "form.srt");
      edt(() -> frame.getDesignPane().save(srt.getPath()));

      FormElementDef read;

      try(java.io.InputStream in = new java.io.FileInputStream(srt)) {
         read = (FormElementDef) fendato.report.io.Builder.getBuilder(
            fendato.report.io.Builder.TEMPLATE, in).read().getElement(0);
      }

      assertEquals("Label 2", read.getForm().getLabel(1));
      assertEquals("Ann", read.getForm().getField(1));
      assertEquals(4, read.getForm().getFieldCount());
   }

   /**
    * Running Total inserts a text showing the running total picked in its dialog.
    */
   @Test
   public void runningTotalInsertsTheTotalPicked() throws Exception {
      fendato.report.internal.RunningTotalAttr total =
         new fendato.report.internal.RunningTotalAttr();
      total.setName("Sum");
      edt(() -> report().addRunningTotal(total));
      Thread picker = new Thread(() -> {
         Window win = waitFor("Running Total Dialog");
         SwingUtilities.invokeLater(() -> {
            find(win, javax.swing.JList.class).setSelectedIndex(0);
            click(win, "OK");
         });
      });
      picker.start();
      run(RunningTotalAction.class);
      picker.join();
      assertEquals("Sum", report().getElement(0).getProperty("runningTotal"));
   }

   /**
    * An element button of the toolbar dragged onto the page inserts its element there.
    */
   @Test
   public void elementButtonDroppedOnThePage() throws Exception {
      java.awt.Point[] pts = new java.awt.Point[2];
      edt(() -> {
         designer.setSize(1000, 800);
         designer.setVisible(true);
      });
      Thread.sleep(1000);
      edt(() -> {
         javax.swing.JButton button = find(designer.getContentPane(), javax.swing.JButton.class,
            "Button");
         pts[0] = button.getLocationOnScreen();
         pts[1] = frame.getDesignPane().getLocationOnScreen();
         pts[1].translate(frame.getDesignPane().getWidth() / 2, 80);
      });
      java.awt.Robot robot = new java.awt.Robot();
      robot.setAutoDelay(30);
      robot.mouseMove(pts[0].x + 8, pts[0].y + 8);
      robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);

      for(int i = 1; i <= 20; i++) {
         robot.mouseMove(pts[0].x + (pts[1].x - pts[0].x) * i / 20,
                         pts[0].y + (pts[1].y - pts[0].y) * i / 20);
      }

      robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);

      for(int i = 0; i < 100 && report().getElementCount() == 0; i++) {
         Thread.sleep(50);
      }

      assertEquals("Button", report().getElement(0).getType());
   }

   private static Window waitFor(String name) {
      return waitFor(win -> name.equals(win.getName()));
   }

   /**
    * The window showing next that passes the test.
    */
   private static Window waitFor(java.util.function.Predicate<Window> test) {
      for(int i = 0; i < 1200; i++) {
         for(Window win : Window.getWindows()) {
            if(win.isShowing() && test.test(win)) {
               return win;
            }
         }

         try {
            Thread.sleep(50);
         }
         catch(InterruptedException ex) {
            return null;
         }
      }

      return null;
   }

   /**
    * A component of a class with a tool tip.
    */
   private static <T extends javax.swing.JComponent> T find(java.awt.Container cont,
                                                            Class<T> cls, String tip)
   {
      for(java.awt.Component comp : cont.getComponents()) {
         if(cls.isInstance(comp) && tip.equals(((javax.swing.JComponent) comp).getToolTipText())) {
            return cls.cast(comp);
         }
         else if(comp instanceof java.awt.Container) {
            T found = find((java.awt.Container) comp, cls, tip);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }

   /**
    * Select all, copy and paste double the elements; delete takes the selection off and undo
    * puts it back.
    */
   @Test
   public void editCommandsCopyPasteAndDelete() throws Exception {
      run(TextAction.class);
      run(BulletAction.class);
      run(SelectAllAction.class);
      assertEquals(2, frame.getSelectedElements().length);
      run(CopyAction.class);
      assertTrue(DesignAction.findAction(PasteAction.class).isEnabled());
      run(PasteAction.class);
      assertEquals(4, report().getElementCount());
      run(DeleteAction.class);
      int left = report().getElementCount();
      assertTrue(left < 4);
      run(UndoAction.class);
      assertEquals(4, report().getElementCount());
   }

   /**
    * A section made by the section command is the target of the section commands, which are
    * off for other elements.
    */
   @Test
   public void sectionCommandsNeedASection() throws Exception {
      DesignAction text = DesignAction.findAction(SectionTextAction.class);
      run(SectionAction.class);
      assertEquals("Section", report().getElement(0).getType());
      assertTrue(text.isEnabled());
      run(TextAction.class);
      assertFalse(text.isEnabled());
   }

   /**
    * A text inserted into the selected section lands in its content band, stays there in the
    * template saved and read again, and undo takes it off.
    */
   @Test
   public void sectionInsertLandsInTheBand() throws Exception {
      run(SectionAction.class);
      SectionElementDef section = (SectionElementDef) report().getElement(0);
      run(SectionTextAction.class);
      assertEquals(1, report().getElementCount());
      assertEquals(1, contentBand(section).getElementCount());
      assertSame(contentBand(section).getElement(0), frame.getCurrent());
      // a second text in the band has an ID of its own
      edt(() -> frame.getDesignPane().setCurrent(section));
      run(SectionTextAction.class);
      ReportElement second = contentBand(section).getElement(1);
      assertNotEquals(contentBand(section).getElement(0).getID(), second.getID());
      assertSame(second, report().getElement(second.getID()));
      // Bind Fields on a text of the band shows the docked data view
      run(SectionBindingAction.class);
      javax.swing.JTabbedPane views = find(find(designer.getContentPane(),
         fendato.report.design.PropertyViewPanel.class), javax.swing.JTabbedPane.class);
      assertEquals("Data", views.getTitleAt(views.getSelectedIndex()));
      run(UndoAction.class);

      File srt = new File(dir, "section.srt");
      edt(() -> frame.getDesignPane().save(srt.getPath()));
      ReportSheet read;

      try(java.io.InputStream in = new java.io.FileInputStream(srt)) {
         read = fendato.report.io.Builder.getBuilder(fendato.report.io.Builder.TEMPLATE, in)
            .read();
      }

      SectionBand band = contentBand((SectionElementDef) read.getElement(0));
      assertTrue(band.getElement(0) instanceof TextElementDef);
      assertSame(band, band.getElement(0).getParent());

      run(UndoAction.class);
      assertEquals(0, contentBand(section).getElementCount());
   }

   /**
    * A line drawn after the section's Draw Line command lands in the band it is drawn in.
    */
   @Test
   public void sectionLineLandsInItsBand() throws Exception {
      run(SectionAction.class);
      SectionElementDef section = (SectionElementDef) report().getElement(0);
      run(SectionDrawLineAction.class);

      // the drawing starts on a thread of its own
      for(int i = 0; i < 100 && frame.getDesignPane().getCursor().getType() !=
             java.awt.Cursor.CROSSHAIR_CURSOR; i++)
      {
         Thread.sleep(20);
      }

      edt(() -> {
         fendato.report.design.DesignPane.DesignPage page = frame.getDesignPane().getPage(0);
         java.awt.Rectangle box = page.getElementBounds(section);
         mouse(page, java.awt.event.MouseEvent.MOUSE_PRESSED, box.x + 10, box.y + 5);
         mouse(page, java.awt.event.MouseEvent.MOUSE_DRAGGED, box.x + 80, box.y + 8);
         mouse(page, java.awt.event.MouseEvent.MOUSE_RELEASED, box.x + 80, box.y + 8);
      });
      ReportElement line = section.getSection().getSectionHeader()[0].getElement(0);
      assertTrue(((PainterElementDef) line).getPainter() instanceof
                 fendato.report.painter.ShapePainter);
   }

   /**
    * Fields generated for a section of six columns lie inside the section's width, so a click
    * on each selects it.
    */
   @Test
   public void generatedFieldsLieInTheSection() throws Exception {
      run(SectionAction.class);
      SectionElementDef section = (SectionElementDef) report().getElement(0);
      section.setTable(new fendato.report.lens.DefaultTableLens(2, 6));
      edt(() -> {
         fendato.report.internal.SectionUtil.generateFields(section, DesignEnv.getProperties());
         frame.reprint(null);
         fendato.report.design.DesignPane.DesignPage page = frame.getDesignPane().getPage(0);
         for(int i = 0; i < 6; i++) {
            ReportElement field = contentBand(section).getElement(i);
            java.awt.Rectangle box = page.getElementBounds(field);
            mouse(page, java.awt.event.MouseEvent.MOUSE_PRESSED, box.x + 4, box.y + 4);
            assertSame(field, frame.getCurrent());
         }
      });
   }

   private static void mouse(java.awt.Component comp, int id, int x, int y) {
      comp.dispatchEvent(new java.awt.event.MouseEvent(comp, id, System.currentTimeMillis(), 0,
                                                       x, y, 1, false,
                                                       java.awt.event.MouseEvent.BUTTON1));
   }

   private static SectionBand contentBand(SectionElementDef section) {
      return ((SectionBand[]) section.getSection().getSectionContent())[0];
   }

   /**
    * The distribute dialog spaces the selected elements of a section band evenly between the
    * first and the last.
    */
   @Test
   public void sectionDistributeSpacesEvenly() throws Exception {
      run(SectionAction.class);
      SectionBand band = contentBand((SectionElementDef) report().getElement(0));
      ReportElement[] elems = new ReportElement[3];
      edt(() -> {
         for(int i = 0; i < elems.length; i++) {
            elems[i] = new TextElementDef(report(), "T" + i);
            band.addElement(elems[i], new java.awt.Rectangle(i * i * 40, 0, 60, 18));
         }

         frame.reprint(null);
         frame.setSelectedElements(elems);
      });
      run(SectionDistributeAction.class);
      edt(() -> {
         for(Window win : Window.getWindows()) {
            if(win instanceof fendato.report.design.DistributeDialog && win.isShowing()) {
               click(win, "OK");
            }
         }
      });
      // 40 points free between the first and the last: 20 on each side of the middle one
      assertEquals(80, band.getBounds(1).x);
      assertEquals(0, band.getBounds(0).x);
   }

   /**
    * A table style made in the style designer, named and with the foreground of its header
    * row set, is saved in the library.
    */
   @Test
   public void createdTableStyleIsInTheLibrary() throws Exception {
      Thread designer = new Thread(() -> {
         for(int i = 0; i < 1200; i++) {
            for(Window win : Window.getWindows()) {
               if(win instanceof fendato.report.design.StyleDesigner && win.isShowing()) {
                  SwingUtilities.invokeLater(() -> {
                     find(win, javax.swing.JTextField.class).setText("Banded");
                     find(win, javax.swing.JList.class).setSelectedIndex(4);
                     find(win, fendato.widget.ColorComboBox.class)
                        .setSelectedColor(java.awt.Color.red);
                     click(win, "OK");
                  });
                  return;
               }
            }

            try {
               Thread.sleep(50);
            }
            catch(InterruptedException ex) {
               return;
            }
         }
      });
      designer.start();
      run(CreateStyleAction.class);
      designer.join();
      fendato.report.style.XTableStyle style =
         fendato.report.LibManager.getManager().getTableStyle("Banded");
      assertEquals("#ff0000", style.getProperty("headerRow.foreground"));
      // the settings left empty stay empty when the library is read back
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      style.export(out);
      assertEquals("", fendato.report.style.XTableStyle.getXTableStyle(null,
         new java.io.ByteArrayInputStream(out.toByteArray())).getProperty("headerRow.background"));
   }

   /**
    * The report setup and data commands open their dialogs on the report.
    */
   @Test
   public void setupAndDataCommandsOpenTheirDialogs() throws Exception {
      assertNotNull(dialogOf(DocumentInfoAction.class));
      assertNotNull(dialogOf(DataViewAction.class));
      assertNotNull(dialogOf(BurstAction.class));
   }

   /**
    * Page setup turns the report's pages to landscape.
    */
   @Test
   public void pageSetupSetsTheOrientation() throws Exception {
      Thread clicker = new Thread(() -> {
         for(int i = 0; i < 1200; i++) {
            for(Window win : Window.getWindows()) {
               if(win instanceof fendato.report.design.PageProperty && win.isShowing()) {
                  SwingUtilities.invokeLater(() -> {
                     click(win, "Landscape");
                     click(win, "OK");
                  });
                  return;
               }
            }

            try {
               Thread.sleep(50);
            }
            catch(InterruptedException ex) {
               return;
            }
         }
      });
      clicker.start();
      run(PageSetupAction.class);
      clicker.join();
      assertEquals(fendato.report.StyleConstants.LANDSCAPE, report().getOrientation());
   }

   private static void click(java.awt.Container cont, String text) {
      for(java.awt.Component comp : cont.getComponents()) {
         if(comp instanceof javax.swing.AbstractButton &&
            text.equals(((javax.swing.AbstractButton) comp).getText()))
         {
            ((javax.swing.AbstractButton) comp).doClick();
         }
         else if(comp instanceof java.awt.Container) {
            click((java.awt.Container) comp, text);
         }
      }
   }

   /**
    * Run a command that opens a modal dialog, close the dialog and give its title.
    */
   private String dialogOf(Class cls) throws Exception {
      String[] title = {null};
      // only the dialog the command opens: not one another test left open
      java.util.List<Window> before = new java.util.ArrayList<>();

      for(Window win : Window.getWindows()) {
         if(win.isShowing()) {
            before.add(win);
         }
      }

      Thread closer = new Thread(() -> {
         for(int i = 0; i < 1200 && title[0] == null; i++) {
            for(Window win : Window.getWindows()) {
               if(win instanceof JDialog && win.isShowing() && !before.contains(win)) {
                  title[0] = String.valueOf(((JDialog) win).getTitle());
                  SwingUtilities.invokeLater(win::dispose);
               }
            }

            try {
               Thread.sleep(50);
            }
            catch(InterruptedException ex) {
               return;
            }
         }
      });
      closer.start();
      run(cls);
      closer.join();
      return title[0];
   }

   /**
    * Header, footer and body commands send inserted elements to their target; the header
    * tool's first page target and an element header keep their own elements, which the first
    * page and the element's pages show.
    */
   @Test
   public void targetCommandsChooseWhereElementsGo() throws Exception {
      run(TextAction.class);
      ReportElement body = report().getElement(0);
      run(HeaderAction.class);
      run(TextAction.class);
      assertEquals(1, report().getElements(256).size());

      HeaderToolAction tool = (HeaderToolAction) DesignAction.findAction(HeaderToolAction.class);
      edt(() -> tool.setTarget(257));
      run(TextAction.class);
      assertEquals(1, report().getElements(257).size());
      assertEquals(1, report().getElements(256).size());

      run(FooterAction.class);
      run(TextAction.class);
      assertEquals(1, report().getElements(512).size());
      run(BodyAction.class);
      run(TextAction.class);
      assertEquals(2, report().getElementCount());

      // an element header: added in the header dialog, it becomes a menu target
      edt(() -> {
         HeaderDialog dialog = tool.createHeaderDialog(designer, tool.button.getMenu(),
                                                       new javax.swing.ButtonGroup());
         dialog.update(java.util.Collections.enumeration(
            java.util.Arrays.asList(body.getID())));
         dialog.dispose();
      });
      assertNotNull(report().getElementHeaders().get(body.getID()));
      assertEquals(body.getID(), report().getCurrentHeader());
   }

   /**
    * Opening the header tool's menu takes off every element header the report no longer has,
    * also two that stand next to each other.
    */
   @Test
   public void headerMenuDropsRemovedHeaders() throws Exception {
      run(TextAction.class);
      run(TextAction.class);
      String id1 = report().getElement(0).getID();
      String id2 = report().getElement(1).getID();
      HeaderToolAction tool = (HeaderToolAction) DesignAction.findAction(HeaderToolAction.class);
      javax.swing.JPopupMenu popup = tool.button.getMenu();
      edt(() -> {
         HeaderDialog dialog = tool.createHeaderDialog(designer, popup,
                                                       new javax.swing.ButtonGroup());
         dialog.update(java.util.Collections.enumeration(java.util.Arrays.asList(id1, id2)));
         dialog.dispose();
         report().getElementHeaders().clear();

         for(javax.swing.event.PopupMenuListener listener : popup.getPopupMenuListeners()) {
            listener.popupMenuWillBecomeVisible(new javax.swing.event.PopupMenuEvent(popup));
         }
      });

      for(java.awt.Component comp : popup.getComponents()) {
         if(comp instanceof javax.swing.JMenuItem) {
            String text = ((javax.swing.JMenuItem) comp).getText();
            assertFalse(text.equals(id1) || text.equals(id2), text);
         }
      }
   }

   /**
    * The format commands set the alignment of the selected element.
    */
   @Test
   public void formatCommandsAlignTheSelection() throws Exception {
      run(TextAction.class);
      ReportElement elem = report().getElement(0);
      run(RightAlignAction.class);
      assertEquals(ReportElement.H_RIGHT, elem.getAlignment() & ReportElement.H_RIGHT);
      run(LeftAlignAction.class);
      assertEquals(ReportElement.H_LEFT, elem.getAlignment() & 7);
   }

   /**
    * View commands show the grid and zoom the pages; the layout tool turns on layout editing,
    * in which inserting is off.
    */
   @Test
   public void viewAndLayoutCommands() throws Exception {
      JToggleButton button = new JToggleButton();
      button.setSelected(true);
      run(GridAction.class, button);
      assertTrue(frame.isShowGrid());
      run(SnapGridAction.class, button);
      assertTrue(frame.isSnapToGrid());
      // the View menu's Layout View item turns layout editing on; a new frame shows the grid
      javax.swing.JMenu view = designer.getJMenuBar().getMenu(2);

      for(int i = 0; i < view.getItemCount(); i++) {
         if(view.getItem(i) != null && java.util.Arrays.asList(
            view.getItem(i).getActionListeners()).contains(
            DesignAction.findAction(LayoutToolAction.class)))
         {
            javax.swing.JMenuItem item = view.getItem(i);
            edt(item::doClick);
         }
      }

      assertTrue(frame.isEditLayout());
      // the toolbar's toggle follows the menu item: one click on it turns layout editing off
      edt(((javax.swing.AbstractButton) DesignAction.findAction(LayoutToolAction.class)
         .getToolbarComponent())::doClick);
      assertFalse(frame.isEditLayout());
      edt(() -> {
         DesignFrame other = designer.addFrame(new StyleSheet(), null);
         assertTrue(other.isShowGrid());
         other.setChanged(false);
         designer.close(other);
      });

      ZoomToolAction zoom = (ZoomToolAction) DesignAction.findAction(ZoomToolAction.class);
      edt(() -> ((javax.swing.JComboBox) zoom.getToolbarComponent()).setSelectedItem("200%"));
      assertEquals(2.0, frame.getZoom(), 0.001);
      edt(() -> {
         frame.getDesignPane().setSize(800, 700);
         ((javax.swing.JComboBox) zoom.getToolbarComponent()).setSelectedIndex(9);
      });
      // the whole page fits: smaller than the page, and fitting its height
      assertTrue(frame.getZoom() > 0.1 && frame.getZoom() < 1, "" + frame.getZoom());

      LayoutToolAction layout = (LayoutToolAction) DesignAction.findAction(
         LayoutToolAction.class);
      edt(() -> layout.actionPerformed(null));
      assertTrue(frame.isEditLayout());
      assertFalse(DesignAction.findAction(TextAction.class).isEnabled());
   }

   /**
    * The toolbar's on/off buttons show the report's state after a command of the menu or the
    * toolbar: its editing area, its text mode, and Justify as the menu set it.
    */
   @Test
   public void toolbarTogglesFollowTheReport() throws Exception {
      run(TextAction.class);
      edt(button(designer.getJMenuBar(), JustifyAction.class)::doClick);
      edt(button(designer.getJMenuBar(), HeaderAction.class)::doClick);
      edt(button(designer.getContentPane(), TextToolAction.class)::doClick);
      edt(button(designer.getContentPane(), PickToolAction.class)::doClick);
      edt(() -> {
         assertTrue(button(designer.getContentPane(), HeaderToolAction.class).isSelected());
         assertFalse(button(designer.getContentPane(), BodyAction.class).isSelected());
         assertTrue(button(designer.getContentPane(), PickToolAction.class).isSelected());
         assertFalse(button(designer.getContentPane(), TextToolAction.class).isSelected());
         assertTrue(button(designer.getContentPane(), JustifyAction.class).isSelected());
      });
   }

   /**
    * The toolbar's Justify button shows the state it just set; with Text Tool on, a click on a
    * text edits it in place, Enter sets the text and Edit > Undo gives the old one back.
    */
   @Test
   public void toolbarJustifyAndTextToolEditTheText() throws Exception {
      run(TextAction.class);
      TextElementDef text = (TextElementDef) report().getElement(0);
      javax.swing.AbstractButton justify = button(designer.getContentPane(), JustifyAction.class);
      edt(justify::doClick);
      edt(() -> assertTrue(justify.isSelected()));
      assertTrue(text.isJustify());
      edt(justify::doClick);
      edt(() -> assertFalse(justify.isSelected()));
      assertFalse(text.isJustify());

      String old = text.getText();
      // keys go to a window shown
      edt(() -> designer.setVisible(true));
      edt(button(designer.getContentPane(), TextToolAction.class)::doClick);
      edt(() -> {
         fendato.report.design.DesignPane.DesignPage page = frame.getDesignPane().getPage(0);
         java.awt.Rectangle box = page.getElementBounds(text);
         mouse(page, java.awt.event.MouseEvent.MOUSE_PRESSED, box.x + 4, box.y + 4);
         javax.swing.JTextArea editor = find(page, javax.swing.JTextArea.class);
         editor.setText("Sales");
         editor.dispatchEvent(new java.awt.event.KeyEvent(editor,
            java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
            java.awt.event.KeyEvent.VK_ENTER, '\n'));
      });
      assertEquals("Sales", text.getText());
      // a command chosen while a text is typed closes the editor: no later click sets it
      edt(() -> {
         fendato.report.design.DesignPane.DesignPage page = frame.getDesignPane().getPage(0);
         java.awt.Rectangle box = page.getElementBounds(text);
         mouse(page, java.awt.event.MouseEvent.MOUSE_PRESSED, box.x + 4, box.y + 4);
         find(page, javax.swing.JTextArea.class).setText("Stale");
      });
      edt(button(designer.getJMenuBar(), UndoAction.class)::doClick);
      assertEquals(old, text.getText());
      edt(button(designer.getContentPane(), PickToolAction.class)::doClick);
      edt(() -> mouse(frame.getDesignPane().getPage(0), java.awt.event.MouseEvent.MOUSE_PRESSED,
                      1, 1));
      assertEquals(old, text.getText());
   }

   /**
    * The menu item or tool button of a command in the designer's window.
    */
   private static javax.swing.AbstractButton button(java.awt.Component comp, Class cls) {
      if(comp instanceof javax.swing.AbstractButton && java.util.Arrays.asList(
         ((javax.swing.AbstractButton) comp).getActionListeners()).contains(
         DesignAction.findAction(cls)))
      {
         return (javax.swing.AbstractButton) comp;
      }

      java.awt.Component[] comps = comp instanceof javax.swing.JMenu ?
         ((javax.swing.JMenu) comp).getMenuComponents() :
         ((java.awt.Container) comp).getComponents();

      for(java.awt.Component child : comps) {
         if(child instanceof java.awt.Container && button(child, cls) != null) {
            return button(child, cls);
         }
      }

      return null;
   }

   /**
    * The text and CSV exports write the report's texts, the PDF export a PDF of its pages,
    * each into the file picked in the save dialog.
    */
   @Test
   public void exportCommandsWriteFiles() throws Exception {
      run(TextAction.class);
      edt(() -> ((TextElementDef) report().getElement(0)).setText("Sales, East"));

      File txt = export(TextExportAction.class, "report.txt");
      assertTrue(new String(Files.readAllBytes(txt.toPath()), "UTF-8").contains("Sales, East"));
      File csv = export(CSVExportAction.class, "report.csv");
      assertEquals("\"Sales, East\"\r\n", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
      File pdf = export(PDFAction.class, "report.pdf");
      String text = new String(Files.readAllBytes(pdf.toPath()), "Cp1252");
      assertTrue(text.startsWith("%PDF-") && text.contains("(Sales, East) Tj"));

      // from the preview: its pages are written; the font and header tools are off there
      edt(() -> designer.preview());
      assertFalse(DesignAction.findAction(FontToolAction.class).getToolbarComponent()
                  .isEnabled());
      assertFalse(DesignAction.findAction(HeaderToolAction.class).getToolbarComponent()
                  .isEnabled());
      File html = export(HTMLExportAction.class, "preview.html", designer.getActiveComponent());
      assertTrue(new String(Files.readAllBytes(html.toPath()), "UTF-8")
                 .contains("<p>Sales, East</p>"));
   }

   private File export(Class cls, String name) throws Exception {
      return export(cls, name, frame);
   }

   private File export(Class cls, String name, Object source) throws Exception {
      File file = new File(dir, name);
      Thread picker = new Thread(() -> pick(file));
      picker.start();
      run(cls, source);
      picker.join();

      for(int i = 0; i < 600 && file.length() == 0; i++) {
         Thread.sleep(50);
      }

      Thread.sleep(200);
      assertTrue(file.length() > 0, name);
      return file;
   }

   /**
    * Pick a file in the file dialog that shows next.
    */
   private static void pick(File file) {
      for(int i = 0; i < 1200; i++) {
         for(Window win : Window.getWindows()) {
            JFileChooser chooser = win instanceof JDialog && win.isShowing() ?
               find(((JDialog) win).getContentPane(), JFileChooser.class) : null;

            if(chooser != null) {
               SwingUtilities.invokeLater(() -> {
                  chooser.setSelectedFile(file);
                  chooser.approveSelection();
               });
               return;
            }
         }

         try {
            Thread.sleep(50);
         }
         catch(InterruptedException ex) {
            return;
         }
      }
   }

   private static <T> T find(java.awt.Container cont, Class<T> cls) {
      for(java.awt.Component comp : cont.getComponents()) {
         if(cls.isInstance(comp)) {
            return cls.cast(comp);
         }
         else if(comp instanceof java.awt.Container) {
            T found = find((java.awt.Container) comp, cls);

            if(found != null) {
               return found;
            }
         }
      }

      return null;
   }

   /**
    * Without a printer, printing writes the report's pages as PostScript into the file the
    * print.file setting names.
    */
   @Test
   public void printWritesPostScriptWithoutPrinter() throws Exception {
      File ps = new File(dir, "report.ps");
      DesignEnv.setProperty("print.file", ps.getPath());
      run(TextAction.class);
      run(PrintAction.class);
      assertTrue(new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1").startsWith("%!PS"));
   }

   /**
    * Bean inserts the library bean picked in the bean chooser.
    */
   @Test
   public void beanInsertsTheLibraryBeanPicked() throws Exception {
      fendato.report.LibManager.getManager().setBean("Logo", new fendato.report.BeanSheet());
      fendato.report.LibManager.getManager().save();
      Thread picker = new Thread(() -> {
         Window win = waitForShowing(fendato.report.design.BeanSelectionPane.class);
         SwingUtilities.invokeLater(() -> {
            find(win, javax.swing.JList.class).setSelectedValue("Logo", false);
            click(win, "OK");
         });
      });
      picker.start();
      run(BeanAction.class);
      picker.join();
      assertEquals("Logo", ((fendato.report.BeanElement) report().getElement(0)).getBeanName());
   }

   /**
    * Two text fields get two names.
    */
   @Test
   public void textFieldsGetTheirOwnNames() throws Exception {
      run(TextFieldAction.class);
      run(TextFieldAction.class);
      assertNotEquals(((fendato.report.FieldElement) report().getElement(0)).getName(),
                      ((fendato.report.FieldElement) report().getElement(1)).getName());
   }

   /**
    * Undo of To Text puts the text box back in its band.
    */
   @Test
   public void undoOfToTextRestoresTheTextBox() throws Exception {
      run(SectionAction.class);
      SectionElementDef section = (SectionElementDef) report().getElement(0);
      run(SectionTextBoxAction.class);
      ReportElement box = contentBand(section).getElement(0);
      run(SectionToTextAction.class);
      assertNotSame(box, contentBand(section).getElement(0));
      run(UndoAction.class);
      assertSame(box, contentBand(section).getElement(0));
   }

   /**
    * Two areas drawn on a page lie in its one page layout; the lines drawn there are painted
    * once each.
    */
   @Test
   public void drawnAreasShareThePageLayout() throws Exception {
      run(TextAction.class);
      draw(DrawAreaAction.class, 100, 100, 250, 250);
      run(TextAction.class);
      draw(DrawAreaAction.class, 300, 100, 450, 250);
      draw(DrawLineAction.class, 100, 400, 300, 400);
      draw(DrawLineAction.class, 100, 420, 300, 420);
      java.util.List layouts = new java.util.ArrayList();

      for(int i = 0; i < report().getElementCount(); i++) {
         if(report().getElement(i) instanceof fendato.report.PageLayoutElement) {
            layouts.add(((fendato.report.PageLayoutElement) report().getElement(i))
                        .getPageLayout());
         }
      }

      assertEquals(1, layouts.size());
      assertEquals(2, ((fendato.report.PageLayout) layouts.get(0)).getPageAreas().length);
      assertEquals(2, frame.getDesignPane().getPage(0).getStylePage().getShapeCount());
   }

   /**
    * Run a drawing command and drag on the first page.
    */
   private void draw(Class cls, int x1, int y1, int x2, int y2) throws Exception {
      fendato.report.design.DesignPane pane = frame.getDesignPane();
      edt(() -> pane.setCursor(java.awt.Cursor.getDefaultCursor()));
      run(cls);

      // the drawing starts on a thread of its own
      for(int i = 0; i < 100 && pane.getCursor().getType() != java.awt.Cursor.CROSSHAIR_CURSOR;
          i++)
      {
         Thread.sleep(20);
      }

      edt(() -> {
         java.awt.Component page = pane.getPage(0);
         mouse(page, java.awt.event.MouseEvent.MOUSE_PRESSED, x1, y1);
         mouse(page, java.awt.event.MouseEvent.MOUSE_DRAGGED, x1, y1);
         mouse(page, java.awt.event.MouseEvent.MOUSE_DRAGGED, x2, y2);
         mouse(page, java.awt.event.MouseEvent.MOUSE_RELEASED, x2, y2);
      });
   }

   /**
    * A text inserted after the preferences set Justify is justified.
    */
   @Test
   public void newTextTakesThePreferences() throws Exception {
      java.util.Properties saved = (java.util.Properties) DesignEnv.getProperties().clone();
      DesignEnv.setProperty("measurement.unit", "British");

      try {
         Thread prefs = new Thread(() -> {
            Window win = waitForShowing(fendato.report.design.DefaultProperty.class);
            SwingUtilities.invokeLater(() -> {
               click(win, "Justify");
               click(win, "OK");
            });
         });
         prefs.start();
         run(PreferenceAction.class);
         prefs.join();
         run(TextAction.class);
         assertTrue(((TextElementDef) report().getElement(0)).isJustify());
      }
      finally {
         DesignEnv.getProperties().clear();
         DesignEnv.getProperties().putAll(saved);
      }
   }

   /**
    * The window showing next that is of a class or holds a component of it.
    */
   private static Window waitForShowing(Class cls) {
      return waitFor(win -> cls.isInstance(win) || find(win, cls) != null);
   }

   private File dir;
   private Designer designer;
   private DesignFrame frame;
}
