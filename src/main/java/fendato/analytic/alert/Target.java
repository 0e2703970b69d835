package fendato.analytic.alert;

import fendato.sree.schedule.ScheduleTask;

/**
 * A target set on a metric, checked as a scheduled alert task.
 */
public class Target extends ScheduleTask {
   /**
    * Create a target.
    * @param name the target name.
    * @param owner the owner, or null.
    * @param metric the metric, or null.
    */
   public Target(String name, String owner, Metric metric) {
      super(name, owner, new String[0]);
      this.metric = metric;
   }

   /**
    * Get the metric of the target.
    */
   public Metric getMetric() {
      return metric;
   }

   private final Metric metric;
}
