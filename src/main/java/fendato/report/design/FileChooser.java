package fendato.report.design;

import fendato.report.Comparer;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Quick file chooser dialog.
 */
public class FileChooser extends JDialog implements ActionListener {
   /**
    * Construct a file chooser dialog.
    */
   public FileChooser(Frame parent) {
      super(parent, Catalog.getString("File Chooser"), true);

      init();
   }

   /**
    * Construct a file chooser dialog.
    */
   public FileChooser(Dialog parent) {
      super(parent, Catalog.getString("File Chooser"), true);

      init();
   }

   /**
    * Show the file chooser and return the files selected.
    */
   public static File[] showFileChooser(Component parent) {
      return showFileChooser(parent, null);
   }

   /**
    * Show the file chooser and return the files selected.
    */
   public static File[] showFileChooser(Component parent, FileFilter filter) {
      return showFileChooser(parent, filter, false);
   }

   /**
    * Show the file chooser and return the files selected.
    */
   public static File[] showFileChooser(Component parent, FileFilter filter,
                                        boolean dirSel) {
      return showFileChooser(parent, filter, dirSel, true);
   }

   /**
    * Show the file chooser and return the files selected.
    */
   public static File[] showFileChooser(Component parent, FileFilter filter,
                                        boolean dirSel, boolean multi) {
      // This overload always allows files to be selected.
      return showFileChooser(parent, filter, dirSel, true, multi);
   }

   /**
    * Show the file chooser and return the files selected.
    */
   public static File[] showFileChooser(Component parent, FileFilter filter,
                                        boolean dirSel, boolean fileSel,
                                        boolean multi) {
      // The parent must be, or sit inside, a Frame or Dialog, because the dialog needs one as its
      // owner.
      while(!(parent instanceof Frame) && !(parent instanceof Dialog)) {
         parent = parent.getParent();
      }

      FileChooser dialog = parent instanceof Frame
         ? new FileChooser((Frame) parent)
         : new FileChooser((Dialog) parent);

      dialog.setFilter(filter);
      dialog.setDirSelectionEnabled(dirSel);
      dialog.setFileSelectionEnabled(fileSel);
      dialog.setMultiSelectionEnabled(multi);
      Tool.show(dialog);
      // Null when the dialog was cancelled or closed. Otherwise it holds the tree's selection at
      // the moment OK was pressed.
      return dialog.getFiles();
   }

   /**
    * Create a directory filter.
    */
   public static FileFilter getDirectoryFilter() {
      return new DirectoryFilter();
   }

   /**
    * Create a jar file filter.
    */
   public static FileFilter getJarFilter() {
      return new JarFilter();
   }

   /**
    * Check if multiple files are selectable.
    */
   public boolean isMultiSelectionEnabled() {
      return tree.isMultiSelectionEnabled();
   }

   /**
    * Set multiple files selectable.
    */
   public void setMultiSelectionEnabled(boolean b) {
      tree.setMultiSelectionEnabled(b);
   }

   /**
    * Check if directories are selectable.
    */
   public boolean isDirSelectionEnabled() {
      return tree.isDirSelectionEnabled();
   }

   /**
    * Set directories are selectable.
    */
   public void setDirSelectionEnabled(boolean b) {
      tree.setDirSelectionEnabled(b);
   }

   /**
    * Check if files are selectable.
    */
   public boolean isFileSelectionEnabled() {
      return tree.isFileSelectionEnabled();
   }

   /**
    * Set files are selectable.
    */
   public void setFileSelectionEnabled(boolean b) {
      tree.setFileSelectionEnabled(b);
   }

   /**
    * Get the file filter.
    */
   public FileFilter getFilter() {
      return tree.getFilter();
   }

   /**
    * Set the file filer.
    */
   public void setFilter(FileFilter filter) {
      tree.setFilter(filter);
   }

   /**
    * Initialize the gui component of dialog.
    */
   private void init() {
      tree = new FileSystemTree(this);
      JScrollPane scrollpane = new JScrollPane(tree);
      JPanel main = new JPanel(new BorderLayout());
      
      main.add(scrollpane, BorderLayout.CENTER);
      
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));

      okbutton = new JButton(Catalog.getString("OK"));
      cancelbutton = new JButton(Catalog.getString("Cancel"));
      buttons.add(okbutton);
      buttons.add(cancelbutton);
      main.add(buttons, BorderLayout.SOUTH);

      setContentPane(main);
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      okbutton.addActionListener(this);
      cancelbutton.addActionListener(this);
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Closing the window is routed through the cancel path: a null event leaves files null
            // and disposes the dialog.
            actionPerformed(null);
         }
      });
      // OK stays disabled until the tree reports at least one allowed selection.
      okbutton.setEnabled(false);

      // listeners
      tree.setFileSelectionListener(new FileSelectionListener() {
         public void fileSelectionChanged(int selsize) {
            if(selsize == 0) {
               okbutton.setEnabled(false);
            }
            else {
               okbutton.setEnabled(true);
            }
         }
      });
   }

   /**
    * Get the files selected.
    */
   public File[] getFiles() {
      return files;
   }

   // listener
   /**
    * Perform the button action event.
    */
   public void actionPerformed(ActionEvent e) {
      // Only the OK button keeps a selection. Cancel and window close, sent as null, both clear
      // it.
      if(e != null && e.getSource() == okbutton) {
         files = tree.getFiles();
      }
      else {
         files = null;
      }

      dispose();
   }

   // file  listener
   private interface FileSelectionListener {
      public void fileSelectionChanged(int selsize);
   }

   // file filter of directory
   private static class DirectoryFilter implements FileFilter {
      /**
       * Test whether the specified abstract pathname
       * should be included in a pathname list.
       */
      public boolean accept(File file) {
         return file.isDirectory();
      }
   }

   // file filter of directories, jar or zip files
   private static class JarFilter implements FileFilter {
      /**
       * Test whether the specified abstract pathname
       * should be included in a pathname list.
       */
      public boolean accept(File file) {
         try {
            // The suffix test is case-sensitive and uses the canonical path. If the path cannot be
            // resolved, the entry is rejected even when it is a directory.
            String path = file.getCanonicalPath();
            return file.isDirectory() || path.endsWith(".jar") || path.endsWith(".zip");
         }
         catch(Exception e) {
         }

         return false;
      }
   }

   // file system tree
   static class FileSystemTree extends JTree {
      /**
       * Contructor.
       */
      public FileSystemTree(FileChooser dialog) {
         this.chooser = dialog;

         init();
      }

      /**
       * Returns the preferred size to use when this component is displayed
       * in a viewport.
       */
      public Dimension getPreferredScrollableViewportSize() {
         // A fixed 400 by 400 viewport sets the initial dialog size whatever the tree's contents.
         return new Dimension(400, 400);
      }

      /**
       * Initialize the gui setting.
       */
      private void init() {
         // Starts by accepting every entry. setFilter ignores null, so the filter is never null.
         this.filter = new FileFilter() {
               public boolean accept(File file) {
                  return true;
               }
            };
         this.comparer = new FileTreeComparer();

         addTreeExpansionListener(new FileTreeExpansionListener());
         addTreeSelectionListener(new FileTreeSelectionListener());
         setCellRenderer(new FileTreeCellRenderer(this));

         refresh();
      }

      /**
       * Refresh the tree.
       */
      final void refresh() {
         // This root is hidden, so each existing file system root appears as a top-level node.
         DefaultMutableTreeNode root = new DefaultMutableTreeNode("File System");
         File[] roots = File.listRoots();

         for(int i = 0; i < roots.length; i++) {
            if(roots[i].exists()) {
               root.add(genTreeNode(new FileTreeNode(roots[i], true)));
            }
         }

         DefaultTreeModel model = (DefaultTreeModel) getModel();
         model.setRoot(root);
         model.reload();

         setRootVisible(false);
         setShowsRootHandles(true);
      }

      /**
       * Refresh the tree later.
       */
      private void refreshLater() {
         SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  refresh();
               }
            });
      }

      /**
       * Generate a tree node.
       */
      private DefaultMutableTreeNode genTreeNode(final FileTreeNode node) {
         DefaultMutableTreeNode tnode = new DefaultMutableTreeNode(node) {
               // Leaf status comes from the directory flag rather than the child count, so an
               // empty directory still shows as an expandable folder.
               public boolean isLeaf() {
                  return !node.isDirectory();
               }
            };

         if(!tnode.isLeaf()) {            
            // The placeholder child gives an unread directory an expand handle. The first expand
            // replaces it through refreshNode with the real, filtered entries.
            tnode.add(new DefaultMutableTreeNode(Catalog.getString("Expanding")
               + "..."));
         }

         return tnode;
      }

      /**
       * Expand the node.
       */
      final void expand(DefaultMutableTreeNode node) {
         FileTreeNode fnode = (FileTreeNode) node.getUserObject();

         // Children are listed only once per node. The renderer clears this flag when it needs the
         // directory read again.
         if(fnode.isCalculated()) {
            return;
         }

         fnode.setCalculated(true);
         refreshNode(node);
         ((DefaultTreeModel) getModel()).reload(node);
         expandPath(getTreePath(node));
      }

      /**
       * Expand the node later.
       */
      private void expandLater(final DefaultMutableTreeNode node) {
         SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  expand(node);
               }
            });
      }

      /**
       * Refresh the node.
       */
      private int refreshNode(DefaultMutableTreeNode node) {
         node.removeAllChildren();

         FileTreeNode fnode = (FileTreeNode) node.getUserObject();
         File[] children = fnode.getFile().listFiles(filter);
         // The count is kept so the renderer can spot new entries later. A null from listFiles,
         // such as an unreadable directory, counts as zero.
         fnode.setChildren(children == null ? 0 : children.length);

         if(children == null || children.length == 0) {
            return 0;
         }

         Tool.qsort(children, 0, children.length - 1, true, comparer);

         for(int i = 0; i < children.length; i++) {
            node.add(genTreeNode(new FileTreeNode(children[i])));
         }

         return children.length;
      }

      /**
       * Get a TreePath for the given DefaultMutableTreeNode.
       */
      private TreePath getTreePath(DefaultMutableTreeNode node) {
         // Builds the path from the model root down to the node, as expandPath needs.
         Vector path = new Vector();
         path.add(node);
         TreeNode nparent = node;

         while((nparent = nparent.getParent()) != null) {
            path.add(0, nparent);
         }

         Object[] objs = new Object[path.size()];
         path.copyInto(objs);

         return new TreePath(objs);
      }

      /**
       * Get the file filter.
       */
      public FileFilter getFilter() {
         return filter;
      }

      /**
       * Set the file filter.
       */
      public void setFilter(FileFilter filter) {
         // A null filter keeps the current one.
         if(filter != null) {
            this.filter = filter;
         }
      }

      /**
       * Check if multiple files are selectable.
       */
      public boolean isMultiSelectionEnabled() {
         if(getSelectionModel().getSelectionMode() 
            == TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION) {
            return true;
         }

         return false;
      }

      /**
       * Set multiple files selectable.
       */
      public void setMultiSelectionEnabled(boolean b) {
         TreeSelectionModel model = getSelectionModel();

         if(b) {
            model.setSelectionMode(TreeSelectionModel.
               DISCONTIGUOUS_TREE_SELECTION);
         }
         else {
            model.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         }
      }

      /**
       * Check if directories are selectable.
       */
      public boolean isDirSelectionEnabled() {
         return isDirSelectionEnabled;
      }

      /**
       * Set directories are selectable.
       */
      public void setDirSelectionEnabled(boolean b) {
         isDirSelectionEnabled = b;
      }

      /**
       * Check if files are selectable.
       */
      public boolean isFileSelectionEnabled() {
         return isFileSelectionEnabled;
      }

      /**
       * Set files are selectable.
       */
      public void setFileSelectionEnabled(boolean b) {
         isFileSelectionEnabled = b;
      }
      
      /**
       * Get file selction listener.
       */
      public FileSelectionListener getFileSelectionListener() {
         return listener;
      }
      
      /**
       * Set file selection listener.
       */
      public void setFileSelectionListener(FileSelectionListener listener) {
         this.listener = listener;
      }
      
      /**
       * Get the files selected.
       */
      public File[] getFiles() {
         // An empty selection gives an empty array, never null. Only the dialog's own getFiles
         // returns null, on cancel.
         TreePath[] paths=  getSelectionPaths();

         if(paths == null) {
            return new File[0];
         }

         File[] files = new File[paths.length];

         for(int i = 0; i < paths.length; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
               paths[i].getLastPathComponent();
            FileTreeNode fnode = (FileTreeNode) node.getUserObject();
            files[i] = fnode.getFile();
         }

         return files;
      }

      /**
       * Invoke the file selection changed event.
       */
      private void fireFileSelectionChanged(int selsize) {
         if(listener != null) {
            listener.fileSelectionChanged(selsize);
         }
      }

      // file tree node
      class FileTreeNode {
         /**
          * Constructor.
          */
         public FileTreeNode(File file) {
            this(file, false);
         }

         /**
          * Constructor.
          */
         public FileTreeNode(File file, boolean isRoot) {
            this.isDirectory = file.isDirectory();
            this.isRoot = isRoot;

            try {
               // A canonical file is kept when it can be resolved. Otherwise the path is used as
               // given.
               this.file = file.getCanonicalFile();
            }
            catch(Exception ex) {
               this.file = file;
            }

            // Records whether the file was missing when the node was built. isExisting checks
            // again on each call, so the two disagree once the file appears or disappears.
            this.isHide = !this.file.exists();
         }

         /**
          * Get the file object.
          */
         public File getFile() {
            return file;
         }

         /**
          * Get the number of children.
          */
         public int getChildren() {
            return children;
         }

         /**
          * Set the number of children.
          */
         public void setChildren(int children) {
            this.children = children;
         }

         /**
          * Check if it is directory.
          */
         public boolean isDirectory() {
            return isDirectory;
         }

         /**
          * Check if it has been calculated.
          */
         public boolean isCalculated() {
            return isCalculated;
         }

         /**
          * Set flag whether it has been calculated.
          */
         public void setCalculated(boolean calculated) {
            isCalculated = calculated;
         }

         /**
          * Check if the file exists.
          */
         public boolean isExisting() {
            return file.exists();
         }

         /**
          * Check if it is a hide node.
          */
         public boolean isHide() {
            return isHide;
         }

         /**
          * Check if it is a system root.
          */
         public boolean isRoot() {
            return isRoot;
         }

         /**
          * Get the string of node.
          */
         public String toString() {
            // A file system root has no name component, so roots show their full path instead.
            if(!isRoot) {
               return file.getName();
            }

            try {
               return file.getCanonicalPath();
            }
            catch(Exception e) {
            }

            return file.getPath();
         }

         File file;
         int children;
         boolean isRoot;
         boolean isDirectory;
         boolean isCalculated;
         boolean isHide;
      }

      // file tree selection listener
      private class FileTreeSelectionListener implements TreeSelectionListener {
         /**
          * Drop the selections that are not allowed and notify the listener.
          */
         public void valueChanged(TreeSelectionEvent e) {
            int selsize = 0;
            TreePath[] paths = getSelectionPaths();

            if(paths == null) {
               selsize = 0;
            }
            else {
               selsize = paths.length;
            }

            if(selsize > 0) {
               for(int i = 0; i < paths.length; i++) {
                  DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                     paths[i].getLastPathComponent();
                  FileTreeNode fnode = (FileTreeNode) node.getUserObject();
                  File file = fnode.getFile();

                  // && binds tighter than ||, so this reads as "a directory while directories are
                  // barred, or a file while files are barred".
                  if(!isDirSelectionEnabled() && file.isDirectory() ||
                     !isFileSelectionEnabled() && !file.isDirectory()) {
                     // Removing a path re-enters this listener, which fires first. The outermost
                     // call fires last, with the snapshot size less every barred path, so the
                     // final count given to the chooser is the number still selected.
                     selsize--;
                     removeSelectionPath(paths[i]);
                  }
               }
            }

            fireFileSelectionChanged(selsize);
         }
      }

      // file tree expansion listener
      private class FileTreeExpansionListener implements TreeExpansionListener {
         /**
          * Cause the TreeExpansion change to be ignored.
          */
         public void treeCollapsed(TreeExpansionEvent e) {
         }

         /**
          * Load the children of the node when it is first expanded.
          */
         public void treeExpanded(TreeExpansionEvent e) {
            Object obj = e.getPath().getLastPathComponent();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) obj;
            obj = node.getUserObject();

            if(!(obj instanceof FileTreeNode) || node.isLeaf()) {
               return;
            }

            FileTreeNode fnode = (FileTreeNode) obj;

            if(!fnode.isCalculated()) {
               // A node whose existence still matches its creation state is loaded here. A changed
               // one is left for the renderer, which reloads its parent instead.
               if(fnode.isExisting() != fnode.isHide()) {
                  // Deferred so the model is not rebuilt inside the expansion event itself.
                  expandLater(node);
               }
            }
         }
      }

      // file tree comparer
      private class FileTreeComparer implements Comparer {
         public int compare(Object obj, Object obj2) {
            File file1 = (File) obj;
            File file2 = (File) obj2;

            // Directories sort before files. Within each group, names are compared with
            // String.compareTo, which is case-sensitive.
            if(file1.isDirectory()) {
               if(file2.isDirectory()) {
                  return file1.getName().compareTo(file2.getName());
               }
               else {
                  return -1;
               }
            }
            else {
               if(file2.isDirectory()) {
                  return 1;
               }
               else {
                  return file1.getName().compareTo(file2.getName());
               }
            }
         }
      }

      // file tree cell renderer
      private static class FileTreeCellRenderer extends DefaultTreeCellRenderer {
         private FileTreeCellRenderer(FileSystemTree fileTree) {
            this.fileTree = fileTree;
         }
            
         /**
          * Show the tree node string with file name.
          */
         public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
         {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
               row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            Object userobj = node.getUserObject();

            // check if node exists or not, recalculated it if hide
            // changed
            if(userobj instanceof FileTreeNode) {
               FileTreeNode fnode = (FileTreeNode) userobj;

               // Runs on every paint. A mismatch means the file appeared or vanished since its
               // node was built. A root change rebuilds the whole tree; any other change re-reads
               // the parent. Both are deferred so the model is not altered while a cell is being
               // painted.
               if(fnode.isExisting() == fnode.isHide()) {
                  if(fnode.isRoot()) {
                     fileTree.refreshLater();
                  }
                  else {
                     DefaultMutableTreeNode pnode =
                        (DefaultMutableTreeNode) node.getParent();
                     FileTreeNode paranode = (FileTreeNode) pnode.getUserObject();
                     paranode.setCalculated(false);
                     fileTree.expandLater(pnode);
                  }
               }
               else if(fnode.isDirectory() && fnode.isCalculated()) {
                  final File[] f =
                     fnode.getFile().listFiles(fileTree.filter);

                  // re-calculate if new child that has not been
                  // displayed
                  if(f != null && fnode.getChildren() < f.length) {
                     fnode.setCalculated(false);
                     fileTree.expandLater(node);
                  }
               }
            }

            return this;
         }

         private final FileSystemTree fileTree;
      }

      FileTreeComparer comparer;
      FileFilter filter;
      boolean isDirSelectionEnabled;
      boolean isFileSelectionEnabled;
      FileSelectionListener listener;
      private final FileChooser chooser;
   }

   JButton okbutton;
   JButton cancelbutton;
   FileSystemTree tree;
   File[] files;
}
