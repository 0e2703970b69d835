/*
 * Builds the field tree shown in a filter pane from a data source, a column selection and its join
 * sources. It adds a branch for each query, logical model or physical table, with one child per
 * column or attribute. Each child carries a Node object as user data. Every leaf Node constructor
 * adds its Field both to its parent CompositeNode and to one shared ColumnSelection, so after a
 * build that selection lists every field shown. Tree paths are formed by joining parent and child
 * names with PATHSEP. Subclasses supply update(boolean).
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Groupable;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XQuery;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.Config;
import fendato.uql.util.XAgent;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.STree;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * FilterPane, base class for the filter panes.
 */
public abstract class FilterPane extends BindingAttrPane implements Cloneable {
   protected FilterPane() {
   }

   /**
    * Update the pane.
    */
   @Override
public boolean update() {
      // The no-argument update always treats the pane as modified and delegates to the subclass
      // implementation.
      return update(true);
   }

   /**
    * Update the pane.
    */
   protected abstract boolean update(boolean modified);

   /**
    * Create a tree node.
    */
   protected STree.Node createTreeNode(STree tree, SourceAttr source,
                                       ColumnSelectionAttr colAttr) {
      // Replaces the columns field with a fresh selection on every call, so fields from an earlier
      // build are not carried over; the node constructors fill it as the tree is built.
      columns = new ColumnSelection();

      // A failure while adding the selected fields is only logged; the source fields below are
      // still added to the same tree and selection.
      try {
         // Without a column selection attribute no "Selected Fields" branch is created.
         if(colAttr != null) {
            addColumnSelections(source, colAttr, tree.getRoot(), context,
                                columns);
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      return createTreeNode(tree, source, columns, context);
   }

   /**
    * Create a tree node.
    */
   public static STree.Node createTreeNode(STree tree, SourceAttr source,
                                           ColumnSelection columns, FilterContext fctx) {
      // New nodes hang under the tree's existing root, and that same root is returned.
      STree.Node root = tree.getRoot();

      try {
         // A null source leaves the root as it is.
         if(source != null) {
            addAllFields(source, Catalog.getCatalog().getString("Query Fields"),
               root, fctx, columns);

            // Physical table branches are added only for QUERY sources, looked up in the
            // repository, and LOCAL_QUERY sources, looked up in the report; a local query that is
            // not found is skipped.
            switch(source.getType()) {
            case SourceAttr.QUERY:
               addPhysicalModelFields(
                  fctx.getRepository().getQuery(source.getSource()),
                  root, fctx, columns);
               break;
            case SourceAttr.LOCAL_QUERY:
               XQuery query = fctx.getReport().getQuery(source.getSource());

               if(query != null) {
                  addPhysicalModelFields(query, root, fctx, columns);
               }

               break;
            }
         }
      }
      catch(Exception ex) {
         // An exception stops further adding, but nodes already added stay in the tree.
         ReportLog.print(ex, ReportLog.ERROR);
      }

      return root;
   }

   /**
    * Add column selection fields.
    */
   private static void addColumnSelections(SourceAttr source, ColumnSelectionAttr colSel,
                                           STree.Node root, FilterContext fctx, ColumnSelection columns)
      throws Exception
   {
      CompositeNode rcn = null;
      CompositeNode eNode = null;
      String name = Catalog.getCatalog().getString("Selected Fields");
      rcn = new CompositeNode(name);
      // The branch is labelled with the localized "Selected Fields" text, and each field path
      // below starts with that label.
      STree.Node queryNode = root.findNode(name, true);
      queryNode.setUserData(rcn);
      Image queryImg = Config.getQueryIcon();

      if(queryImg != null) {
         queryNode.setIcon(new ImageIcon(queryImg));
      }

      Enumeration ce = colSel.getColumnSelection().getAttributes();
      // One icon instance is shared by all field nodes of this branch.
      ImageIcon fieldIcon = (queryImg == null) ? null :
         new ImageIcon(queryImg);

      while(ce.hasMoreElements()) {
         DataRef ref = (DataRef) ce.nextElement();
         // Refs that are not already Fields are wrapped in a BaseField; if the selection already
         // holds a matching attribute, that instance is reused so the tree node and the selection
         // refer to the same Field.
         Field field = (ref instanceof Field) ? (Field) ref : new BaseField(ref);
         Field field2 = (Field) columns.findAttribute(field);
         field = field2 == null ? field : field2;
         STree.Node fNode = root.findNode(name + PATHSEP + field, true);
         fNode.setUserData(new FieldNode(rcn, field, columns));

         if(fieldIcon != null) {
            fNode.setIcon(fieldIcon);
         }
      }
   }

   /**
    * Add query fields.
    */
   private static void addQueryFields(SourceAttr source, STree.Node root,
                                      FilterContext fctx, ColumnSelection columns)
      throws Exception
   {
      // Uses the localized "Query Fields" label as the branch name.
      addQueryFields(source, Catalog.getCatalog().getString("Query Fields"), root, fctx, columns);
   }

   /**
    * fill All fields column.
    * @param source source
    * @param queryName queryName
    * @param root root
    * @param fctx fctx
    * @param columns columns
    */
   public static void addAllFields(SourceAttr source, String queryName, STree.Node root,
                                   FilterContext fctx, ColumnSelection columns)
      throws Exception
   {
      // A MODEL source gets a branch named after the source and is filled with entity and
      // attribute nodes. Every other type goes to addQueryFields0, which adds nothing for types
      // outside its list.
      if(source.getType() == SourceAttr.MODEL) {
         String name = source.getSource();
         CompositeNode rcn = new CompositeNode(name);
         STree.Node queryNode = root.findNode(name, true);
         queryNode.setUserData(rcn);
         Image queryImg = Config.getLogicalModelIcon();

         if(queryImg != null) {
            queryNode.setIcon(new ImageIcon(queryImg));
         }

         addLogicalModelFields(source, queryNode, fctx, columns, false);
      }
      else {
         addQueryFields0(source, queryName, root, fctx, columns, false);
      }

      for(int i = 0; i < source.getJoinSourceCount(); i++) {
         SourceAttr jsource = source.getJoinSource(i);

         if(jsource.getType() == SourceAttr.MODEL) {
            // Joined model branches are named prefix plus "." plus source, and are filled with
            // join set to true, so their fields carry the source, prefix and type of the join.
            String name = jsource.getPrefix() + "." + jsource.getSource();
            CompositeNode rcn = new CompositeNode(name);
            STree.Node queryNode = root.findNode(name, true);
            queryNode.setUserData(rcn);
            Image queryImg = Config.getLogicalModelIcon();

            if(queryImg != null) {
               queryNode.setIcon(new ImageIcon(queryImg));
            }

            addLogicalModelFields(jsource, queryNode, fctx, columns, true);
         }
         else {
            // Joined query sources pass a null name, so their branch is labelled with the source
            // description.
            addQueryFields0(jsource, null, root, fctx, columns, true);
         }
      }
   }

   /**
    * Add query fields.
    */
   public static void addQueryFields(SourceAttr source, String queryName,
      STree.Node root, FilterContext fctx, ColumnSelection columns)
         throws Exception
   {
      // Unlike addAllFields, MODEL sources, whether main or joined, add nothing here because
      // addQueryFields0 returns early for them.
      addQueryFields0(source, queryName, root, fctx, columns, false);

      for(int i = 0; i < source.getJoinSourceCount(); i++) {
         addQueryFields0(source.getJoinSource(i), null, root, fctx, columns,
                         true);
      }
   }

   private static void addQueryFields0(SourceAttr source, String queryName,
      STree.Node root, FilterContext fctx, ColumnSelection columns, boolean join)
         throws Exception
   {
      // Only these five source types are read through table metadata; any other type returns
      // without adding a branch.
      if(source.getType() != SourceAttr.QUERY &&
         source.getType() != SourceAttr.LOCAL_QUERY &&
         source.getType() != SourceAttr.REPORT &&
         source.getType() != SourceAttr.EMBEDDED_DATA &&
         source.getType() != SourceAttr.ASSET) {
         return;
      }

      CompositeNode rcn = null;
      CompositeNode eNode = null;
      String name = queryName != null ? queryName : source.getDescription();
      rcn = new CompositeNode(name);
      STree.Node queryNode = root.findNode(name, true);
      queryNode.setUserData(rcn);
      Image queryImg = Config.getQueryIcon();

      if(queryImg != null) {
         queryNode.setIcon(new ImageIcon(queryImg));
      }

      // Column names and types come from the metadata table that the design session returns for
      // the source.
      TableLens tdata = fctx.getDesignSession().getQueryMetaData(
         source.getSource(), fctx.getReport(), source.getType(), null);
      
      // Embedded data with no metadata falls back to the report element's base table; the cast
      // requires the element to be Groupable.
      if(tdata == null && source.getType() == SourceAttr.EMBEDDED_DATA) {
         tdata = ((Groupable) fctx.getReportElement()).getBaseTable();
      }

      if(tdata != null) {
         ImageIcon fieldIcon = (queryImg == null) ? null :
            new ImageIcon(queryImg);
         // Asks the lens for at least one row before row 0 is read below.
         tdata.moreRows(1);

         for(int j = 0; j < tdata.getColCount(); j++) {
            String fieldName = Util.getHeader(tdata, j).toString();
            Object val = tdata.getObject(0, j);

            // A header equal to the default "Column [j]" is replaced by the first row's value. For
            // example, if column 2 has header "Column [2]" and row 0 holds "Region", the field is
            // named "Region". A null or empty value keeps "Column [2]".
            if(fieldName.equals("Column [" + j + "]") &&
               val != null && val.toString().length() > 0)
            {
               fieldName = tdata.getObject(0, j) + "";
            }

            STree.Node fNode = root.findNode(name + PATHSEP + fieldName, true);
            fNode.setUserData(
               new ColumnNode(source, rcn, fieldName, columns, tdata, join));

            if(fieldIcon != null) {
               fNode.setIcon(fieldIcon);
            }
         }
      }
   }

   //populate all logical model data source columns
   private static void addLogicalModelFields(SourceAttr source, STree.Node root,
                                             FilterContext fctx, ColumnSelection columns,
                                             boolean join) throws Exception
   {
      CompositeNode rcn = null;
      CompositeNode eNode = null;
      AttributeNode aNode = null;
      //get logical model from data source name.
      XDataModel model = fctx.getRepository().getDataModel(source.getPrefix());

      if(model != null) {
         XLogicalModel lm = model.getLogicalModel(source.getSource());

         if(lm != null) {
            Enumeration entities = lm.getEntities();
            Vector entries = new Vector();

            while(entities.hasMoreElements()) {
               entries.add(entities.nextElement());
            }

            // Entities are sorted only when the model's entity order flag is set; otherwise the
            // enumeration order is kept. Sorting relies on the entities being Comparable.
            if(lm.getEntityOrder()) {
               Collections.sort(entries);
            }

            for(int i = 0; i < entries.size(); i++) {
               XEntity en = (XEntity) entries.get(i);
               EntityNode eNode0 = new EntityNode(en);
               String name = en.getName();
               // Entity paths are relative to the root passed in, which for logical models is the
               // model's branch node.
               STree.Node entityNode = root.findNode(name, true);
               //set composite node as user data of the tree node
               entityNode.setUserData(eNode0);
               Image entityImg = Config.getEntityIcon();

               if(entityImg != null) {
                  entityNode.setIcon(new ImageIcon(entityImg));
               }

               Enumeration attrs = en.getAttributes();
               Image attrImg = Config.getAttributeIcon();
               ImageIcon fieldIcon = (attrImg == null) ? null :
                  new ImageIcon(attrImg);

               while(attrs.hasMoreElements()) {
                  XAttribute attr = (XAttribute) attrs.nextElement();
                  // Each attribute node gets its type from the attribute's data type, and its
                  // field is qualified by the entity name.
                  AttributeNode aNode0 = new AttributeNode(source, eNode0, attr, columns, join);
                  STree.Node aNode2 = root.findNode(name + PATHSEP + attr.getName(), true);
                  aNode2.setUserData(aNode0);

                  if(fieldIcon != null) {
                     aNode2.setIcon(fieldIcon);
                  }
               }
            }
         }
      }
   }

   //populate all physical tables and columns of the query
   private static void addPhysicalModelFields(XQuery query, STree.Node root,
      FilterContext fctx, ColumnSelection columns) throws Exception {
      // Queries that XUtil does not report as mergeable get no physical table branches.
      if(!XUtil.isQueryMergeable(query)) {
         return;
      }

      CompositeNode rcn = null;
      EntityNode eNode = null;
      AttributeNode aNode = null;

      //get related tables of the query.
      Map<String, String> tables = XAgent.getAgent(query).getRelatedTables(query);
      Object session = fctx.getDesignSession().getSession();

      for(String name : tables.keySet()) {
         String tname = tables.get(name);
         EntityNode eNode0 = new EntityNode(name);

         STree.Node entityNode = root.findNode(name, true);
         //set composite node as user data of the tree node
         entityNode.setUserData(eNode0);
         Image entityImg = Config.getEntityIcon();

         if(entityImg != null) {
            entityNode.setIcon(new ImageIcon(entityImg));
         }

         // Columns are fetched per table through the query's agent, using the design session
         // object.
         XTypeNode[] attrs = XAgent.getAgent(query).getColumns(tname, query, session);
         Image attrImg = Config.getColumnIcon();
         ImageIcon fieldIcon = (attrImg == null) ? null : new ImageIcon(attrImg);

         for(int i = 0; i < attrs.length; i++) {
            XTypeNode attr = attrs[i];
            // The source is null and join is false here, so createField never reads the source.
            AttributeNode aNode0 = new AttributeNode(null, eNode0, attr.getName(), columns, attr);
            STree.Node aNode2 = root.findNode(name + PATHSEP + attr.getName(), true);
            aNode2.setUserData(aNode0);

            if(fieldIcon != null) {
               aNode2.setIcon(fieldIcon);
            }
         }
      }
   }


   // base node holding fields
   abstract static class Node implements Serializable {
      /**
       * Returns the fields a tree node stands for: all collected fields for a composite, a single
       * one for a leaf.
       */
      abstract Iterator getFields();
   }

   // composite fields
   static class CompositeNode extends Node {
      /**
       * Collects, in insertion order, the fields that child nodes register through addField.
       */
      CompositeNode(String name) {
         this.name = name;
      }

      void addField(Field field) {
         flds.add(field);
      }

      @Override
      Iterator getFields() {
         return flds.iterator();
      }

      String getName() {
         return name;
      }

      private ArrayList flds = new ArrayList();
      private String name;
   }

   // entity composite fields
   static class EntityNode extends CompositeNode {
      /**
       * Entity nodes differ from plain composites only in how they get their name.
       */
      EntityNode(XEntity entity) {
         super(entity.getName());
      }

      EntityNode(String name) {
         super(name);
      }
   }

   // node for a field
   static class ColumnNode extends Node implements Serializable {
      /**
       * source and join are assigned before createField runs, because createField, and the
       * AttributeNode override, read them.
       */
      ColumnNode(SourceAttr source, CompositeNode node, String name,
                 ColumnSelection columns, XTypeNode attr, boolean join)
      {
         this.source = source;
         this.join = join;
         this.field = createField(node.getName(), name);
         this.field.setDataType(attr.getType());
         // Every node registers its field twice: in its parent composite and in the shared column
         // selection that collects all fields shown in the tree, once a name.
         node.addField(field);
         columns.addAttribute(field, true);
      }

      ColumnNode(SourceAttr source, CompositeNode node, String name,
                 ColumnSelection columns, TableLens table, boolean join)
      {
         // The field's type is derived from the named column of the metadata table.
         this(source, node, name, columns, Util.createTypeNode(table, name), join);
      }

      /**
       * A non-join field carries only its column name; a join field also records the source name,
       * prefix and type, so it can be told apart from a same-named field of the main source.
       */
      Field createField(String entityName, String name) {
         BaseField field = new BaseField(name);

         if(join) {
            field.setSource(source.getSource());
            field.setSourcePrefix(source.getPrefix());
            field.setSourceType(source.getType());
         }

         return field;
      }

      @Override
      Iterator getFields() {
         // A leaf yields exactly its own field.
         return Tool.iterator(new Field[] {field});
      }

      String getName() {
         return field.getName();
      }

      SourceAttr getSourceAttr() {
         return source;
      }

      Field getField() {
         return field;
      }

      Field field;
      SourceAttr source;
      boolean join;
   }

   // node representing a field
   static class FieldNode extends Node {
      /**
       * Registers an existing field with the composite and the selection, without creating a new
       * one.
       */
      FieldNode(CompositeNode node, Field field, ColumnSelection columns) {
         this.field = field;
         node.addField(field);
         columns.addAttribute(field);
      }

      @Override
      Iterator getFields() {
         return Tool.iterator(new Field[] {field});
      }

      String getName() {
         return field.getName();
      }

      String getView() {
         return field.toView();
      }

      Field field;
   }

   /**
    * A column node whose field is qualified by its entity's name.
    */
   static class AttributeNode extends ColumnNode {
      AttributeNode(SourceAttr source, EntityNode node, String name,
         ColumnSelection columns, XTypeNode attr)
      {
         super(source, node, name, columns, attr, false);
      }

      /**
       * Same as the join overload with join set to false.
       */
      AttributeNode(SourceAttr source, EntityNode node, XAttribute attr,
         ColumnSelection columns)
      {
         super(source, node, attr.getName(), columns,
               XSchema.createPrimitiveType(attr.getDataType()), false);
      }

      AttributeNode(SourceAttr source, EntityNode node, XAttribute attr,
         ColumnSelection columns, boolean join)
      {
         super(source, node, attr.getName(), columns,
               XSchema.createPrimitiveType(attr.getDataType()), join);
      }

      @Override
      Field createField(String entityName, String name) {
         // The field is built from the entity name and the attribute name; for example entity
         // "Orders" and attribute "Total" give a field qualified by "Orders".
         BaseField field = new BaseField(entityName, name);

         if(join) {
            field.setSource(source.getSource());
            field.setSourcePrefix(source.getPrefix());
            field.setSourceType(source.getType());
         }

         return field;
      }
   }

   /**
    * A Unicode noncharacter, used to join parent and child names when building node paths.
    */
   protected static final char PATHSEP = '\ufffe';
   /**
    * Localized text lookup for subclasses.
    */
   protected Catalog catalog = Catalog.getCatalog();
}
