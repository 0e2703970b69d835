package fendato.sree.schedule;

/**
 * A scheduled task of the server: its name, its owner and the replets (reports) it runs.
 */
public class ScheduleTask {
   /**
    * Create a task.
    * @param name the task name.
    * @param owner the owner, or null.
    * @param reports the paths of the replets that the task runs.
    */
   public ScheduleTask(String name, String owner, String[] reports) {
      this.name = name;
      this.owner = owner;
      this.reports = reports;
   }

   public String getName() {
      return name;
   }

   public String getOwner() {
      return owner;
   }

   /**
    * Get the paths of the replets that the task runs.
    */
   public String[] getReports() {
      return reports;
   }

   private final String name;
   private final String owner;
   private final String[] reports;
}
