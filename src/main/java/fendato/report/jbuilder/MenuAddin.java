/*
 * Hooks the StyleReport designer into the JBuilder IDE. When initOpenTool gets major version 4 and
 * a valid install key, it registers a context action provider on the project view, replaces the
 * File New project entry, and fills the static ActionGroup fields with wrappers around designer
 * actions. Each designer action is found by class through DesignAction.findAction; the Class
 * object is loaded once by loadClass and cached in a matching static field. Every ActionGroup here
 * refreshes itself through disableGroup, which enables it only while the active node is a
 * StyleReportFileNode whose project is a JBProject. Class initialization runs before
 * initOpenTool's body, so the groups, the help and configure actions, the four shared state
 * actions and ACTION_BEAN exist whatever the version or key.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.JBuilderMenu;
import com.borland.jbuilder.node.JBProject;
import com.borland.jbuilder.wizard.project.JBProjectWizard;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.actions.UpdateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;
import com.borland.primetime.ide.BrowserIcons;
import com.borland.primetime.ide.ContextActionProvider;
import com.borland.primetime.ide.ProjectView;
import com.borland.primetime.node.Node;

import fendato.report.design.Designer;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.GridAction;
import fendato.report.design.action.HorizontalWrapAction;
import fendato.report.design.action.RulerAction;
import fendato.report.design.action.SnapGridAction;
import fendato.report.design.help.AboutDialog;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
* Menu addin.
*/
public class MenuAddin implements ContextActionProvider {
   /**
    * Gives the same static ACTION_BEAN on every call and ignores both the browser and the selected
    * nodes. The one provider instance is registered in initOpenTool, and only after the install
    * key check passes.
    */
   public Action getContextAction(Browser browser, Node[] nodes) {
      return ACTION_BEAN;
   }

   /**
   * Initiate menu items.
   */
   public static void initOpenTool(byte major, byte minor) {
      // Any other major version makes the method return without touching a menu. Class
      // initialization has still run, so ACTION_BEAN has already looked up BeanAction and the
      // AboutDialog has been built.
      if (major == 4) {
         // The key is fetched for whichever browser is active when the open tool starts. Every
         // registration below depends on this key being valid.
         SRInstallKey info = SRInstallKey.getSRInstallKey(Browser.getActiveBrowser());

         // An invalid key ends setup before the provider is registered or any JBuilder menu group
         // is changed, so the IDE keeps its stock menus and the static groups stay empty.
         if(!info.isValidKey()) {
            return;
         }

         // One fresh MenuAddin is enough as the provider. It has no instance fields, and its only
         // method returns the static ACTION_BEAN.
         ProjectView.registerContextActionProvider(new MenuAddin());
         // Menu Item - File New
         JBuilderMenu.GROUP_FileNew.remove(
            JBProjectWizard.ACTION_NewJBProject);
         // The stock JBuilder project wizard action was removed from File New just above, so this
         // NewProjectAction takes its place rather than sitting beside it. The 'p' mnemonic,
         // description and project icon are passed through to it.
         JBuilderMenu.GROUP_FileNew.add(
            new NewProjectAction(Catalog.getString("New StyleReport Project..."),
                                 'p',
                                 Catalog.getString("Create a new StyleReport project"),
                                 BrowserIcons.ICON_JBPROJECT));

         // Menu Item - File Save
         JBuilderMenu.GROUP_FileSave.add(GROUP_SR_File_Export);
         // Every designer entry in this method is built with the same idiom. If the cached Class
         // field is still null, loadClass resolves the name and the assignment inside the
         // conditional stores the result; otherwise the cached Class is reused.
         // DesignAction.findAction maps that Class to an action, and the wrapper adapts it as a
         // menu item. Example: on the first pass pdfActionClass is null, so PDFAction is loaded
         // and stored, and a later evaluation of this expression skips loading.
         // GROUP_SR_File_Export was handed to File Save just before this, so entries added here
         // land in the registered group.
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           pdfActionClass == null ?
                                                           (pdfActionClass =
                                                            loadClass("fendato.report.design.action.PDFAction")) :
                                                           pdfActionClass), BrowserActionWrapper.MENU_ITEM));
         // Second of six export wrappers in GROUP_SR_File_Export. Each exporter has its own cache
         // field, so failing to load one class stops setup at that line.
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           htmlExportActionClass == null ?
                                                           (htmlExportActionClass =
                                                            loadClass("fendato.report.design.action.HTMLExportAction")) :
                                                           htmlExportActionClass), BrowserActionWrapper.MENU_ITEM));
         // The Excel and RTF exporters each come as two classes, a plain one and a Layout one.
         // Each class gets its own field, lookup and wrapper.
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           excelExportActionClass == null ?
                                                           (excelExportActionClass =
                                                            loadClass("fendato.report.design.action.ExcelExportAction")) :
                                                           excelExportActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           excelLayoutExportActionClass == null ?
                                                           (excelLayoutExportActionClass =
                                                            loadClass("fendato.report.design.action.ExcelLayoutExportAction")) :
                                                           excelLayoutExportActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           rtfExportActionClass == null ?
                                                           (rtfExportActionClass =
                                                            loadClass("fendato.report.design.action.RTFExportAction")) :
                                                           rtfExportActionClass), BrowserActionWrapper.MENU_ITEM));
         // Last export entry. A NoClassDefFoundError from loadClass here or anywhere below leaves
         // the groups partly filled, because nothing in initOpenTool catches it.
         GROUP_SR_File_Export.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           rtfLayoutExportActionClass == null ?
                                                           (rtfLayoutExportActionClass =
                                                            loadClass("fendato.report.design.action.RTFLayoutExportAction")) :
                                                           rtfLayoutExportActionClass), BrowserActionWrapper.MENU_ITEM));

         // Menu Item - File Print
         GROUP_SR_File_Config.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           pageSetupActionClass == null ?
                                                           (pageSetupActionClass =
                                                            loadClass("fendato.report.design.action.PageSetupAction")) :
                                                           pageSetupActionClass), BrowserActionWrapper.MENU_ITEM));
         // Configure is a BrowserAction defined in this class rather than a designer action, and
         // it opens JBConfigDialog. It is placed between Page Setup and Document Info, so the
         // order of these three add calls sets their order in the group.
         GROUP_SR_File_Config.add(ACTION_SR_Configure);
         GROUP_SR_File_Config.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           documentInfoActionClass == null ?
                                                           (documentInfoActionClass =
                                                            loadClass("fendato.report.design.action.DocumentInfoAction")) :
                                                           documentInfoActionClass), BrowserActionWrapper.MENU_ITEM));
         // File1 holds only GROUP_SR_File_Config. The next line adds File1, not the config group,
         // to JBuilder's File Print group, so the Configure StyleReport group sits one level
         // deeper.
         GROUP_SR_File1.add(GROUP_SR_File_Config);
         // The group is attached after its contents are filled. Its enabled state and that of its
         // children follow disableGroup whenever the IDE calls update.
         JBuilderMenu.GROUP_FilePrint.add(GROUP_SR_File1);

         // Menu Item - Edit
         GROUP_SR_Edit_Script.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           scriptActionClass == null ?
                                                           (scriptActionClass =
                                                            loadClass("fendato.report.design.action.ScriptAction")) :
                                                           scriptActionClass), BrowserActionWrapper.MENU_ITEM));
         // The script library entry joins the script entry in GROUP_SR_Edit_Script, which is
         // nested into GROUP_SR_Edit further down.
         GROUP_SR_Edit_Script.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           scriptLibActionClass == null ?
                                                           (scriptLibActionClass =
                                                            loadClass("fendato.report.design.action.ScriptLibAction")) :
                                                           scriptLibActionClass), BrowserActionWrapper.MENU_ITEM));
         // Edit1 receives four wrappers in order: parameters, running totals, bean definitions and
         // localization.
         GROUP_SR_Edit1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           parameterActionClass == null ?
                                                           (parameterActionClass =
                                                            loadClass("fendato.report.design.action.ParameterAction")) :
                                                           parameterActionClass), BrowserActionWrapper.MENU_ITEM));
         // This is the first lookup of runningTotalActionClass. The Special Field group below
         // reuses the cached Class, so both menu entries wrap whatever findAction returns for the
         // same class.
         GROUP_SR_Edit1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           runningTotalActionClass == null ?
                                                           (runningTotalActionClass =
                                                            loadClass("fendato.report.design.action.RunningTotalAction")) :
                                                           runningTotalActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Edit1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           beanDefinitionActionClass == null ?
                                                           (beanDefinitionActionClass =
                                                            loadClass("fendato.report.design.action.BeanDefinitionAction")) :
                                                           beanDefinitionActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Edit1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           localizationActionClass == null ?
                                                           (localizationActionClass =
                                                            loadClass("fendato.report.design.action.LocalizationAction")) :
                                                           localizationActionClass), BrowserActionWrapper.MENU_ITEM));
         // Edit gets the script subgroup first and Edit1 second; swapping these two calls swaps
         // their position inside Edit.
         GROUP_SR_Edit.add(GROUP_SR_Edit_Script);
         GROUP_SR_Edit.add(GROUP_SR_Edit1);

         // Menu Item - View
         GROUP_SR_View1.add(new StateActionWrapper(DesignAction.findAction(
                                                   layoutToolActionClass == null ?
                                                   (layoutToolActionClass =
                                                     loadClass("fendato.report.design.action.LayoutToolAction")) :
                                                   layoutToolActionClass), true,
                                                   StateActionWrapper.VIEW_Layout_View,
                                                   StateActionWrapper.MENU_ITEM));
         // Ruler, grid and snap-to-grid wrap the static instances created near the end of this
         // class, not actions found by class. Code that uses rulerAction and this menu entry
         // therefore refers to one object. Like the layout entry above, each passes true as the
         // second argument.
         GROUP_SR_View2.add(new StateActionWrapper(rulerAction, true,
                                                   StateActionWrapper.VIEW_Ruler,
                                                   StateActionWrapper.MENU_ITEM));
         // Same pattern as the ruler: a shared static GridAction paired with its own VIEW_
         // constant.
         GROUP_SR_View2.add(new StateActionWrapper(gridAction, true,
                                                   StateActionWrapper.VIEW_Grid,
                                                   StateActionWrapper.MENU_ITEM));
         // Snap-to-grid uses the separate SnapGridAction instance and the VIEW_Snap_To_Grid
         // constant. It is the third and last toggle in View2.
         GROUP_SR_View2.add(new StateActionWrapper(snapGridAction, true,
                                                   StateActionWrapper.VIEW_Snap_To_Grid,
                                                   StateActionWrapper.MENU_ITEM));
         // Properties sits alone in a third View subgroup, apart from the state toggles in View1
         // and View2.
         GROUP_SR_View3.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           propertyActionClass == null ?
                                                           (propertyActionClass =
                                                            loadClass("fendato.report.design.action.PropertyAction")) :
                                                           propertyActionClass), BrowserActionWrapper.MENU_ITEM));

         // Menu Item - Insert
         GROUP_SR_Insert1.add(new StateActionWrapper(DesignAction.findAction(
                                                   headerActionClass == null ?
                                                   (headerActionClass =
                                                     loadClass("fendato.report.design.action.HeaderAction")) :
                                                   headerActionClass), false,
                                                   StateActionWrapper.INSERT_Header,
                                                   StateActionWrapper.MENU_ITEM));
         // Header, body and footer are StateActionWrappers that pass false as the second argument,
         // while the View and Format toggles pass true. Each is paired with its own INSERT_
         // constant.
         GROUP_SR_Insert1.add(new StateActionWrapper(DesignAction.findAction(
                                                   bodyActionClass == null ?
                                                   (bodyActionClass =
                                                     loadClass("fendato.report.design.action.BodyAction")) :
                                                   bodyActionClass), false,
                                                   StateActionWrapper.INSERT_Body,
                                                   StateActionWrapper.MENU_ITEM));
         // Footer completes Insert1's three entries, which Insert places ahead of Insert2.
         GROUP_SR_Insert1.add(new StateActionWrapper(DesignAction.findAction(
                                                   footerActionClass == null ?
                                                   (footerActionClass =
                                                     loadClass("fendato.report.design.action.FooterAction")) :
                                                   footerActionClass), false,
                                                   StateActionWrapper.INSERT_Footer,
                                                   StateActionWrapper.MENU_ITEM));

         // Spacing
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           newlineActionClass == null ?
                                                           (newlineActionClass =
                                                            loadClass("fendato.report.design.action.NewlineAction")) :
                                                           newlineActionClass), BrowserActionWrapper.MENU_ITEM));
         // The spacing group gets six wrappers, from NewlineAction through AreaBreakAction, each
         // backed by its own cache field.
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           breakActionClass == null ?
                                                           (breakActionClass =
                                                            loadClass("fendato.report.design.action.BreakAction")) :
                                                           breakActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           spaceActionClass == null ?
                                                           (spaceActionClass =
                                                            loadClass("fendato.report.design.action.SpaceAction")) :
                                                           spaceActionClass), BrowserActionWrapper.MENU_ITEM));
         // Page break, conditional page break and area break are three separate classes with three
         // separate lookups.
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           pageBreakActionClass == null ?
                                                           (pageBreakActionClass =
                                                            loadClass("fendato.report.design.action.PageBreakAction")) :
                                                           pageBreakActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           condPageBreakActionClass == null ?
                                                           (condPageBreakActionClass =
                                                            loadClass("fendato.report.design.action.CondPageBreakAction")) :
                                                           condPageBreakActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Spacing.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           areaBreakActionClass == null ?
                                                           (areaBreakActionClass =
                                                            loadClass("fendato.report.design.action.AreaBreakAction")) :
                                                           areaBreakActionClass), BrowserActionWrapper.MENU_ITEM));

         // Special Field
         GROUP_SR_Insert_Special.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           beanActionClass == null ?
                                                           (beanActionClass =
                                                            loadClass("fendato.report.design.action.BeanAction")) :
                                                           beanActionClass), BrowserActionWrapper.MENU_ITEM));
         // The Special Field group gets five entries; the bean entry just above reuses
         // beanActionClass, which ACTION_BEAN already filled during class initialization.
         GROUP_SR_Insert_Special.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           tocActionClass == null ?
                                                           (tocActionClass =
                                                            loadClass("fendato.report.design.action.TOCAction")) :
                                                           tocActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Special.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           headingMenuActionClass == null ?
                                                           (headingMenuActionClass =
                                                            loadClass("fendato.report.design.action.HeadingMenuAction")) :
                                                           headingMenuActionClass), BrowserActionWrapper.MENU_ITEM));
         // runningTotalActionClass was set by the Edit1 lookup earlier in this method, so this
         // conditional takes the cached branch and only a new wrapper is created.
         GROUP_SR_Insert_Special.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           runningTotalActionClass == null ?
                                                           (runningTotalActionClass =
                                                            loadClass("fendato.report.design.action.RunningTotalAction")) :
                                                           runningTotalActionClass), BrowserActionWrapper.MENU_ITEM));
         // Container is the fifth and last special field entry.
         GROUP_SR_Insert_Special.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           containerActionClass == null ?
                                                           (containerActionClass =
                                                            loadClass("fendato.report.design.action.ContainerAction")) :
                                                           containerActionClass), BrowserActionWrapper.MENU_ITEM));

         // Basic Element
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           tableMenuActionClass == null ?
                                                           (tableMenuActionClass =
                                                            loadClass("fendato.report.design.action.TableMenuAction")) :
                                                           tableMenuActionClass), BrowserActionWrapper.MENU_ITEM));
         // Basic Element gets eleven wrappers in all, from TableMenuAction through
         // SeparatorAction.
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           textActionClass == null ?
                                                           (textActionClass =
                                                            loadClass("fendato.report.design.action.TextAction")) :
                                                           textActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           textBoxActionClass == null ?
                                                           (textBoxActionClass =
                                                            loadClass("fendato.report.design.action.TextBoxAction")) :
                                                           textBoxActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionActionClass == null ?
                                                           (sectionActionClass =
                                                            loadClass("fendato.report.design.action.SectionAction")) :
                                                           sectionActionClass), BrowserActionWrapper.MENU_ITEM));
         // Images are inserted through ImageAction here; the Section menu uses the separate
         // SectionImageAction class with its own field.
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           imageActionClass == null ?
                                                           (imageActionClass =
                                                            loadClass("fendato.report.design.action.ImageAction")) :
                                                           imageActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           chartMenuActionClass == null ?
                                                           (chartMenuActionClass =
                                                            loadClass("fendato.report.design.action.ChartMenuAction")) :
                                                           chartMenuActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           formMenuActionClass == null ?
                                                           (formMenuActionClass =
                                                            loadClass("fendato.report.design.action.FormMenuAction")) :
                                                           formMenuActionClass), BrowserActionWrapper.MENU_ITEM));
         // Painter, tab, bullet and separator follow; each has its own cache field and is looked
         // up once.
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           painterActionClass == null ?
                                                           (painterActionClass =
                                                            loadClass("fendato.report.design.action.PainterAction")) :
                                                           painterActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           tabActionClass == null ?
                                                           (tabActionClass =
                                                            loadClass("fendato.report.design.action.TabAction")) :
                                                           tabActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           bulletActionClass == null ?
                                                           (bulletActionClass =
                                                            loadClass("fendato.report.design.action.BulletAction")) :
                                                           bulletActionClass), BrowserActionWrapper.MENU_ITEM));
         // SeparatorAction is a different class from the SectionSeparatorAction used in the
         // Section menu, so the two entries have separate caches.
         GROUP_SR_Insert_Basic.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           separatorActionClass == null ?
                                                           (separatorActionClass =
                                                            loadClass("fendato.report.design.action.SeparatorAction")) :
                                                           separatorActionClass), BrowserActionWrapper.MENU_ITEM));

         // Insert2 nests the three element groups in the order spacing, special, basic.
         GROUP_SR_Insert2.add(GROUP_SR_Insert_Spacing);
         GROUP_SR_Insert2.add(GROUP_SR_Insert_Special);
         GROUP_SR_Insert2.add(GROUP_SR_Insert_Basic);

         // Insert holds Insert1 (header, body, footer) followed by Insert2 (the three element
         // groups).
         GROUP_SR_Insert.add(GROUP_SR_Insert1);
         GROUP_SR_Insert.add(GROUP_SR_Insert2);

         // Menu Item - Section
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionTextActionClass == null ?
                                                           (sectionTextActionClass =
                                                            loadClass("fendato.report.design.action.SectionTextAction")) :
                                                           sectionTextActionClass), BrowserActionWrapper.MENU_ITEM));
         // Section's Basic Element group gets seven wrappers: text, text box, image, chart, table,
         // painter and separator. All of them are Section-prefixed classes, each with its own
         // cache field, separate from the Insert menu's element classes.
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionTextBoxActionClass == null ?
                                                           (sectionTextBoxActionClass =
                                                            loadClass("fendato.report.design.action.SectionTextBoxAction")) :
                                                           sectionTextBoxActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionImageActionClass == null ?
                                                           (sectionImageActionClass =
                                                            loadClass("fendato.report.design.action.SectionImageAction")) :
                                                           sectionImageActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionChartActionClass == null ?
                                                           (sectionChartActionClass =
                                                            loadClass("fendato.report.design.action.SectionChartAction")) :
                                                           sectionChartActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionTableActionClass == null ?
                                                           (sectionTableActionClass =
                                                            loadClass("fendato.report.design.action.SectionTableAction")) :
                                                           sectionTableActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionPainterActionClass == null ?
                                                           (sectionPainterActionClass =
                                                            loadClass("fendato.report.design.action.SectionPainterAction")) :
                                                           sectionPainterActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_BasicElement.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionSeparatorActionClass == null ?
                                                           (sectionSeparatorActionClass =
                                                            loadClass("fendato.report.design.action.SectionSeparatorAction")) :
                                                           sectionSeparatorActionClass), BrowserActionWrapper.MENU_ITEM));

         // The Section Special Field group gets three wrappers: data field, running total and
         // subreport. SectionRunningTotalAction is a separate class from the RunningTotalAction
         // shared by Edit1 and the Insert menu.
         GROUP_SR_Section_Insert_SpecialField.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionDataFieldActionClass == null ?
                                                           (sectionDataFieldActionClass =
                                                            loadClass("fendato.report.design.action.SectionDataFieldAction")) :
                                                           sectionDataFieldActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_SpecialField.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionRunningTotalActionClass == null ?
                                                           (sectionRunningTotalActionClass =
                                                            loadClass("fendato.report.design.action.SectionRunningTotalAction")) :
                                                           sectionRunningTotalActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_SpecialField.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionSubreportActionClass == null ?
                                                           (sectionSubreportActionClass =
                                                            loadClass("fendato.report.design.action.SectionSubreportAction")) :
                                                           sectionSubreportActionClass), BrowserActionWrapper.MENU_ITEM));

         // The shape group gets three drawing wrappers for line, rectangle and oval.
         GROUP_SR_Section_Insert_Shape.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionDrawLineActionClass == null ?
                                                           (sectionDrawLineActionClass =
                                                            loadClass("fendato.report.design.action.SectionDrawLineAction")) :
                                                           sectionDrawLineActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_Shape.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionDrawRectangleActionClass == null ?
                                                           (sectionDrawRectangleActionClass =
                                                            loadClass("fendato.report.design.action.SectionDrawRectangleAction")) :
                                                           sectionDrawRectangleActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Insert_Shape.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionDrawOvalActionClass == null ?
                                                           (sectionDrawOvalActionClass =
                                                            loadClass("fendato.report.design.action.SectionDrawOvalAction")) :
                                                           sectionDrawOvalActionClass), BrowserActionWrapper.MENU_ITEM));

         // The Arrange group gets three wrappers for align, distribute and sizing.
         GROUP_SR_Section_Arrange.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionAlignActionClass == null ?
                                                           (sectionAlignActionClass =
                                                            loadClass("fendato.report.design.action.SectionAlignAction")) :
                                                           sectionAlignActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Arrange.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionDistributeActionClass == null ?
                                                           (sectionDistributeActionClass =
                                                            loadClass("fendato.report.design.action.SectionDistributeAction")) :
                                                           sectionDistributeActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section_Arrange.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionSizingActionClass == null ?
                                                           (sectionSizingActionClass =
                                                            loadClass("fendato.report.design.action.SectionSizingAction")) :
                                                           sectionSizingActionClass), BrowserActionWrapper.MENU_ITEM));

         // Section1 starts with binding and edit; the Arrange group is appended to it further
         // down, so it comes after these two.
         GROUP_SR_Section1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionBindingActionClass == null ?
                                                           (sectionBindingActionClass =
                                                            loadClass("fendato.report.design.action.SectionBindingAction")) :
                                                           sectionBindingActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionEditActionClass == null ?
                                                           (sectionEditActionClass =
                                                            loadClass("fendato.report.design.action.SectionEditAction")) :
                                                           sectionEditActionClass), BrowserActionWrapper.MENU_ITEM));
         // Section2 gets the generate and wizard wrappers.
         GROUP_SR_Section2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionGenerateActionClass == null ?
                                                           (sectionGenerateActionClass =
                                                            loadClass("fendato.report.design.action.SectionGenerateAction")) :
                                                           sectionGenerateActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Section2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           sectionWizardActionClass == null ?
                                                           (sectionWizardActionClass =
                                                            loadClass("fendato.report.design.action.SectionWizardAction")) :
                                                           sectionWizardActionClass), BrowserActionWrapper.MENU_ITEM));

         // Section_Insert nests the basic element, special field and shape groups in that order.
         GROUP_SR_Section_Insert.add(GROUP_SR_Section_Insert_BasicElement);
         GROUP_SR_Section_Insert.add(GROUP_SR_Section_Insert_SpecialField);
         GROUP_SR_Section_Insert.add(GROUP_SR_Section_Insert_Shape);
         // Arrange is added to Section1 only after binding and edit, so it follows them inside
         // Section1.
         GROUP_SR_Section1.add(GROUP_SR_Section_Arrange);

         // Section holds Section1 and then Section2.
         GROUP_SR_Section.add(GROUP_SR_Section1);
         GROUP_SR_Section.add(GROUP_SR_Section2);

         // Menu Item - Format
         GROUP_SR_Format1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           preferenceActionClass == null ?
                                                           (preferenceActionClass =
                                                            loadClass("fendato.report.design.action.PreferenceAction")) :
                                                           preferenceActionClass), BrowserActionWrapper.MENU_ITEM));
         // Horizontal wrap wraps the shared static horizontalWrapAction and passes true with the
         // FORMAT_HorizontalFormatting constant. Format1 holds just this toggle and the preference
         // entry.
         GROUP_SR_Format1.add(new StateActionWrapper(horizontalWrapAction, true,
                                                  StateActionWrapper.FORMAT_HorizontalFormatting,
                                                  StateActionWrapper.MENU_ITEM));
         // Format2 gets five wrappers: draw area, order area, rectangle, line and oval. These
         // non-Section classes are distinct from the Section shape classes.
         GROUP_SR_Format2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           drawAreaActionClass == null ?
                                                           (drawAreaActionClass =
                                                            loadClass("fendato.report.design.action.DrawAreaAction")) :
                                                           drawAreaActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Format2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           orderAreaActionClass == null ?
                                                           (orderAreaActionClass =
                                                            loadClass("fendato.report.design.action.OrderAreaAction")) :
                                                           orderAreaActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Format2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           drawRectangleActionClass == null ?
                                                           (drawRectangleActionClass =
                                                            loadClass("fendato.report.design.action.DrawRectangleAction")) :
                                                           drawRectangleActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Format2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           drawLineActionClass == null ?
                                                           (drawLineActionClass =
                                                            loadClass("fendato.report.design.action.DrawLineAction")) :
                                                           drawLineActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Format2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           drawOvalActionClass == null ?
                                                           (drawOvalActionClass =
                                                            loadClass("fendato.report.design.action.DrawOvalAction")) :
                                                           drawOvalActionClass), BrowserActionWrapper.MENU_ITEM));
         // Format3 holds the two style entries, create and view.
         GROUP_SR_Format3.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           createStyleActionClass == null ?
                                                           (createStyleActionClass =
                                                            loadClass("fendato.report.design.action.CreateStyleAction")) :
                                                           createStyleActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Format3.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           viewStyleActionClass == null ?
                                                           (viewStyleActionClass =
                                                            loadClass("fendato.report.design.action.ViewStyleAction")) :
                                                           viewStyleActionClass), BrowserActionWrapper.MENU_ITEM));
         // Format nests its three subgroups in order.
         GROUP_SR_Format.add(GROUP_SR_Format1);
         GROUP_SR_Format.add(GROUP_SR_Format2);
         GROUP_SR_Format.add(GROUP_SR_Format3);

         // Menu Item - Query
         GROUP_SR_Query1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           refreshActionClass == null ?
                                                           (refreshActionClass =
                                                            loadClass("fendato.report.design.action.RefreshAction")) :
                                                           refreshActionClass), BrowserActionWrapper.MENU_ITEM));
         // Query1 gets four wrappers: refresh, XBuilderAction, binding and crosstab.
         // XBuilderAction is used under its class name as it stands.
         GROUP_SR_Query1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           xBuilderActionClass == null ?
                                                           (xBuilderActionClass =
                                                            loadClass("fendato.report.design.action.XBuilderAction")) :
                                                           xBuilderActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Query1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           bindingActionClass == null ?
                                                           (bindingActionClass =
                                                            loadClass("fendato.report.design.action.BindingAction")) :
                                                           bindingActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Query1.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           crosstabActionClass == null ?
                                                           (crosstabActionClass =
                                                            loadClass("fendato.report.design.action.CrosstabAction")) :
                                                           crosstabActionClass), BrowserActionWrapper.MENU_ITEM));
         // Query2 holds only the table wizard.
         GROUP_SR_Query2.add(new BrowserActionWrapper(DesignAction.findAction(
                                                           tableWizardActionClass == null ?
                                                           (tableWizardActionClass =
                                                            loadClass("fendato.report.design.action.TableWizardAction")) :
                                                           tableWizardActionClass), BrowserActionWrapper.MENU_ITEM));
         GROUP_SR_Query.add(GROUP_SR_Query1);
         GROUP_SR_Query.add(GROUP_SR_Query2);
         // Query is the only group in this method handed straight to Browser.addMenuGroup; the
         // File and Help additions go through JBuilderMenu groups instead.
         Browser.addMenuGroup(7, GROUP_SR_Query);

         // Menu Item - Help
         GROUP_SR_Help.add(ACTION_SR_Help_ContentsAndIndex);
         // Both help entries are actions declared in this class, so no class lookup happens here.
         GROUP_SR_Help.add(ACTION_SR_Help_About);
         // The StyleReport help group is nested into JBuilder's Help6 group. Because GROUP_SR_Help
         // updates through disableGroup, both entries are disabled unless a StyleReport file node
         // is active.
         JBuilderMenu.GROUP_Help6.add(GROUP_SR_Help);
      }
   }

   /**
    * The browser arrives here as the parent Component. The catalog string for "Configure" has the
    * ellipsis appended after the lookup, so the catalog key does not include the dots.
    */
   private static void showConfigDialog(Component parent) {
      JBConfigDialog.show(parent, Catalog.getString("Configure") + "...");
   }

   // initialize the menu item
   public static final BrowserAction ACTION_BEAN =
         new BrowserActionWrapper(DesignAction.findAction(
                                                          MenuAddin.beanActionClass == null ?
                                                          (MenuAddin.beanActionClass =
                                                           loadClass("fendato.report.design.action.BeanAction")) :
                                                          MenuAddin.beanActionClass), BrowserActionWrapper.TOOLBAR_ITEM);

   /**
    * Catalog label "Configure". It holds GROUP_SR_File_Config and is what gets attached to
    * JBuilder's File Print group.
    */
   public static final ActionGroup GROUP_SR_File1 =
         new ActionGroup(Catalog.getString("Configure")) {
      // Invoking a group does nothing by itself; the actions inside it do the work. Every group in
      // this class therefore leaves actionPerformed empty.
      public void actionPerformed(Browser browser) {}

      // Each group's update goes to disableGroup, so its enabled state is recomputed from the
      // active node every time update runs rather than fixed at creation.
      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Mnemonic 'e'. It holds the six export wrappers and is added to JBuilder's File Save group.
    */
   public static final ActionGroup GROUP_SR_File_Export =
      new ActionGroup(Catalog.getString("Export"), 'e', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Mnemonic 'g'. It holds Page Setup, Configure and Document Info, in that order.
    */
   public static final ActionGroup GROUP_SR_File_Config =
      new ActionGroup(Catalog.getString("Configure StyleReport"), 'g', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the script subgroup and Edit1; like every group here, it enables only for a StyleReport
    * file node in a JBProject.
    */
   public static final ActionGroup GROUP_SR_Edit =
         new ActionGroup(Catalog.getString("Edit")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Receives the script and script library wrappers.
    */
   public static final ActionGroup GROUP_SR_Edit_Script =
         new ActionGroup(Catalog.getString("Script Group")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Receives the parameter, running total, bean definition and localization wrappers.
    */
   public static final ActionGroup GROUP_SR_Edit1 =
         new ActionGroup(Catalog.getString("Edit Group1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Mnemonic 'o'. It holds the single layout tool state toggle.
    */
   public static final ActionGroup GROUP_SR_View1 =
         new ActionGroup(Catalog.getString("Report Views1"), 'o') {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the ruler, grid and snap-to-grid toggles, all wrapping shared static action instances.
    */
   public static final ActionGroup GROUP_SR_View2 =
         new ActionGroup(Catalog.getString("ReportViews2")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds only the property entry.
    */
   public static final ActionGroup GROUP_SR_View3 =
         new ActionGroup(Catalog.getString("ReportViews3")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the header, body and footer state toggles.
    */
   public static final ActionGroup GROUP_SR_Insert1 =
      new ActionGroup(Catalog.getString("Insert1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Holds the spacing, special field and basic element groups.
    */
   public static final ActionGroup GROUP_SR_Insert2 =
      new ActionGroup(Catalog.getString("Insert2")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Filled with the six spacing wrappers.
    */
   public static final ActionGroup GROUP_SR_Insert_Spacing =
         new ActionGroup(Catalog.getString("Spacing Element"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Filled with five special field wrappers, including a second running total entry.
    */
   public static final ActionGroup GROUP_SR_Insert_Special =
         new ActionGroup(Catalog.getString("Special Field"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Filled with the eleven basic element wrappers.
    */
   public static final ActionGroup GROUP_SR_Insert_Basic =
         new ActionGroup(Catalog.getString("Basic Element"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   public static final ActionGroup GROUP_SR_Insert_Control =
         new ActionGroup(Catalog.getString("Control Element"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Holds Insert1 and Insert2, in that order.
    */
   public static final ActionGroup GROUP_SR_Insert =
      new ActionGroup(Catalog.getString("Insert")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Same catalog label as the Insert menu's Basic Element group, but a separate object filled
    * with the seven Section-prefixed element wrappers.
    */
   public static final ActionGroup GROUP_SR_Section_Insert_BasicElement =
      new ActionGroup(Catalog.getString("Basic Element"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Receives the data field, section running total and subreport wrappers.
    */
   public static final ActionGroup GROUP_SR_Section_Insert_SpecialField =
      new ActionGroup(Catalog.getString("Special Field"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Receives the line, rectangle and oval drawing wrappers for sections.
    */
   public static final ActionGroup GROUP_SR_Section_Insert_Shape =
      new ActionGroup(Catalog.getString("Shape"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Receives align, distribute and sizing, and is nested into Section1 after its own two entries.
    */
   public static final ActionGroup GROUP_SR_Section_Arrange =
      new ActionGroup(Catalog.getString("Arrange"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   public static final ActionGroup GROUP_SR_Section_Insert1 =
      new ActionGroup(Catalog.getString("Insert1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Filled with the section basic element, special field and shape groups.
    */
   public static final ActionGroup GROUP_SR_Section_Insert =
      new ActionGroup(Catalog.getString("Insert"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   public static final ActionGroup GROUP_SR_Section_Insert_Arrange =
      new ActionGroup(Catalog.getString("Arrange"), ' ', true) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the binding and edit wrappers, then the Arrange group.
    */
   public static final ActionGroup GROUP_SR_Section1 =
         new ActionGroup(Catalog.getString("Section1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the generate and wizard wrappers.
    */
   public static final ActionGroup GROUP_SR_Section2 =
         new ActionGroup(Catalog.getString("Section2")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds Section1 and Section2.
    */
   public static final ActionGroup GROUP_SR_Section =
         new ActionGroup(Catalog.getString("Section")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the preference entry and the horizontal wrap toggle.
    */
   public static final ActionGroup GROUP_SR_Format1 =
         new ActionGroup(Catalog.getString("Format1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the five drawing and area wrappers.
    */
   public static final ActionGroup GROUP_SR_Format2 =
         new ActionGroup(Catalog.getString("Format2")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };
   /**
    * Holds the create style and view style wrappers.
    */
   public static final ActionGroup GROUP_SR_Format3 =
         new ActionGroup(Catalog.getString("Format3")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the three Format subgroups.
    */
   public static final ActionGroup GROUP_SR_Format =
         new ActionGroup(Catalog.getString("Format")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Mnemonic 'f'. This action has no update override, so it does not call disableGroup itself;
    * the Configure StyleReport group around it does.
    */
   public static final BrowserAction ACTION_SR_Configure =
         new BrowserAction(Catalog.getString("Configure") + "...", 'f') {
      public void actionPerformed(Browser browser) {
         // The Browser is passed straight through as the parent component for JBConfigDialog.
         showConfigDialog(browser);
      }
   };

   /**
    * Holds refresh, XBuilderAction, binding and crosstab.
    */
   public static final ActionGroup GROUP_SR_Query1 =
         new ActionGroup(Catalog.getString("Query1")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * Holds the table wizard only.
    */
   public static final ActionGroup GROUP_SR_Query2 =
         new ActionGroup(Catalog.getString("Query2")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * The top-level Query group passed to Browser.addMenuGroup in initOpenTool.
    */
   public static final ActionGroup GROUP_SR_Query =
         new ActionGroup(Catalog.getString("Query")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   /**
    * This is an UpdateAction rather than a BrowserAction, so it receives the Swing ActionEvent and
    * forwards that same event to the designer's help listener.
    */
   public static final UpdateAction ACTION_SR_Help_ContentsAndIndex =
         new UpdateAction(Catalog.getString("StyleReport Contents & Index")) {
      public void actionPerformed(ActionEvent e) {
         // Both help calls share one try block, so a failure in either one is reported the same
         // way and the listener is skipped if getHelpSet throws.
         try {
            // The return value of getHelpSet is discarded; the call is made before the listener is
            // fetched.
            Designer.getHelpSet();
            Designer.getHelpListener().actionPerformed(e);
         }
         catch(Exception exc) {
            // Any Exception is shown to the user through JBuilderError and also printed, instead
            // of propagating out of the menu handler.
            JBuilderError.showErrorMessage(exc);
            exc.printStackTrace();
         }
      }
   };

   /**
    * Shows the StyleReport about dialog. Having no update override, it does not call disableGroup
    * itself; the Help group around it does.
    */
   public static final BrowserAction ACTION_SR_Help_About =
         new BrowserAction(
                           Catalog.getString("About StyleReport Designer")) {
      public void actionPerformed(Browser browser) {
         // The same dialog instance is shown on every invocation.
         aboutDialog.show();
      }

      // An instance field of the anonymous action, so the dialog is built once while MenuAddin's
      // static fields are initialized, not on each click.
      AboutDialog aboutDialog = new AboutDialog();
   };

   /**
    * The Help group also updates through disableGroup, so it follows the active node like every
    * other group.
    */
   public static final ActionGroup GROUP_SR_Help =
      new ActionGroup(Catalog.getString("Help")) {
      public void actionPerformed(Browser browser) {}

      public void update(Browser browser) {
         disableGroup(browser, this);
      }
   };

   // Action Object
   public static HorizontalWrapAction horizontalWrapAction = new HorizontalWrapAction();
   /**
    * These four actions are created at class initialization, after the groups above. initOpenTool
    * only runs once initialization has finished, so the fields are never null when the View and
    * Format toggles are built.
    */
   public static GridAction gridAction = new GridAction();
   /**
    * Shared by the View menu's ruler toggle and by any code reading this public field.
    */
   public static RulerAction rulerAction = new RulerAction();
   /**
    * Shared instance wrapped by the snap-to-grid toggle.
    */
   public static SnapGridAction snapGridAction = new SnapGridAction();

   // For prompt info
   private static String REASON = Catalog.getString("SRT Node Type Not Current");

   /** for lookup of Action classes */
   static Class pdfActionClass;
   /**
    * Like every Class cache field below, this one starts null and is set the first time
    * initOpenTool evaluates its lookup; this class never clears them.
    */
   static Class htmlExportActionClass;
   static Class excelExportActionClass;
   static Class excelLayoutExportActionClass;
   static Class rtfExportActionClass;
   static Class rtfLayoutExportActionClass;
   static Class pageSetupActionClass;
   static Class documentInfoActionClass;
   static Class scriptActionClass;
   static Class scriptLibActionClass;
   static Class parameterActionClass;
   /**
    * Read by two lookups, Edit1 and Insert's Special Field group; the second finds it already set.
    */
   static Class runningTotalActionClass;
   static Class beanDefinitionActionClass;
   static Class localizationActionClass;
   static Class layoutToolActionClass;
   static Class propertyActionClass;
   static Class headerActionClass;
   static Class bodyActionClass;
   static Class footerActionClass;
   static Class newlineActionClass;
   static Class breakActionClass;
   static Class spaceActionClass;
   static Class pageBreakActionClass;
   static Class condPageBreakActionClass;
   static Class areaBreakActionClass;
   /**
    * This field has no initializer, so the value ACTION_BEAN stored in it during static
    * initialization is not overwritten. The Special Field lookup in initOpenTool then takes the
    * cached branch.
    */
   static Class beanActionClass;
   static Class tocActionClass;
   static Class headingMenuActionClass;
   static Class containerActionClass;
   static Class tableMenuActionClass;
   static Class textActionClass;
   static Class textBoxActionClass;
   static Class sectionActionClass;
   static Class imageActionClass;
   static Class chartMenuActionClass;
   static Class formMenuActionClass;
   static Class painterActionClass;
   static Class tabActionClass;
   static Class bulletActionClass;
   static Class separatorActionClass;
   static Class sectionTextActionClass;
   static Class sectionTextBoxActionClass;
   static Class sectionImageActionClass;
   static Class sectionChartActionClass;
   static Class sectionTableActionClass;
   static Class sectionPainterActionClass;
   static Class sectionSeparatorActionClass;
   static Class sectionDataFieldActionClass;
   static Class sectionRunningTotalActionClass;
   static Class sectionSubreportActionClass;
   static Class sectionDrawLineActionClass;
   static Class sectionDrawRectangleActionClass;
   static Class sectionDrawOvalActionClass;
   static Class sectionAlignActionClass;
   static Class sectionDistributeActionClass;
   static Class sectionSizingActionClass;
   static Class sectionBindingActionClass;
   static Class sectionEditActionClass;
   static Class sectionGenerateActionClass;
   static Class sectionWizardActionClass;
   static Class preferenceActionClass;
   static Class drawAreaActionClass;
   static Class orderAreaActionClass;
   static Class drawRectangleActionClass;
   static Class drawLineActionClass;
   static Class drawOvalActionClass;
   static Class createStyleActionClass;
   static Class viewStyleActionClass;
   static Class refreshActionClass;
   static Class xBuilderActionClass;
   static Class bindingActionClass;
   static Class crosstabActionClass;
   static Class tableWizardActionClass;

   // Disable Menu Item
   public static void disableGroup(Browser browser, ActionGroup actionGroup) {
      // The active node may be null; the instanceof test below then fails and the group is
      // disabled.
      Node node = browser.getActiveNode();

      // Both conditions must hold to enable the group. Short-circuit evaluation means getProject
      // is called only on a node that is already a StyleReportFileNode.
      if(!(node instanceof StyleReportFileNode) || !(node.getProject() instanceof JBProject)) {
         ((AbstractAction) actionGroup).setEnabled(false);
         // Returning here skips the setEnabled(true) below, so a non-matching node always leaves
         // the group disabled.
         return;
      }

      ((AbstractAction) actionGroup).setEnabled(true);
   }

   /**
    * Returns the class instance for the specified name.
    */
   static Class loadClass(String clsname) {
      try {
         // Class.forName with one argument uses the class loader of MenuAddin and initializes the
         // named class, so its static initializers run at this point.
         return Class.forName(clsname);
      }
      catch(ClassNotFoundException e) {
         // ClassNotFoundException is checked, so it is rethrown as the unchecked
         // NoClassDefFoundError, which can propagate from field initializers and from
         // initOpenTool. Only the message is carried over, not the original exception as a cause.
         // During static initialization of ACTION_BEAN, this error makes MenuAddin's class
         // initialization fail.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
