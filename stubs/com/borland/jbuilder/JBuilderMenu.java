/*
 * Stand-in for the IDE host's main menu groups (the JBuilder OpenTools API can't be had): File
 * (new, save, print parts), Edit, View and Help, which add-ins fill.
 */
package com.borland.jbuilder;

import com.borland.jbuilder.wizard.project.JBProjectWizard;
import com.borland.primetime.actions.ActionGroup;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.wizard.WizardManager;

public class JBuilderMenu {
   public static final ActionGroup GROUP_File = new ActionGroup("File", 'F', true);
   public static final ActionGroup GROUP_FileNew = new ActionGroup("File New");
   public static final ActionGroup GROUP_FileSave = new ActionGroup("File Save");
   public static final ActionGroup GROUP_FilePrint = new ActionGroup("File Print");
   public static final ActionGroup GROUP_Edit = new ActionGroup("Edit", 'E', true);
   public static final ActionGroup GROUP_View = new ActionGroup("View", 'V', true);
   public static final ActionGroup GROUP_Help = new ActionGroup("Help", 'H', true);
   public static final ActionGroup GROUP_Help6 = new ActionGroup("Help Add-ins");

   static {
      GROUP_FileNew.add(WizardManager.GROUP_Gallery);
      GROUP_FileNew.add(JBProjectWizard.ACTION_NewJBProject);
      GROUP_FileSave.add(Browser.ACTION_Save);
      GROUP_FilePrint.add(Browser.ACTION_Print);
      GROUP_File.add(GROUP_FileNew);
      GROUP_File.add(GROUP_FileSave);
      GROUP_File.add(GROUP_FilePrint);
      GROUP_Edit.add(Browser.DELEGATE_Undo);
      GROUP_Edit.add(Browser.DELEGATE_Cut);
      GROUP_Edit.add(Browser.DELEGATE_Copy);
      GROUP_Edit.add(Browser.DELEGATE_Paste);
      GROUP_Help.add(GROUP_Help6);
   }
}
