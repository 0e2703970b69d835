/*
 * Shows worksheets as tabs and opens worksheets dragged onto it from the asset tree. For each
 * dropped entry that is a worksheet, it selects the entry if a non-preview worksheet context
 * already holds it. Otherwise it requests a lock when CompositionUtil reports lock support, then
 * fires an OpenWorksheetEvent on the analyzer context. When no tab is open, paint draws a centered
 * hint, and Ctrl+Tab moves to the next tab.
 */
package fendato.report.design.composition;

import fendato.report.ReportLog;
import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.OpenWorksheetEvent;
import fendato.report.design.MDITabbedPane;
import fendato.report.internal.Common;
import fendato.uql.asset.AssetEntry;
import fendato.util.Catalog;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * AssetTabbedPane, an extension of MDITabbedPane that opens
 * worksheets dropped on it.
 *
 */
class AssetTabbedPane extends MDITabbedPane implements DropTargetListener {
   public AssetTabbedPane(AnalyzerContext context) {
      this.context = context;
      // The pane registers itself as the listener, so the drag and drop callbacks below receive
      // the events.
      new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, this);

      addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_TAB && e.isControlDown()) {
               nextTab();
            }
         }
      });
   }

   public void paint(Graphics g) {
      super.paint(g);

      if(getTabCount() == 0) {
         Dimension d = getSize();
         String string = Catalog.getCatalog().getString("common.composition.dragOpenWorksheet");
         float width = Common.stringWidth(string, g.getFont(), g.getFontMetrics());

         g.setColor(Color.gray);
         // Centered horizontally and drawn 10 pixels above the vertical middle.
         g.drawString(string, (int) (d.width - width) / 2, d.height / 2 - 10);
      }
   }

   public void dragEnter(DropTargetDragEvent event) {
      // Every drag is accepted as a move, whatever it carries; filtering happens in drop.
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   public void dragOver(DropTargetDragEvent event) {}
   public void dropActionChanged(DropTargetDragEvent event) {}
   public void dragExit(DropTargetEvent event) {}

   public void drop(DropTargetDropEvent event) {
      try {
         Transferable transferable = event.getTransferable();
         // The drop is accepted and completed before its data is read, so a later failure is only
         // logged.
         event.acceptDrop(DnDConstants.ACTION_MOVE);
         event.dropComplete(true);

         if(transferable.isDataFlavorSupported(AssetTree.assetFlavor)) {
            AssetTree.AssetTransferable data = (AssetTree.AssetTransferable) transferable.getTransferData(AssetTree.assetFlavor);
            AssetEntry[] entries = data.getAssetEntries();

            entryLoop:
            for(int i = 0; i < entries.length; i++) {
               AssetEntry entry = entries[i];

               // Null entries and non-worksheet assets are skipped.
               if(entry == null || !entry.isWorksheet()) {
                  continue;
               }

               // if already opened, just select it
               for(Object obj : this.context.getWSContexts()) {
                  WSContext c = (WSContext) obj;

                  // Preview contexts do not count as an open worksheet.
                  if(c.isPreviewPane()) {
                     continue;
                  }

                  if(entry.equals(c.getEntry())) {
                     this.context.setSelectedWorksheet(entry);
                     // Skips both the lock and the open event for an entry that is already open.
                     continue entryLoop;
                  }
               }

               if(CompositionUtil.supportsLock(entry)) {
                  LockRequest request = new LockRequest("asset",
                     entry.getLockPath(), TeamUtil.getAddrUser()[0],
                     TeamUtil.getAddrUser()[1], 0, false);

                  // Reset so the servant carries only this entry's request.
                  lockServant.reset();
                  lockServant.addLockRequest(request);
                  TeamUtil.doLock(lockServant, this, true);
               }

               OpenWorksheetEvent assetEvent = new OpenWorksheetEvent(entries[i]);
               context.fireAssetEvent(assetEvent);
            }
         }
      }
      catch(Exception e) {
         // Any failure while reading the transfer or opening a worksheet is logged as a warning
         // and stops the remaining entries.
         ReportLog.print(e, ReportLog.WARNING);
      }
   }

   private LockServant lockServant = new LockServant();
   private AnalyzerContext context;
}
