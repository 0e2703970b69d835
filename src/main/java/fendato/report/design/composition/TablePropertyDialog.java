/*
 * Shows a modal dialog for editing a table's name, description, row limits, distinct and SQL-merge
 * flags and live-data option, working on a clone of the given TableAssemblyInfo. The constructor
 * wires listeners and builds the layout, pack() then fills the fields from the info, and OK runs
 * update() to check the name and copy the field values back before firing an
 * EditTablePropertyOverEvent through the WSContext. Embedded tables get an extra row-count field
 * in both the layout and update(). The dialog closes on Cancel, or when notify receives a
 * "__level__" value of "0".
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.EditTablePropertyOverEvent;
import fendato.uql.asset.internal.BoundTableAssemblyInfo;
import fendato.uql.asset.internal.EmbeddedTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class TablePropertyDialog extends JDialog implements WSObserver {
   public TablePropertyDialog(TableAssemblyInfo tableInfo, WSContext ctx) {
      // The analyzer context is cast to Frame to serve as the owner, so it must be a Frame or the
      // constructor throws ClassCastException.
      super((Frame) ctx.getAnalyzerContext());
      setModal(true);

      // A null argument gets a fresh TableAssemblyInfo; otherwise the dialog edits the result of
      // clone(), so update()'s setters act on the clone rather than the passed object.
      this.tableInfo = tableInfo == null? new TableAssemblyInfo() :
         (TableAssemblyInfo) tableInfo.clone();
      this.context = ctx;

      // Runs after all field initializers, so the buttons and checkboxes declared at the end of
      // the class already exist here.
      initListeners();
      initLayout();
   }

   public void notify(String key, Object val) {
      // Only the "__level__" key is handled, and its value must be a decimal String: "0" disposes
      // the dialog while "1" leaves it open.
      if(key.equals("__level__")) {
         int level = Integer.parseInt((String) val);

         if(level == 0) {
            dispose();
         }
      }
   }

   private void initListeners() {
      okBtn.addActionListener(okListener);
      cancelBtn.addActionListener(cancelListener);
      liveCK.addActionListener(liveListener);
   }

   private void initLayout() {
      getContentPane().setLayout(new BorderLayout());
      getRootPane().setDefaultButton(okBtn);

      JPanel cpanel = new CommandPanel();
      cpanel.add(okBtn);
      cpanel.add(cancelBtn);

      JScrollPane scroll = new JScrollPane(descTA, JScrollPane.
         VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      // The description area is as wide as the name field's preferred width and 100 pixels tall,
      // so the two line up in the grid.
      scroll.setPreferredSize(new Dimension(nameTF.getPreferredSize().width,
         100));

      JPanel tpanel = new JPanel();
      JPanel mpanel = new JPanel();

      tpanel.setBorder(new TitledBorder(catalog.getString("Table Properties")));
      mpanel.setBorder(new TitledBorder(catalog.getString("Display Options")));

      Grid2Layout lm = new Grid2Layout(new Insets(5, 5, 5, 0));
      tpanel.setLayout(lm);
      tpanel.add(nameLB, lm.at(0, 0, 1, 1, 9).setWeightX(0));
      tpanel.add(nameTF, lm.at(0, 1, 1, 3, 72).setWeightX(1));
      tpanel.add(desLB, lm.at(1, 0, 1, 1, 9).setWeightX(0));
      tpanel.add(scroll, lm.at(1, 1, 1, 3, 72).setWeightX(1));

      // row is the next free grid row: 2 normally, or 3 for embedded tables, where the row-count
      // field takes row 2 and pushes max rows down.
      int row = 2;

      if(tableInfo instanceof EmbeddedTableAssemblyInfo) {
         tpanel.add(countLB, lm.at(row, 0, 1, 1, 9).setWeightX(0));
         tpanel.add(countTF, lm.at(row, 1, 1, 1, 9).setWeightX(0));
         row++;
      }

      tpanel.add(mrowsLB, lm.at(row, 0, 1, 1, 9).setWeightX(0));
      tpanel.add(mrowsTF, lm.at(row, 1, 1, 1, 9).setWeightX(0));
      tpanel.add(distinctCK, lm.at(row, 2, 1, 1, 9).setWeightX(0));
      tpanel.add(mergeableCK, lm.at(row, 3, 1, 1, 9).setWeightX(0));

      mpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      mpanel.add(mdrowsLB);
      mpanel.add(mdrowsTF);
      mpanel.add(liveCK);

      JPanel topPane = new JPanel();
      topPane.setLayout(new BorderLayout());
      topPane.add(tpanel, BorderLayout.CENTER);
      topPane.add(mpanel, BorderLayout.SOUTH);

      getContentPane().add(topPane, BorderLayout.CENTER);
      getContentPane().add(cpanel, BorderLayout.SOUTH);
   }

   ActionListener liveListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      }
   };

   /**
    * A null from update() means the name was rejected, so the dialog stays open for correction;
    * the trimmed name travels separately in the event because update() never sets it on the info.
    */
   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         TableAssemblyInfo info = update();

         if(info == null) {
            return;
         }

         String nname = nameTF.getText().trim();
         context.fireAssetEvent(new EditTablePropertyOverEvent(nname, info),
            TablePropertyDialog.this);
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         dispose();
      }
   };

   /**
    * populate() runs after super.pack(), so the fields are filled only when pack() is called
    * before the dialog is shown.
    */
   public void pack() {
      super.pack();
      populate();
   }

   private void populate() {
      if(tableInfo.getName() != null) {
         nameTF.setText(tableInfo.getName());
      }

      if(tableInfo.getDescription() != null) {
         descTA.setText(tableInfo.getDescription());
      }

      distinctCK.setSelected(tableInfo.isDistinct());
      mergeableCK.setSelected(tableInfo.isSQLMergeable());
      liveCK.setSelected(tableInfo.isLiveData());

      // disable mergeableCK when the bound source is of type 8
      if((tableInfo instanceof BoundTableAssemblyInfo) &&
         ((BoundTableAssemblyInfo) tableInfo).getSourceInfo().getType() == 8)
      {
         mergeableCK.setEnabled(false);
      }

      int maxRows = tableInfo.getMaxRows();
      int maxDisplayRows = tableInfo.getMaxDisplayRows();

      // Non-positive limits show as a blank field; e.g. maxRows 0 or -1 displays "", which
      // update() later parses back to -1.
      mrowsTF.setText(maxRows <= 0 ? "" : maxRows + "");
      mdrowsTF.setText(maxDisplayRows <= 0 ? "" : maxDisplayRows + "");

      if(tableInfo instanceof EmbeddedTableAssemblyInfo) {
         int rcount = ((EmbeddedTableAssemblyInfo) tableInfo).getRowCount();
         countTF.setText(rcount <= 0 ? "" : rcount + "");
      }
   }

   // update the table assembly info object, return null if errors
   private TableAssemblyInfo update() {
      String nname = nameTF.getText().trim();

      // The name checks run only when the trimmed name differs from the current one, so keeping
      // the old name never trips the duplicate check against this table itself.
      if(!nname.equals(tableInfo.getName())) {
         if(!context.isValidName(nname, false, true)) {
            return null;
         }

         if(context.getObject(nname) != null) {
            GuiTool.showMessageDialog(this, catalog.getString(
               "common.composition.duplicateName"));
            return null;
         }
      }

      // The setters run only after the name passes, so a rejected name leaves the clone unchanged.
      tableInfo.setDescription(descTA.getText());
      tableInfo.setDistinct(distinctCK.isSelected());
      tableInfo.setSQLMergeable(mergeableCK.isSelected());

      // -1 is the fallback for blank or non-numeric input: Integer.parseInt throws on "" or "10a",
      // the exception is swallowed and -1 is stored, while "25" stores 25.
      int maxrows = -1;
      int mdrows = -1;

      try {
         maxrows = Integer.parseInt(mrowsTF.getText());
      }
      catch(Exception ex) {
      }

      try {
         mdrows = Integer.parseInt(mdrowsTF.getText());
      }
      catch(Exception ex) {
      }

      if(tableInfo instanceof EmbeddedTableAssemblyInfo) {
         int count = -1;

         try {
            count = Integer.parseInt(countTF.getText());
         }
         catch(Exception ex) {
         }

         // The row count changes only for a parsed value of 0 or more, so a blank field keeps the
         // existing count rather than writing -1.
         if(count >= 0) {
            ((EmbeddedTableAssemblyInfo) tableInfo).setRowCount(count);
         }
      }

      tableInfo.setMaxRows(maxrows);
      tableInfo.setLiveData(liveCK.isSelected());
      tableInfo.setMaxDisplayRows(mdrows);

      return tableInfo;
   }

   /**
    * Declared before the labels so it is already set when their initializers call getString.
    */
   private Catalog catalog = Catalog.getCatalog();
   private JLabel nameLB = new JLabel(catalog.getString("Name"));
   private JLabel desLB = new JLabel(catalog.getString("Description"));
   private JLabel mrowsLB = new JLabel(catalog.getString("Max Rows"));
   private JLabel countLB = new JLabel(catalog.getString("Row Count"));
   private JLabel mdrowsLB = new JLabel(catalog.getString("Max Display Rows"));
   private JButton okBtn = new JButton(catalog.getString("OK"));
   private JButton cancelBtn = new JButton(catalog.getString("Cancel"));
   private JCheckBox distinctCK = new JCheckBox(catalog.getString(
      "Return Distinct Values"));
   private JCheckBox mergeableCK = new JCheckBox(catalog.getString("Merge SQL"));
   private JCheckBox liveCK = new JCheckBox(catalog.getString("Show Live Data"));
   private JTextField nameTF = new JTextField(40);
   private JTextArea descTA = new JTextArea(5, 40);
   private JTextField mrowsTF = new JTextField(5);
   private JTextField countTF = new JTextField(5);
   private JTextField mdrowsTF = new JTextField(5);

   private TableAssemblyInfo tableInfo;
   private WSContext context;
}
