package fendato.common.dep;

import fendato.report.LibManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * ScriptEnumeration enumerates script assets.
 */
public class ScriptEnumeration implements XAssetEnumeration {
   /**
    * Create a new script enumeration.
    */
   public ScriptEnumeration() {
      super();
      // The script enumeration is fetched once here. Each name is wrapped in a new ScriptAsset
      // only when it is requested.
      scripts = LibManager.getManager().getScripts();
   }

   /**
    * Determine if there are any more elements.
    */
   public boolean hasMoreElements() {
      return scripts.hasMoreElements();
   }

   /**
    * Get the next element.
    */
   public Object nextElement() throws NoSuchElementException {
      String script = (String) scripts.nextElement();
      return new ScriptAsset(script);
   }

   private Enumeration scripts;
}
