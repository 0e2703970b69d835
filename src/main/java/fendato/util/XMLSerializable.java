package fendato.util;

import java.io.PrintWriter;

/**
 * An object that writes itself as XML.
 */
public interface XMLSerializable {
   /**
    * Write the object as XML.
    */
   public void writeXML(PrintWriter writer) throws Exception;
}
