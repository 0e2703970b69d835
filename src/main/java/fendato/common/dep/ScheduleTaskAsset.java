package fendato.common.dep;

import fendato.sree.RepletRegistry;
import fendato.sree.ServerReportEntry;
import fendato.sree.schedule.ScheduleManager;
import fendato.sree.schedule.ScheduleTask;

import java.util.Vector;

/**
 * A scheduled task (ScheduleManager), by its name and owner. It depends on the replets it runs.
 */
public class ScheduleTaskAsset extends AbstractXAsset {
   public static final String SCHEDULETASK = "SCHEDULETASK";

   public ScheduleTaskAsset() {
   }

   public ScheduleTaskAsset(String task, String user) {
      this.task = task;
      this.user = user;
   }

   /**
    * A replet the task runs is the owner's own if the owner's repository holds it, else the
    * global one.
    */
   public XAssetDependency[] getDependencies() {
      Vector deps = new Vector();
      ScheduleTask stask = ScheduleManager.getScheduleManager().getScheduleTask(task);
      String[] reports = stask == null ? new String[0] : stask.getReports();
      String desc = catalog.getString("common.xasset.task", task);

      for(int i = 0; i < reports.length; i++) {
         String ruser = null;

         try {
            ruser = user != null && RepletRegistry.getRegistry(user).isReplet(reports[i]) ?
               user : null;
         }
         catch(Exception ex) {
            // the global replet
         }

         deps.add(new XAssetDependency(
            new RepletAsset(new ServerReportEntry(reports[i], ruser)), this,
            XAssetDependency.SCHEDULETASK_REPLET, generateDescription(desc,
               catalog.getString("common.xasset.replet", reports[i]))));
      }

      return (XAssetDependency[]) deps.toArray(new XAssetDependency[deps.size()]);
   }

   public String getPath() {
      return task;
   }

   public String getType() {
      return SCHEDULETASK;
   }

   public String getUser() {
      return user;
   }

   /**
    * Identifiers look like "<class name>^<task>^<user>", with __NULL__ for no user; an id of
    * another class is ignored.
    */
   public void parseIdentifier(String id) {
      int idx = id.indexOf("^");

      if(!id.substring(0, idx).equals(getClass().getName())) {
         return;
      }

      id = id.substring(idx + 1);
      idx = id.lastIndexOf("^");
      task = id.substring(0, idx);
      user = id.substring(idx + 1);
      user = "__NULL__".equals(user) ? null : user;
   }

   public void parseIdentifier(String path, String user) {
      this.task = path;
      this.user = user;
   }

   public String toIdentifier() {
      return getClass().getName() + "^" + task + "^" + (user == null ? "__NULL__" : user);
   }

   private String task;
   private String user;
}
