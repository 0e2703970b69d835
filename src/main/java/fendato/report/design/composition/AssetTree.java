/*
 * Shows asset entries in a Swing tree and turns renames, drag-and-drop moves, worksheet drops,
 * popup-menu actions, double-clicks and the Delete key into actions or asset events on the shared
 * AnalyzerContext. The constructor wires a single-click text editor, a popup menu, mouse and key
 * listeners, and registers the tree as both drag source and drop target. Before a rename or move
 * event is fired, a lock helper fills the shared LockServant and treats a null result from
 * TeamUtil.doLock as success; notify releases those locks when it receives "__OVER__". Starting a
 * drag sets a dragged flag that blocks in-place editing until a one-shot 1200 ms timer clears it.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetTreeModel;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.event.ChangeAssetEvent;
import fendato.report.composition.event.RefreshTreeEvent;
import fendato.report.composition.event.RenameAssetEvent;
import fendato.report.design.composition.action.DeleteEntryAction;
import fendato.report.design.composition.action.NewAssetAction;
import fendato.report.design.composition.action.NewFolderAction;
import fendato.report.design.composition.action.OpenWorksheetAction;
import fendato.report.design.composition.action.RenameEntryAction;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * A tree of worksheets.
 *
 */
public class AssetTree extends AnalyzerTree
   implements DragSourceListener, DragGestureListener, DropTargetListener,
              WSObserver {
   /**
    * Create an asset tree.
    */
   public AssetTree(AnalyzerContext context, boolean editable) {
      super(context);
      this.editable = editable;
      AssetCellRenderer renderer = new AssetCellRenderer(null);
      DefaultTreeCellEditor editor =
         new DefaultTreeCellEditor(this, renderer, new AssetCellEditor(
                                      new JTextField()));
      setCellRenderer(renderer);
      setCellEditor(editor);
      // The tree is always editable so the cell editor can open; the editable field instead gates
      // the Delete key, drops, the popup menu and the rename itself.
      setEditable(true);
      // The listener fields are already set here, because field initializers run after
      // super(context) and before the rest of this body.
      editor.addCellEditorListener(editorListener);
      createPopMenu();
      addMouseListener(mouseListener);

      // Only an editable tree reacts to the Delete key.
      if(editable) {
         addKeyListener(keyListener);
      }

      // Move gestures on this tree are passed to dragGestureRecognized, which starts the drag with
      // this tree as its DragSourceListener.
      dragSource = new DragSource();
      dragSource.createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_MOVE, this);

      // Drops onto the tree are routed to drop and the other DropTargetListener methods below.
      new DropTarget(this, this);
   }

   /**
    * Start editing only when no drag has just been started.
    */
   public void startEditingAtPath(TreePath path) {
      // dragged stays true for 1.2 seconds after a drag starts, so the single click that began a
      // drag does not also open the name editor.
      if(!dragged) {
         super.startEditingAtPath(path);
      }
   }

   private void startEditingTimer() {
      // The timer is created once and reused; it fires a single time, and its listener clears
      // dragged.
      if(timer == null) {
         timer = new Timer(1200, timerListener);
         timer.setRepeats(false);
      }

      timer.start();
   }

   // Create the pop menu.
   private void createPopMenu() {
      // The menu items are built once here, while popupMenu starts empty and is refilled on each
      // popup trigger in mousePressed.
      newFolderMI = new NewFolderAction(
         context, this).createMenuItem();
      deleteMI = new DeleteEntryAction(context, this).createMenuItem();
      renameMI = new RenameEntryAction(this).createMenuItem();
      popupMenu = new JPopupMenu();
   }

   /**
    * Cell editor.
    */
   class AssetCellEditor extends DefaultCellEditor {

      public AssetCellEditor(final JTextField textField) {
         super(textField);
         // One click is enough to begin editing, rather than the default of two.
         clickCountToStart = 1;
      }

      /**
       * Determine whether an event can be used for editing the
       * selected cell.
       */
      public boolean isCellEditable(EventObject event) {
         // Mouse events are refused when they land on no row or on an entry whose isEditable is
         // false; any other kind of event skips these checks.
         if(event instanceof MouseEvent) {
            JTree tree = (JTree) event.getSource();
            MouseEvent me = (MouseEvent) event;

            int x = me.getX();
            int y = me.getY();
            TreePath path = tree.getPathForLocation(x, y);

            if(path == null) {
               return false;
            }

            AssetTreeModel.Node node =
               (AssetTreeModel.Node) path.getLastPathComponent();
            AssetEntry entry = node.getEntry();

            if(!entry.isEditable()) {
               return false;
            }
         }

         // For accepted events the answer comes from shouldSelectCell, not from the click-count
         // check in DefaultCellEditor.isCellEditable.
         return super.shouldSelectCell(event);
      }

      /**
       * Get the component to be used for editing.
       */
      public Component getTreeCellEditorComponent(
         JTree tree, Object value, boolean isSelected, boolean expanded,
         boolean leaf, int row)
      {
         AssetTreeModel.Node node = (AssetTreeModel.Node) value;
         // The AssetEntry itself is kept as the editor value; the text field only holds the
         // entry's toString text, and editorListener reads the typed name from the field.
         entry = node.getEntry();
         delegate.setValue(entry);

         return editorComponent;
      }

      /**
       * Get the value after editing.
       */
      public Object getCellEditorValue() {
         // Returns the entry being edited, not the typed text, so the listener can compare the new
         // name against entry.getName().
         return entry;
      }

      private Object entry;
   }

   /**
    * Handle drag and drop start requests.
    */
   public void dragGestureRecognized(DragGestureEvent e) {
      TreePath[] pathes = getSelectionPaths();

      // With nothing selected no drag is started.
      if(pathes == null || pathes.length == 0) {
         return;
      }

      // The selection is split into non-folder entries and folder nodes.
      Vector entries = new Vector();
      Vector folderNodes = new Vector();
      AssetTreeModel.Node nd;
      AssetEntry entry;

      for(int i = 0; i < pathes.length; i++) {
         nd = (AssetTreeModel.Node) pathes[i].getLastPathComponent();
         entry = nd.getEntry();

         if(entry.isFolder()) {
            folderNodes.add(nd);
         }
         else {
            entries.add(entry);
         }
      }

      // A folder is dragged only when it is the only selected item. For example, two files plus
      // one folder drag just the two files, and two folders alone drag nothing.
      if(entries.size() == 0 && folderNodes.size() == 1) {
         entries.add(((AssetTreeModel.Node) folderNodes.get(0)).getEntry());
      }

      if(entries.size() == 0) {
         return;
      }

      AssetEntry[] aentries = new AssetEntry[entries.size()];
      entries.copyInto(aentries);
      Transferable t = new AssetTransferable(aentries);
      // The entries travel inside an AssetTransferable; drop reads them back by casting the
      // transfer data to that class.
      dragSource.startDrag(e, DragSource.DefaultMoveDrop, t, this);

      // Set after the drag starts, so startEditingAtPath ignores edit requests until the timer
      // clears the flag.
      dragged = true;
      startEditingTimer();
   }

   public void dragDropEnd(DragSourceDropEvent event) {
   }

   public void dragEnter(DragSourceDragEvent event) {
   }

   public void dragExit(DragSourceEvent event) {
   }

   public void dragOver(DragSourceDragEvent event) {
   }

   public void dropActionChanged(DragSourceDragEvent event) {
   }

   public void dragEnter(DropTargetDragEvent event) {
      // Every drag entering the tree is accepted as a move, whatever it carries; drop decides
      // later what to do.
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   public void dragOver(DropTargetDragEvent event) {
   }

   public void dropActionChanged(DropTargetDragEvent event) {
   }

   public void drop(DropTargetDropEvent event) {
      try {
         // A read-only tree returns before acceptDrop is called.
         if(!editable) {
            return;
         }

         Transferable tr = event.getTransferable();
         // The drop is accepted and marked complete before the data is read, so the early returns
         // below still end the gesture as completed.
         event.acceptDrop(DnDConstants.ACTION_MOVE);
         event.dropComplete(true);

         if(tr.isDataFlavorSupported(assetFlavor)) {
            AssetTransferable transferable = (AssetTransferable)
               tr.getTransferData(assetFlavor);
            // Every dragged entry is moved; the target is found once, before a move refreshes
            // the tree.
            AssetEntry[] entries = transferable.getAssetEntries();
            Point p = event.getLocation();
            TreePath path = getPathForLocation(p.x, p.y);

            // A drop below the last row or on empty space does nothing.
            if(path == null) {
               return;
            }

            AssetTreeModel.Node node = (AssetTreeModel.Node)
               path.getLastPathComponent();

            for(int i = 0; i < entries.length; i++) {
               final AssetEntry entry = entries[i];

               // Entries that are not editable are skipped one by one, while the rest of the
               // dragged entries are still handled.
               if(!entry.isEditable()) {
                  continue;
               }

               // check whether worksheet is opened
               if(isOpened(entry, context)) {
                  // The warning is shown once for each dragged entry that is open, and that entry
                  // stays in place.
                  GuiTool.showMessageDialog(Common2D.findFrame(this),
                                            catalog.getString("common.composition.tree.changeFolderForbidden"),
                                            catalog.getString("Warning"),
                                            JOptionPane.WARNING_MESSAGE);
                  continue;
               }

               // move the entry into the target folder
               if(node.isFolder() &&
                  node.getEntry().getScope() != AssetEntry.QUERY_SCOPE) {
                  // The source and the target folder must both be locked before the move event
                  // is fired. If the lock fails, this entry stays where it is.
                  if(!lockChangeEntry(entry, node.getEntry())) {
                     continue;
                  }

                  // The currently expanded nodes are captured so the refresh after the move can
                  // restore them. A drop on a worksheet row or on a query-scope folder moves
                  // nothing.
                  AssetEntry[] expanded = getExpandedNodes(null);
                  RefreshTreeEvent evt = new RefreshTreeEvent(expanded);
                  context.fireAssetEvent(
                     new ChangeAssetEvent(entry, node.getEntry(), evt), this);
               }
            }
         }
         // a worksheet dropped onto a folder creates a new asset there
         else if(tr.isDataFlavorSupported(WSObject.wsFlavor)) {
            // The second kind of drop carries a worksheet name from WSObject rather than tree
            // entries.
            context.getCurrentWSContext().clearMoveState();
            WSObject.WSTransferable transferable = (WSObject.WSTransferable)
               tr.getTransferData(WSObject.wsFlavor);
            String name = transferable.getWSName();

            Point p = event.getLocation();
            TreePath path = getPathForLocation(p.x, p.y);

            if(path == null) {
               return;
            }

            AssetTreeModel.Node node =
               (AssetTreeModel.Node) path.getLastPathComponent();

            // Only folders outside query scope can receive the new asset.
            if(!node.isFolder() ||
               node.getEntry().getScope() == AssetEntry.QUERY_SCOPE) {
               return;
            }

            // A null source makes lockChangeEntry lock only the target folder.
            if(lockChangeEntry(null, node.getEntry())) {
               // The action is run directly with a null event, creating an asset named after the
               // dropped worksheet under this folder node.
               new NewAssetAction(
                  context, this, name, node).actionPerformed(null);
            }

            return;
         }
      }
      catch(Exception ex) {
         // Any failure while reading or handling the transfer is logged and the drop rejected.
         event.rejectDrop();
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   public void dragExit(DropTargetEvent event) {
   }

   /**
    * Asset transferable.
    */
   static class AssetTransferable implements Serializable, Transferable,
                                             ClipboardOwner {
      /**
       * Create an asset transferrable.
       */
      public AssetTransferable(AssetEntry entry) {
         // A single entry is wrapped in a one-element array, so getAssetEntries always returns an
         // array.
         this(new AssetEntry[] { entry });
      }

      /**
       * Create an asset transferrable.
       */
      public AssetTransferable(AssetEntry[] entries) {
         this.entries = entries;
      }

      /**
       * Get the data flavors.
       * @return the data flavors.
       */
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] { assetFlavor };
      }

      /**
       * Test if a flavor is available.
       * @return true if has the flavor.
       */
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         // DataFlavor.equals compares the MIME type and representation class but not the
         // presentable name, so the extra test accepts only flavors labelled "assetName".
         return flavor.equals(assetFlavor) &&
            "assetName".equals(flavor.getHumanPresentableName());
      }

      /**
       * Get the transfer data.
       * @return the transfer data.
       */
      public Object getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException, IOException
      {
         // The transferable itself is returned whatever flavor is asked for; callers cast it back
         // to AssetTransferable.
         return this;
      }

      public void lostOwnership(Clipboard clipboard, Transferable contents) {
      }

      /**
       * Get the asset entry.
       */
      public AssetEntry getAssetEntry() {
         // Returns the first entry; with an empty array this throws
         // ArrayIndexOutOfBoundsException.
         return entries[0];
      }

      /**
       * Get the asset entries.
       */
      public AssetEntry[] getAssetEntries() {
         return entries;
      }

      // set object.
      private void writeObject(ObjectOutputStream stream)
         throws IOException
      {
         // Serialization writes only the entries array, which readObject reads back in the same
         // form.
         stream.writeObject(entries);
      }

      // get object.
      private void readObject(ObjectInputStream stream)
         throws IOException, ClassNotFoundException
      {
         entries = (AssetEntry[]) stream.readObject();
      }

      private AssetEntry[] entries;
   }

   /**
    * A flavor used to dnd worksheets.
    */
   public static DataFlavor assetFlavor =
      new DataFlavor("application/x-java-jvm-local-objectref", "assetName");

   /**
    * Handle renaming.
    */
   private CellEditorListener editorListener = new CellEditorListener() {
      /**
       * Invoked when editing is stopped for a cell.
       */
      public void editingStopped(ChangeEvent event) {
         // The source is cast to DefaultCellEditor, so the value read from it is the entry stored
         // by getTreeCellEditorComponent.
         DefaultCellEditor editor = (DefaultCellEditor) event.getSource();
         JTextField field = (JTextField) editor.getComponent();
         // Surrounding spaces are dropped, so " Sales " is compared and saved as "Sales".
         final String newName = field.getText().trim();
         final AssetEntry entry = (AssetEntry) editor.getCellEditorValue();

         // check whether worksheet is opened
         if(isOpened(entry, context)) {
            // A rename is refused while the entry, or any worksheet beneath a folder entry, is
            // open in a worksheet context.
            GuiTool.showMessageDialog(Common2D.findFrame(AssetTree.this),
                                      catalog.getString("common.composition.tree.renameForbidden"),
                                      catalog.getString("Warning"),
                                      JOptionPane.WARNING_MESSAGE);
            return;
         }

         // Names that isValidName rejects are dropped with no further action.
         if(!context.isValidName(newName, false)) {
            return;
         }

         // The rename runs later on the event thread, after this editingStopped call has returned.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               // Nothing happens on a read-only tree, on a non-editable entry or when the name did
               // not change.
               if(editable && entry.isEditable() &&
                  !newName.equals(entry.getName()))
               {
                  // A folder locks every entry returned by CompositionUtil.getLockEntries, while
                  // other entries lock only themselves; a failed lock cancels the rename.
                  if(entry.isFolder()) {
                     if(!lockRenameFolder(entry)) {
                        return;
                     }
                  }
                  else {
                     if(!lockRenameEntry(entry)) {
                        return;
                     }
                  }

                  // Expanded nodes are captured so the refresh that follows the rename keeps them
                  // open.
                  AssetEntry[] expanded = getExpandedNodes(null);
                  RefreshTreeEvent evt = new RefreshTreeEvent(expanded);
                  context.fireAssetEvent(new RenameAssetEvent(
                                            entry, newName, evt), AssetTree.this);
               }
            }
         });
      }

      /**
       * Invoked when editing is canceled.
       */
      public void editingCanceled(ChangeEvent event) {
      }
   };

   private boolean lockRenameEntry(AssetEntry entry) {
      // Entries without lock support are renamed without any lock request.
      if(CompositionUtil.supportsLock(entry)) {
         LockRequest requestSheet = new LockRequest("asset",
            entry.getLockPath(), TeamUtil.getAddrUser()[0],
            TeamUtil.getAddrUser()[1], 0, false);
         // The servant is shared by all lock helpers, so earlier requests are cleared first.
         lockServant.reset();
         lockServant.addLockRequest(requestSheet);

         // A null result from doLock counts as success; the locks then stay with lockServant until
         // notify releases them.
         return TeamUtil.doLock(lockServant, (Component) context, false) == null;
      }

      return true;
   }

   private boolean lockRenameFolder(AssetEntry entry) {
      // Folders without lock support skip locking and return true.
      if(!CompositionUtil.supportsLock(entry)) {
         return true;
      }

      lockServant.reset();
      // One request is added per entry that getLockEntries returns for the folder.
      AssetEntry[] entries = CompositionUtil.getLockEntries(entry);

      for(int i = 0; i < entries.length; i++) {
         LockRequest request = new LockRequest("asset", entries[i].getLockPath(),
            TeamUtil.getAddrUser()[0], TeamUtil.getAddrUser()[1], 0, false);

         lockServant.addLockRequest(request);
      }

      return TeamUtil.doLock(lockServant, (Component) context, false) == null;
   }

   private boolean lockChangeEntry(AssetEntry srcEntry, AssetEntry dstEntry) {
      // Unlike the rename helpers, the servant is reset and doLock is called even when neither
      // entry supports locking.
      lockServant.reset();

      // lock source object
      if(srcEntry != null && CompositionUtil.supportsLock(srcEntry)) {
         // A folder source locks every entry from getLockEntries; a single entry locks only its
         // own path.
         if(srcEntry.isFolder()) {
            AssetEntry[] entries = CompositionUtil.getLockEntries(srcEntry);

            for(int i = 0; i < entries.length; i++) {
               LockRequest request = new LockRequest("asset", entries[i]
                  .getLockPath(), TeamUtil.getAddrUser()[0], 
                   TeamUtil.getAddrUser()[1], 0, false);

               lockServant.addLockRequest(request);
            }
         }
         else {
            LockRequest requestEntry = new LockRequest("asset", srcEntry
               .getLockPath(), TeamUtil.getAddrUser()[0], 
                TeamUtil.getAddrUser()[1], 0, false);

            lockServant.addLockRequest(requestEntry);
         }
      }

      // lock target object
      if(dstEntry != null && CompositionUtil.supportsLock(dstEntry)) {
         // The target folder's lock request is added alongside the source requests, so doLock
         // handles both together.
         LockRequest request = new LockRequest("asset", dstEntry.getLockPath(),
            TeamUtil.getAddrUser()[0], TeamUtil.getAddrUser()[1], 0, false);

         lockServant.addLockRequest(request);
      }

      // Success again means doLock returned null.
      return TeamUtil.doLock(lockServant, (Component) context, false) == null;
   }

   /**
    * Refresh the tree.
    */
   protected void fireEvent(AssetEntry entry) {
      // Refreshes the tree, passing the expanded nodes that getExpandedNodes returns for the given
      // entry.
      context.fireAssetEvent(new RefreshTreeEvent(getExpandedNodes(entry)));
   }

   /**
    * Handle mouse event.
    */
   private MouseListener mouseListener = new MouseAdapter() {
      /**
       * Invoked when a mouse button has been pressed on a component.
       */
      public void mousePressed(MouseEvent event) {
         // A read-only tree shows no popup menu.
         if(!editable) {
            return;
         }

         JTree tree = (JTree) event.getSource();
         TreePath path = tree.getPathForLocation(event.getX(), event.getY());

         if(path != null && event.isPopupTrigger()) {
            // The row under the pointer is selected first, so the menu actions act on that entry.
            tree.setSelectionPath(path);

            AssetTreeModel.Node node = (AssetTreeModel.Node)
               path.getLastPathComponent();
            AssetEntry entry = node.getEntry();

            // The menu is rebuilt on every trigger, because its items depend on the clicked entry.
            popupMenu.removeAll();

            // A root outside query scope offers only New Folder.
            if(entry.isRoot() && entry.getScope() != AssetEntry.QUERY_SCOPE) {
               popupMenu.add(newFolderMI);
               popupMenu.show(tree, event.getX(), event.getY());
            }
            else if(entry.isEditable()) {
               // Editable folders get New Folder, Delete and Rename, and other editable entries
               // get Delete and Rename. Non-editable entries that are not roots get no menu.
               if(entry.isFolder()) {
                  popupMenu.add(newFolderMI);
                  popupMenu.add(deleteMI);
                  popupMenu.add(renameMI);
               }
               else {
                  popupMenu.add(deleteMI);
                  popupMenu.add(renameMI);
               }

               popupMenu.show(tree, event.getX(), event.getY());
            }
         }
      }

      /**
       * Invoked when a mouse button has been released on a component.
       */
      public void mouseReleased(MouseEvent event) {
         // Platforms differ on whether the popup trigger comes on press or on release, so the
         // release case is passed to mousePressed too.
         if(event.isPopupTrigger()) {
            mousePressed(event);
         }
      }

      /**
       * Invoked when the mouse button has been clicked (pressed
       * and released) on a component.
       */
      public void mouseClicked(MouseEvent event) {
         // A double-click opens a worksheet even on a read-only tree.
         if(event.getClickCount() == 2) {
            new OpenWorksheetAction(context).actionPerformed(null);
         }
      }
   };

   /**
    * Handle tree expansion.
    */
   private TreeExpansionListener treeExpansionListener =
      new TreeExpansionListener() {
         /**
          * Called whenever an item in the tree has been collapsed.
          */
         public void treeCollapsed(TreeExpansionEvent event) {
         }

         /**
          * Called whenever an item in the tree has been expanded.
          */
         public void treeExpanded(TreeExpansionEvent event) {
            AssetTreeModel.Node node = (AssetTreeModel.Node)
               event.getPath().getLastPathComponent();

            // A refresh is fired only for nodes whose isRequested is false, so re-expanding an
            // already requested node fires nothing.
            if(!node.isRequested()) {
               AssetEntry[] expanded = getExpandedNodes(node.getEntry());
               RefreshTreeEvent evt = new RefreshTreeEvent(expanded);
               context.fireAssetEvent(evt);
            }
         }
      };

   /**
    * Handle the delete key.
    */
   private KeyListener keyListener = new KeyAdapter() {
      /**
       * Invoked when a key has been pressed.
       */
      public void keyPressed(KeyEvent event) {
         // Only Delete without Ctrl triggers the delete action.
         if(event.getKeyCode() == KeyEvent.VK_DELETE &&
            !event.isControlDown())
         {
            new DeleteEntryAction(
               context, AssetTree.this).actionPerformed(
               new ActionEvent(this, 1000, null));
         }
      }
   };

   private ActionListener timerListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Fires once, 1200 ms after a drag starts, allowing editing again.
         dragged = false;
         timer.stop();
      }
   };

   public void notify(String name, Object info) {
      if(name.equals("__OVER__")) {
         // The "__OVER__" notification releases the locks held by lockServant; other names are
         // ignored.
         lockServant.doUnlock();
      }
   }

   public static boolean isOpened(AssetEntry entry, AnalyzerContext context) {
      Object lock = null;

      // Every open worksheet context is checked, and the first match ends the search.
      Collection ctxs = context.getWSContexts();
      Iterator iterator = ctxs.iterator();
      
      while(iterator.hasNext()) {
         WSContext ctx = (WSContext) iterator.next();
         AssetEntry wsEntry = ctx.getEntry();
         String wsPath = wsEntry.getParentPath();
         // For a root entry the path is used as it is, without an added slash.
         String path = entry.getPath();

         // An entry counts as opened when it is an open worksheet itself, or when it has the same
         // scope and an open worksheet's parent path is its path or lies beneath it. For example, a
         // folder "a/b" is opened while a worksheet in "a/b/c" is open, but not for one in "a/bc".
         // This is why a folder cannot be moved or renamed while any worksheet beneath it is open.
         if(entry.equals(wsEntry) ||
            entry.getScope() == wsEntry.getScope() &&
            (wsPath + "/").indexOf(entry.isRoot() ? path : path + "/") == 0) {
            return true;
         }
      }

      // Reached when no open worksheet matches, which includes the case where no worksheets are
      // open.
      return false;
   }
  
   private Catalog catalog = Catalog.getCatalog();
   private JPopupMenu popupMenu;
   private JMenuItem newFolderMI;
   private JMenuItem deleteMI;
   private JMenuItem renameMI;
   private DragSource dragSource = null;
   /**
    * Overwritten by the constructor argument.
    */
   private boolean editable = true;
   /**
    * True from the start of a drag until the timer fires.
    */
   private boolean dragged = false;
   /**
    * Created lazily by startEditingTimer.
    */
   private transient Timer timer;
   private LockRepository lockRep;
   /**
    * Shared by all lock helpers, which reset it before adding requests, and emptied of its locks
    * by notify.
    */
   private LockServant lockServant = new LockServant();
}
