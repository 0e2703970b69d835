/*
 * Builds a modal dialog with one row per table column: a group check box, an aggregate formula box
 * and a named grouping box. The rows start from the current AggregateInfo. On OK, getAggregateInfo
 * reads the rows back into a new AggregateInfo and sets it on a clone of the table's assembly
 * info. An EditTablePropertyOverEvent then sends that clone to the worksheet. The three component
 * arrays run parallel to names, so index i is the same column in each.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.event.EditTablePropertyOverEvent;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.GroupRef;
import fendato.uql.asset.internal.NamedGroupAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.erm.AttributeRef;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog to group the rows of a table and aggregate its columns: each
 * column is either a group column or aggregated by a formula.
 */
public class AggregateDialog extends JDialog {
   /**
    * The formulas a column can be aggregated by.
    */
   public static final String[] FORMULAS = {"None", "Sum", "Count", "Average",
      "Max", "Min", "Distinct Count"};

   /**
    * Create the dialog.
    * @param tname the name of the table.
    * @param aggs the columns of the table, name to data type.
    * @param ginfo the present grouping and aggregates.
    */
   public AggregateDialog(WSContext context, String tname, Map aggs,
                          AggregateInfo ginfo)
   {
      super((Frame) context.getAnalyzerContext(),
         Catalog.getCatalog().getString("Group and Aggregate"), true);
      this.context = context;
      this.tname = tname;
      // The rows follow the key order of the map, and that same order fills every parallel array.
      this.names = (String[]) aggs.keySet().toArray(new String[aggs.size()]);
      groupCB = new JCheckBox[names.length];
      formulaCB = new JComboBox[names.length];
      namedCB = new JComboBox[names.length];
      // These are the type 2 (grouping) objects; the loop below needs each to be a WSObject whose
      // info is a NamedGroupAssemblyInfo.
      Component[] groupings = context.getObjects(2);

      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));
      JPanel panel = new JPanel(layout);
      panel.add(new JLabel(catalog.getString("Column")), layout.at(0, 0));
      panel.add(new JLabel(catalog.getString("Group")), layout.at(0, 1));
      panel.add(new JLabel(catalog.getString("Aggregate")), layout.at(0, 2));
      panel.add(new JLabel(catalog.getString("Grouping")), layout.at(0, 3));

      for(int i = 0; i < names.length; i++) {
         groupCB[i] = new JCheckBox();
         formulaCB[i] = new JComboBox();
         namedCB[i] = new JComboBox();
         // The empty first item means no named grouping; getAggregateInfo turns it into null.
         namedCB[i].addItem("");

         // the groupings of the worksheet for the column: of its data type, or
         // of a query's column of its name
         for(int j = 0; j < groupings.length; j++) {
            NamedGroupAssemblyInfo grouping = (NamedGroupAssemblyInfo)
               ((WSObject) groupings[j]).getAssemblyInfo();

            // A grouping bound to an attribute matches by column name only. An unbound one matches
            // by type: a column mapped to "string" is offered an unbound grouping whose data type
            // is "string".
            if(grouping.getAttribute() != null ?
               grouping.getAttribute().getAttribute().equals(names[i]) :
               String.valueOf(aggs.get(names[i])).equals(grouping.getDataType()))
            {
               namedCB[i].addItem(grouping.getName());
            }
         }

         for(int j = 0; j < FORMULAS.length; j++) {
            // The item order must follow FORMULAS, because the selected index is mapped back into
            // FORMULAS; the translated text is only shown.
            formulaCB[i].addItem(catalog.getString(FORMULAS[j]));
         }

         // A null ginfo leaves every row unselected, with formula "None".
         GroupRef[] groups = ginfo == null ? new GroupRef[0] : ginfo.getGroups();
         AggregateRef[] refs = ginfo == null ? new AggregateRef[0] :
            ginfo.getAggregates();

         for(int j = 0; j < groups.length; j++) {
            if(groups[j].getDataRef().getAttribute().equals(names[i])) {
               groupCB[i].setSelected(true);
               // On a non-editable JComboBox, a stored grouping name that is not among the items
               // leaves the selection unchanged.
               namedCB[i].setSelectedItem(groups[j].getNamedGroup() == null ? "" :
                  groups[j].getNamedGroup());
            }
         }

         for(int j = 0; j < refs.length; j++) {
            if(refs[j].getDataRef().getAttribute().equals(names[i])) {
               // A formula that indexOf does not know selects "None", so on OK that column adds no
               // aggregate.
               formulaCB[i].setSelectedIndex(indexOf(refs[j].getFormula()));
            }
         }

         // The rows are shifted down by one, because row 0 holds the headers.
         panel.add(new JLabel(names[i] + " (" + aggs.get(names[i]) + ")"),
            layout.at(i + 1, 0));
         panel.add(groupCB[i], layout.at(i + 1, 1));
         panel.add(formulaCB[i], layout.at(i + 1, 2));
         panel.add(namedCB[i], layout.at(i + 1, 3));
      }

      CommandPanel buttons = new CommandPanel();
      buttons.add(okB);
      buttons.add(cancelB);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      okB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            WSObject obj = (WSObject) AggregateDialog.this.context.getObject(
               AggregateDialog.this.tname);
            // The edit goes on a clone and reaches the worksheet only through the fired event.
            TableAssemblyInfo info = (TableAssemblyInfo) obj.getAssemblyInfo().clone();
            AggregateInfo ainfo = getAggregateInfo();
            info.setAggregateInfo(ainfo);
            // The table counts as aggregated whenever any group or aggregate was chosen.
            info.setAggregate(!ainfo.isEmpty());
            AggregateDialog.this.context.fireAssetEvent(
               new EditTablePropertyOverEvent(info.getName(), info));
            dispose();
         }
      });
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });
      pack();
   }

   /**
    * The match ignores case; a null or unknown formula returns 0, the "None" entry.
    */
   private static int indexOf(String formula) {
      for(int i = 0; i < FORMULAS.length; i++) {
         if(FORMULAS[i].equalsIgnoreCase(formula)) {
            return i;
         }
      }

      return 0;
   }

   /**
    * Get the grouping and aggregates chosen.
    */
   public AggregateInfo getAggregateInfo() {
      AggregateInfo ainfo = new AggregateInfo();

      for(int i = 0; i < names.length; i++) {
         // A checked group wins: its row's formula is ignored.
         if(groupCB[i].isSelected()) {
            GroupRef group = new GroupRef(new AttributeRef(names[i]));
            String named = (String) namedCB[i].getSelectedItem();
            // The empty entry, or no selection, means no named grouping.
            group.setNamedGroup(named == null || named.length() == 0 ? null : named);
            ainfo.addGroup(group);
         }
         else if(formulaCB[i].getSelectedIndex() > 0) {
            ainfo.addAggregate(new AggregateRef(new AttributeRef(names[i]),
               FORMULAS[formulaCB[i].getSelectedIndex()]));
         }
      }

      return ainfo;
   }

   /**
    * Field initializers run after the super call, so the title at the super call fetches the
    * catalog itself. The button initializers below depend on this field being declared before
    * them.
    */
   private Catalog catalog = Catalog.getCatalog();
   private WSContext context;
   private String tname;
   private String[] names;
   private JCheckBox[] groupCB;
   private JComboBox[] formulaCB;
   private JComboBox[] namedCB;
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
}
