package fendato.sree.schedule;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.sree.SreeLog;
import fendato.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The scheduled tasks of the server, kept in the XML file named by the setting "schedule.file"
 * (default schedule.xml in sree.home): Task elements (name, owner) with an Action element
 * (report attribute) for each replet the task runs.
 */
public class ScheduleManager {
   /**
    * Get the manager; the file is read on each call.
    */
   public static ScheduleManager getScheduleManager() {
      return new ScheduleManager();
   }

   private ScheduleManager() {
      File file = new File(ReportEnv.getProperty("schedule.file",
         ReportEnv.getProperty("sree.home", ".") + File.separator + "schedule.xml"));

      if(!file.isFile()) {
         return;
      }

      try(InputStream in = new FileInputStream(file)) {
         Element root = Tool.parseXML(in).getDocumentElement();
         NodeList list = Tool.getChildNodesByTagName(root, "Task");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            NodeList actions = Tool.getChildNodesByTagName(elem, "Action");
            String[] reports = new String[actions.getLength()];

            for(int j = 0; j < reports.length; j++) {
               reports[j] = Tool.getAttribute((Element) actions.item(j), "report");
            }

            tasks.add(new ScheduleTask(Tool.getAttribute(elem, "name"),
                                       Tool.getAttribute(elem, "owner"), reports));
         }
      }
      catch(Exception ex) {
         SreeLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Get the tasks (a list of the caller's own).
    */
   public Vector<ScheduleTask> getScheduleTasks() {
      return new Vector<>(tasks);
   }

   /**
    * Get a task by name, or null.
    */
   public ScheduleTask getScheduleTask(String name) {
      for(ScheduleTask task : tasks) {
         if(task.getName().equals(name)) {
            return task;
         }
      }

      return null;
   }

   private final Vector<ScheduleTask> tasks = new Vector<>();
}
