package fendato.analytic.alert;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The metrics and targets of the scorecards, kept in the XML file named by the setting
 * "scorecard.file" (default scorecard.xml in sree.home): Metric elements (name, asset,
 * detailReport) and Target elements (name, owner, metric).
 */
public class ScorecardManager {
   /**
    * Get the manager; the file is read on each call.
    */
   public static ScorecardManager getScorecardManager() {
      return new ScorecardManager();
   }

   private ScorecardManager() {
      File file = new File(ReportEnv.getProperty("scorecard.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "scorecard.xml"));

      if(!file.isFile()) {
         return;
      }

      try(InputStream in = new FileInputStream(file)) {
         Element root = Tool.parseXML(in).getDocumentElement();
         NodeList list = Tool.getChildNodesByTagName(root, "Metric");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            String name = Tool.getAttribute(elem, "name");
            metrics.put(name, new Metric(name, Tool.getAttribute(elem, "asset"),
                                         Tool.getAttribute(elem, "detailReport")));
         }

         list = Tool.getChildNodesByTagName(root, "Target");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            String name = Tool.getAttribute(elem, "name");
            targets.put(name, new Target(name, Tool.getAttribute(elem, "owner"),
                                         metrics.get(Tool.getAttribute(elem, "metric"))));
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Get a metric by name, or null.
    */
   public Metric getMetric(String name) {
      return metrics.get(name);
   }

   /**
    * Get the metrics (Metric items).
    */
   public Enumeration getMetrics() {
      return new Vector(metrics.values()).elements();
   }

   /**
    * Get a target by name, or null.
    */
   public Target getTarget(String name) {
      return targets.get(name);
   }

   /**
    * Get the targets of all users (Target items).
    */
   public Enumeration getAllTargets() {
      return new Vector(targets.values()).elements();
   }

   private final Map<String, Metric> metrics = new LinkedHashMap<>();
   private final Map<String, Target> targets = new LinkedHashMap<>();
}
