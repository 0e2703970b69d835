package fendato.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs tasks after a delay on one background thread.
 */
public class TimedQueue {
   /**
    * A task run after its delay; the delay can be pushed back until it
    * runs.
    */
   public static abstract class TimedRunnable implements Runnable {
      public TimedRunnable(long delay) {
         this.time = System.currentTimeMillis() + delay;
      }

      /**
       * Run the task no earlier than the delay from now.
       */
      public synchronized void after(long delay) {
         time = Math.max(time, System.currentTimeMillis() + delay);
      }

      synchronized long getTime() {
         return time;
      }

      private long time;
   }

   /**
    * Add a task to run once its time comes.
    */
   public static void add(final TimedRunnable task) {
      schedule(task);
   }

   private static void schedule(final TimedRunnable task) {
      long delay = Math.max(0, task.getTime() - System.currentTimeMillis());

      timer.schedule(new TimerTask() {
         public void run() {
            // the time was pushed back meanwhile
            if(task.getTime() > System.currentTimeMillis()) {
               schedule(task);
            }
            else {
               try {
                  task.run();
               }
               catch(RuntimeException ex) {
                  ex.printStackTrace();
               }
            }
         }
      }, delay);
   }

   private static final Timer timer = new Timer("TimedQueue", true);
}
