/*
 * Exercises the property editors through their text forms, through the text fields of their custom
 * panels and through the dialogs some of them open. The fields helper collects every JTextField
 * under a component depth-first, so the indexes used in the assertions follow component order, and
 * find looks up a button by type and exact text. Tests that raise a dialog set text or click on
 * the event thread, then poll Window.getWindows every 50 ms, up to 100 times, and close the dialog
 * through the event thread.
 */
package fendato.report.design.ide;

import fendato.report.Position;
import fendato.report.Size;
import fendato.report.StyleSheet;
import fendato.report.StyleConstants;
import fendato.report.TOC;
import fendato.report.internal.TextElementDef;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The editors' text forms, their custom panels and their error paths.
 */
public class EditorsTest {
   @Test
   public void tagEditorsMapNamesAndValues() {
      HorizontalAlignmentPropertyEditor align = new HorizontalAlignmentPropertyEditor();
      // Takes an Integer or, at the next steps, a numeric string: 4 reads "Right" and "2" reads
      // "Center".
      align.setValue(Integer.valueOf(4));
      assertEquals("Right", align.getAsText());
      align.setValue("2");
      assertEquals("Center", align.getAsText());
      // Values with no tag differ: "-1" comes back as itself while 99 gives empty text.
      align.setValue("-1");
      assertEquals("-1", align.getAsText());
      align.setValue(Integer.valueOf(99));
      assertEquals("", align.getAsText());
      // Names match regardless of case; an unknown name at the next steps leaves the previous
      // value, 2, in place instead of throwing.
      align.setAsText("CENTER");
      assertEquals(Integer.valueOf(2), align.getValue());
      align.setAsText("bogus");
      assertEquals(Integer.valueOf(2), align.getValue());

      PaperPropertyEditor paper = new PaperPropertyEditor();
      // Only the counts are compared: each tag must have an entry in styleopts.
      assertEquals(paper.getTags().length, PaperPropertyEditor.styleopts.length);
      paper.setAsText("A4");
      assertEquals(Integer.valueOf(StyleConstants.PAPER_A4), paper.getValue());
      paper.setValue(Integer.valueOf(StyleConstants.PAPER_A3_EXTRA_TRANSVERSE));
      assertEquals("A3 Extra Transverse", paper.getAsText());

      TOCPropertyEditor toc = new TOCPropertyEditor();
      toc.setAsText("Classic");
      assertEquals(TOC.CLASSIC, toc.getValue());
      // The value equals the shared constant but is a different object.
      assertNotSame(TOC.CLASSIC, toc.getValue());
      assertEquals("Classic", toc.getAsText());
   }

   @Test
   public void numberTextsAndBadNumbers() {
      NumberPropertyEditor num = new NumberPropertyEditor();
      // Text with a fraction gives a Double and whole text an Integer; "1e3" is refused and keeps
      // 42, and empty text gives Integer 0.
      num.setAsText("2.5");
      assertEquals(Double.valueOf(2.5), num.getValue());
      num.setAsText("42");
      assertEquals(Integer.valueOf(42), num.getValue());
      num.setAsText("1e3");
      assertEquals(Integer.valueOf(42), num.getValue());
      num.setAsText("");
      assertEquals(Integer.valueOf(0), num.getValue());

      NumberFormatEditor fmt = new NumberFormatEditor();
      fmt.setAsText("#,##0.00");
      assertEquals("#,##0.00", ((DecimalFormat) fmt.getValue()).toPattern());
      assertEquals("#,##0.00", fmt.getAsText());
      // A pattern with two decimal points is refused by DecimalFormat, and the format set before
      // stays.
      assertThrows(IllegalArgumentException.class, () -> fmt.setAsText("#.#.#"));
      assertEquals("#,##0.00", fmt.getAsText());
   }

   /**
    * Typed sizes count once both are above zero; the value read back is what the fields hold.
    */
   @Test
   public void sizePanelTakesPositiveSizes() {
      SizePropertyEditor ed = new SizePropertyEditor();
      // An array holds the count so the listener lambda can change it.
      int[] changes = {0};
      ed.addPropertyChangeListener(e -> changes[0]++);
      ed.setValue(new Size(2, 3));
      assertEquals(1, changes[0]);
      // An equal Size fires no second event.
      ed.setValue(new Size(2, 3));
      assertEquals(1, changes[0]);

      List<JTextField> fields = fields(ed);
      assertEquals("2.0", fields.get(0).getText());
      assertEquals("3.0", fields.get(1).getText());

      changes[0] = 0;
      // A zero width fires nothing; 4.5 counts and joins the untouched height 3.
      fields.get(0).setText("0");
      assertEquals(0, changes[0]);
      fields.get(0).setText("4.5");
      assertTrue(changes[0] > 0);
      assertEquals(new Size(4.5, 3), ed.getValue());

      // An unparsable height makes the value null instead of keeping the last Size.
      fields.get(1).setText("x");
      assertNull(ed.getValue());
   }

   /**
    * The insets panel holds left and right in its first fields, then top and bottom.
    */
   @Test
   public void insetsPanelOrder() {
      InsetsPropertyEditor ed = new InsetsPropertyEditor();
      // Insets take top, left, bottom, right, so the fields read left 2, right 4, then top 1 and
      // bottom 3.
      ed.setValue(new Insets(1, 2, 3, 4));
      List<JTextField> fields = fields(ed);
      assertEquals("2", fields.get(0).getText());
      assertEquals("4", fields.get(1).getText());
      assertEquals("1", fields.get(2).getText());
      assertEquals("3", fields.get(3).getText());

      // The third field is top, so 7 replaces the 1; the initialization string keeps the
      // constructor's order.
      fields.get(2).setText("7");
      assertEquals(new Insets(7, 2, 3, 4), ed.getValue());
      assertEquals("new java.awt.Insets(7,2,3,4)", ed.getJavaInitializationString());
   }

   /**
    * Degrees in the field, radians in the value; a bad number clears the field only.
    */
   @Test
   public void angleDegreesAndBadText() {
      AnglePropertyEditor ed = new AnglePropertyEditor();
      // Half of pi radians shows as "90", with no decimals.
      ed.setValue(Double.valueOf(Math.PI / 2));
      JTextField field = fields(ed).get(0);
      assertEquals("90", field.getText());

      field.setText("45");
      // The field's text is taken on its action event, as pressing Enter would send.
      field.postActionEvent();
      assertEquals(Math.PI / 4, (Double) ed.getValue(), 1e-9);

      field.setText("abc");
      field.postActionEvent();
      assertEquals("", field.getText());
      assertEquals(Math.PI / 4, (Double) ed.getValue(), 1e-9);
   }

   /**
    * The property sheet reuses an editor for the next element: the angle passed in is shown
    * and given back.
    */
   @Test
   public void angleEditorTakesTheNextElementsAngle() {
      AnglePropertyEditor ed = new AnglePropertyEditor();
      ed.setValue(Double.valueOf(Math.PI / 2));
      // Both the shown text and the value must follow the second call, not keep the first angle.
      ed.setValue(Double.valueOf(Math.PI / 4));
      assertEquals("45", fields(ed).get(0).getText());
      assertEquals(Math.PI / 4, (Double) ed.getValue(), 1e-9);
   }

   /**
    * The list editors add what is entered, once, and show their items.
    */
   @Test
   public void listEditors() {
      DoubleArrayPropertyEditor doubles = new DoubleArrayPropertyEditor();
      // A null value starts an empty list.
      doubles.setValue(null);
      JTextField field = fields(doubles).get(0);

      // The list ends as {1.5, 2}: the repeated 1.5, "1234567890" and "x" all leave it unchanged.
      for(String text : new String[] {"1.5", "1.5", "1234567890", "x", "2"}) {
         field.setText(text);
         field.postActionEvent();
      }

      assertArrayEquals(new double[] {1.5, 2}, (double[]) doubles.getValue());
      assertEquals("{1.5, 2.0}", doubles.getAsText());

      StringArrayPropertyEditor strings = new StringArrayPropertyEditor();
      strings.setValue(null);
      assertEquals("{}", strings.getAsText());
      // Items that are not strings show by their text, so 2 reads "2".
      strings.setValue(new Object[] {"a", Integer.valueOf(2)});
      assertEquals("{a, 2}", strings.getAsText());

      BordersPropertyEditor borders = new BordersPropertyEditor();
      // Each side holds a line style instead of a width; the text lists top, left, bottom, right
      // with no spaces.
      borders.setValue(new Insets(StyleConstants.THIN_LINE, 0, StyleConstants.DOUBLE_LINE, 0));
      assertEquals("{Thin Line,None,Double Line,None}", borders.getAsText());
   }

   /**
    * An anchor past the page's printable width is refused with a message and set to the
    * largest that fits.
    */
   @Test
   public void positionBeyondThePageIsClamped() throws Exception {
      TextElementDef text = new TextElementDef(new StyleSheet(), "x");
      // One inch wide, which the clamp below counts as 72 points.
      text.setSize(new Size(1, 0.5));
      PositionPropertyEditor ed = new PositionPropertyEditor();
      // The editor reads this element's size to find the largest x that fits.
      ed.setElement(text);
      ed.setValue(new Position(1, 1));
      JTextField xfield = fields(ed).get(0);

      // Typing happens on the event thread; the refusal comes as a message dialog, found by
      // polling.
      SwingUtilities.invokeAndWait(() -> xfield.setText("7"));
      String msg = null;

      for(int i = 0; i < 100 && msg == null; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            // only the message: not a dialog another test left showing
            if(win instanceof JDialog && win.isShowing() &&
               ((JDialog) win).getContentPane().getComponentCount() > 0 &&
               ((JDialog) win).getContentPane().getComponent(0) instanceof JOptionPane)
            {
               JOptionPane pane = (JOptionPane) ((JDialog) win).getContentPane().getComponent(0);
               msg = String.valueOf(pane.getMessage());
               // Closing it later lets the dialog's modal loop end, after which the editor writes
               // the clamped x.
               SwingUtilities.invokeLater(win::dispose);
            }
         }
      }

      assertTrue(msg.contains("beyond the page"), msg);
      // The clamped text appears only after the message closes, so this waits for it.
      for(int i = 0; i < 100 && !"5.5".equals(xfield.getText()); i++) {
         Thread.sleep(50);
      }

      // (468 points wide less the element's 72) / 72
      assertEquals("5.5", xfield.getText());
      // Only x is clamped; y stays 1.
      assertEquals(new Position(5.5, 1), ed.getValue());
   }

   /**
    * Picking another format in the format editor's pane tells the editor's listeners.
    */
   @Test
   public void formatPickTellsListeners() {
      FormatPropertyEditor ed = new FormatPropertyEditor();
      int[] changes = {0};
      ed.addPropertyChangeListener(e -> changes[0]++);
      // Selecting Percent must fire a change and leave a value equal to the platform's percent
      // format.
      find(ed, javax.swing.JRadioButton.class, "Percent").doClick();
      assertTrue(changes[0] > 0);
      assertEquals(java.text.NumberFormat.getPercentInstance(), ed.getValue());
   }

   /**
    * Cancel in the image chooser keeps the image the property had.
    */
   @Test
   public void imageCancelKeepsTheImage() throws Exception {
      ImagePropertyEditor ed = new ImagePropertyEditor();
      fendato.report.internal.MetaImage image = new fendato.report.internal.MetaImage(
         new fendato.report.internal.ImageLocation("logo.gif",
                                                   fendato.report.internal.ImageLocation.FILE));
      ed.setValue(image);
      // Posted, not waited on, because the click opens a modal dialog that would block until it
      // closes.
      SwingUtilities.invokeLater(find(ed, javax.swing.JButton.class, "...")::doClick);
      JDialog dialog = null;

      for(int i = 0; i < 100 && dialog == null; i++) {
         Thread.sleep(50);

         for(Window win : Window.getWindows()) {
            // Matched by class, so other windows are passed over.
            if(win instanceof ImagePropertyEditor.ImageLocationDialog && win.isShowing()) {
               dialog = (JDialog) win;
            }
         }
      }

      javax.swing.AbstractButton cancel = find(dialog, javax.swing.JButton.class, "Cancel");
      SwingUtilities.invokeAndWait(cancel::doClick);
      // the editor goes on once the modal dialog's loop ends
      SwingUtilities.invokeAndWait(() -> { });
      // The very same image object, not a copy, must remain.
      assertSame(image, ed.getValue());
   }

   /**
    * Depth-first by type and exact, untrimmed text; null when nothing matches.
    */
   static <T extends javax.swing.AbstractButton> T find(Container cont, Class<T> cls,
                                                        String text)
   {
      for(Component comp : cont.getComponents()) {
         if(cls.isInstance(comp) && text.equals(((javax.swing.AbstractButton) comp).getText())) {
            return cls.cast(comp);
         }

         T found = comp instanceof Container ? find((Container) comp, cls, text) : null;

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * Includes the component itself, and does not look inside a text field's children.
    */
   static List<JTextField> fields(Component comp) {
      List<JTextField> list = new ArrayList<>();

      if(comp instanceof JTextField) {
         list.add((JTextField) comp);
      }
      else if(comp instanceof Container) {
         for(Component child : ((Container) comp).getComponents()) {
            list.addAll(fields(child));
         }
      }

      return list;
   }
}
