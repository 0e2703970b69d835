/*
 * Adds a per-column page-break-after-group flag to the inherited group editing, kept in the breaks
 * map beside the inherited summarize flags in sums. populateOptions copies both flags from the
 * group attribute and the table option into the maps. The TOptionPane check boxes read and write
 * the map entries for the column being edited, and updateOptions writes them back. addField,
 * removeField and clearAll keep breaks in step with the column list.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.GroupAttr;
import fendato.report.internal.binding.SectionOption;
import fendato.report.internal.binding.TableOption;
import fendato.util.Catalog;
import fendato.widget.VFlowLayout;

import java.util.HashMap;

import javax.swing.JCheckBox;

/**
 * TablePane can be used to specify the Table's Summary Groups and Groups
 * options.
 */
public class TablePane extends GroupPane {
   protected TablePane() {
   }

   // override this method to invoke the TablePane's OptionEditor
   protected OptionEditor createOptionPane() {
      return new TOptionPane();
   }

   protected SectionOption createSectionOption() {
      return new TableOption();
   }

   protected void clearAll() {
      super.clearAll();
      breaks.clear();
   }

   protected void populateOptions(Field column) {
      sums.put(column, Boolean.valueOf(gattr.isSummarize(column)));
      // The cast relies on option being the TableOption that createSectionOption builds.
      breaks.put(column, Boolean.valueOf(((TableOption) option).isBreakAfterGroup(column)));
   }

   protected void updateOptions(GroupAttr ga, Field column) {
      ga.setSummarize(column, (Boolean) sums.get(column));
      // A column with no breaks entry is written back with page break off.
      Boolean bool = (Boolean) breaks.get(column);
      ((TableOption) option).setBreakAfterGroup(
         column, bool == null ? false : bool);
   }

   protected void removeField(Field column) {
      super.removeField(column);
      breaks.remove(column);
   }

   protected void addField(Field column) {
      super.addField(column);
      // New columns start with page break off, so populate finds an entry for them.
      breaks.put(column, Boolean.valueOf(false));
   }

   // General options
   class TOptionPane extends OptionEditor {
      TOptionPane() {
         setLayout(new VFlowLayout(VFlowLayout.TOP, 10, 0));
         add(sumCB);
         add(pageBreakCB);
         sumCB.setName("Summarize Group");
         pageBreakCB.setName("Page Break After Group");
      }

      void populate(Field column) {
         // Both maps need an entry for the column because the Boolean values are unboxed by
         // setSelected; addField and populateOptions provide them.
         Boolean sum = (Boolean) sums.get(column);
         Boolean pageBreak = (Boolean) breaks.get(column);
         sumCB.setSelected(sum);
         pageBreakCB.setSelected(pageBreak);
      }

      void update(Field column) {
         sums.put(column, Boolean.valueOf(sumCB.isSelected()));
         breaks.put(column, Boolean.valueOf(pageBreakCB.isSelected()));
      }

      // the check boxes follow the group list selection, not the argument
      public void setEnabled(boolean enabled) {
         boolean active = groupMD.size() > 0 && groupLT.getSelectedIndex() >= 0;
         sumCB.setEnabled(active);
         pageBreakCB.setEnabled(active);
      }

      void setEnabled() {
         // Same enabling rule as the public override: the boxes are active only while the group
         // list is non-empty and has a selection.
         boolean enabled = groupMD.size() > 0 && groupLT.getSelectedIndex() >= 0;
         sumCB.setEnabled(enabled);
         pageBreakCB.setEnabled(enabled);
      }

      private JCheckBox sumCB = new JCheckBox(Catalog.getCatalog().getString("Summarize Group"));
      private JCheckBox pageBreakCB = new JCheckBox(
         Catalog.getCatalog().getString("Page Break After Group"));
   }

   private HashMap breaks = new HashMap();
}
