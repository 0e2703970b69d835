package fendato.report.composition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An asset command is the answer of the worksheet service to an event. It
 * holds named values (e.g. the undo counters) and the sub-commands the
 * analyzer executes in order.
 */
public class AssetCommand implements Serializable {
   public AssetCommand() {
   }

   /**
    * Execute the command on the analyzer.
    */
   public void execute(AnalyzerContext context) {
   }

   public boolean isSuccessful() {
      return successful;
   }

   public void setSuccessful(boolean successful) {
      this.successful = successful;
   }

   public Object get(String key) {
      return values.get(key);
   }

   public void put(String key, Object value) {
      values.put(key, value);
   }

   /**
    * Check if the command holds no sub-command.
    */
   public boolean isEmpty() {
      return commands.isEmpty();
   }

   public int getCommandCount() {
      return commands.size();
   }

   public AssetCommand getCommand(int index) {
      return (AssetCommand) commands.get(index);
   }

   public void addCommand(AssetCommand command) {
      commands.add(command);
   }

   public String toString() {
      return getClass().getName() + values + commands;
   }

   private boolean successful = true;
   private Map values = new HashMap();
   private List commands = new ArrayList();
}
