/*
 * Shows the shared library of script functions as a list, with the selected function's description
 * in a text area and buttons to edit, create, rename, delete or close. Each change first takes a
 * team lock through the "scriptfunction" lock repository, keyed by the function name with a "js_"
 * prefix, and releases it when the work or its editor window ends. The list model is refilled from
 * LibManager whenever the library refreshes, and the list's renderer shows lock icons. The oname
 * field tracks whose description is in the text area. When the selection changes or the dialog
 * closes, an edited description is written back under a lock.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StyleSheet;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.Lock;
import fendato.util.team.LockChangeEvent;
import fendato.util.team.LockChangeListener;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;
import fendato.widget.ImageListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class displays a list of the library script names together
 * with a description of the selected script.
 */

public class ScriptLibDialog extends JDialog {
  public ScriptLibDialog(Component parent) {
    super(Common2D.findFrame(parent));

    // This sheet is handed to every ReportScriptDialog opened from this dialog.
    report = new StyleSheet();
    report.setReportMode(1);

    setTitle(catalog.getString("Script Library"));
    getContentPane().setLayout(new BorderLayout(0, 0));

    JPanel main = new JPanel();
    main.setLayout(new BorderLayout(2, 2));
    main.setBorder(new EmptyBorder(2, 2, 2, 2));
    getContentPane().add(main, BorderLayout.CENTER);

    lib = LibManager.getManager();
    // A library refresh can be reported off the event thread, so the refill is queued with
    // invokeLater; exceptions from queuing are ignored.
    lib.addRefreshedListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        try {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              populate();
            }
          });
        }
        catch(Exception ex) {
        }
      }
    });

    // This runs before the list exists, which works because populate only touches the model and
    // the dialog; field initializers have already created listMD.
    populate();

    // create UI for the list side
    JPanel listP = new JPanel();
    listP.setLayout(new BorderLayout(0, 0));
    list = new JList(listMD);
    list.setCellRenderer(new TeamListCellRenderer(null));
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane listScroll = new JScrollPane(list);
    listScroll.setPreferredSize(new Dimension(180, 100));
    listP.add(listScroll, BorderLayout.CENTER);
    list.addListSelectionListener(listListener);
    // Lock changes from other users only repaint the list, so the lock icons stay current.
    lockRep.addLockChangeListener(lockChangeListener);

    main.add(listP, BorderLayout.CENTER);

    // description
    JPanel descP = new JPanel();
    descP.setLayout(new BorderLayout(5, 5));

    JScrollPane cscroll = new JScrollPane(commentTF);
    cscroll.setPreferredSize(new Dimension(300, 100));
    cscroll.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    cscroll.setVerticalScrollBarPolicy(
      JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    commentTF.setLineWrap(true);
    commentTF.setWrapStyleWord(true);
    descP.add(new JLabel(catalog.getString("Description") + ":"),
      BorderLayout.NORTH);
    descP.add(cscroll, BorderLayout.CENTER);
    main.add(descP, BorderLayout.SOUTH);

    // Edit, New and Delete take the preferred size of Rename, which gives the buttons one width.
    JPanel buttonsPanel = new CommandPanel(true);
    buttonsPanel.add(editB);
    buttonsPanel.add(newB);
    buttonsPanel.add(renameB);
    buttonsPanel.add(deleteB);
    buttonsPanel.add(closeB);
    editB.setPreferredSize(renameB.getPreferredSize());
    newB.setPreferredSize(renameB.getPreferredSize());
    deleteB.setPreferredSize(renameB.getPreferredSize());
    closeB.setPreferredSize(renameB.getPreferredSize());
    main.add(buttonsPanel, BorderLayout.EAST);

    editB.addActionListener(editListener);
    newB.addActionListener(newListener);
    renameB.addActionListener(renameListener);
    deleteB.addActionListener(deleteListener);
    closeB.addActionListener(closeListener);
    // The list's own delete gesture goes through the same lock-and-confirm path as the Delete
    // button.
    Common2D.setDeleteListener(list, deleteListener);
    setEnabled();
  }

  class TeamListCellRenderer extends ImageListCellRenderer {

    public TeamListCellRenderer(final Image img) {
       // Set the given Background Image.
       super(img);
    }

    /**
     * Each value is a bare function name, so its lock is looked up under the prefixed key. A green
     * image means the current user holds the lock and red means someone else does. The image and
     * tooltip are cleared when there is no lock, because one renderer instance is reused for every
     * row.
     */
    public Component getListCellRendererComponent(
       JList list, Object value, int index, boolean isSelected,
       boolean cellHasFocus) {
       // Call the Super Class's implementation of this method.
       super.getListCellRendererComponent(list, value, index, isSelected,
          cellHasFocus);
       String vs = (String) value;
       Lock lock = lockRep.getLock("scriptfunction", getScriptName(vs));

       if(lock != null) {
          if(TeamUtil.checkUser("scriptfunction", getScriptName(vs))) {
             setImage(TeamUtil.getGreenLockImage());
          }
          else {
             setImage(TeamUtil.getRedLockImage());
          }

          setToolTipText(lock.toString());
       }
       else {
          setImage(null);
          setToolTipText(null);
       }

       // Return this renderer
       return this;
    }
 }

  /**
   * Get entered comment.
   */
  public String getComment() {
    return commentTF.getText();
  }

  /**
   * Populate system script names.
   */
  protected synchronized void populate() {
    // The model is emptied and refilled in library order. Synchronized so a refresh-triggered
    // refill cannot interleave with one started by New or Rename.
    Enumeration scripts = lib.getScripts();
    listMD.removeAllElements();

    while(scripts.hasMoreElements()) {
      listMD.addElement(scripts.nextElement());
    }

    repaint();
  }

  /**
   * Check if any script is selected and enable buttons appropriately.
   */
  private void setEnabled() {
    // New is left out because it needs no selection.
    boolean selected = list.getSelectedValue() != null;
    editB.setEnabled(selected);
    deleteB.setEnabled(selected);
    renameB.setEnabled(selected);
  }

  /**
   * Unlock function/script.
   */
  private void unLock(String name) {
    // The lock is released only when it belongs to the current user, so another user's lock on the
    // same name is left alone.
    Lock lock = lockRep.getLock("scriptfunction", name);

    if(TeamUtil.checkUser(lock)) {
      lockRep.unlock(lock);
      repaint();
    }
  }

  /**
   * Get script name.
   */
  private String getScriptName(String name) {
    // Builds the lock key for a function, for example "sum" becomes "js_sum"; every lock request
    // and lookup in this dialog goes through it.
    return "js_" + name;
  }

  /**
   * Process window events. Handle window closing.
   */
  protected void processWindowEvent(WindowEvent evt) {
    // The lock repository is shared and outlives the dialog, so its listener is detached here to
    // stop callbacks into a closed window.
    if(evt.getID() == WindowEvent.WINDOW_CLOSING) {
      lockRep.removeLockChangeListener(lockChangeListener);
      list.removeListSelectionListener(listListener);
    }

    super.processWindowEvent(evt);
  }

  ActionListener editListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      final String name = (String) list.getSelectedValue();
      String script = lib.getScript(name);

      if(script == null) {
         GuiTool.showMessageDialog(ScriptLibDialog.this,
            catalog.getString("designer.scriptNotExist", name));
      } else {
         LockRequest lockRequest = new LockRequest("scriptfunction",
            getScriptName(name), TeamUtil.getAddrUser()[0],
            TeamUtil.getAddrUser()[1]);

         // The shared servant is reset so requests left from an earlier action are not sent again.
         lockServant.reset();
         lockServant.addLockRequest(lockRequest);
         
         try {
		   // A non-null result means the lock was not granted, and editing is abandoned. If doLock
		   // throws, the error is only logged and the editor still opens.
		   Object ilocks = TeamUtil.doLock(lockServant, (Component)e.getSource(), true);
		   if(ilocks != null) {
			   lockServant.reset();
			   return;
		   }
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }

         ReportScriptDialog editor = new ReportScriptDialog(ScriptLibDialog.this, report,
             ReportScriptDialog.FUNCTION);
         editor.setFunction(name);
         editor.setScript(script);
         // The lock is held for as long as the editor is open and is released when its window
         // closes.
         editor.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
               unLock(getScriptName(name));
               list.repaint();
            }
         });
         Tool.show(editor);
      }
    }
  };

  ActionListener newListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
       final String name = checkFuncName();

       if(name == null) {
          return;
       }

       // The library is reloaded so the duplicate check below sees functions added by other users.
       lib.refresh(false);

       boolean override = false;

       if(lib.getScript(name) != null) {
          if(GuiTool.showConfirmDialog(ScriptLibDialog.this,
            catalog.getString("designer.script.overrideExistingScript")) ==
            JOptionPane.YES_OPTION)
          {
             override = true;
          }
          else {
             return;
          }
       }

       // A new function starts as an empty body, for example "total" gives "function total()
       // {\n}".
       String script = "function " + name + "() {\n}";
       LockRequest lockRequest = new LockRequest("scriptfunction",
          getScriptName(name), TeamUtil.getAddrUser()[0],
          TeamUtil.getAddrUser()[1]);

       lockServant.reset();
       lockServant.addLockRequest(lockRequest);

      try {
		Object ilocks = TeamUtil.doLock(lockServant, (Component)e.getSource(), false);
         if(ilocks != null) {
			lockServant.reset();
		    return; 
		 }
         lib.setScript(name, script);
         lib.save();
         // The selection listener is detached while the model is refilled, so clearing the list
         // does not run the description-save logic against a stale selection.
         list.removeListSelectionListener(listListener);

         // When an existing script is overwritten its name is already listed, so no refill is
         // needed.
         if(!override) {
            populate();
         }

         list.addListSelectionListener(listListener);
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      ReportScriptDialog editor = new ReportScriptDialog(ScriptLibDialog.this, report,
          ReportScriptDialog.FUNCTION);
      editor.setScript(script);
      editor.setFunction(name);

      Tool.show(editor);
      // The listener is attached after Tool.show, so the lock is released on close only if show
      // returns before the editor window closes.
      editor.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent evt) {
            unLock(getScriptName(name));
            list.repaint();
         }
      });
    }
  };

  /**
   * Prompts until the user cancels, which returns null, or enters a valid name. The name must not
   * be blank, its first character must be a Java identifier start, every character must be an
   * identifier part, and '$' is refused. For example "2x" and "a$b" are rejected and "my_fn" is
   * accepted. " ab" fails because the space is not an identifier start, even though its trimmed
   * length is non-zero.
   */
  private String checkFuncName() {
    String name = null;
    boolean again = false;

    do {
      again = false;

      name = GuiTool.showInputDialog(this, catalog.getString("Function Name") + ":");

      if(name == null) {
        break;
      }
      else if(name.trim().length() == 0) {
        GuiTool.showMessageDialog(
          this, catalog.getString("designer.script.invalidFunctionName"));
        again = true;
        continue;
      }

      for(int i = 0; i < name.length(); i++) {
        if((i == 0 && !Character.isJavaIdentifierStart(name.charAt(i))) ||
          !Character.isJavaIdentifierPart(name.charAt(i)) || '$' == name.charAt(i))
        {
          GuiTool.showMessageDialog(
            this, catalog.getString("designer.script.invalidFunctionName"));
          again = true;
          break;
        }
      }
    } while(again);

    return name;
  }

  ActionListener renameListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
       String oldname = (String) list.getSelectedValue();
       String name = checkFuncName();

       // Cancelling or keeping the same name leaves the library untouched.
       if(name == null || name.equals(oldname)) {
          return;
       }

       lib.refresh(false);

       boolean override = false;

       if(lib.getScript(name) != null) {
          if(GuiTool.showConfirmDialog(ScriptLibDialog.this,
             catalog.getString("designer.script.overrideExistingScript")) ==
             JOptionPane.YES_OPTION)
          {
             override = true;
          }
          else {
             return;
          }
       }

       String script = lib.getScript(oldname);

       if(script == null) {
          GuiTool.showMessageDialog(ScriptLibDialog.this,
             catalog.getString("designer.scriptNotExist", oldname));
       }
       else {
          StringBuffer sbuf = new StringBuffer();
          // Only occurrences with a non-word character on both sides are replaced, and both
          // neighbours are kept. For old name "f" and new name "g", " f(" becomes " g(", while
          // "fx" is left as it is.
          Matcher matcher = Pattern.compile("\\W" + oldname + "\\W").matcher(script);

          while(matcher.find()) {
             String str = matcher.group();
             matcher.appendReplacement(sbuf, str.charAt(0) + name + str.charAt(str.length() - 1));
          }

          matcher.appendTail(sbuf);
          script = sbuf.toString();

          // Both the old and the new name are locked, so no other user can edit either one while
          // the rename runs.
          LockRequest lockRequest1 = new LockRequest("scriptfunction",
             getScriptName(oldname), TeamUtil.getAddrUser()[0],
             TeamUtil.getAddrUser()[1], 0L, false);
          LockRequest lockRequest2 = new LockRequest("scriptfunction",
             getScriptName(name), TeamUtil.getAddrUser()[0],
             TeamUtil.getAddrUser()[1], 0L, false);

          lockServant.reset();
          lockServant.addLockRequest(lockRequest1);
          lockServant.addLockRequest(lockRequest2);

          try {
			  Object ilocks = TeamUtil.doLock(lockServant, (Component)evt.getSource(), false);
		      if(ilocks != null) {
                 // When the locks are refused, doUnlock is used rather than reset, so any lock of
                 // the pair that was granted is released.
                 lockServant.doUnlock();
				 return;
			  }
             lib.renameScript(oldname, name);
             lib.setScript(name, script);
             lib.save();
          }
          catch(Exception ex) {
             ReportLog.print(ex, ReportLog.ERROR);
          }

          list.removeListSelectionListener(listListener);

          if(!override) {
             populate();
          }
          else {
             // On override the new name is already listed, so only the old entry has to go.
             listMD.removeElement(oldname);
          }

          // oname and the text area are cleared so the next selection change does not save this
          // description under the old name.
          oname = null;
          commentTF.setText("");
          setEnabled();

          // Both rename locks are released here, whether or not the save succeeded.
          lockServant.doUnlock();
          list.addListSelectionListener(listListener);
          list.repaint();
       }
    }
  };

  ActionListener deleteListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
       final String selectedValue = (String) list.getSelectedValue();
       // The lock is taken before the confirmation dialog, so no one else can change the script
       // while the user decides.
       LockRequest lockRequest = new LockRequest("scriptfunction",
          getScriptName(selectedValue), TeamUtil.getAddrUser()[0],
          TeamUtil.getAddrUser()[1]);

       lockServant.reset();
       lockServant.addLockRequest(lockRequest);

      try {
		Object ilocks = TeamUtil.doLock(lockServant, (Component)e.getSource(), false);
        if(ilocks != null) {
			lockServant.reset();
			return;
        }
      }
      catch(Exception ex) {
         ReportLog.print(ex, ReportLog.ERROR);
      }

      repaint();

      if(selectedValue != null) {
         if(GuiTool.showConfirmDialog(ScriptLibDialog.this,
            catalog.getString("designer.confirmDelScript", selectedValue),
            catalog.getString("Delete Script"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
         {
            // If the user declines, the lock taken above is released before returning.
            unLock(getScriptName(selectedValue));
            return;
         }

         try {
            // The library is refreshed before removal so that save writes back other users' latest
            // changes and not a stale copy.
            lib.refresh(false);
            lib.removeScript(selectedValue);
            lib.save();
            // oname is cleared so the deleted script's description is not saved when the selection
            // next changes.
            oname = null;
            listMD.removeElement(selectedValue);
            unLock(getScriptName(selectedValue));
         }
         catch(Exception ex) {
            ReportLog.print(ex, ReportLog.ERROR);
         }
      }
    }
  };

  ActionListener closeListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
    if(oname != null) {
         LibManager mgr = LibManager.getManager();
         mgr.refresh(false);
         String comments = mgr.getScriptComment(oname);

         // An empty stored description and a blank text area both become null. For example, stored
         // "" and typed "  " compare equal, so nothing is saved.
         if(comments != null && comments.length() == 0) {
            comments = null;
         }

         String comments2 = commentTF.getText().trim();

         if(comments2.length() == 0) {
            comments2 = null;
         }

         if(!Tool.equals(comments, comments2)) {
            LockRequest lockRequest = new LockRequest("scriptfunction",
               getScriptName(oname), TeamUtil.getAddrUser()[0],
               TeamUtil.getAddrUser()[1]);

            lockServant.reset();
            lockServant.addLockRequest(lockRequest);

            try {
				// The description is saved only when the lock is granted; when it is refused, the
				// edit is silently dropped.
				Object ilocks = TeamUtil.doLock(lockServant, (Component)evt.getSource(), false);
				if(ilocks != null) {
					lockServant.reset();
				}
			    else {
					mgr.setScriptComment(oname, comments2);
					mgr.save();             
				}    
				}
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }

            // The lock is released only when the current user holds it, which also covers the case
            // where doLock refused it.
            if(TeamUtil.checkUser("scriptfunction", getScriptName(oname))) {
               unLock(getScriptName(oname));
            }
         }
      }

      lockRep.removeLockChangeListener(lockChangeListener);
      list.removeListSelectionListener(listListener);
      dispose();
    }
  };

  /**
   * Before loading the newly selected script's description, any edit to the previous one (oname)
   * is saved under a lock, using the same null-normalised comparison as Close.
   */
  ListSelectionListener listListener = new ListSelectionListener() {
   public void valueChanged(ListSelectionEvent evt) {
      final String selectedValue = (String) list.getSelectedValue();
      LibManager mgr = LibManager.getManager();

      if(oname != null) {
        mgr.refresh(false);
         String comments = mgr.getScriptComment(oname);

         if(comments != null && comments.length() == 0) {
            comments = null;
         }

         String comments2 = commentTF.getText().trim();

         if(comments2.length() == 0) {
            comments2 = null;
         }

         if(!Tool.equals(comments, comments2)) {
            LockRequest lockRequest = new LockRequest("scriptfunction",
               getScriptName(oname), TeamUtil.getAddrUser()[0],
               TeamUtil.getAddrUser()[1]);

            lockServant.reset();
            lockServant.addLockRequest(lockRequest);

            try {
				   Object ilocks = TeamUtil.doLock(lockServant, (Component)evt.getSource(), false);
				   if(ilocks != null) {
					  lockServant.reset();
				   }
			       else {
					mgr.setScriptComment(oname, comments2);
					mgr.save();             
				   }
            }
            catch(Exception ex) {
               ReportLog.print(ex, ReportLog.ERROR);
            }

            if(TeamUtil.checkUser("scriptfunction", getScriptName(oname))) {
               unLock(getScriptName(oname));
            }
         }
      }

      if(selectedValue != null) {
         String comments = mgr.getScriptComment(selectedValue);
         commentTF.setText(comments);
         // The caret is moved to the start so long descriptions show from their first line.
         commentTF.setCaretPosition(0);
      }
      else {
         commentTF.setText("");
      }

      // Records which script the text area now belongs to; the next selection change or Close
      // compares against this name.
      oname = selectedValue;
      setEnabled();
      }
    };

  /**
   * Every kind of document change calls setEnabled again.
   */
  DocumentListener scriptListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      setEnabled();
    }

    public void removeUpdate(DocumentEvent e) {
      setEnabled();
    }

    public void changedUpdate(DocumentEvent e) {
      setEnabled();
    }
  };

  LockChangeListener lockChangeListener = new LockChangeListener() {
   public void lockChanged(LockChangeEvent evt) {
      // The repaint is queued with invokeLater so it runs on the event dispatch thread, whichever
      // thread delivers the lock event.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            list.repaint();
         }
      });
    }
  };

  /**
   * The lock repository is shared by name. The renderer, the lock requests and the unlock calls
   * all look up locks through it.
   */
  private LockRepository lockRep = LockRepository.Center.getRepository("scriptfunction");
  /**
   * Field initializers run in textual order, so catalog must stay above the button fields that
   * read labels from it.
   */
  private Catalog catalog = Catalog.getCatalog();
  private JButton editB = new JButton(catalog.getString("Edit"));
  private JButton newB = new JButton(catalog.getString("New"));
  private JButton renameB = new JButton(catalog.getString("Rename"));
  private JButton deleteB = new JButton(catalog.getString("Delete"));
  private JButton closeB = new JButton(catalog.getString("Close"));
  private JTextArea commentTF = new JTextArea();
  private JList list;
  /**
   * Name of the script whose description is shown in commentTF, or null when none is shown.
   */
  private String oname;
  private DefaultListModel listMD = new DefaultListModel();
  private ReportSheet report;
  private LibManager lib;

  /**
   * One servant is reused by every action, so each action resets it or calls doUnlock before it
   * adds its own requests.
   */
  LockServant lockServant = new LockServant();
  private final String no_script =
     catalog.getString("designer.script.selectScript");
}
