package fendato.uql.erm.gui;

import fendato.uql.schema.XTypeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * A Transferable class that allows XNode objects to be transferred.
 */
public class XNodeTransferable implements Transferable {
   /**
    * The node is held by reference. getTransferData returns this same object.
    */
   public XNodeTransferable(XTypeNode node) {
      this.node = node;
   }

   /**
    * Returns a supported DataFlavor.
    * @return the DataFlavor
    */
   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] { xnodeFlavor };
   }

   /**
    * Returns whether or not the specified data flavor is supported
    * for this object.
    * @param flavor the requested flavor for the data
    * @return boolean indicating the status
    */
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      // Only xnodeFlavor is accepted.
      return flavor.equals(xnodeFlavor);
   }

   /**
    * Returns an object which represents the data to be transferred.
    * @param flavor the requested flavor for the data
    * @return the data
    * @exception UnsupportedFlavorException if the requested data flavor
    * is not supported.
    * @exception IOException if the data is no longer available in the
    * requested flavor.
    */
   public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException
   {
      if(!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      return node;
   }

   /**
    * Turns the checked ClassNotFoundException into an Error so the lookup can run inside a static
    * field initializer.
    */
   static Class classForName(String s) {
      try { return Class.forName(s); } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   XTypeNode node = null;
   static Class xTypeNodeClass;
   /**
    * A flavor whose representation class is XTypeNode, with the human-readable name "Type Node".
    * The class is cached in xTypeNodeClass after the first lookup.
    */
   static public final DataFlavor xnodeFlavor = new DataFlavor(xTypeNodeClass != null ? xTypeNodeClass : (xTypeNodeClass = classForName("fendato.uql.schema.XTypeNode")), "Type Node");
}
