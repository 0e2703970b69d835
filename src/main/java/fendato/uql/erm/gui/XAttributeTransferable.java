package fendato.uql.erm.gui;

import fendato.uql.erm.AttributeRef;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Transferable carrying a list of attribute references.
 */
class XAttributeTransferable implements Transferable {
   /**
    * Constructor.
    */
   public XAttributeTransferable(AttributeRef attr) {
      attrs.add(attr);
   }

   /**
    * Constructor.
    */
   public XAttributeTransferable(AttributeRef[] attrs) {
      for(int i = 0; i < attrs.length; i++) {
         this.attrs.add(attrs[i]);
      }
   }

   /**
    * Get the data flavors, this callback is used to determine if we
    * support transferring to a target.
    */
   public DataFlavor[] getTransferDataFlavors() {
      // Only one flavor is offered, and receivers must ask for this same flavor.
      return new DataFlavor[] { xattributeFlavor };
   }

   /**
    * Query if a particular flavor is supported.
    */
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return xattributeFlavor.equals(flavor);
   }

   /**
    * Get the data for the specified flavor, if we support it.
    */
   public Object getTransferData(DataFlavor flavor) throws
      UnsupportedFlavorException, IOException
   {
      if (!isDataFlavorSupported(flavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      // Returns this internal list of AttributeRef objects in insertion order.
      return attrs;
   }

   private LinkedList attrs = new LinkedList();
   /**
    * The flavor is built from AttributeRef and a display name. DataFlavor equality compares MIME
    * type and representation class, so receivers should test against this constant.
    */
   public static final DataFlavor xattributeFlavor =
      new DataFlavor(AttributeRef.class, "Attribute");
}
