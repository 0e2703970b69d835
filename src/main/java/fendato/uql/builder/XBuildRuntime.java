package fendato.uql.builder;

/**
 * What the data modeler's panes reach in the running modeler: its status line.
 */
public class XBuildRuntime {
   public static synchronized XBuildRuntime getRuntime() {
      if(runtime == null) {
         runtime = new XBuildRuntime();
      }

      return runtime;
   }

   /**
    * Show a status message in the open modeler.
    */
   public void setStatus(String msg) {
      status = msg;
      XBuilder builder = XBuilder.getXBuilder();

      if(builder != null) {
         builder.setStatus(msg);
      }
   }

   public String getStatus() {
      return status;
   }

   private static XBuildRuntime runtime;
   private String status;
}
