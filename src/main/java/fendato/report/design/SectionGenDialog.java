package fendato.report.design;

import fendato.report.SectionElement;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.SectionUtil;
import fendato.util.Catalog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * SectionGenDialog is a plain dialog that asks before the fields of a section are generated
 * from its data (a label and a field a column, the bands' elements replaced).
 */
public class SectionGenDialog {
   public static void show(DesignView view, SectionElementDef elem) {
      Component parent = view instanceof Component ? (Component) view : null;
      Catalog catalog = Catalog.getCatalog();

      if(elem.getTable() == null) {
         GuiTool.showMessageDialog(parent,
            catalog.getString("The section has no data to generate fields from."));
         return;
      }

      if(GuiTool.showConfirmDialog(parent,
            catalog.getString("Generate the fields of the section from its data?"),
            catalog.getString("Generate Fields"), JOptionPane.OK_CANCEL_OPTION) !=
         JOptionPane.OK_OPTION)
      {
         return;
      }

      view.getUndoMgr().undoSection((SectionElement) elem);
      SectionUtil.generateFields(elem, DesignEnv.getProperties());
      view.setChanged(true);
      view.reprint(elem);
   }
}
