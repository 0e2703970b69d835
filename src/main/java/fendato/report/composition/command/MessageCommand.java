package fendato.report.composition.command;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetCommand;
import fendato.report.composition.WSObserver;

/**
 * A message for the user at a level: 0 OK, 1 trace, 2 debug, 3 info,
 * 4 warning, 5 error, 6 confirm. The level is the "level" value of the
 * command, as a string.
 */
public class MessageCommand extends AssetCommand {
   public MessageCommand(String message, int level) {
      this.message = message;
      put("level", level + "");
   }

   public String getMessage() {
      return message;
   }

   public int getLevel() {
      return Integer.parseInt((String) get("level"));
   }

   public void setObserver(WSObserver observer) {
      this.observer = observer;
   }

   public WSObserver getObserver() {
      return observer;
   }

   public void execute(AnalyzerContext context) {
      if(message != null) {
         context.showMessage(message, getLevel());
      }
   }

   private String message;
   private transient WSObserver observer;
}
