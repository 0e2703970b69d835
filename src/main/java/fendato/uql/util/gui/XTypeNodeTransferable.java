/*
 * Wraps one XTypeNode so Swing drag and drop can carry it under a single data flavor.
 * getTransferData checks the requested flavor before it hands back the node it was given.
 */
package fendato.uql.util.gui;

import fendato.uql.schema.XTypeNode;
import java.awt.datatransfer.*;

/**
 * Carries a type node in a drag and drop.
 */
public class XTypeNodeTransferable implements Transferable {
   /**
    * The flavor is built on the node class, so isDataFlavorSupported accepts only an equal flavor.
    */
   public static final DataFlavor xtypenodeFlavor =
      new DataFlavor(XTypeNode.class, "Type Node");

   public XTypeNodeTransferable(XTypeNode node) {
      this.node = node;
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {xtypenodeFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return xtypenodeFlavor.equals(flavor);
   }

   public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      return node;
   }

   private final XTypeNode node;
}
