/*
 * Edits the single highlight group of a text box element in a modal dialog. The constructor hands
 * a clone of the element's group, or null, to a HighlightPane, then picks the pane's type node
 * from the element's column binding and fills the pane. OK flushes the pane with update() and
 * writes the pane's group back to the element, while Cancel only disposes without calling
 * setHighlightGroup.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.BaseElement;
import fendato.report.ReportLog;
import fendato.report.internal.TextBoxElementDef;
import fendato.report.internal.Util;
import fendato.uql.schema.StringType;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TextBoxHLDialog extends JDialog {
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // update() must run before getHighlightGroup() so the pane's last edits are in the group
         // written back.
         update(); // save previous update
         ((TextBoxElementDef) elem).setHighlightGroup(
            hlPane.getHighlightGroup());
         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   JButton okB = new JButton(Catalog.getString("OK"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));
   HighlightPane hlPane;
   TextBoxElement elem;
   /**
    * Used only to resolve the element's column binding to a type, and may be null.
    */
   TableLens table;

   public TextBoxHLDialog(Frame parent, ReportElement element,
                          TableLens table) {
      super(parent);
      setModal(true);
      setTitle(Catalog.getString("TextBox Highlight"));
      hlPane = new HighlightPane();
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(hlPane, BorderLayout.CENTER);
      Container cp = new JPanel();
      cp.add(okB);
      cp.add(new JLabel("     "));
      cp.add(cancelB);
      getContentPane().add(cp, BorderLayout.SOUTH);

      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);

      this.elem = (TextBoxElement) element;
      this.table = table;

      // Besides being a TextBoxElement, the element must be a TextBoxElementDef here and a
      // BaseElement in setDataType, or these casts throw ClassCastException.
      HighlightGroup hlg = ((TextBoxElementDef) element).getHighlightGroup();
      hlPane.setHighlightGroup(hlg == null ? null : (HighlightGroup) hlg.clone());

      // setDataType runs before populate so the pane is filled with its type node already in
      // place.
      setDataType();

      populate();
   }

   /**
    * show the dialog
    * @param parent Component class
    * @param element TextBoxElement class
    */
   public static boolean show(Component parent, ReportElement element,
                              TableLens table) {
      // Returns false only for a wrong element type; after showing, true is returned whether OK or
      // Cancel closed the dialog.
      if(!(element instanceof TextBoxElement)) {
         ReportLog.print("error: TextBox Highlight Dialog is called by an " +
                         "element different from TextBoxElement!");
         return false;
      }

      Frame f = Common2D.findFrame(parent);
      Dialog d = new TextBoxHLDialog(f, element, table);
      d.setModal(true);
      Tool.show(d);
      return true;
   }

   public void populate() {
      hlPane.populate();
   }

   public void update() {
      hlPane.update();
   }

   /** Determine what type element this is and set the hpane data type
    * based on this.
    */
   private void setDataType() {
      // if this is a element in a section band, use the column binding data type
      // of this element, otherwise, the element is a main element
      Object parent = ((BaseElement) elem).getParent();

      // Every case without a usable binding gets a StringType node: a parent that is not a section
      // band, a null table, a null or empty binding, or a binding for which Util.findColumn
      // returns -1, such as a name absent from the table.
      if(parent instanceof SectionBand && table != null) {
         SectionBand sec = (SectionBand) parent;
         // The binding is looked up in the parent band by the element's ID.
         String column = sec.getBinding(((ReportElement) elem).getID());

         if(column == null || column.length() <= 0) {
            hlPane.setTypeNode(new StringType());
         }
         else {
            int colNum = Util.findColumn(table, column);

            if(colNum == -1) {
               hlPane.setTypeNode(new StringType());
            }
            else {
               hlPane.setTypeNode(Util.createTypeNode(table, column));
            }
         }
      }
      else {
         hlPane.setTypeNode(new StringType());
      }
   }
}
