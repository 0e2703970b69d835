package fendato.uql.util.gui;

import fendato.uql.XNode;
import java.awt.datatransfer.*;
import java.util.*;

/**
 * Carries data tree nodes in a drag and drop: the data is a LinkedList of the nodes.
 */
public class XNodeTransferable implements Transferable {
   /**
    * The nodes pass in the program as they are (with their parents), not as serialized copies.
    */
   public static final DataFlavor xnodeFlavor = new DataFlavor(
      DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.LinkedList", "Data Nodes");

   public XNodeTransferable(XNode[] nodes) {
      this.nodes = new LinkedList<>(Arrays.asList(nodes));
   }

   public XNodeTransferable(List<XNode> nodes) {
      this.nodes = new LinkedList<>(nodes);
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {xnodeFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return xnodeFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      return nodes;
   }

   private final LinkedList<XNode> nodes;
}
