/*
 * Carries the nodes of a drag as one list under a single custom flavor: getTransferData returns
 * the very list given to the constructor, and any other flavor gets an UnsupportedFlavorException.
 */
package fendato.widget;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Nodes of an STree being dragged, as a list.
 */
public class STreeTransferable implements Transferable {
   /**
    * Its representation class is java.util.List, so drop code casts the transfer data to List.
    */
   public static final DataFlavor nodeFlavor =
      new DataFlavor(java.util.List.class, "STree nodes");

   public STreeTransferable(java.util.List nodes) {
      this.nodes = nodes;
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {nodeFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return nodeFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      return nodes;
   }

   private java.util.List nodes;
}
