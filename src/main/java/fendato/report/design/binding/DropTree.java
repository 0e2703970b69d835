package fendato.report.design.binding;

import fendato.report.ReportLog;

import java.awt.AWTEventMulticaster;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The main purpose of this exteded JTree class is to reflect drag and drop
 * on the tree (on the fields of the tree).
 *
 */
public class DropTree extends BindingTree implements DropTargetListener {
   /**
    * Constructor of a single phased drop tree.
    */
   public DropTree() {
      // Constructing the DropTarget attaches it to this tree. The tree only receives drops; it
      // never starts a drag.
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
   }

   /**
    * When the drag operation enters the component this method gets called.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dragEnter(DropTargetDragEvent event) {
      // Every drag is accepted as a move whatever its flavor. Drop decides which data is actually
      // taken.
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   /**
    * It is called if the user has modified the current drop gesture.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dropActionChanged(DropTargetDragEvent event) {
   }

   /**
    * When the drag operation hovers over the component then this method gets called.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dragOver(DropTargetDragEvent event) {
   }

   /**
    * This method is called by the drag source when the drag operation has
    * terminated with a drop on the operable part of the drop site for the DropTarget
    * @param event the DropTargetDropEvent.
    */
   @Override
   public void drop(DropTargetDropEvent event) {
      Transferable transferable = event.getTransferable();

      // Only string data reaches the listeners, as the ActionEvent command string.
      if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
         event.acceptDrop(DnDConstants.ACTION_MOVE);

         try {
            fireNodeDropped((String)
                            transferable.getTransferData(DataFlavor.stringFlavor));
            event.dropComplete(true);
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
            event.dropComplete(false);
         }
      }
      else if(transferable.isDataFlavorSupported(FieldList.FieldTransferable.fieldFlavor)) {
         // A dropped Field is reported as successful but fires no event. The source FieldList then
         // removes its selected field in dragDropEnd, so dragging a field onto the tree takes it
         // out of the list.
         event.dropComplete(true);
      }
      else {
         // Any other flavor is refused.
         event.rejectDrop();
      }
   }

   /**
    * When the drag operation exits the component this method gets called.
    * @param event the DropTargetEvent.
    */
   @Override
   public void dragExit(DropTargetEvent event) {
   }

   /**
    * Adds a ActionListener for this tree.
    * @param l The new listener to add.
    */
   public void addDropListener(ActionListener l) {
      // The multicaster chains listeners and handles a null current listener, so there is no list
      // to manage here.
      dropListener = AWTEventMulticaster.add(dropListener, l);
   }

   /**
    * Removes a ActionListener for this tree.
    * @param l The new listener to remove.
    */
   public void removeDropListener(ActionListener l) {
      dropListener = AWTEventMulticaster.remove(dropListener, l);
   }

   /**
    * Notifies all registered listeners that an action has been performed.
    * Dispatches an event to all listeners with the specified data.
    * @param data The data associated with the performed action.
    * @see AWTEventMulticaster
    */
   private void fireNodeDropped(String data) {
      // dropListener is null when no listener is registered or all have been removed.
      if(dropListener != null)
         dropListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                      data));
   }

   private ActionListener dropListener;
}
