/*
 * Fills static toolbar action groups with report design actions when the IDE loads the open tool.
 * Each group is built once at class load, named by a Catalog lookup, and initOpenTool then adds
 * wrappers around the actions that DesignAction.findAction returns for given action classes.
 * Nothing is added unless the major version is 4 and the install key for the active browser is
 * valid. Most actions are wrapped in BrowserActionWrapper, while the four alignment actions use
 * StateActionWrapper instead.
 */
package fendato.report.jbuilder;

import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.ide.Browser;

import fendato.report.design.action.BindingAction;
import fendato.report.design.action.CenterAlignAction;
import fendato.report.design.action.ColumnsAction;
import fendato.report.design.action.CrosstabAction;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.DrawAreaAction;
import fendato.report.design.action.JustifyAction;
import fendato.report.design.action.LeftAlignAction;
import fendato.report.design.action.LeftIndentAction;
import fendato.report.design.action.OrderAreaAction;
import fendato.report.design.action.PickToolAction;
import fendato.report.design.action.RefreshAction;
import fendato.report.design.action.RightAlignAction;
import fendato.report.design.action.RightIndentAction;
import fendato.report.design.action.TextToolAction;
import fendato.report.design.action.XBuilderAction;
import fendato.util.Catalog;

/**
 * The report design toolbar add-in.
 * 
 */
public class ToolbarAddin {
   /**
    * The action group for report design toolbar.
    */
   public static final ActionGroup GROUP_PickBar =
      new ActionGroup(Catalog.getString("Tool"));
   /**
    * Receives the draw-area, order-area and columns actions when initOpenTool runs.
    */
   public static final ActionGroup GROUP_ViewBar =
      new ActionGroup(Catalog.getString("View"));
   /**
    * Receives the refresh, XBuilder, binding and crosstab actions when initOpenTool runs.
    */
   public static final ActionGroup GROUP_QueryBar =
      new ActionGroup(Catalog.getString("Query"));
   public static final ActionGroup GROUP_AlignBar =
      new ActionGroup(Catalog.getString("Alignment"));
   /**
    * Receives the left and right indent actions when initOpenTool runs.
    */
   public static final ActionGroup GROUP_IndentBar =
      new ActionGroup(Catalog.getString("Indent"));
   public static final ActionGroup GROUP_FontBar =
      new ActionGroup(Catalog.getString("Fonts"));
   public static final ActionGroup GROUP_ZoomBar =
      new ActionGroup(Catalog.getString("Zoom"));
   public static final ActionGroup GROUP_PageBar =
      new ActionGroup(Catalog.getString("Page"));

   /**
    * Registers the toolbar docking group when the open tool is constructed.
    * 
    * @param majorVersion the JBuilder software major version number.
    * @param minorVersion the JBuilder software minor version number.
    */
   public static void initOpenTool(byte majorVersion, byte minorVersion) {
      // Any other major version skips both the key check and every add below.
      if(majorVersion == 4) {
         // verify key is valid
         SRInstallKey key = SRInstallKey.getSRInstallKey(Browser.getActiveBrowser());

         // The key is fetched for whatever browser is active at load time.
         if(!key.isValidKey()) {
            // Returning here means initOpenTool adds no actions to any group.
            return;
         }

         // Each toolbar entry wraps the action found by its class, always passing the TOOLBAR_ITEM
         // constant as the wrapper's second argument.
         GROUP_PickBar.add(new BrowserActionWrapper(
            DesignAction.findAction(PickToolAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_PickBar.add(new BrowserActionWrapper(
            DesignAction.findAction(TextToolAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         // The view group starts with the draw-area action, followed by order-area and then
         // columns.
         GROUP_ViewBar.add(new BrowserActionWrapper(
            DesignAction.findAction(DrawAreaAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_ViewBar.add(new BrowserActionWrapper(
            DesignAction.findAction(OrderAreaAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_ViewBar.add(new BrowserActionWrapper(
            DesignAction.findAction(ColumnsAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         // The query group gets four entries, added in the order refresh, XBuilder, binding and
         // crosstab.
         GROUP_QueryBar.add(new BrowserActionWrapper(
            DesignAction.findAction(RefreshAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_QueryBar.add(new BrowserActionWrapper(
            DesignAction.findAction(XBuilderAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_QueryBar.add(new BrowserActionWrapper(
            DesignAction.findAction(BindingAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_QueryBar.add(new BrowserActionWrapper(
            DesignAction.findAction(CrosstabAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         // Alignment entries use StateActionWrapper, which also takes false and an ALIGN_ constant
         // paired with the action, here Left for the left-align action.
         GROUP_AlignBar.add(new StateActionWrapper(
            DesignAction.findAction(LeftAlignAction.class), false,
            StateActionWrapper.ALIGN_Left,
            StateActionWrapper.TOOLBAR_ITEM));
         // Center alignment is paired with ALIGN_Center.
         GROUP_AlignBar.add(new StateActionWrapper(
            DesignAction.findAction(CenterAlignAction.class), false,
            StateActionWrapper.ALIGN_Center,
            StateActionWrapper.TOOLBAR_ITEM));
         // Right alignment is paired with ALIGN_Right.
         GROUP_AlignBar.add(new StateActionWrapper(
            DesignAction.findAction(RightAlignAction.class), false,
            StateActionWrapper.ALIGN_Right,
            StateActionWrapper.TOOLBAR_ITEM));
         // Justify is paired with ALIGN_Justify.
         GROUP_AlignBar.add(new StateActionWrapper(
            DesignAction.findAction(JustifyAction.class), false,
            StateActionWrapper.ALIGN_Justify,
            StateActionWrapper.TOOLBAR_ITEM));
         // Indent entries go back to the plain BrowserActionWrapper form.
         GROUP_IndentBar.add(new BrowserActionWrapper(
            DesignAction.findAction(LeftIndentAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
         GROUP_IndentBar.add(new BrowserActionWrapper(
            DesignAction.findAction(RightIndentAction.class),
            BrowserActionWrapper.TOOLBAR_ITEM));
      }
   }
}
