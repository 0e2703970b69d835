package fendato.report.design.composition.action;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.WSContext;
import fendato.report.composition.event.SetUpdateModeEvent;
import fendato.report.design.composition.WSObject;
import fendato.uql.asset.internal.MirrorAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * Action used to toggle the auto update mode of a mirror assembly.
 */
public class SetUpdateModeAction extends AnalyzerAction {
   /**
    * Create a new instance of SetUpdateModeAction.
    */
   public SetUpdateModeAction(AnalyzerContext context, String name) {
      // name is the assembly looked up in the current worksheet on every check. Nothing about it
      // is cached.
      super("Auto Update", "/fendato/report/design/composition/images/auto-update.gif", ' ');
      this.context = context;
      this.name = name;
      this.icon = new ImageIcon(Tool.getImage(
         this, "/fendato/report/design/composition/images/auto-update.gif"));
      this.icon2 = new ImageIcon(Tool.getImage(
         this, "/fendato/report/design/composition/images/auto-update2.gif"));
   }

   /**
    * Perform the action associated with this object.
    * @param evt the event leading to this action.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
      // Only the event is fired here. The mode itself is changed by whoever handles
      // SetUpdateModeEvent, and this action holds no state.
      SetUpdateModeEvent e = new SetUpdateModeEvent(name);
      context.fireAssetEvent(e);
   }

   /**
    * Check if this action should be enabled.
    */
   @Override
   public void checkEnabled() {
      // The loop runs backward so that removing a cleared weak reference does not shift entries
      // not yet visited.
      for(int i = components.size() - 1; i >= 0; i--) {
         Object obj = ((WeakReference) components.get(i)).get();

         if(obj == null) {
            components.remove(i);
            continue;
         }

         Component comp = (Component) obj;
         // Every live component follows isEnabled. Buttons also switch icon and tooltip to match
         // the current auto-update state.
         comp.setEnabled(isEnabled());

         if(comp instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) comp;
            boolean sel = isSelected();
            ImageIcon icon = getIcon(sel);

            b.setIcon(icon);
            b.setToolTipText(sel ?
               Catalog.getCatalog().getString("Disable Auto Update") :
               Catalog.getCatalog().getString("Enable Auto Update"));
         }
      }
   }

   /**
    * Get the icon to display according to the selection status.
    */
   protected ImageIcon getIcon(boolean selected) {
      // Auto-update on gives auto-update.gif; off gives auto-update2.gif.
      return selected ? icon : icon2;
   }

   /**
    * Action check if the assembly is in auto update mode.
    */
   @Override
   public boolean isSelected() {
      // With no worksheet, no object of that name, or a non-mirror assembly, the result is false.
      WSContext cws = context.getCurrentWSContext();

      if(cws == null) {
         return false;
      }

      WSObject obj = (WSObject) cws.getObject(name);

      if(obj == null) {
         return false;
      }

      WSAssemblyInfo info = obj.getAssemblyInfo();

      if(!(info instanceof MirrorAssemblyInfo)) {
         return false;
      }

      MirrorAssemblyInfo minfo = (MirrorAssemblyInfo) info;
      return minfo.getImpl().isAutoUpdate();
   }

   /**
    * Check if the action is enabled. This is only enabled when
    * the assembly is an outer mirror.
    * @return true if enabled, <tt>false</tt> otherwise.
    */
   @Override
   public boolean isEnabled() {
      // The same lookup chain as isSelected. Any missing link disables the action.
      WSContext cws = context.getCurrentWSContext();

      if(cws == null) {
         return false;
      }

      WSObject obj = (WSObject) cws.getObject(name);

      if(obj == null) {
         return false;
      }

      WSAssemblyInfo info = obj.getAssemblyInfo();

      if(!(info instanceof MirrorAssemblyInfo)) {
         return false;
      }

      MirrorAssemblyInfo minfo = (MirrorAssemblyInfo) info;
      // Only outer mirrors can toggle auto update.
      return minfo.getImpl().isOuterMirror();
   }

   // field
   private AnalyzerContext context = null;
   private ImageIcon icon = null;
   private ImageIcon icon2 = null;
   private String name = null;
}
