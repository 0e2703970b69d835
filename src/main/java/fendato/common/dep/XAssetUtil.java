package fendato.common.dep;

import java.util.Arrays;
import java.util.List;

/**
 * Utility methods of the assets.
 */
public class XAssetUtil {
   /**
    * Get the type keys of all asset kinds, in the order their assets are listed.
    */
   public static List getXAssetTypes() {
      return Arrays.asList(TYPES);
   }

   private static final String[] TYPES = {
      "XDATASOURCE", "XPARTITION", "XLOGICALMODEL", "VPM", "XQUERY", "WORKSHEET",
      "VIEWSHEET", "VSSNAPSHOT", "SCRIPT", "TABLESTYLE", "BEAN", "PARAMETERSHEET",
      "METAREPORT", "DATACYCLE", "REPLET", "SCHEDULETASK", "METRIC", "TARGET", "DASHBOARD"
   };
}
