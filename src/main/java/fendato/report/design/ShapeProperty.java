/*
 * Builds property dialogs for line, rectangle and oval layout shapes. getDialog picks the
 * subclass. The base constructor lays out a color group (plus a line style combo when asked) with
 * OK and Cancel buttons, and each subclass adds its own coordinate group filled from the shape.
 * Pressing OK runs finish, where each subclass first lets the base write color and style and then
 * checks its number fields in order, stopping at the first bad one. Only a successful finish
 * notifies the caller's listener and closes the dialog, while Cancel just closes it.
 */
package fendato.report.design;

import fendato.report.PageLayout;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.util.gui.NumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

class ShapeProperty extends JDialog {
   /**
    * Dispatches on the shape's runtime type; any other shape, or null since instanceof is false
    * for it, ends in the exception below.
    */
   public static ShapeProperty getDialog(PageLayout.Shape shape, Frame parent,
					 ActionListener listener)
   {
      if(shape instanceof PageLayout.Line) {
	 return new LineProperty((PageLayout.Line) shape, parent, listener);
      }
      else if(shape instanceof PageLayout.Rectangle) {
	 return new RectangleProperty((PageLayout.Rectangle) shape,
				      parent, listener);
      }
      else if(shape instanceof PageLayout.Oval) {
	 return new OvalProperty((PageLayout.Oval) shape, parent, listener);
      }
      throw new RuntimeException("Unknown shape: " + shape);
   }

   /**
    * Edits both end points of a line plus its arrow head flag and which end carries it.
    */
   static class LineProperty extends ShapeProperty {
      public LineProperty(PageLayout.Line line, Frame parent,
	 ActionListener listener)
      {
	 // Passing true puts the line style combo in the base options group.
	 super(line, true, parent, listener);
	 setTitle(Catalog.getCatalog().getString("Line Property"));
	 this.line = line;
	 pane.add(Catalog.getCatalog().getString("Line"), new Object[][] {
	    {
	       Catalog.getCatalog().getString("x1") + ":", x1,
	       Catalog.getCatalog().getString("y1") + ":", y1
	    },
	    {
	       Catalog.getCatalog().getString("x2") + ":", x2,
	       Catalog.getCatalog().getString("y2") + ":", y2
	    },
         {catalog.getString("Arrow head") + ":", isArrowCB,
            catalog.getString("Arrow location") + ":", direction}
	 });

	 x1.setName("x1");
	 x2.setName("x2");
	 y1.setName("y1");
	 y2.setName("y2");

	 x1.setValue(line.getX1());
	 y1.setValue(line.getY1());
	 x2.setValue(line.getX2());
	 y2.setValue(line.getY2());

	 // The location combo is enabled only while the arrow box is ticked, both here and on each
	 // later toggle; its index is stored as the arrow location, so 0 selects the first entry and 1
	 // the second.
	 isArrowCB.setSelected(line.isArrow());
	 direction.setEnabled(line.isArrow());
	 direction.setSelectedIndex(line.getArrowLocation());

	 isArrowCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       direction.setEnabled(isArrowCB.isSelected());
	    }
	 });
	 // Help IDs are attached only when the designer has a context help listener.
	 if(Designer.getCSHelpListener() != null) {
	    CSH.setHelpIDString(x1, "popup.shape.x1");
	    CSH.setHelpIDString(y1, "popup.shape.y1");
	    CSH.setHelpIDString(x2, "popup.shape.x2");
	    CSH.setHelpIDString(y2, "popup.shape.y2");
	 }
      }

      /**
       * Returns false and keeps the dialog open when a coordinate is not a valid double; the
       * fields are checked as x1, x2, y1, y2 and the first failure shows a message and takes
       * focus. Color and style have already been written by super.finish at that point.
       */
      public boolean finish() {
	 boolean ok = super.finish();

	 if(!ok) {
	    return false;
	 }

	 if(!x1.isDoubleValid(false)) {
	    showError(x1, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!x2.isDoubleValid(false)) {
	    showError(x2, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!y1.isDoubleValid(false)) {
	    showError(y1, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!y2.isDoubleValid(false)) {
	    showError(y2, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 // The model is written only after all four checks pass, so it never holds a mix of old and
	 // new end points.
	 line.setX1(x1.doubleValue());
	 line.setX2(x2.doubleValue());
	 line.setY1(y1.doubleValue());
	 line.setY2(y2.doubleValue());
   line.setArrow(isArrowCB.isSelected());
   line.setArrowLocation(direction.getSelectedIndex());
	 return true;
      }

      NumField x1 = new NumField(4, false);
      NumField y1 = new NumField(4, false);
      NumField x2 = new NumField(4, false);
      NumField y2 = new NumField(4, false);
      PageLayout.Line line;
      JCheckBox isArrowCB = new JCheckBox();
      /**
       * Uses the inherited catalog, which is set by the time subclass field initializers run
       * because they run after the base constructor returns.
       */
      JComboBox direction = new JComboBox(new Object[] {
                                            catalog.getString("Start"),
                                            catalog.getString("END")});
   }

   /**
    * Edits an oval's position, size and fill; it passes false so no line style combo is offered.
    */
   static class OvalProperty extends ShapeProperty {
      public OvalProperty(PageLayout.Oval oval, Frame parent,
	 ActionListener listener)
      {
	 super(oval, false, parent, listener);
	 setTitle(Catalog.getCatalog().getString("Oval Property"));
	 this.oval = oval;
	 pane.add(Catalog.getCatalog().getString("Oval"), new Object[][] {
	    {
	       Catalog.getCatalog().getString("X") + ":", x,
	       Catalog.getCatalog().getString("Y") + ":", y
	    },
	    {
	       Catalog.getCatalog().getString("Width") + ":", width,
	       Catalog.getCatalog().getString("Height") + ":", height
	    },
	    {
	       Catalog.getCatalog().getString("Fill") + ":", fill, null, null
	    }
	 });

	 x.setName("x");
	 y.setName("y");
	 width.setName("width");
	 height.setName("height");

	 x.setValue(oval.getX());
	 y.setValue(oval.getY());
	 width.setValue(oval.getWidth());
	 height.setValue(oval.getHeight());

	 fill.setSelectedColor(oval.getFillColor());
	 if(Designer.getCSHelpListener() != null) {
	    CSH.setHelpIDString(x, "popup.shape.x");
	    CSH.setHelpIDString(y, "popup.shape.y");
	    CSH.setHelpIDString(width, "popup.shape.width");
	    CSH.setHelpIDString(height, "popup.shape.height");
	    CSH.setHelpIDString(fill, "popup.shape.fillcolor");
	 }
      }

      public boolean finish() {
	 boolean ok = super.finish();

	 if(!ok) {
	    return false;
	 }

	 if(!x.isDoubleValid(false)) {
	    showError(x, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!y.isDoubleValid(false)) {
	    showError(y, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }


	 // Size must be a valid double and strictly positive: a width of 0 or -5 is rejected here,
	 // while any valid x or y value, negative included, passes.
	 if(!width.isDoubleValid(false) || width.doubleValue() <= 0) {
	    showError(width, catalog.getString("designer.common.shapeProp.strictlyGreaterZero"));
	    return false;
	 }

	 if(!height.isDoubleValid(false) || height.doubleValue() <= 0) {
	    showError(height, catalog.getString("designer.common.shapeProp.strictlyGreaterZero"));
	    return false;
	 }

	 // Reached only when every field passed, so position, size and fill are stored together.
	 oval.setX(x.doubleValue());
	 oval.setY(y.doubleValue());
	 oval.setWidth(width.doubleValue());
	 oval.setHeight(height.doubleValue());
	 oval.setFillColor(fill.getSelectedColor());
	 return true;
      }

      NumField x = new NumField(4, false);
      NumField y = new NumField(4, false);
      NumField width = new NumField(4, false);
      NumField height = new NumField(4, false);
      ColorComboBox fill = new TypedColorComboBox("background");
      PageLayout.Oval oval;
   }

   /**
    * Same layout and checks as the oval dialog, but passing true also offers the line style combo.
    */
   static class RectangleProperty extends ShapeProperty {
      public RectangleProperty(PageLayout.Rectangle rect, Frame parent,
	 ActionListener listener)
      {
	 super(rect, true, parent, listener);
	 setTitle(Catalog.getCatalog().getString("Rectangle Property"));
	 this.rect = rect;
	 pane.add(Catalog.getCatalog().getString("Rectangle"), new Object[][] {
	    {
	       Catalog.getCatalog().getString("X") + ":", x,
	       Catalog.getCatalog().getString("Y") + ":", y
	    },
	    {
	       Catalog.getCatalog().getString("Width") + ":", width,
	       Catalog.getCatalog().getString("Height") + ":", height
	    },
	    {
	       Catalog.getCatalog().getString("Fill") + ":", fill, null, null
	    }
	 });

	 x.setName("x");
	 y.setName("y");
	 width.setName("width");
	 height.setName("height");

	 x.setValue(rect.getX());
	 y.setValue(rect.getY());
	 width.setValue(rect.getWidth());
	 height.setValue(rect.getHeight());
	 fill.setSelectedColor(rect.getFillColor());
	 if(Designer.getCSHelpListener() != null) {
	    CSH.setHelpIDString(x, "popup.shape.x");
	    CSH.setHelpIDString(y, "popup.shape.y");
	    CSH.setHelpIDString(width, "popup.shape.width");
	    CSH.setHelpIDString(height, "popup.shape.height");
	    CSH.setHelpIDString(fill, "popup.shape.fillcolor");
	 }
      }

      public boolean finish() {
	 boolean ok = super.finish();

	 if(!ok) {
	    return false;
	 }

	 if(!x.isDoubleValid(false)) {
	    showError(x, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!y.isDoubleValid(false)) {
	    showError(y, catalog.getString("designer.common.shapeProp.doubleValRequired"));
	    return false;
	 }

	 if(!width.isDoubleValid(false) || width.doubleValue() <= 0) {
	    showError(width, catalog.getString("designer.common.shapeProp.strictlyGreaterZero"));
	    return false;
	 }

	 if(!height.isDoubleValid(false) || height.doubleValue() <= 0) {
	    showError(height, catalog.getString("designer.common.shapeProp.strictlyGreaterZero"));
	    return false;
	 }

	 rect.setX(x.doubleValue());
	 rect.setY(y.doubleValue());
	 rect.setWidth(width.doubleValue());
	 rect.setHeight(height.doubleValue());
	 rect.setFillColor(fill.getSelectedColor());
	 return true;
      }

      NumField x = new NumField(4, false);
      NumField y = new NumField(4, false);
      NumField width = new NumField(4, false);
      NumField height = new NumField(4, false);
      ColorComboBox fill = new TypedColorComboBox("background");
      PageLayout.Rectangle rect;
   }

   /**
    * Shared layout: the options group first, then the group the subclass constructor adds, with
    * the OK and Cancel buttons below. Base fields are initialized before this body runs, but
    * subclass fields are not yet set, so nothing here may touch them.
    */
   public ShapeProperty(PageLayout.Shape shape, boolean line,
			Frame parent, ActionListener listener)
   {
      super(parent);
      this.shape = shape;
      this.listener = listener;
      // The Enter key can fire OK, which goes through the same finish validation as a click.
      getRootPane().setDefaultButton(okB);
      getContentPane().setLayout(new BorderLayout(5, 5));
      // the style option is only offered when requested
      if(line) {
	 pane.add(catalog.getString("Options"),
		  new Object[][] {
		     {
			catalog.getString("Color") + ":", color,
			catalog.getString("Style") + ":", style
		     },
		  });
      }
      else {
	 pane.add(catalog.getString("Options"),
		  new Object[][] {
		     {catalog.getString("Color") + ":", color}
		  });
      }
      getContentPane().add(pane, BorderLayout.CENTER);
      JPanel buttonsPanel = new CommandPanel();
      buttonsPanel.add(okB);
      buttonsPanel.add(cancelB);
      getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      // Starts from the shape's current color and style so an unchanged OK keeps them.
      color.setSelectedColor(shape.getColor());
      style.setSelectedLineStyle(shape.getStyle());
      if(Designer.getCSHelpListener() != null) {
	 CSH.setHelpIDString(style, "popup.shape.style");
	 CSH.setHelpIDString(color, "popup.shape.color");
      }
   }

   /**
    * Writes the options every shape shares and always returns true; each subclass calls it before
    * its own checks.
    */
   protected boolean finish() {
      shape.setColor(color.getSelectedColor());
      int selStyle = style.getSelectedLineStyle();

      // A result of -1 leaves the shape's style unchanged.
      if(selStyle != -1) {
	 shape.setStyle(selStyle);
      }

      return true;
   }

   /**
    * After the message, the field's text is selected and focused so the user can retype the value
    * directly.
    */
   protected void showError(NumField comp, String msg) {
      GuiTool.showMessageDialog(comp, msg);
      comp.selectAll();
      comp.requestFocus();
   }

   /**
    * A failed finish leaves the dialog open for correction; on success the caller's listener gets
    * the OK event before the dialog is disposed.
    */
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 if(!finish()) {
	    return;
	 }
	 listener.actionPerformed(e);
	 dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	 dispose();
      }
   };

   PageLayout.Shape shape;
   Property2Panel pane = new Property2Panel();
   LineCombo style = new LineCombo(3);
   ColorComboBox color = new TypedColorComboBox("line");
   Catalog catalog = Catalog.getCatalog();
   JButton okB = new JButton(catalog.getString("OK"));
   JButton cancelB = new JButton(catalog.getString("Cancel"));
   ActionListener listener;

   /**
    * Fixed size, used whichever groups were added.
    */
   @Override
   public Dimension getPreferredSize() {
      return new Dimension(400, 300);
   }
}
