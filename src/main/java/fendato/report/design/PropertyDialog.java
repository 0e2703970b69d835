/*
 * Builds the common part of a modeless property dialog for a report element: ID, CSS class and
 * alias fields on top, a tab folder that subclasses fill, and OK, Cancel, Apply and optional Help
 * buttons. A show method records the listener, decides from the element's parent whether it sits
 * in a FixedContainer, loads the fields through setElement, and adds or removes the position tab
 * to match. OK and Apply both go through apply(). It runs populateElement, which checks the ID
 * and, for fixed elements, checks the bounds against the page and band. It then writes the values
 * back and fires an "apply" action to the listener. setElement must run before populateElement,
 * because the ID fields and isFixed set there decide what is read back.
 */
package fendato.report.design;

import fendato.report.FixedContainer;
import fendato.report.Margin;
import fendato.report.PainterElement;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StyleConstants;
import fendato.report.SubreportElement;
import fendato.report.TableElement;
import fendato.report.TextElement;
import fendato.report.internal.BaseElement;
import fendato.report.internal.TextBased;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.PointNumField;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * This should be the super class for all the property dialog box in Designer
 * ,eg:TableBandDialog, SectionBandDialog, ElementContainerDialog, etc. It has
 * the id, x, y, width, length, and aliases.
 * 
 */
public abstract class PropertyDialog extends JDialog {
  /**
   * Constructor.
   * @param pane the design view that owns this property dialog.
   */
  public PropertyDialog(DesignView pane) {
    // The dialog is modeless (false). Its owner frame is looked up from the design view only when
    // that view is an AWT Component; otherwise null is passed.
    super(Common2D.findFrame(pane instanceof Component ? (Component) pane : null), false);
    Container c;

    this.pane = pane;
    catalog = Catalog.getCatalog();
    // All error texts are resolved once here and reused by populateElement, so each check only
    // shows a stored string.
    dup_id = catalog.getString("designer.design.duplicatedId");
    invalid_id = catalog.getString("Invalid ID found!");
    empty_id = Catalog.getCatalog().getString("designer.common.design.idEmpty");
    invalid_pos = catalog.getString("designer.propDialog.invalidPosition");
    negative_dim = catalog.getString("designer.propDialog.negativeDimention");
    outOfBounds = catalog.getString("designer.propDialog.elementOutOfBounds");
    applyb = new JButton(catalog.getString("Apply"));
    okb = new JButton(catalog.getString("OK"));
    adjCB = new JCheckBox(catalog.getString("designer.prop.adjustHeight"));
    growCB = new JCheckBox(catalog.getString("Auto size"));

    c = getContentPane();
    c.setLayout(new BorderLayout(5, 4));
    // Subclasses add their own tabs to folder; the position tab is added or removed later by show,
    // not here.
    c.add(folder, BorderLayout.CENTER);

    Grid2Layout idla = new Grid2Layout(new Insets(2, 2, 1, 4));
    int anchor = 4;

    idPnl = new JPanel();
    idPnl.setLayout(idla);
    idPnl.add(new JLabel(catalog.getString("ID") + ":"),
      idla.at(0, 0, 1, 1, anchor));
    idPnl.add(id, idla.at(0, 1).setWeightX(10));
    idPnl.add(new JLabel(catalog.getString("CSS Class") + ":"),
      idla.at(0, 2, 1, 1, anchor));
    idPnl.add(cssClass, idla.at(0, 3).setWeightX(10));
    idPnl.add(new JLabel(catalog.getString("Alias") + ":"),
      idla.at(1, 0, 1, 1, anchor));
    idPnl.add(alias, idla.at(1, 1, 1, 3).setWeightX(10));
    c.add(idPnl, BorderLayout.NORTH);

    // Each numeric field is paired with its own label from getLabel(), and that label is placed
    // beside the field in the same cell.
    positionPnl.add(catalog.getString("Size/Location"), new Object[][] {
      {catalog.getString("X") + ":", new Object[]{ xTF, xTF.getLabel() },
        catalog.getString("Y") + ":", new Object[]{ yTF, yTF.getLabel() } },
      {catalog.getString("Width") + ":", new Object[]{ widthTF, widthTF.getLabel() },
        catalog.getString("Height") + ":", new Object[]{ heightTF, heightTF.getLabel() } },
      {adjCB},
      {growCB}
    });
    // The vertical separator settings share positionPnl with size and location, so they appear
    // only while the position tab is present, that is, for elements in a FixedContainer.
    positionPnl.add(catalog.getString("designer.prop.verticalRight"), new Object[][] {
      {catalog.getString("Line Style") + ":", vlineBorderCB,
        catalog.getString("Line Color") + ":", vlineColorCB}
    });

    // buttons
    CommandPanel buttons = new CommandPanel();

    buttons.add(okb);
    okb.addActionListener(okListener);
    JButton cancel;
    buttons.add(cancel = new JButton(catalog.getString("Cancel")));
    // Cancel only disposes the dialog and never calls the listener. Subclasses can override
    // createCancelListener to change this.
    cancel.addActionListener(createCancelListener());
    // The mouse listener fires on press, before the button's action, so ok is already false when
    // the cancel action disposes the dialog.
    cancel.addMouseListener(cancelListener);
    JButton apply;
    buttons.add(apply = applyb);
    apply.addActionListener(applyListener);

    // help button
    if(Designer.getCSHelpListener() != null) {
      JButton help = new JButton(catalog.getString("Help"));

      buttons.setHelpButton(help);
      help.addActionListener(Designer.getCSHelpListener());

      CSH.setHelpIDString(id, "popup.property.elemid");
      CSH.setHelpIDString(cssClass, "popup.property.cssclass");
      CSH.setHelpIDString(alias, "popup.property.elemalias");
      CSH.setHelpIDString(xTF, "popup.property.x");
      CSH.setHelpIDString(yTF, "popup.property.y");
      CSH.setHelpIDString(widthTF, "popup.property.width");
      CSH.setHelpIDString(heightTF, "popup.property.height");
      CSH.setHelpIDString(vlineBorderCB, "popup.property.verticalBorder");
      CSH.setHelpIDString(vlineColorCB, "popup.property.verticalColor");
    }

    c.add(buttons, BorderLayout.SOUTH);
    // Enter triggers OK, which applies the values and closes the dialog only if they pass
    // validation.
    getRootPane().setDefaultButton(okb);
  }

  protected DesignView getDesignView() {
    return pane;
  }

  public void showTab(String title) {
    // indexOfTab returns -1 for an unknown title, which is passed on to setSelectedIndex
    // unchanged.
    folder.setSelectedIndex(folder.indexOfTab(title));
  }

  public void show(ReportElement elem, String tab, ActionListener l) {
    show(elem, tab, false, l);
  }

  public void show(ReportElement elem, String tab, boolean hideApply,
    ActionListener l)
  {
    this.listener = l;
    // The cast assumes every element is a BaseElement. Being in a FixedContainer is what makes the
    // position tab and bounds editing apply.
    isFixed = ((BaseElement) elem).getParent() instanceof FixedContainer;
    applyb.setVisible(!hideApply);
    // setElement runs after isFixed is set because it reads isFixed to decide whether to load
    // bounds and separator values.
    setElement(elem);

    int position = folder.indexOfComponent(positionPnl);

    // The position tab is toggled to match the element: it is removed for a non-fixed element and
    // appended as "Position" for a fixed one, so its place among the tabs can change.
    if(!isFixed && position >= 0) {
      folder.removeTabAt(position);
    }
    else if(isFixed && position < 0) {
      folder.add(positionPnl, catalog.getString("Position"));
    }

    if(tab != null) {
      showTab(tab);
    }

    Tool.show(this);
    okb.requestFocus();
  }

  /**
   * Multi-element editing has no ID panel and no position tab. isFixed is forced to false so
   * populateElement skips the bounds logic.
   */
  public void show(ReportElement[] elems, String tab, ActionListener l) {
    this.listener = l;
    isFixed = false;
    setElement(elems);
    int position = folder.indexOfComponent(positionPnl);

    if(position >= 0) {
      folder.removeTabAt(position);
    }

    if(tab != null) {
      showTab(tab);
    }

    Tool.show(this);
  }

  public void setActionListener(ActionListener l) {
    this.listener = l;
  }

  /**
   * The ID panel is shown only for a single element. Clearing elems makes apply() go through
   * populateElement rather than populateElements.
   */
  public void setElement(ReportElement elem) {
    this.elem = elem;
    elems = null;

    if(elem != null) {
      String aliasStr = elem.getProperty("alias");

      getContentPane().add(idPnl, BorderLayout.NORTH);

      id.setText(getID(elem));
      alias.setText(aliasStr == null ? "" : aliasStr);
      cssClass.setText(elem.getCSSClass());
    }
    else {
      getContentPane().remove(idPnl);
    }

    // Bounds are read from the container by index. If the element is not found (index < 0), the
    // fields keep their previous values, but the check boxes are still enabled or disabled.
    if(isFixed) {
      FixedContainer cont = (FixedContainer) ((BaseElement) elem).getParent();
      int index = cont.getElementIndex(elem);
      boolean text = elem instanceof TextBased;

      if(index >= 0) {
        Rectangle r = cont.getBounds(index);
        String shrink = elem.getProperty("adjust.height");

        xTF.setValue(r.x);
        yTF.setValue(r.y);
        widthTF.setValue(r.width);
        heightTF.setValue(r.height);
        // Adjust-height defaults to checked for text-based elements when the property is unset.
        // For example, with shrink == null on a TextBased element the box is checked; for a
        // non-text element with shrink "true" it is also checked.
        adjCB.setSelected(shrink == null && text ||
                          shrink != null && shrink.equalsIgnoreCase("true"));

        SectionBand.Separator sep = cont.getVSeparator(index);

        vlineBorderCB.setSelectedLineStyle(sep.getBorder());
        vlineColorCB.setSelectedColor(sep.getColor());

        String grow = elem.getProperty("grow");
        // Subreports always show grow as checked. Other types are checked only when the "grow"
        // property is "true", ignoring case.
        growCB.setSelected(elem instanceof SubreportElement ||
                           grow != null && grow.equalsIgnoreCase("true"));
      }

      adjCB.setEnabled(text);
      growCB.setEnabled(elem instanceof TextElement ||
                        elem instanceof TableElement ||
                        elem instanceof PainterElement);
    }
  }

  public void setElement(ReportElement[] elems) {
    elem = null;
    this.elems = elems;
    getContentPane().remove(idPnl);
  }

  /**
   * Checks run in a fixed order: duplicate ID, ID containing ".", then empty ID. Each failure
   * shows an error and returns false, so OK keeps the dialog open. It returns true when no single
   * element is set.
   */
  public boolean populateElement() {    
    if(elem != null) {
      ReportElement elem2 = pane.getElement(id.getText());

      // A match on the element itself or on its own parent is not a duplicate, so keeping the
      // current ID, or reusing the container's ID, passes.
      if(elem2 != null && elem2 != elem && elem2 != ((BaseElement) elem).getParent()) {
        GuiTool.showMessageDialog(this, dup_id,
          catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);

        return false;
      }
      
      // invalid element ID
      if(id.getText().indexOf(".") != -1) {
        GuiTool.showMessageDialog(this, invalid_id,
          catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
        
        return false;
      }
      
      if(id.getText().toString().trim().equals("")) {
        GuiTool.showMessageDialog(this, empty_id,
           catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      
      setID(elem, id.getText());
      elem.setCSSClass(cssClass.getText());

      String al = alias.getText().trim();

      // An alias that is blank after trimming is stored as null, which removes the property
      // instead of keeping an empty string.
      if(al.length() == 0) {
        elem.setProperty("alias", null);
      }
      else {
        elem.setProperty("alias", al);
      }

      if(isFixed) {
        float maxY;
        FixedContainer cont = (FixedContainer) ((BaseElement) elem).getParent();
        int index = cont.getElementIndex(elem);

        if(index >= 0) {
          Rectangle r = new Rectangle(xTF.intValue(), yTF.intValue(),
            widthTF.intValue(), heightTF.intValue());

          if(r.x < 0 || r.y < 0) {
            GuiTool.showMessageDialog(this, invalid_pos,
              catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
          }

          if(r.getWidth() < 0 || r.getHeight() < 0) {
            GuiTool.showMessageDialog(this, negative_dim,
              catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
          }

          ReportSheet report = cont.getReport();
          Margin margin = report.getMargin();
          Size pageSize = report.getPageSize();
          // A pending orientation change takes precedence over the current orientation, so bounds
          // are checked against the layout the report is about to use.
          Integer nxtOrientation = report.getNextOrientation();
          int orientation = nxtOrientation == null ?
              report.getOrientation() :
              nxtOrientation.intValue();

          // In landscape the page height serves as the usable width. For example, with an 8.5 by
          // 11 portrait page and 0.75 left and right margins, maxX = (8.5 - 0.75 - 0.75) * 72 =
          // 504.
          float maxX = orientation == StyleConstants.PORTRAIT ?
            pageSize.width: pageSize.height;

          // page size and margins are in inches, bounds in points
          maxX = (float)(maxX - margin.left - margin.right) * 72.0F;
          maxY = -1;
          Rectangle r2 = cont.getBounds(index);

          // Only section bands bound the vertical extent, using the band height times 72. For
          // other fixed containers only the right edge is checked.
          if(cont instanceof SectionBand) {
            maxY = ((SectionBand) cont).getHeight() * 72.0F;

            if(r.x + r.getWidth() > maxX || r.y + r.getHeight() > maxY) {
              GuiTool.showMessageDialog(this, outOfBounds, 
                catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
              
              return false;
            }
          }
          else if(r.x + r.getWidth() > maxX) {
            GuiTool.showMessageDialog(this, outOfBounds, 
              catalog.getString("Error"), JOptionPane.ERROR_MESSAGE);
            
            return false;
          }

          // Bounds are stored only after every check passes. The separator is then read, changed
          // and written back through setVSeparator.
          cont.setBounds(index, r);
          
          SectionBand.Separator sep = cont.getVSeparator(index);

          sep.setBorder(vlineBorderCB.getSelectedLineStyle());
          sep.setColor(vlineColorCB.getSelectedColor());
          cont.setVSeparator(index, sep);

          // Both flags are always stored as explicit "true" or "false" strings, so the unset
          // default used in setElement no longer applies after an apply.
          elem.setProperty("adjust.height", adjCB.isSelected() + "");

          if(growCB.isSelected()) {
            elem.setProperty("grow", "" + "true");
          }
          else {
            elem.setProperty("grow", "" + "false");
          }
        }
      }
    }

    return true;
  }

  public boolean populateElements() {
    if(elems != null) {
    }

    return true;
  }

  public boolean isOK() {
    return ok;
  }

  public boolean isChanged() {
    return changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  private String getID(ReportElement elem) {
    return elem.getID();
  }

  private void setID(ReportElement elem, String id) {
    elem.setID(id);
  }

  private boolean apply() {
    // When elems is set, populateElements decides the result and returns true, so populateElement
    // is skipped. Otherwise populateElement runs, and it returns true when no element is set.
    if(elems != null && populateElements() || populateElement()) {
      if(listener != null) {
        // Listeners see the command "apply" from both OK and Apply.
        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "apply"));
      }
      return true;
    }
    return false;
  }

  ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(apply()) {
          // The dialog closes only when apply() succeeds; a failed check leaves it open with the
          // user's input.
          dispose();
        }
      }
    };

  ActionListener applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
  };

  /**
   * Create the cancel listener.
   */
  protected ActionListener createCancelListener() {
    return new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      };
  }

  protected MouseListener cancelListener = new MouseListener() {
      public void mouseClicked(MouseEvent evt) {
      }

      public void mouseReleased(MouseEvent evt) {
      }

      public void mousePressed(MouseEvent evt) {
        ok = false;
      }

      public void mouseEntered(MouseEvent evt) {
      }

      public void mouseExited(MouseEvent evt) {
      }
  };

  /**
   * Set in the constructor from the shared Catalog and used for every label and message.
   */
  protected Catalog catalog = null;

  final String dup_id;
  final String invalid_id;
  final String empty_id;
  final String invalid_pos;
  final String negative_dim;
  final String outOfBounds;
  private JButton applyb = null;
  private JButton okb = null;

  private JCheckBox adjCB = null;
  private JCheckBox growCB = null;

  /**
   * Protected so subclasses can add their own tabs. The position tab is inserted into or removed
   * from this same folder.
   */
  protected JTabbedPane folder = new JTabbedPane();
  private Property2Panel positionPnl = new Property2Panel();
  private PointNumField xTF = new PointNumField(3);
  private PointNumField yTF = new PointNumField(3);
  private PointNumField widthTF = new PointNumField(3);
  private PointNumField heightTF = new PointNumField(3);
  private LineCombo vlineBorderCB = new LineCombo(2);
  private ColorComboBox vlineColorCB = new TypedColorComboBox("line"); //$NON-NLS-1$

  private JPanel idPnl;
  private JTextField id = new JTextField2(8);
  private JTextField alias = new JTextField2(14);
  private JTextField cssClass = new JTextField2(14);

  protected boolean isFixed = false;
  private boolean changed = false;
  /**
   * Starts true and is cleared only by a mouse press on Cancel; isOK reports it.
   */
  protected boolean ok = true;

  private ReportElement elem;
  private ReportElement[] elems;
  private ActionListener listener;
  private DesignView pane;
}
