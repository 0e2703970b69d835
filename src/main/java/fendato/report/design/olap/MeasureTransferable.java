/*
 * Transferable that carries a MeasureRef during drag and drop under a single DataFlavor. The
 * transfer data is a two-element array holding the measure and a Properties object. Entries in
 * that object can be set or removed before a drop target reads it.
 */
package fendato.report.design.olap;

import fendato.report.internal.binding.MeasureRef;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Properties;

class MeasureTransferable implements Transferable {
   public MeasureTransferable(MeasureRef measure) {
      this.measure = measure;
   }

   public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
      if(!flavor.equals(measureFlavor)) {
         throw new UnsupportedFlavorException(flavor);
      }

      // Element 0 is the measure and element 1 is the live Properties object, so later setProperty
      // calls show up in it.
      return new Object[] {measure, props};
   }

   public DataFlavor[] getTransferDataFlavors() {
      return new DataFlavor[] {measureFlavor};
   }

   public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(measureFlavor);
   }
   
   public void setProperty(String key, String val) {
      // Setting a null value removes the key, since Properties cannot hold null values.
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
    * Only this flavor is accepted. Any other flavor fails isDataFlavorSupported and makes
    * getTransferData throw.
    */
   public static final DataFlavor measureFlavor =
      new DataFlavor(MeasureRef.class, "Measure");
   private MeasureRef measure;
   private Properties props = new Properties();
}
