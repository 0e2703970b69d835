package fendato.report.internal.binding;

import fendato.report.ReportSheet;
import fendato.report.internal.DesignSession;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.XRepository;
import fendato.uql.asset.AssetRepository;
import fendato.uql.erm.XDataModel;
import fendato.util.Catalog;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of the sources a binding may name: the registry's queries (under their data
 * sources), the data models' logical models, the report's own queries and its data views, as
 * the context asks for them.
 */
public class BindingTreeModel implements TreeModel {
   /**
    * What the tree is built for: the repository, the report and which folders to show.
    */
   public static interface Context {
      public XRepository getRepository();

      public AssetRepository getAssetRepository();

      public DesignSession getDesignSession();

      public ReportSheet getReport();

      public fendato.report.ReportElement getElement();

      public boolean isBlocked();

      public boolean isDisplayReport();

      public boolean isDisplayEmbeddedData();

      public boolean isDisplayAsset();

      public boolean isDisplayLocalQuery();

      public boolean isDisplayDataView();

      public boolean isDisplayEmptyDataSource();

      public boolean isDisplayUserScope();

      public boolean isDisplayEmptyReportScope();

      public boolean isAll();

      public boolean isVisibleQueryOnly();
   }

   /**
    * A node of the tree: a source (its kind is SourceAttr's type, its data source or data model
    * the prefix) or a folder.
    */
   public static class Entry {
      public Entry(Entry parent, String name, String dataSource, int type) {
         this.parent = parent;
         this.name = name;
         this.dataSource = dataSource;
         this.type = type;
      }

      public Entry getParent() {
         return parent;
      }

      public String getName() {
         return name;
      }

      public String getDataSource() {
         return dataSource;
      }

      public int getType() {
         return type;
      }

      public String toView() {
         return name;
      }

      /**
       * Get the text that describes the source: its path in the tree.
       */
      public String getDescription() {
         return parent == null || parent.getParent() == null ? name :
            parent.getDescription() + "." + name;
      }

      public Icon getIcon() {
         return null;
      }

      /**
       * Check if the source can be edited from the binding dialog.
       */
      public boolean isEditable() {
         return false;
      }

      public int getChildCount() {
         return children.size();
      }

      public Entry getChild(int idx) {
         return (Entry) children.elementAt(idx);
      }

      public void addChild(Entry entry) {
         children.addElement(entry);
      }

      public int getIndex(Object child) {
         return children.indexOf(child);
      }

      public boolean isLeaf() {
         return !(this instanceof Folder);
      }

      public String toString() {
         return toView();
      }

      private Entry parent;
      private String name;
      private String dataSource;
      private int type;
      private Vector children = new Vector();
   }

   /**
    * A folder of sources.
    */
   public static class Folder extends Entry {
      public Folder(Entry parent, String name) {
         super(parent, name, null, -1);
      }

      public String toView() {
         return Catalog.getString(getName());
      }
   }

   /**
    * The folder of the report's data (other elements' tables).
    */
   public static class ReportDataFolder extends Folder {
      public ReportDataFolder(Entry parent) {
         super(parent, "Report Data");
      }
   }

   /**
    * A query of the registry or a logical model of a data model.
    */
   public static class SourceEntry extends Entry {
      public SourceEntry(Entry parent, String name, String prefix, int type) {
         super(parent, name, prefix, type);
      }

      public boolean isEditable() {
         return getType() == SourceAttr.QUERY;
      }
   }

   /**
    * A query of the report itself.
    */
   public static class LocalQueryEntry extends Entry {
      public LocalQueryEntry(Entry parent, String name) {
         super(parent, name, null, SourceAttr.LOCAL_QUERY);
      }

      public boolean isEditable() {
         return true;
      }
   }

   /**
    * A data view of the report.
    */
   public static class DataViewEntry extends Entry {
      public DataViewEntry(Entry parent, String name) {
         super(parent, name, null, -1);
      }

      public boolean isEditable() {
         return true;
      }
   }

   /**
    * A parameter of the report.
    */
   public static class ParameterEntry extends Entry {
      public ParameterEntry(Entry parent, String name) {
         super(parent, name, null, SourceAttr.PARAMETER);
      }
   }

   /**
    * The data of another element of the report.
    */
   public static class ReportDataEntry extends Entry {
      public ReportDataEntry(Entry parent, String name, boolean crosstab) {
         super(parent, name, null, SourceAttr.REPORT);
         this.crosstab = crosstab;
      }

      public boolean isCrosstab() {
         return crosstab;
      }

      private boolean crosstab;
   }

   /**
    * The data embedded in the element itself.
    */
   public static class EmbeddedDataEntry extends Entry {
      public EmbeddedDataEntry(Entry parent, boolean editable) {
         super(parent, Catalog.getString("Embedded Data"), null, SourceAttr.EMBEDDED_DATA);
         this.editable = editable;
      }

      /**
       * The cells of a table element are edited in the embedded data editor.
       */
      public boolean isEditable() {
         return editable;
      }

      private boolean editable;
   }

   public BindingTreeModel(Context context) {
      this.context = context;
      root = new Folder(null, "Data Source");
      XRepository rep = context.getRepository();

      if(rep != null) {
         String[] dss = rep.getDataSourceNames();
         Folder queries = new Folder(root, "Query");

         for(int i = 0; i < dss.length; i++) {
            String[] names = rep.getQueryNames(dss[i]);

            if(names.length == 0 && !context.isDisplayEmptyDataSource()) {
               continue;
            }

            Folder ds = new Folder(queries, dss[i]);

            for(int j = 0; j < names.length; j++) {
               ds.addChild(new SourceEntry(ds, names[j], dss[i], SourceAttr.QUERY));
            }

            queries.addChild(ds);
         }

         add(queries);
         Folder models = new Folder(root, "Data Model");
         String[] dms = rep.getDataModelNames();

         for(int i = 0; i < dms.length; i++) {
            XDataModel dm = rep.getDataModel(dms[i]);
            Folder mfolder = new Folder(models, dms[i]);

            for(Enumeration e = dm.getLogicalModelNames(); e.hasMoreElements();) {
               mfolder.addChild(new SourceEntry(mfolder, (String) e.nextElement(), dms[i],
                  SourceAttr.MODEL));
            }

            models.addChild(mfolder);
         }

         add(models);
      }

      ReportSheet report = context.getReport();

      if(report != null && context.isDisplayLocalQuery()) {
         Folder local = new Folder(root, "Local Query");

         for(Enumeration e = report.getQueryNames(); e.hasMoreElements();) {
            local.addChild(new LocalQueryEntry(local, (String) e.nextElement()));
         }

         add(local);
      }

      if(report != null && context.isDisplayDataView()) {
         Folder views = new Folder(root, "Data View");

         for(int i = 0; i < report.getDataViewCount(); i++) {
            views.addChild(new DataViewEntry(views, report.getDataView(i).getName()));
         }

         add(views);
      }

      if(context.isDisplayEmbeddedData()) {
         root.addChild(new EmbeddedDataEntry(root, context.getElement() instanceof
            fendato.report.internal.Tabular));
      }
   }

   private void add(Folder folder) {
      if(folder.getChildCount() > 0 || context.isDisplayEmptyReportScope()) {
         root.addChild(folder);
      }
   }

   public Object getRoot() {
      return root;
   }

   public Object getChild(Object parent, int index) {
      return ((Entry) parent).getChild(index);
   }

   public int getChildCount(Object parent) {
      return ((Entry) parent).getChildCount();
   }

   public boolean isLeaf(Object node) {
      return ((Entry) node).isLeaf();
   }

   public void valueForPathChanged(TreePath path, Object newValue) {
   }

   public int getIndexOfChild(Object parent, Object child) {
      return ((Entry) parent).getIndex(child);
   }

   public void addTreeModelListener(TreeModelListener l) {
   }

   public void removeTreeModelListener(TreeModelListener l) {
   }

   /**
    * Get the path of an entry.
    */
   public TreePath getTreePath(Entry entry) {
      Vector nodes = new Vector();

      for(Entry e = entry; e != null; e = e.getParent()) {
         nodes.insertElementAt(e, 0);
      }

      return new TreePath(nodes.toArray());
   }

   /**
    * Get the path of the entry of a source, or null if the tree does not hold it.
    */
   public TreePath getTreePath(SourceAttr attr) {
      Entry entry = attr == null ? null : find(root, attr.getSource(), attr.getPrefix(),
         attr.getType(), Entry.class);
      return entry == null ? null : getTreePath(entry);
   }

   /**
    * Get the path of the entry of a data view, or null.
    */
   public TreePath getTreePath(DataViewAttr attr) {
      Entry entry = attr == null ? null : find(root, attr.getDataViewName(), null, -1,
         DataViewEntry.class);
      return entry == null ? null : getTreePath(entry);
   }

   private Entry find(Entry node, String name, String prefix, int type, Class cls) {
      for(int i = 0; i < node.getChildCount(); i++) {
         Entry child = node.getChild(i);

         if(!(child instanceof Folder) && cls.isInstance(child) &&
            child.getName().equals(name) && child.getType() == type &&
            (prefix == null || prefix.equals(child.getDataSource())))
         {
            return child;
         }

         Entry found = find(child, name, prefix, type, cls);

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   private Context context;
   private Folder root;
}
