/*
 * Edits one text element's highlight group, built like the text box version. A HighlightPane
 * starts from a clone of the element's group, or null when there is none, gets a type node from
 * the element's column binding, and is populated. OK saves the pane's edits and stores its group
 * on the element through TextElementDef, and Cancel disposes without storing anything. show()
 * guards the element type and reports only whether a dialog was opened.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.SectionBand;
import fendato.report.TableLens;
import fendato.report.TextElement;
import fendato.report.filter.HighlightGroup;
import fendato.report.internal.BaseElement;
import fendato.report.ReportLog;
import fendato.report.internal.TextElementDef;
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

/**
 * Dialog for editing the highlight of a text element.
 */
public class TextHLDialog extends JDialog {

   public TextHLDialog(Frame parent, ReportElement element, TableLens table) {
      super(parent);
      setModal(true);
      setTitle(Catalog.getString("Text Highlight"));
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

      this.elem = (TextElement) element;
      this.table = table;

      // The element must also be a TextElementDef here and a BaseElement in setDataType, or these
      // casts throw.
      HighlightGroup hlg = ((TextElementDef) element).getHighlightGroup();
      hlPane.setHighlightGroup(hlg == null ? null : (HighlightGroup) hlg.clone());

      // The type node is set before populate so the pane is filled with it already in place.
      setDataType();

      populate();
   }

   /**
    * show the dialog
    * @param parent Component class
    * @param element TextElement class
    */
   public static boolean show(Component parent, ReportElement element, TableLens table) {
      if(!(element instanceof TextElement)) {
         ReportLog.print("error: Text Highlight Dialog is called by an " +
                         "element different from TextElement!");
         return false;
      }

      Frame f = Common2D.findFrame(parent);
      Dialog d = new TextHLDialog(f, element, table);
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

   /** 
    * Determine what type element this is and set the hpane data type
    *  based on this.
    */
   private void setDataType() {
      // if this is a element in a section band, use the column binding data type
      // of this element, otherwise, the element is a main element

      Object parent = ((BaseElement) elem).getParent();

      // Only an element inside a section band, with a table to look in, can take a column's type;
      // every other path uses StringType.
      if(parent instanceof SectionBand && table != null) {
         SectionBand sec = (SectionBand) parent;
         String column = sec.getBinding(((ReportElement) elem).getID());

         if (column == null || column.length() <= 0) {
            hlPane.setTypeNode(new StringType());
         }
         else {
            // A result of -1 means the bound name is not a column of this table, so the String
            // type is used instead of building a node for a missing column.
            int colNum = Util.findColumn(table, column);

            if (colNum == -1) {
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

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Flushing first makes getHighlightGroup return the group with the pane's latest edits.
         update(); // save previous update
         ((TextElementDef) elem).setHighlightGroup(hlPane.getHighlightGroup());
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
   TextElement elem;
   /**
    * May be null, in which case setDataType uses the String type.
    */
   TableLens table;
}
