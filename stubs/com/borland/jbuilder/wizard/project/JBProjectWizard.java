/*
 * Stand-in for the IDE host's new project wizard (the JBuilder OpenTools API can't be had): asks
 * for a folder, makes it if needed and opens it as the active project.
 */
package com.borland.jbuilder.wizard.project;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.BrowserAction;
import com.borland.primetime.ide.MessageView;

import java.io.File;

import javax.swing.JFileChooser;

public class JBProjectWizard {
   public static final BrowserAction ACTION_NewJBProject =
      new BrowserAction("New Project...", 'j', "Create a new project") {
         public void actionPerformed(Browser browser) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("New Project Folder");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            if(chooser.showSaveDialog(browser) != JFileChooser.APPROVE_OPTION) {
               return;
            }

            File folder = chooser.getSelectedFile();

            try {
               folder.mkdirs();
               browser.openProject(folder);
            }
            catch(Exception ex) {
               browser.getMessageView().addMessage(MessageView.CATEGORY_ERROR, ex.toString());
            }
         }
      };
}
