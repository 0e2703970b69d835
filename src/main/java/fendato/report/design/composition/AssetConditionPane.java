/*
 * Builds a pane for editing one worksheet condition, made of a combo box of columns and an
 * AssetConditionEditor that is rebuilt each time the selected column changes. The outer pane keeps
 * the context, table name, source info, variables and expression types, and pushes them into its
 * item pane before laying it out. Browsing for values takes one of two paths. For a named table
 * with a column reference, a background thread fires a BrowseDataEvent and the context's answer
 * comes back through notify. Otherwise a BrowsedData request is built from the source info and is
 * given to the editor only for JDBC sources that are not derived queries.
 */
package fendato.report.design.composition;

import fendato.report.composition.AssetBrowsedData;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.BrowseDataEvent;
import fendato.report.design.ConditionEditor;
import fendato.report.design.ConditionPane;
import fendato.uql.ColumnSelection;
import fendato.uql.ConditionItem;
import fendato.uql.XDataSource;
import fendato.uql.XFactory;
import fendato.uql.asset.AggregateInfo;
import fendato.uql.asset.AggregateRef;
import fendato.uql.asset.ColumnRef;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.DataRefWrapper;
import fendato.uql.util.BrowsedData;
import fendato.uql.util.DerivedQuery;
import fendato.uql.util.XSourceInfo;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.ItemList;
import fendato.util.gui.XComboBox;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This is a pane for choosing conditions.
 */
public class AssetConditionPane extends ConditionPane {
   /**
    * Constructor.
    */
   public AssetConditionPane(WSContext context, String name, XSourceInfo source,
                             String[] vars, String[] express)
   {
      super(false);
      this.context = context;
      this.tableName = name;
      this.source = source;
      this.vars = vars;
      this.express = express;
      // Called after all fields are assigned, so the item pane receives the constructor arguments
      // rather than the field defaults.
      setItemPaneProperties();
   }

   private void setItemPaneProperties() {
      // Only an AssetConditionItemPane is configured, and any other item pane is left untouched.
      // initLayout runs last because it builds the editor from the columns, name, context,
      // variables and expression types set just before it.
      if(itemPane instanceof AssetConditionItemPane) {
         ((AssetConditionItemPane)itemPane).validate(columns);
         ((AssetConditionItemPane)itemPane).setTableName(tableName);
         ((AssetConditionItemPane)itemPane).setContext(context);
         ((AssetConditionItemPane)itemPane).setVariables(vars);
         ((AssetConditionItemPane)itemPane).setSourceInfo(source);
         ((AssetConditionItemPane)itemPane).setExpressType(express);
         ((AssetConditionItemPane)itemPane).initLayout();
      }
   }

   /**
    * Create the single condition pane.
    */
   protected AbstractItemPane createItemPane() {
      // Always creates an ADVANCED_PANE, so createAssetEditor picks OP_NORMAL even when a table
      // name is given. Expression types are passed as null here and are supplied later by
      // setItemPaneProperties.
      return new AssetConditionItemPane(AssemblyConditionDialog.ADVANCED_PANE,
                                        columns, tableName,
                                        new AggregateInfo(), source, context,
                                        vars, null);
   }

   /**
    * The single condition item pane.
    */
   static class AssetConditionItemPane extends ConditionPane.AbstractItemPane implements WSObserver {
      /**
       * Only stores its arguments; no components are added and no editor exists until initLayout
       * is called.
       */
      public AssetConditionItemPane(int paneType, ColumnSelection columns,
                                    String name, AggregateInfo groupInfo,
                                    XSourceInfo source, WSContext context,
                                    String[] vars, String[] express) {
         this.paneType = paneType;
         this.columns = columns;
         this.context = context;
         this.name = name;
         this.groupInfo = groupInfo;
         this.source = source;
         this.vars = vars;
         this.express = express;
      }

      public void initLayout() {
         Grid2Layout layout = new Grid2Layout(new Insets(0, 1, 0, 0));
         setLayout(layout);

         fieldCB.setFont(new Font("Dialog", Font.PLAIN, 9));
         fieldCB.addItemListener(fieldListener);

         Grid2Layout.Constraints c;
         c = layout.at(0, 0, 1, 1, 72, new Insets(1, 1, 1, 1));
         c.setWeightX(1);
         add(fieldCB, c);

         // Falls back to a null field when there is no column selection or it is empty.
         DataRef fld = (columns != null && columns.getAttributeCount() > 0) ?
            columns.getAttribute(0) : null;
         c = layout.at(0, 1, 1, 1, 192, new Insets(1, 1, 1, 1));
         c.setWeightX(2);
         c.setWeightY(1);
         add(condP, c);
         // The first editor is built for the first column and always embedded, before any field
         // change has happened.
         createAssetEditor(fld, columns, true);
         // browseListener is kept outside the listeners vector, so it must be attached by hand to
         // every new editor, as fieldListener also does.
         editor.addBrowseListener(browseListener);
         setCondE(editor);

         if(paneType == AssemblyConditionDialog.ADVANCED_PANE) {
            AssetConditionPane.setBorder(this, Catalog.getCatalog().getString("Condition"));
         }
      }

      /**
       * Notification from the WSContext.
       * @param name the property name.
       * @param body the property value.
       */
      public void notify(String name, Object body) {
         // Only the "__data__" property is handled, and its body is cast to ItemList without a
         // check. invokeLater keeps the editor update on the Swing event thread, whatever thread
         // delivers the notification.
         if(name.equals("__data__")) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  ItemList itemBody = (ItemList) body;
                  AssetBrowsedData data = new AssetBrowsedData(itemBody);
                  editor.setBrowsedData(data);
                  setCondE(editor);
               }
            });
         }
      }

      /**
       * Replaces everything in condP with the given editor at the top of a BorderLayout and
       * revalidates. It is called after every editor rebuild or data change.
       */
      private void setCondE(ConditionEditor editor) {
         condP.removeAll();
         condP.setLayout(new BorderLayout());
         condP.add(editor, BorderLayout.NORTH);
         validate();
      }

      public void populate(ConditionItem item) {
         // A null item starts a fresh ConditionItem; otherwise a clone is edited, so the caller's
         // object is not the one being changed.
         this.item = (item == null) ? new ConditionItem() :
            (ConditionItem) item.clone();
         DataRef fld = this.item.getAttribute();
         int fidx = -1;

         // A column matches only if its class is exactly the field's class, so a subclass never
         // matches. AggregateRef fields then compare with equalsAggregate and others with equals,
         // and the first match wins. For example, an AggregateRef field against a list holding a
         // ColumnRef at 0 and a matching AggregateRef at 2 gives fidx 2.
         for(int i = 0; i < fieldMD.getSize(); i++) {
            DataRef col = (DataRef) fieldMD.getElementAt(i);

            // make sure the classes are the same
            if(fld == null || !fld.getClass().equals(col.getClass())) {
               continue;
            }

            if(fld instanceof AggregateRef && ((AggregateRef) fld).equalsAggregate(col)) {
               fidx = i;
               break;
            }
            else if(fld.equals(col)) {
               fidx = i;
               break;
            }
         }

         // With no match fidx stays -1, which clears the selection. A changed selection can fire
         // fieldListener and rebuild the editor, so the editor is populated only after this call.
         fieldCB.setSelectedIndex(fidx);

         if(editor != null) {
            editor.populate(this.item.getXCondition());
         }

         // Reset last, because fieldListener marks the pane changed whenever a real index is
         // selected.
         setChanged(false);
      }

      public ConditionItem getConditionItem() {
         Object aggr = fieldCB.getSelectedItem();

         // No selected column means there is no condition to return.
         if(!(aggr instanceof DataRef)) {
            return null;
         }

         DataRef fld = (DataRef) aggr;

         // The internal working item is updated and returned itself, not a copy.
         item.setAttribute(fld);
         item.setXCondition(editor.getCondition());
         return item;
      }

      /**
       * A null selection is ignored, so the previous columns and combo contents stay in place.
       */
      public void validate(ColumnSelection cols) {
         if(cols == null) {
            return;
         }

         columns = cols;

         // The listener is detached while the model is refilled, so clearing and refilling do not
         // rebuild the editor for every step.
         fieldCB.removeItemListener(fieldListener);
         fieldMD.removeAllElements();

         for(int i = 0; i < cols.getAttributeCount(); i++) {
            fieldMD.addElement(cols.getAttribute(i));
         }

         fieldCB.setModel(fieldMD);
         fieldCB.addItemListener(fieldListener);
         fieldCB.setSelectedIndex(fieldCB.getSelectedIndex());
      }

      public void setAggregateInfo(AggregateInfo groupInfo) {
         this.groupInfo = groupInfo;
      }

      public void setSourceInfo(XSourceInfo source) {
         this.source = source;
      }

      public void setContext(WSContext context) {
         this.context = context;
      }
      
      public void setTableName(String name) {
         this.name = name;
      }
      
      public void setVariables(String[] vars) {
         this.vars = vars;
      }

      public void setExpressType(String[] express) {
         this.express = express;
      }

      protected void createAssetEditor(DataRef fld, ColumnSelection cols,
                                       boolean embed)
      {
         // A named table in a non-advanced pane gets OP_ASSET operators; no name, or the advanced
         // pane, gets OP_NORMAL.
         int type = (name == null || paneType == AssemblyConditionDialog.ADVANCED_PANE) ?
            AssetConditionEditor.OP_NORMAL : AssetConditionEditor.OP_ASSET;

         // Listeners are detached from the discarded editor so it can no longer notify them.
         if(editor != null) {
            for(int i = 0; i < listeners.size(); i++) {
               editor.removeActionListener((ActionListener) listeners.get(i));
            }
         }

         // The fourth argument is true only for the TOPN_PANE type.
         editor = new AssetConditionEditor(fld, cols, embed,
                                          paneType == AssemblyConditionDialog.TOPN_PANE,
                                          type, context, name, groupInfo, vars, express);
         editor.init();

         // Every listener registered through addActionListener is moved onto the new editor.
         for(int i = 0; i < listeners.size(); i++) {
            editor.addActionListener((ActionListener) listeners.get(i));
         }
      }

      /**
       * When a different field is selected, create an editor for the
       * field based on the field type.
       */
      ItemListener fieldListener = new ItemListener() {
         // The clone serves only as a ColumnRef test. A named table embeds the editor for a column
         // reference and not for any other field. Without a name, a source plus a field embeds it.
         // Everything else, including no selection, builds a non-embedded editor.
         public void itemStateChanged(ItemEvent evt) {
            int index = fieldCB.getSelectedIndex();
            DataRef fld = (index < 0) ? null :
               (DataRef) fieldCB.getItemAt(index);
            ColumnRef cfld = (fld instanceof ColumnRef) ? (ColumnRef) fld.clone() : null;

            if(name != null && cfld != null) {
               createAssetEditor(fld, columns, true);
            }
            else if(name != null && fld != null && cfld == null) {
               createAssetEditor(fld, columns, false);
            }
            else if(source != null && fld != null) {
                createAssetEditor(fld, columns, true);
            }
            else {
               createAssetEditor(fld, columns, false);
            }

            editor.addBrowseListener(browseListener);
            setCondE(editor);

            // A cleared selection, such as after populate finds no match, does not mark the pane
            // changed.
            if(index != -1) {
               setChanged(true);
            }
         }
      };

      /**
       * Browse data listener.
       */
      private ActionListener browseListener = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            int index = fieldCB.getSelectedIndex();
            DataRef fld = (index < 0) ?  null :
               (DataRef) fieldCB.getItemAt(index);
            // With no field selected the data type defaults to "string".
            String type = (fld == null) ? "string" : fld.getDataType();
            final ColumnRef cfld = (fld instanceof ColumnRef) ? (ColumnRef) fld.clone() : null;

            // The named-table path is asynchronous: the event names this pane as the observer, and
            // the data arrives later through notify.
            if(name != null && cfld != null) {
               GroupedThread thread = new GroupedThread() {
                  public void run() {
                     BrowseDataEvent evt =
                        new BrowseDataEvent(name, cfld);
                     AssetConditionItemPane.this.context.fireAssetEvent(evt, AssetConditionItemPane.this);
                  }
               };
               thread.start();
            }
            else {
               // Wrapped references are unwrapped so entity, attribute and name come from the
               // underlying DataRef.
               if(fld instanceof DataRefWrapper) {
                  fld = ((DataRefWrapper) fld).getDataRef();
               }

               // With no source or no field, nothing is browsed and the editor's data is left as
               // it was.
               if(source != null && fld != null) {
                  BrowsedData data = null;
                  boolean derivedQuery = false;

                  // For source type 1, the table is source and prefix joined by "::", and the
                  // column is entity and attribute joined the same way. For example, source
                  // "orders", prefix "sales", entity "o" and attribute "id" give "orders::sales"
                  // and "o::id".
                  if(source.getType() == 1) {
                      String tabName = source.getSource() + "::" + source.getPrefix();
                      String columnName = fld.getEntity() + "::" + fld.getAttribute();

                      data = new BrowsedData(tabName, columnName, type, null, null, false);
                  }
                  else if(source.getType() == 4) {
                      data = new BrowsedData(null, fld.getEntity(), fld.getAttribute(), type,
                                             null, null, false);
                  }
                  else {
                     // For other source types the source is looked up as a repository query. Any
                     // lookup failure leaves derivedQuery false.
                     String temp = source.getSource();

                     try {
                        derivedQuery = XFactory.getRepository().getQuery(temp) instanceof DerivedQuery;
                     }
                     catch(Exception exc) {
                        // not a derived query
                     }

                     data = new BrowsedData(temp, fld.getName(), type, null, null, false);
                  }

                  try {
                     // The prefix is used as the data source name. The browse request is kept only
                     // for a JDBC data source that is not a derived query; otherwise, or on any
                     // exception, the editor gets null.
                     XDataSource ds = XFactory.getRepository().getDataSource(source.getPrefix());
                     boolean flag = (ds != null) && XDataSource.JDBC.equalsIgnoreCase(ds.getType())
                        && !derivedQuery;

                     editor.setBrowsedData(flag ? data : null);
                  }
                  catch(Exception exc) {
                     editor.setBrowsedData(null);
                  }
               }
            }
         }
      };

      /**
       * Requires initLayout to have built the editor. The listener is also stored so it can be
       * moved onto each rebuilt editor.
       */
      public void addActionListener(ActionListener listener) {
         editor.addActionListener(listener);
         listeners.add(listener);
      }

      public void removeActionListener(ActionListener listener) {
         fieldCB.removeActionListener(listener);
         editor.removeActionListener(listener);
         listeners.remove(listener);
      }

      /**
       * Reflects only the editor's state; a field change counts because fieldListener sets it on
       * the editor.
       */
      public boolean isChanged() {
         return editor.isChanged();
      }

      public void setEnabled(boolean b) {
         fieldCB.setEnabled(b);

         if(editor != null) {
            editor.setEnabled(b);
         }
      }

      public void popdown() {
         editor.popdown();
      }

      /**
       * Does nothing before the first editor exists.
       */
      public void setChanged(boolean c) {
         if(editor != null) {
            editor.setChanged(c);
         }
      }

      /**
       * Current column selection; it is replaced only by a non-null argument to validate.
       */
      ColumnSelection columns;
      WSContext context;
      XSourceInfo source = null;
      String name;
      String[] vars;
      String[] express;
      AggregateInfo groupInfo;
      /**
       * Model behind fieldCB, refilled from columns by validate.
       */
      AssemblyConditionDialog.ColumnComboBoxModel fieldMD =
         new AssemblyConditionDialog.ColumnComboBoxModel();
      /**
       * Working copy filled by populate and returned, after updating, by getConditionItem.
       */
      ConditionItem item = new ConditionItem();
      ConditionEditor editor;
      XComboBox fieldCB = new AssemblyConditionDialog.ConditionComboBox();
      JPanel condP = new JPanel();
      int paneType;
      /**
       * Action listeners that createAssetEditor re-registers on every new editor.
       */
      Vector listeners = new Vector();
   }

   private WSContext context;
   private String tableName;
   /**
    * These defaults apply only until the constructor overwrites them, possibly with null.
    */
   private String[] vars = new String[0];
   private String[] express = new String[0];
}
