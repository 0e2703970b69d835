/*
 * Swing pane that lets the user pick a column path and an aggregation operator for a binding's
 * source attribute. populate reads the "aggregate" and "xnodepath" properties, builds a column
 * tree from the query metadata and loads it into the path editor. update writes the choices back
 * and sets each property to null when nothing is chosen. The operator box is enabled only while
 * the editor holds a path; this is checked again on each editor action and after populating.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.path.XNodePath;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.gui.XNodePathEditor;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class AggregatePane extends FilterPane {
   protected AggregatePane() {
      super();

      setLayout(new BorderLayout());

      editor = new XNodePathEditor();
      add(editor, BorderLayout.CENTER);

      editor.addControl(aggl);
      editor.addControl(aggregateCB);
      // The renderer shows catalog text for each operator key, while the selected item stays the
      // raw key such as "sum", which update stores in the attribute.
      aggregateCB.setRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(
           @SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
           boolean cellHasFocus)
         {
            JLabel comp = (JLabel) super.getListCellRendererComponent(
                  list, value, index, isSelected, cellHasFocus);

            if(value != null) {
               comp.setText(Catalog.getCatalog().
                  getString(value.toString()));
               comp.setOpaque(true);
            }

            return comp;
         }
      });

      editor.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Keeps the operator box disabled until a path is chosen in the editor.
            AggregatePane.this.setEnabled();
         }
      });

      aggregateCB.setName("Aggregate");

      setEnabled();
   }

   /**
    * Get the name of this pane.
    */
   @Override
   public String getName() {
      return Catalog.getCatalog().getString("Aggregate");
   }

   /**
    * Populate the pane.
    */
   @Override
   public void populate() {
      try {
         SourceAttr attr = getBindingAttr().getSourceAttr();

         root = populateRoot(attr);
         String aggop = attr.getProperty("aggregate");
         // A missing property is shown as "(none)", so the box always selects one of its listed
         // items.
         aggregateCB.setSelectedItem(aggop == null ? "(none)" : aggop);

         String xpathstr = attr.getProperty("xnodepath");
         xpath = xpathstr != null ?  XNodePath.parse(xpathstr) : null;

         editor.setTree(root, xpath);
         setEnabled();
      }
      catch(Exception e) {
         // Any failure, including a path string that does not parse, is logged rather than thrown;
         // fields assigned before the failure keep their new values.
         ReportLog.print(e, ReportLog.ERROR);
      }
   }

   /**
    * Update the information in the binding panel.
    */
   @Override
   protected boolean update(boolean verify) {
      SourceAttr attr = getBindingAttr().getSourceAttr();
      String aggop = (String) aggregateCB.getSelectedItem();

      // Both no selection and "(none)" set the aggregate property to null.
      if(aggop != null && !aggop.equals("(none)")) {
         attr.setProperty("aggregate", aggop);
      }
      else {
         attr.setProperty("aggregate", null);
      }

      xpath = editor.getNodePath();

      if(xpath != null) {
         attr.setProperty("xnodepath", xpath.toString());
      }
      else {
         attr.setProperty("xnodepath", null);
      }

      return true;
   }

   @Override
   public boolean verify(boolean validate) {
      // Accepts every state, so verification never blocks the pane.
      return true;
   }

   @Override
   public Dimension getPreferredSize() {
      return new Dimension(480, 200);
   }

   /**
    * Build a tree node holding one child per column of the query.
    */
   private XTypeNode populateRoot(SourceAttr attr) throws Exception
   {
      TableLens table = context.getDesignSession()
         .getQueryMetaData(attr.getSource(), context.getReport(),
                           attr.getType(), null);

      // The root allows zero to Integer.MAX_VALUE occurrences, so it stands for a repeating table
      // row.
      XTypeNode ctx = new XTypeNode("table");

      ctx.setMinOccurs(0);
      ctx.setMaxOccurs(Integer.MAX_VALUE);

      if(table != null) {
         for(int i = 0; i < table.getColCount(); i++) {
            // Row 0 of the metadata lens is read as the header, giving one column name per index;
            // three columns yield three children.
            String attribute = table.getObject(0, i).toString();
            Field field = new BaseField(attribute);
            field.setDataType(Util.createTypeNode(table, attribute).getType());
            // Each field goes into columns as well as into the tree.
            columns.addAttribute(field);
            addFieldToNode(ctx, field);
         }
      }

      return ctx;
   }

   private void addFieldToNode(XTypeNode root, Field field) {
      XTypeNode node = field.getTypeNode();
      // The type node takes the column name, so editor paths name columns directly.
      node.setName(field.getAttribute());
      root.addChild(node);
   }

   private void setEnabled() {
      aggregateCB.setEnabled(editor.getNodePath() != null);
   }

   private JComboBox aggregateCB = new JComboBox(new Object[] {
     "(none)", "sum", "avg", "min", "max", "count", "distinct_count"});
   private XNodePathEditor editor;
   private XNodePath xpath;
   private XTypeNode root;
   private JLabel aggl = new JLabel(Catalog.getCatalog().getString("Aggregation") + ":");
}
