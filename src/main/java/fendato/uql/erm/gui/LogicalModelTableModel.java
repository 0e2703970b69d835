/*
 * Shows the entities of a logical model, plus the attributes of each entity expanded in a tree, as
 * the flat rows of a seven-column Swing table. entityList keeps the entities in model order, and
 * the parallel expanded array records which of them show their attributes. An entity's row is its
 * list position plus the attribute counts of the expanded entities before it. getModelObject and
 * getRowOfEntity both walk that layout. Tree expansion events and data model events update
 * rowCount and expanded in small steps, and treeStructureChanged rebuilds them. setValueAt writes
 * edits to the XEntity or XAttribute, tells the logical model or entity about renames, and drops
 * cached column data.
 */
package fendato.uql.erm.gui;

import fendato.uql.XMetaInfo;
import fendato.uql.erm.DataModelEvent;
import fendato.uql.erm.DataModelListener;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.util.ColumnCache;
import fendato.util.Catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The LogicalModelTableModel class displays the entities and attributes
 * of a logical model in a table.
 *
 */
public class LogicalModelTableModel extends AbstractTableModel
   implements DataModelListener, TreeExpansionListener, TreeModelListener
{
   /**
    * Creates a table model for a logical model.
    */
   public LogicalModelTableModel(XLogicalModel model) {
      // Registers for model events first. Every entity starts collapsed, so the row count equals
      // the entity count.
      this.model = model;
      model.addDataModelListener(this);
      rowCount = model.getEntityCount();
      expanded = new boolean[rowCount];
      Arrays.fill(expanded, false);

      entityList = new ArrayList();

      Enumeration entities = model.getEntities();

      while(entities.hasMoreElements()) {
         entityList.add(entities.nextElement());
      }
   }

   /**
    * Gets the number of rows in the model.
    * @return the number of rows in the model.
    */
   @Override
   public int getRowCount() {
      return rowCount;
   }

   /**
    * Gets the number of columns in the model.
    * @return the number of columns in the model.
    */
   @Override
   public int getColumnCount() {
      // Matches the seven entries of columnNames and columnClasses.
      return 7;
   }

   /**
    * Gets the name of a column.
    * @return the name of the column at columnIndex.
    */
   @Override
   public String getColumnName(int column) {
      return columnNames[column];
   }

   /**
    * Gets the class of the contents of a column.
    * @return the class of the contents of the column specified.
    */
   @Override
   public Class getColumnClass(int column) {
      return columnClasses[column];
   }

   /**
    * Determines if a cell in the table is editable.
    * @return true if the cell specified is editable.
    */
   @Override
   public boolean isCellEditable(int row, int column) {
      // Entity rows can only be edited in the name column. Attribute rows can be edited in every
      // column, but the query column only while the attribute is browseable.
      boolean editable = false;
      Object modelObject = getModelObject(row);

      // the first column is always editable
      if(column == 0) {
         editable = true;
      }
      // attributes are editable, the query column only when browseable
      else if(modelObject instanceof XAttribute) {
         if(column == 4) {
            editable = ((XAttribute) modelObject).isBrowseable();
         }
         else {
            editable = true;
         }
      }

      return editable;
   }

   /**
    * Gets the cell value at the specified row and column.
    * @return the cell value at the row and column specified.
    */
   @Override
   public Object getValueAt(int row, int column) {
      // A row past the last one gives a null model object, so every column reads as null.
      Object modelObject = getModelObject(row);
      Object value = null;

      if(modelObject instanceof XEntity) {
         XEntity entity = (XEntity) modelObject;

         if(column == 0) {
            value = entity.getName();
         }
      }
      else if(modelObject instanceof XAttribute) {
         XAttribute attribute = (XAttribute) modelObject;

         switch(column) {
         case 0:
            value = attribute.getName();
            break;
         case 1:
            value = attribute.getDataType();
            break;
         case 2:
            // The mapping shows as "table.column", or as an empty string unless both parts are
            // set.
            if(attribute.getTable() != null && attribute.getColumn() != null) {
               value = attribute.getTable() + "." + attribute.getColumn();
            }
            else {
               value = "";
            }

            break;
         case 3:
            value = attribute.isBrowseable()? Boolean.TRUE : Boolean.FALSE;
            break;
         case 4:
            value = attribute.getBrowseDataQuery();
            break;
         case 5:
         // Both the format and auto drill columns show the same XMetaInfo object.
         case 6:
            value = attribute.getXMetaInfo();
         }
      }

      return value;
   }

   /**
    * Sets the value of a cell in the table.
    */
   @Override
   public void setValueAt(Object value, int row, int column) {
      // An empty or null name is ignored silently for entity and attribute rows alike.
      Object modelObject = getModelObject(row);

      // a name must be specified
      if((column == 0) && (value == null || "".equals(value))) {
         return;
      }

      if(modelObject instanceof XEntity) {
         if(column == 0) {
            XEntity entity = (XEntity) modelObject;
            String name = entity.getName();

            // The old name is kept so that updateEntity can find the entry under its previous key.
            entity.setName((String) value);
            model.updateEntity(name, entity);

            // swap the expansion state between the old and new positions
            int entityIndex = entityList.indexOf(entity);
            // Both indices come from the same lookup, so they are equal whenever this runs.
            int newIndex = entityList.indexOf(entity);
            boolean tmpExpanded = expanded[entityIndex];

            expanded[entityIndex] = expanded[newIndex];
            expanded[newIndex] = tmpExpanded;
            // Tells listeners that column 0 of rows 0 through rowCount changed, since a rename may
            // move the entity.
            fireTableChanged(
               new TableModelEvent(this, 0, rowCount, 0));
         }
      }
      else if(modelObject instanceof XAttribute) {
         XAttribute attribute = (XAttribute) modelObject;
         XEntity entity = null;

         // Walks up from the attribute row to find its owner. Attribute rows only sit below their
         // expanded entity, so the first entity met is the owner. Row 0 is always an entity.
         int up = row;
         Object grandParent = modelObject;

         while(up > 0 && !(grandParent instanceof XEntity)) {
            grandParent = getModelObject(--up);
         }

         if(grandParent instanceof XEntity) {
            entity = (XEntity) grandParent;
         }

         switch(column) {
         case 0:
            if(entity != null) {
               String name = attribute.getName();
               attribute.setName((String) value);
               // The entity is told the old name so it can re-key the attribute. With no owner
               // found, the rename is skipped.
               entity.updateAttribute(name, attribute);
            }

            break;
         case 1:
            attribute.setDataType((String)value);
            break;
         case 2:
            // the first value is "table.column" and the second value is
            // the column data type.
            String[] values = (String[])value;
            String mapping = values[0];
            // Splits at the last dot, so "SALES.ORDERS.ID" maps to table "SALES.ORDERS" and column
            // "ID". With no dot, or a leading dot, the mapping is left unchanged but the data type
            // is still set.
            int pos = mapping.lastIndexOf(".");

            if(pos > 0) {
               String table = mapping.substring(0, pos);
               String col = mapping.substring(pos + 1);

               attribute.mapToColumn(table, col);
            }

            attribute.setDataType(values[1]);
            break;
         case 3:
            attribute.setBrowseable((Boolean)value);
            break;
         case 4:
            attribute.setBrowseDataQuery((String)value);
            break;
         case 5:
         case 6:
            attribute.setXMetaInfo((XMetaInfo)value);
         }

         // remove the cached data of the changed attribute
         if(model != null && entity != null) {
            // The cache keys are read after the edit, so a renamed attribute is removed under its
            // new name.
            String dataSource = model.getDataSource();
            String model1 = model.getName();
            String enm = entity.getName();
            String attr = attribute.getName();

            ColumnCache.getColumnCache().removeModelData(
               dataSource, model1, enm, attr);
         }
      }
   }

   /**
    * DataModelListener interface.
    */
   @Override
   public void entityAdded(DataModelEvent e) {
      // Places the entity at the model's own index, then grows expanded by one collapsed slot at
      // that position. For example, size 3 with insertPosition 1 copies slot 0, sets new slot 1 to
      // false, and shifts old slots 1 and 2 to 2 and 3.
      int size = entityList.size();
      XEntity entity = model.getEntity(e.getEntity());
      int index = model.getEntityIndex(entity.getName());
      entityList.add(index, entity);

      int insertPosition = entityList.indexOf(entity);
      boolean[] newState = new boolean[size + 1];

      if(insertPosition > 0) {
         System.arraycopy(expanded, 0, newState, 0, insertPosition);
      }

      newState[insertPosition] = false;

      if(insertPosition < size) {
         System.arraycopy(
            expanded, insertPosition,
            newState, insertPosition + 1,
            size - insertPosition);
      }

      expanded = newState;
      // A collapsed new entity adds exactly one row. Its row is found only after expanded has been
      // updated.
      rowCount++;
      int rowOfEntity = getRowOfEntity(entity);
      fireTableRowsInserted(rowOfEntity, rowOfEntity);
   }

   @Override
   public void entityRemoved(DataModelEvent e) {
      int size = entityList.size();

      XEntity entity = null;
      int removePosition = 0;
      int index = 0;

      // Adds up the removed entity's row during the same scan, in the way getRowOfEntity does.
      // This has to happen before removal, because afterwards the entity can no longer be found in
      // the list.
      for(int i = 0; i < size; i++) {
         XEntity currentEntity = (XEntity) entityList.get(i);

         // we want to remove the entity
         if(currentEntity.getName().equals(e.getEntity())) {
            entity = currentEntity;
            removePosition = i;
            break;
         }

         if(expanded[i]) {
            index += currentEntity.getAttributeCount();
         }

         index++;
      }

      // The old expansion state is read before the array shrinks, because it decides how many
      // attribute rows go too.
      boolean oldState = expanded[removePosition];
      entityList.remove(removePosition);

      boolean[] newState = new boolean[size - 1];

      if(removePosition > 0) {
         System.arraycopy(expanded, 0, newState, 0, removePosition);
      }

      if(removePosition < size - 1) {
         System.arraycopy(
            expanded, removePosition + 1,
            newState, removePosition, size - removePosition - 1);
      }

      expanded = newState;
      // Deletes the entity row plus its attribute rows when it was expanded. For example, an
      // expanded entity at row 4 with 3 attributes removes rows 4 through 7 and lowers rowCount by
      // 4.
      int offset = (oldState)? entity.getAttributeCount() : 0;
      rowCount -= (1 + offset);
      fireTableRowsDeleted(index, index + offset);
   }

   @Override
   public void entityRenamed(DataModelEvent e) {
      int rowOfEntity = getRowOfEntity(model.getEntity(e.getEntity()));
      fireTableCellUpdated(rowOfEntity, 0);
   }

   @Override
   public void entityChanged(DataModelEvent e) {
   }

   @Override
   public void attributeAdded(DataModelEvent e) {
      XEntity entity = model.getEntity(e.getEntity());
      int entityPosition = entityList.indexOf(entity);

      // Attribute rows of a collapsed entity are not in the table, so only the expanded case
      // changes rowCount. The new row sits just below the entity row, offset by the attribute's
      // index.
      if(expanded[entityPosition]) {
         int index = getRowOfEntity(entity) +
            entity.getAttributeIndex(e.getAttribute()) + 1;
         rowCount++;
         fireTableRowsInserted(index, index);
      }
   }

   @Override
   public void attributeRemoved(DataModelEvent e) {
      XEntity entity = model.getEntity(e.getEntity());
      int entityPosition = entityList.indexOf(entity);

      if(expanded[entityPosition]) {
         // The index comes from the event rather than the entity, because the attribute has
         // already been removed.
         int index = getRowOfEntity(entity) + e.getAttributeIndex() + 1;
         rowCount--;
         fireTableRowsDeleted(index, index);
      }
   }

   @Override
   public void attributeRenamed(DataModelEvent e) {
      XEntity entity = model.getEntity(e.getEntity());
      int index = getRowOfEntity(entity) +
         entity.getAttributeIndex(e.getAttribute()) + 1;
      // Fires whether or not the entity is expanded.
      fireTableCellUpdated(index, 0);
   }

   @Override
   public void attributeChanged(DataModelEvent e) {
      XEntity entity = model.getEntity(e.getEntity());
      int index = getRowOfEntity(entity) +
         entity.getAttributeIndex(e.getAttribute()) + 1;
      // Maps the changed property to the column that displays it. META_DATA refreshes only column
      // 5, and unknown properties fire nothing.
      int column = -1;
      String property = e.getPropertyName();

      if(property.equals("ATTRIBUTE_DATA_TYPE")) {
         column = 1;
      }
      else if(property.equals("ATTRIBUTE_MAPPED_COLUMN")) {
         column = 2;
      }
      else if(property.equals("ATTRIBUTE_BROWSEABLE")) {
         column = 3;
      }
      else if(property.equals("ATTRIBUTE_BROWSE_DATA_QUERY")) {
         column = 4;
      }
      else if(property.equals("META_DATA")) {
         column = 5;
      }

      if(column >= 0) {
         fireTableCellUpdated(index, column);
      }
   }

   /**
    * TreeExpansionListener interface.
    */
   @Override
   public void treeExpanded(TreeExpansionEvent e) {
      TreePath path = e.getPath();
      Object lastPathComponent = path.getLastPathComponent();

      if(lastPathComponent instanceof XEntity) {
         XEntity entity = (XEntity) lastPathComponent;
         int position = entityList.indexOf(entity);

         // indicate in a boolean array whether this node is
         // expanded so that deleting a node can check to see if
         // it has children to remove
         if(!expanded[position] && entity.getAttributeCount() > 0) {
            int index = getRowOfEntity(entity);
            expanded[position] = true;
            rowCount += entity.getAttributeCount();
            fireTableRowsInserted(
               index + 1, index + entity.getAttributeCount());
         }
         else if(!expanded[position]) {
            // An entity with no attributes is still marked expanded, so attributes added to it
            // later get rows of their own.
            expanded[position] = true;
         }
      }
   }

   @Override
   public void treeCollapsed(TreeExpansionEvent e) {
      TreePath path = e.getPath();
      Object lastPathComponent = path.getLastPathComponent();

      if(lastPathComponent instanceof XEntity) {
         XEntity entity = (XEntity) lastPathComponent;
         int position = entityList.indexOf(entity);

         // Mirrors treeExpanded, removing the rows directly below the entity that were inserted on
         // expansion.
         if(expanded[position] && entity.getAttributeCount() > 0) {
            int index = getRowOfEntity(entity);
            expanded[position] = false;
            rowCount -= entity.getAttributeCount();
            fireTableRowsDeleted(
               index + 1, index + entity.getAttributeCount());
         }
         else if(expanded[position]) {
            expanded[position] = false;
         }
      }
   }

   /**
    * Determines if this model contains an XEntity with the given name.
    * @return true if the model contains the XEntity.
    */
   boolean containsEntity(String entity) {
      // Compares names exactly, so the match is case-sensitive.
      boolean returnValue = false;

      for(Object o : entityList) {
         XEntity xEntity = (XEntity) o;

         if(xEntity.getName().equals(entity)) {
            returnValue = true;
            break;
         }
      }

      return returnValue;
   }

   /**
    * Determines the object at the row specified.
    * @return the XEntity or XAttribute object found at the row specified.
    */
   Object getModelObject(int row) {
      // Counts rows through the entities, and through the attributes of expanded entities, until
      // the count reaches row. For example, with A expanded (3 attributes), B and C, row 2 gives
      // A's second attribute and row 4 gives B. A row past the end returns null.
      boolean found = false;
      Object o = null;
      int index = 0;

      for(int i = 0; i < entityList.size(); i++) {
         if(index == row) {
            found = true;
            o = entityList.get(i);
            break;
         }

         if(expanded[i]) {
            Enumeration attributes = ((XEntity) entityList.get(i)).getAttributes();

            while(attributes.hasMoreElements()) {
               Object attribute = attributes.nextElement();
               index++;

               if(index == row) {
                  found = true;
                  o = attribute;
                  break;
               }
            }

            if(found) {
               break;
            }

            // Moves on past the last attribute row to the next entity's row.
            index++;
         }
         else {
            index++;
         }
      }

      return o;

   }

   /**
    * Determines the row of an entity in the table.
    * @return the row specified by the entity.
    */
   int getRowOfEntity(XEntity entity) {
      // For example, A expanded with 3 attributes, then B and C, puts B at row 4 and C at row 5.
      // An entity not in the list gives -1.
      boolean found = false;
      int index = 0;

      for(int i = 0; i < entityList.size(); i++) {
         XEntity tmpEntity = (XEntity) entityList.get(i);

         if(tmpEntity.equals(entity)) {
            found = true;
            break;
         }
         else if(expanded[i]) {
            index += tmpEntity.getAttributeCount();
         }

         index++;
      }

      return (found)? index : -1;
   }

   /**
    * TreeModelListener methods.
    */
   @Override
   public void treeNodesChanged(TreeModelEvent e) {
   }

   @Override
   public void treeNodesInserted(TreeModelEvent e) {
   }

   @Override
   public void treeNodesRemoved(TreeModelEvent e) {
   }

   @Override
   public void treeStructureChanged(TreeModelEvent e) {
      // Throws away all expansion state, so every entity shows collapsed again and the table
      // reloads in full.
      rowCount = model.getEntityCount();
      expanded = new boolean[rowCount];
      Arrays.fill(expanded, false);

      entityList = new ArrayList();

      Enumeration entities = model.getEntities();

      while(entities.hasMoreElements()) {
         entityList.add(entities.nextElement());
      }

      fireTableDataChanged();
   }

   /**
    * The logical model whose entities fill entityList, and whose data source and name key the
    * column cache.
    */
   private XLogicalModel model = null;
   /**
    * The number of visible rows: one per entity plus the attribute count of each expanded entity.
    */
   private int rowCount = 0;
   /**
    * Entities in display order. Positions here index the expanded array.
    */
   private ArrayList entityList = null;
   /**
    * One flag per entry of entityList, in the same order. Each insert or remove has to resize it
    * together with the list.
    */
   private boolean[] expanded = null;

   private Catalog catalog = Catalog.getCatalog();
   /**
    * Localized headers, in the same order as the column indices used by getValueAt and setValueAt.
    */
   private String[] columnNames = { catalog.getString("Name"),
                                     catalog.getString("Type"),
                                     catalog.getString("Physical Mapping"),
                                     catalog.getString("Browse Data"),
                                     catalog.getString("Query"),
                                     catalog.getString("Format"),
                                     catalog.getString("Auto Drill") };

   /**
    * The Boolean class on column 3 lets a JTable render the browse flag as a check box.
    */
   private Class[] columnClasses = { String.class, String.class, String.class,
                                     Boolean.class, String.class, String.class,
                                     String.class };

   /**
    * Orders entities by name without regard to case.
    */
   private Comparator entityComparator = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
         return ((XEntity) o1).getName().compareToIgnoreCase(
            ((XEntity) o2).getName());
      }
   };
}
