/*
 * Transferable that carries a DimensionRef during drag and drop under a single DataFlavor. The
 * transfer data is a two-element array holding the dimension and a Properties object. Callers can
 * set or clear entries in that object before the data is read.
 */
package fendato.report.design.olap;

import fendato.report.internal.binding.DimensionRef;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Properties;

class DimensionTransferable implements Transferable {
   public DimensionTransferable(DimensionRef dimension) {
      this.dimension = dimension;
   }

   public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
      if(!flavor.equals(dimensionFlavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      // Element 0 is the dimension and element 1 is the same Properties instance that setProperty
      // changes.
      return new Object[] {dimension, props};
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {dimensionFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(dimensionFlavor);
   }
   
   public void setProperty(String key, String val) {
      // A null value removes the key, because Properties cannot store null.
      if(val == null) {
         props.remove(key);
      }
      else {
         props.setProperty(key, val);
      }
   }
   
   public String getProperty(String key) {
      return props.getProperty(key);
   }

   /**
    * Shared flavor that both this class and drop targets use for the equality checks in
    * getTransferData and isDataFlavorSupported.
    */
   public static final DataFlavor dimensionFlavor =
      new DataFlavor(DimensionRef.class, "Dimension");
   private DimensionRef dimension;
   private Properties props = new Properties();
}
