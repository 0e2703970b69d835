/*
 * Lists the schedule tasks that can be deployed as assets, filtering the manager's task vector
 * once in the constructor and then serving it by index as ScheduleTaskAsset name and owner pairs.
 */
package fendato.common.dep;

import fendato.sree.schedule.ScheduleManager;
import fendato.sree.schedule.ScheduleTask;
import fendato.sree.security.SecurityEngine;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * ScheduleTaskEnumeration enumerates schedule task assets.
 */
public class ScheduleTaskEnumeration implements XAssetEnumeration {
   /**
    * Create a new schedule task enumeration.
    */
   public ScheduleTaskEnumeration() {
      super();
      tasks = ScheduleManager.getScheduleManager().getScheduleTasks();

      Iterator iterator = tasks.iterator();
      boolean orgSecurity = false;

      try {
         orgSecurity = SecurityEngine.getSecurity().getSecurityProvider() != null;
      }
      catch(Exception e) {
      }

      while(iterator.hasNext()) {
         ScheduleTask task = (ScheduleTask) iterator.next();

         try {
            Class<?> targetCl = Class.forName("fendato.analytic.alert.Target");

            // Tasks of the alert Target class are dropped. With a security provider, only names
            // containing ":" stay, such as "u1:daily". Without one, names lacking ":" or starting
            // with "DataCycle Task: " stay. If the Target class is missing, the task is kept.
            if(!(!targetCl.isAssignableFrom(task.getClass()) && (!orgSecurity || 
               task.getName().indexOf(":") >= 0) && (orgSecurity || task.getName().indexOf(":") < 0 || 
               task.getName().startsWith("DataCycle Task: ")))) 
            {
               iterator.remove();
            }
         }
         catch(ClassNotFoundException e1) {
         }
      }
   }

   /**
    * Determine if there are any more elements.
    */
   public boolean hasMoreElements() {
      return tasks != null && index < tasks.size();
   }

   /**
    * Get the next element.
    */
   public Object nextElement() throws NoSuchElementException {
      ScheduleTask task = tasks.get(index++);
      return new ScheduleTaskAsset(task.getName(), task.getOwner());
   }

   private Vector<ScheduleTask> tasks;
   private int index;
}
