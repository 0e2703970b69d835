package fendato.sree.internal;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.sree.SreeLog;
import fendato.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data cycles of the server, kept as DataCycle elements (name attribute) in the XML file
 * named by the setting "datacycle.file" (default datacycle.xml in sree.home).
 */
public class DataCycleManager {
   /**
    * Get the manager; the file is read on each call.
    */
   public static DataCycleManager getDataCycleManager() {
      return new DataCycleManager();
   }

   private DataCycleManager() {
      File file = new File(ReportEnv.getProperty("datacycle.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "datacycle.xml"));

      if(file.isFile()) {
         try(InputStream in = new FileInputStream(file)) {
            Element root = Tool.parseXML(in).getDocumentElement();
            NodeList list = Tool.getChildNodesByTagName(root, "DataCycle");

            for(int i = 0; i < list.getLength(); i++) {
               cycles.add(Tool.getAttribute((Element) list.item(i), "name"));
            }
         }
         catch(Exception ex) {
            SreeLog.print(ex, ReportLog.ERROR);
         }
      }
   }

   /**
    * Get the names of the data cycles.
    */
   public Enumeration getDataCycles() {
      return cycles.elements();
   }

   private final Vector cycles = new Vector();
}
