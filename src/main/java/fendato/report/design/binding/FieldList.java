package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.internal.binding.Field;
import fendato.widget.STreeTransferable;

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
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicListUI;

/**
 * This list model contains table cell fields. Fields can be added and removed
 * and can be dragged and dropped.
 *
 */
public abstract class FieldList extends JList implements DropTargetListener,
   DragGestureListener, DragSourceListener {
   /**
    * Disable drag/drop in a list.
    */
   public static class NoDragListUI extends BasicListUI {
      /**
       * A drag no longer changes the selection, so the list keeps the selection that
       * dragGestureRecognized and dragDropEnd read.
       */
      @Override
      protected MouseInputListener createMouseInputListener() {
         return new NoDragMouseInputHandler();
      }

      private class NoDragMouseInputHandler extends MouseInputHandler {
         @Override
         public void mouseDragged(MouseEvent event) {
         }
      };
   };

   /**
    * Constructor of a single phased drop list.
    * @param model model
    */
   public FieldList(ListModel model) {
      super(model);
      // enableDrop, despite its name, makes this list a drag source. The DropTarget alone makes it
      // a drop target.
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
      enableDrop();
   }

   /**
    * Constructor of a single phased drop list.
    * @param listData list data
    */
   public FieldList(Object[] listData) {
      super(listData);
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
      enableDrop();
   }

   /**
    * Constructor of a single phased drop list.
    * @param listData list data
    */
   public FieldList(Vector listData) {
      // This constructor and the default one only accept drops and never start a drag.
      super(listData);
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
   }

   /**
    * Default constructor.
    */
   public FieldList() {
      new DropTarget(this, DnDConstants.ACTION_LINK, this);
   }

   /**
    * Add a list of objects into this list. The nodes can be either a list
    * of tree nodes or fields.
    * @param nodes an ArrayList of TreeNode objects.
    * @return true if added successfully; false otherwise.
    */
   public abstract boolean addNodes(List nodes);

   /**
    * Remove the field from the list.
    * @param index the specified position of the field.
    */
   @Override
   public abstract void remove(int index);

   /**
    * When the drag operation enters the component this method gets called.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dragEnter(DropTargetDragEvent event) {
      event.acceptDrag(DnDConstants.ACTION_MOVE);
   }

   /**
    * When the drag operation hovers over the component then this method gets called.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dragOver(DropTargetDragEvent event) {
   }

   /**
    * It is called if the user has modified the current drop gesture.
    * @param event the DropTargetDragEvent.
    */
   @Override
   public void dropActionChanged(DropTargetDragEvent event) {
   }

   /**
    * When the drag operation exits the component this method gets called.
    * @param event the DropTargetEvent.
    */
   @Override
   public void dragExit(DropTargetEvent event) {
   }

   /**
    * This method is called by the drag source when the drag operation has
    * terminated with a drop on the operable part of the drop site for the DropTarget
    * @param event the DropTargetDropEvent.
    */
   @Override
   public void drop(DropTargetDropEvent event) {
      try {
         event.acceptDrop(DnDConstants.ACTION_MOVE);
         Transferable transferable = event.getTransferable();

         // Tree nodes are handed to addNodes as they are.
         if(transferable.isDataFlavorSupported(STreeTransferable.nodeFlavor)) {
            // tree nodes dragged from the tree are added directly
            addNodes((List) transferable.
                     getTransferData(STreeTransferable.nodeFlavor));
         }
         else if(transferable.isDataFlavorSupported(
            FieldTransferable.fieldFlavor))
         {
            // otherwise we have just draged within the list
            ArrayList nodes = new ArrayList();
            Field field = (Field)
               transferable.getTransferData(FieldTransferable.fieldFlavor);

            if(field != null) {
               // The field's sub-fields are added, not the dropped field itself.
               for(int i = 0; i < field.getFieldCount(); i++) {
                  nodes.add(field.getField(i));
               }
            }
            else {
               // A null field ends the drop without completing or rejecting it. It comes from a
               // drag started with no selection.
               return;
            }

            // Dragging within the same list leaves the dragged field selected, so the index is not
            // -1, the drop is not completed and the source keeps the field. A target list with no
            // selection that accepts the nodes completes the drop, which makes the source remove
            // its field.
            if(getSelectedIndex() == -1 && addNodes(nodes)) {
               event.dropComplete(true);
            }
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
         // A failed transfer or addNodes call is logged and the drop is refused.
         event.dropComplete(false);
      }
   }

   /**
    * Inititate the drag operation.
    * @param e drag gesture event
    */
   @Override
   public void dragGestureRecognized(DragGestureEvent e) {
      // The selection must be a Field or the cast throws. No selection gives a transferable with a
      // null field, which drop ignores.
      FieldTransferable t =
         new FieldTransferable((Field) this.getSelectedValue());

      // DefaultCopyDrop sets only the drag cursor. The recognizer was created for ACTION_MOVE.
      e.startDrag(DragSource.DefaultCopyDrop, t, this);
   }

   /**
    * This method is invoked to signify that the Drag and Drop
    * operation is complete.
    */
   @Override
   public void dragDropEnd(DragSourceDropEvent event) {
      if(event.getDropSuccess()) {
         // The selection is read again when the drop ends, so it must still point at the dragged
         // field. It is -1 if the selection was cleared meanwhile, and remove must cope with that.
         remove(this.getSelectedIndex());
      }
   }

   /**
    * Unimplemented method, needed for the DropSourceListener.
    */
   @Override
   public void dragEnter(DragSourceDragEvent dsde) {
   }

   /**
    * Unimplemented method, needed for the DropSourceListener.
    */
   @Override
   public void dragExit(DragSourceEvent dse) {
   }

   /**
    * Unimplemented method, needed for the DropSourceListener.
    */
   @Override
   public void dragOver(DragSourceDragEvent dsde) {
   }

   /**
    * Unimplemented method, needed for the DropSourceListener.
    */
   @Override
   public void dropActionChanged(DragSourceDragEvent dsde) {
   }

   private void enableDrop() {
      // Each list gets its own DragSource, with this list as the gesture listener.
      DragSource ds = new DragSource();

      // component, action, listener
      ds.createDefaultDragGestureRecognizer(this,
         DnDConstants.ACTION_MOVE, this);
   }

   /**
    * Carries one Field under a single flavor whose representation class is Field.
    */
   public static class FieldTransferable implements Transferable {
      public FieldTransferable(Field field) {
         this.field = field;
      }

      /**
       * Returns the supported flavors of the dragged data, which is
       * just a Field as defined by our flavor.
       *
       * @return DataFlavor[] - the flavors in which this Transferable
       *   can provide the data in.
       */
      @Override
      public DataFlavor[] getTransferDataFlavors() {
         return new DataFlavor[] { fieldFlavor };
      }

      /**
       * Can this flavor export the Field?
       *
       * @return boolean true if the flavor in question matches the flavor
       *   supported by this Transferable.  False otherwise
       */
      @Override
      public boolean isDataFlavorSupported(DataFlavor flavor) {
         // Only fieldFlavor is supported, so this list never offers string or tree-node data.
         return flavor.equals(fieldFlavor);
      }

      /**
       * Export the data in the flavor desired.
       * @param flavor - the desired flavor the data is to be delivered in
       * @return Object - the data in the desired flavor
       */
      @Override
      public Object getTransferData(DataFlavor flavor)
         throws UnsupportedFlavorException, IOException
      {
         if(isDataFlavorSupported(flavor)) {
            // Returns the held Field itself, so the drop side works on the same object the source
            // list holds.
            return field;
         }
         else {
            throw new UnsupportedFlavorException(flavor);
         }
      }

      /**
       * Set once in the constructor. It is null when the drag started with nothing selected.
       */
      Field field;

      // create the Field MIME data Flavor
      public static final DataFlavor fieldFlavor =
         new DataFlavor(Field.class, "Field");
   }
}
