/*
 * Provides a Swing script editor panel with a text area, an optional line-number gutter, three
 * reference trees (properties, functions and operators) whose entries insert text, a live tree
 * built from a ScriptEnv, and a completion popup. Typed characters go through editListener, which
 * auto-indents new lines and calls checkAutoComplete. That method debounces with a Swing Timer,
 * then autoComplete parses the current line with findID, asks the ScriptEnv for candidate names
 * and shows them in idWin. keyListener, selListener and insertAutoComplete write the chosen entry
 * back into the document. The trees stay empty until setScriptLanguage loads them, and completion
 * stays off until setScriptEnv supplies env, because the listeners skip it while env is null.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.design.script.JSAlignmentEditor;
import fendato.report.design.script.JSArrayEditor;
import fendato.report.design.script.JSChartTypeEditor;
import fendato.report.design.script.JSColorEditor;
import fendato.report.design.script.JSFontEditor;
import fendato.report.design.script.JSFormatEditor;
import fendato.report.design.script.JSImageEditor;
import fendato.report.design.script.JSLineEditor;
import fendato.report.design.script.JSNumbersEditor;
import fendato.report.design.script.JSPresenterEditor;
import fendato.report.design.script.JSTOCEditor;
import fendato.report.ReportLog;
import fendato.report.internal.ScriptEnv;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.JSValueEditor;
import fendato.util.gui.ScriptTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A text area for editing script, with property, function and operator
 * trees and identifier auto completion.
 *
 * @see javax.swing.JTextArea
 */
public class JSTextArea extends JPanel {
   /**
    * Construct a JSTextArea.
    */
   public JSTextArea() {
      // Keys are either a bare property name or an element type joined to a property name.
      // getEditor(Document,int) tries the typed key first and falls back to the bare one, so
      // "alignment" applies to any element type.
      editormap.put("alignment", alignmentEditor);
      editormap.put("TableElement.cellAlignment", alignmentEditor);
      editormap.put("TableElement.colAlignment", alignmentEditor);
      editormap.put("TableElement.rowAlignment", alignmentEditor);
      editormap.put("TabElement.fillStyle", lineEditor);
      editormap.put("SeparatorElement.style", lineEditor);
      editormap.put("SectionBand.topBorder", lineEditor);
      editormap.put("SectionBand.leftBorder", lineEditor);
      editormap.put("SectionBand.bottomBorder", lineEditor);
      editormap.put("SectionBand.rightBorder", lineEditor);
      editormap.put("ChartElement.gridStyle", lineEditor);
      editormap.put("ChartElement.borderStyle", lineEditor);
      editormap.put("ChartElement.lineStyle", lineEditor);
      editormap.put("ChartElement.verticalGridStyle", lineEditor);
      editormap.put("ChartElement.axisLineStyle", lineEditor);
      editormap.put("ChartElement.legendBorder", lineEditor);
      editormap.put("ChartElement.pieBorderLineStyle", lineEditor);
      editormap.put("TableElement.cellRowBorder", lineEditor);
      editormap.put("TableElement.cellColBorder", lineEditor);
      editormap.put("TableElement.colBorder", lineEditor);
      editormap.put("TableElement.rowBorder", lineEditor);
      editormap.put("ChartElement.style", chartTypeEditor);

      // The trees sit in one row of three equal cells above the text, and the text fills the
      // center.
      this.setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      panel.setLayout(new GridLayout(1, 3));

      // A failure while building the trees is only logged, so the editor still opens without the
      // tree row.
      try {
         ptree = new ScriptTree(Catalog.getString("Properties"));
         ptree.addMouseListener(mouseListener);
         ptreeScr = new JScrollPane(ptree);
         ptreeScr.setPreferredSize(new Dimension(150, 150));
         ptreeScr.setBorder(new TitledBorder(Catalog.getString("Properties")));
         panel.add(ptreeScr);

         ftree = new ScriptTree(Catalog.getString("Functions"));
         ftree.addMouseListener(mouseListener);
         JScrollPane ftreeScr = new JScrollPane(ftree);
         ftreeScr.setPreferredSize(new Dimension(150, 150));
         ftreeScr.setBorder(new TitledBorder(Catalog.getString("Functions")));
         panel.add(ftreeScr);

         otree = new ScriptTree(Catalog.getString("Operators"));
         otree.addMouseListener(mouseListener);
         JScrollPane otreeScr = new JScrollPane(otree);
         otreeScr.setPreferredSize(new Dimension(150, 150));
         otreeScr.setBorder(new TitledBorder(Catalog.getString("Operators")));
         panel.add(otreeScr);

         add(panel, BorderLayout.NORTH);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }

      // The text and the gutter share textPnl inside one scroll pane, so they scroll together
      // vertically.
      JScrollPane scr = new JScrollPane(textPnl);
      textPnl.setLayout(new BorderLayout(1, 1));
      textPnl.add(text, BorderLayout.CENTER);
      textPnl.setBackground(Color.lightGray);
      text.setFont(new Font("DialogInput", Font.PLAIN, 12));
      lineNums.setEditable(false);
      lineNums.setFont(new Font("DialogInput", Font.PLAIN, 12));
      lineNums.setBackground(new Color(250, 250, 250));
      // Any DocumentListener registered on the gutter's document is discarded, so nothing gets
      // edit events from it. Only syncLineNumbers writes to it.
      lineNums.setDocument(new PlainDocument() {
            public void addDocumentListener(DocumentListener l) {
            }
         });
      idLT.setFont(new Font("Dialog", Font.PLAIN, 11));

      add(scr, BorderLayout.CENTER);
      // Sizes the popup to the list. Width is the pane's preferred width plus 5, clamped to
      // 100..200; height is the list height plus 5, capped at 200. For example, a list 60 wide and
      // 300 high gives 100 by 200.
      idCR = new JScrollPane(idLT) {
         public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            Dimension size1 = idLT.getPreferredSize();
            size = new Dimension(
               Math.max(Math.min(size.width + 5, 200), 100),
               Math.min(size1.height + 5, 200));
            return size;
         }
      };
      // Shows the "Edit Value" entry, which autoComplete puts at the top of the list, in bold dark
      // gray so it stands apart from identifiers.
      idLT.setCellRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList list, Object value,
                                                       int index, boolean isSelected, boolean cellHasFocus)
         {
            Component comp = super.getListCellRendererComponent(
               list, value, index, isSelected, cellHasFocus);

            if(value.equals(Catalog.getString("Edit Value"))) {
               comp.setFont(new Font("Dialog", Font.BOLD, 11));
               comp.setForeground(Color.darkGray);
            }

            return comp;
         }
      });
      // Wires undo recording, change tracking and completion to the document, popup navigation to
      // keys, the event variable to focus, and popup hiding to clicks.
      text.getDocument().addUndoableEditListener(undoMgr);
      text.getDocument().addDocumentListener(editListener);
      text.addKeyListener(keyListener);
      text.addFocusListener(focusListener);
      idLT.addMouseListener(selListener);
      text.addMouseListener(clickListener);
   }

   /**
    * Set the script language.
    */
   public void setScriptLanguage(int lang) {
      // Any value other than 2 is treated as JavaScript here: it loads the js operator tree and
      // clears the replacement table.
      this.lang = lang;
      String suffix = "js";

      String[][] repl = null;

      // VBScript
      if(lang == 2) {
         suffix = "vb";
         // Pairs of text replacements handed to the property tree, mapping JavaScript bracket
         // indexing to the parenthesised VBScript form. For JavaScript the table stays null.
         repl = new String[][] {{"][", ", "}, {"[", "("}, {"]", ")"}};
      }

      ptree.clear();
      ptree.setReplacement(repl);
      ptree.load(new String[] {
         "/fendato/report/design/jsProperties.tree",
         "/fendato/sree/design/jsProperties.tree" });

      ftree.clear();

      // For VBScript the VB-specific functions load first, and the JavaScript function trees are
      // added after them.
      if(lang == 2) {
         ftree.load(new String[] { "/fendato/report/design/vbFunctions.tree" });
      }

      ftree.load(new String[] {
         "/fendato/report/design/jsFunctions.tree",
         "/fendato/sree/design/jsFunctions.tree" });

      otree.clear();
      // The operator resource name is built from the suffix, giving jsOperators.tree or
      // vbOperators.tree.
      otree.load(new String[] { "/fendato/report/design/" + suffix + "Operators.tree" });
   }

   /**
    * Get the text in this component.
    * @return script text.
    */
   public String getText() {
      return text.getText();
   }

   /**
    * Set text in this component.
    * @param text the specified text.
    */
   public void setText(String text) {
      // Detaching editListener keeps a programmatic load from setting changed, auto-indenting or
      // opening completion. Because the listener misses this edit, the gutter is synced by hand.
      this.text.getDocument().removeDocumentListener(editListener);
      this.text.setText(text);

      syncLineNumbers();

      this.text.getDocument().addDocumentListener(editListener);
   }

   /**
    * Check if line numbers are visible.
    */
   public boolean isShowLineNumbers() {
      return linenum;
   }

   /**
    * Set the line numbers visible.
    */
   public void setShowLineNumbers(boolean flag) {
      // Only a real change touches the layout. The gutter is filled before it is added because
      // syncLineNumbers does nothing while linenum is false.
      if(linenum != flag) {
         linenum = flag;

         if(flag) {
            syncLineNumbers();
            textPnl.add(lineNums, BorderLayout.WEST);
         }
         else {
            textPnl.remove(lineNums);
         }

         textPnl.validate();
      }
   }

   /**
    * Check if live properties are visible.
    */
   public boolean isShowLiveProperties() {
      return liveprops;
   }

   /**
    * Set the live properties visible.
    */
   public void setShowLiveProperties(boolean flag) {
      // Acts only when the flag changes, so setScriptEnv and setPropertyTree flip liveprops first
      // to force the viewport to be reapplied.
      if(liveprops != flag) {
         liveprops = flag;

         if(flag) {
            // Once setPropertyTree has run, noliveProps keeps the custom property tree in view
            // even when live properties are requested.
            if(!noliveProps) {
               ptreeScr.setViewportView(livetree);
            }
         }
         else {
            ptreeScr.setViewportView(ptree);
         }

         ptreeScr.validate();
      }
   }

   /**
    * Set the current event. This is used to register an event variable
    * in the ScriptEnv for easier access when coding.
    * @param event the specified event object.
    */
   public void setEventObject(Object event) {
      // Takes effect at the next permanent focus gain, when focusListener puts the object into env
      // under "event".
      this.event = event;
   }

   /**
    * Check if there are any changes.
    */
   public boolean isChanged() {
      return changed;
   }

   /**
    * Set the report element for expression completion.
    * @param elem the specified report element.
    */
   public void setElement(ReportElement elem) {
      // The element's id selects the starting scope for getIds, getEditor and getReportIds, and
      // liveListener drops it from inserted paths. With null, env.getScope receives null instead.
      this.elem = elem;
   }

   /**
    * Set the script environment for expression completion.
    * @param env the specified script environment.
    */
   public void setScriptEnv(ScriptEnv env) {
      // "event" is removed from env here, so it exists only while the text holds permanent focus,
      // where focusListener adds and removes it.
      this.env = env;

      if(event != null) {
         env.put("event", event);
      }

      env.remove("event");

      // A new live tree is built over the new environment; liveListener turns a clicked path in it
      // into script text.
      livetree = new ScriptTree("");
      livetree.setModel(new ScriptTreeModel(env));
      livetree.addMouseListener(liveListener);

      // Resetting liveprops to false first makes setShowLiveProperties see a change and swap the
      // new livetree into the viewport.
      if(liveprops) {
         liveprops = false;
         setShowLiveProperties(true);
      }
   }

   /**
    * Set the property tree rows.
    * @param rows the property tree values.
    */
   public void setPropertyTree(String[] rows) {
      // Replaces all property tree content with the given rows, sets table and column icons, and
      // expands row 1.
      ptree.clearAll();

      for(int i = 0; i < rows.length; i++) {
         ptree.addLine(rows[i]);
      }

      ptree.resetModel();
      ptree.setIcons("/fendato/uql/jdbc/gui/images/table.gif",
                     "/fendato/uql/jdbc/gui/images/column.gif");
      ptree.expandRow(1);
      // Setting liveprops to true and then asking for false forces the viewport back to ptree.
      // noliveProps is set afterwards, so later requests for live properties leave ptree showing.
      liveprops = true;
      setShowLiveProperties(false);
      noliveProps = true;
   }

   /**
    * Performs an undo operation.
    */
   public void undo() {
      // A CannotUndoException, such as when no edit is left to undo, is ignored.
      try {
         undoMgr.undo();
      }
      catch(CannotUndoException ex) {
      }
   }

   /**
    * Performs a copy operation.
    */
   public void copy() {
      text.copy();
   }

   /**
    * Performs a cut operation.
    */
   public void cut() {
      text.cut();
   }

   /**
    * Performs a clear operation.
    */
   public void clear() {
      // Removes all text through cut, so the removed script ends up on the clipboard.
      text.selectAll();
      text.cut();
   }

   /**
    * Performs a paste operation.
    */
   public void paste() {
      text.paste();
   }

   /**
    * Request focus on the text area.
    */
   public void requestFocus() {
      text.requestFocus();
   }

   /**
    * Dispose the component.
    */
   public void dispose() {
      // Releases the popup window; autoComplete creates a new one if completion is used again.
      if(idWin != null) {
         idWin.setVisible(false);
         idWin.dispose();
         idWin = null;
      }
   }

   // trigger auto complete popup when clicking
   final boolean isAutoOnClick() {
      // Reads the design property auto.complete.click, default false, compared case-insensitively.
      // findID also uses it to offer completion right after whitespace.
      return DesignEnv.getProperty("auto.complete.click", "false").equalsIgnoreCase("true");
   }

   /**
    * Create the model for auto complete window. This only includes the names
    * that matches prefix.
    */
   private DefaultListModel createModel(String prefix, Object[] ids) {
      // An empty prefix admits every id, non-String ones included. A non-empty prefix admits only
      // Strings that start with it. If the only match equals the prefix, it is dropped, so "font"
      // against ids {"font"} gives an empty list and no popup.
      DefaultListModel model = new DefaultListModel();

      for(int i = 0; i < ids.length; i++) {
         if(prefix.length() == 0 ||
            (ids[i] instanceof String) && ids[i].toString().startsWith(prefix))
         {
            model.addElement(ids[i]);
         }
      }

      if(model.size() == 1 && model.get(0).equals(prefix)) {
         model.removeElementAt(0);
      }

      return model;
   }

   private Object[] getIds(Object[] ids) {
      try {
         // Starts at the element's scope and walks ids[0] through ids[length-3]; it returns the
         // names under ids[length-2], while ids[length-1] is the partial word the caller filters
         // on. For ["a","b","fo"] it descends into "a" and lists the ids of "b". It needs at least
         // two ids, and any Throwable yields an empty array.
         Object scope = env.getScope(elem == null ? null : elem.getID(), null);

         for(int i = 0; scope != null && i < ids.length-2; i++) {
            scope = env.getScope(ids[i], scope);
         }

         return env.getIds(ids[ids.length-2], scope, false);
      }
      catch(Throwable ex) {
      }

      return new Object[0];
   }

   /**
    * Check the auto complete, possibly delayed.
    */
   final void checkAutoComplete(int position, boolean force)
      throws Exception
   {
      // The delay is auto.complete.delay in milliseconds, default 300. A non-numeric value throws
      // NumberFormatException to the caller, and zero runs completion at once.
      int delay = Integer.parseInt(
         DesignEnv.getProperty("auto.complete.delay", "300"));

      if(delay == 0) {
         autoComplete(position, force);
         return;
      }

      synchronized(this) {
         // Each call replaces autoCheck with a later deadline, so only the most recent request
         // survives.
         autoCheck = new AutoCheck(
            System.currentTimeMillis() + delay + 1, position, force);
      }

      // Every call starts its own one-shot timer, but a timer acts only once the latest deadline
      // is reached, with 5 ms of slack. With delay 300, calls at t=0 and t=100 set deadlines 301
      // and then 401. The first timer fires near 300, sees 401 and does nothing; the second fires
      // near 400 and runs. Clearing autoCheck afterwards turns any remaining timers into no-ops.
      Timer timer = new Timer(delay, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            synchronized(JSTextArea.this) {
               if(autoCheck != null &&
                  System.currentTimeMillis() + 5 >= autoCheck.getTime())
               {
                  try {
                     autoComplete(autoCheck.getPosition(), autoCheck.isForce());
                  }
                  catch(Exception ex) {
                     ReportLog.print(ex);
                  }

                  autoCheck = null;
               }
            }
         }
      });

      timer.setRepeats(false);
      timer.start();
   }

   private void autoComplete(int position, boolean force) throws Exception {
      Document doc = text.getDocument();
      // autoIds is the name path before the caret, and autoEditor is a value editor when the caret
      // follows "name =". Both are kept for insertAutoComplete.
      autoIds = findID(doc, position);
      autoEditor = getEditor(doc, position);

      if(autoIds.length > 0 || force || autoEditor != null) {
         Object[] ids = new Object[0];

         // only s.^?? get report ids
         if(autoIds.length == 1) {
            // The first request only starts loading report ids in the background and gets null, so
            // no popup appears until a later check finds the cache filled.
            if((ids = getReportIds()) == null) {
               return;
            }
         }
         else if(autoIds.length > 1) {
            ids = getIds(autoIds);
         }
         else if(autoEditor == null) {
            return;
         }

         if(autoIds.length == 0) {
            currId = "";
         }
         else {
            // The last path element is the partial word. It filters the list, and
            // insertAutoComplete does not retype it.
            currId = autoIds[autoIds.length-1].toString();
         }

         DefaultListModel lmodel = createModel(currId, ids);

         // The "Edit Value" entry is offered only for JavaScript (lang 1).
         if(autoEditor != null && lang == 1) {
            lmodel.insertElementAt(Catalog.getString("Edit Value"), 0);
         }

         if(lmodel.size() > 0) {
            idLT.setModel(lmodel);
            idLT.setSelectedIndex(0);
            idLT.ensureIndexIsVisible(0);

            Rectangle r = text.modelToView(position);
            Point p = text.getLocationOnScreen();

            if(idWin == null) {
               idWin = new JWindow(Common2D.findFrame(JSTextArea.this));
               idWin.getContentPane().setLayout(new BorderLayout());
               idWin.getContentPane().add(idCR, BorderLayout.CENTER);
            }

            idWin.pack();
            Dimension size = idWin.getSize();

            // Places the popup 10 pixels right of the caret, with its bottom at the top of the
            // caret line, clamped so it never starts above screen y 0. Focus goes back to the text
            // so typing and key navigation continue there.
            int y = Math.max(0, p.y + r.y - size.height);
            idWin.setLocation(p.x + r.x + r.width + 10, y);
            idWin.setVisible(true);
            text.requestFocus();
         }
      }
   }

   final void insertAutoComplete() {
      // Choosing "Edit Value" opens the value editor, and the popup is hidden first so it does not
      // cover the editor.
      Object sel = idLT.getSelectedValue();

      if(sel.equals(Catalog.getString("Edit Value"))) {
         if(autoEditor != null) {
            if(idWin != null) {
               idWin.setVisible(false);
            }

            // the editor gives the script text of the value chosen (null if cancelled)
            sel = autoEditor.edit(this);

            if(sel == null) {
               return;
            }
         }
      }
      else if(currId.length() > 0) {
         // Only the untyped remainder is inserted: with currId "fo" and selection "font", "nt" is
         // added at the caret.
         sel = sel.toString().substring(currId.length());
      }

      Document doc = text.getDocument();

      try {
         int pos = text.getCaretPosition();
         int lpos = pos - currId.length();
         String str = sel.toString();

         // automatically put quote around the selection if inside brackets
         if(sel instanceof String && autoIds.length > 1 && lpos > 0 &&
            doc.getText(lpos-1, 1).equals("["))
         {
            // When part of the name is already typed after "[", a quote goes before it and str
            // gets a closing quote: "a[fo" becomes "a['font'". With nothing typed after "[", the
            // whole id is wrapped, so "a[" also becomes "a['font'".
            if(lpos < pos) {
               doc.insertString(lpos, "'", null);
               pos++;

               str = str + "'";
            }
            else {
               str = "'" + str + "'";
            }
         }

         // A completion ending in "()" or "[]" leaves the caret between the pair; for "getValue()"
         // the caret lands before ")".
         int offs = 0;

         if(str.endsWith("()") || str.endsWith("[]")) {
            offs = -1;
         }

         doc.insertString(pos, str, null);
         text.setCaretPosition(pos + str.length() + offs);
      }
      catch(Exception ex) {
         ReportLog.print(ex);
      }
   }

   private Object[] getReportIds() {
      if(reportIds != null) {
         return reportIds;
      }

      // Computes report-level ids at minimum priority off the event thread and stores them in
      // reportIds, which later calls return directly.
      Thread t = new Thread() {
         {
            setPriority(Thread.MIN_PRIORITY);
         };

         @Override
         public void run() {
            reportIds = env.getIds(elem == null ? null : elem.getID(), null, true);
         }
      };
      t.start();
      return null;
   }

   private void syncLineNumbers() {
      // The gutter is kept one line longer than the text, because each number ends with a newline
      // and leaves an empty last line; a difference of exactly 1 means it is in sync. For example,
      // an empty gutter (1 line) against 3 text lines gives ldiff -2, so ldiff becomes 3 and
      // numbers 1..3 are appended, leaving 4 gutter lines.
      int ldiff = lineNums.getLineCount() - text.getLineCount();

      if(!linenum || ldiff <= 1 && ldiff > 0) {
         return;
      }

      if(ldiff <= 1) {
         int lineno = lineNums.getLineCount();
         ldiff = -ldiff + 1;

         for(int i = 0; i < ldiff; i++) {
            // baseLineCnt is 0 because the gutter started with one empty line, so the number
            // written equals the gutter's current line count.
            lineNums.append((lineno + baseLineCnt) + "\n");
            lineno++;
         }
      }
      else {
         try {
            // The text lost lines, so everything from the start of gutter line text.getLineCount()
            // onward is deleted. Gutter "1\n2\n3\n" against 2 text lines is cut before "3",
            // leaving "1\n2\n" and a difference of 1.
            int idx = lineNums.getLineStartOffset(text.getLineCount());
            lineNums.replaceRange("", idx, lineNums.getText().length());
         }
         catch(BadLocationException ex) {
            ReportLog.print(ex);
         }
      }
   }

   /**
    * True when obj is a String whose first character can start a Java identifier and whose every
    * character can be part of one. liveListener uses it to choose between ".name" and "['name']".
    */
   static boolean isIdentifier(Object obj) {
      if(!(obj instanceof String)) {
         return false;
      }

      String str = (String) obj;

      for(int i = 0; i < str.length(); i++) {
         if((i == 0 && !Character.isJavaIdentifierStart(str.charAt(i))) ||
            !Character.isJavaIdentifierPart(str.charAt(i)))
         {
            return false;
         }
      }

      return true;
   }

   /**
    * Look for the identifier when auto completing.
    * @param doc the script document.
    * @param pos current text position.
    * @return list of ids or key before current position.
    */
   private Object[] findID(Document doc, int pos) throws Exception {
      // find line start
      int start = 0;

      // Only the current line is parsed; scanning back to the previous newline finds its start, or
      // 0 on the first line.
      for(int i = pos - 1; i >= 0; i--) {
         char ch = doc.getText(i, 1).charAt(0);

         if(ch == '\n') {
            start = i + 1;
            break;
         }
      }

      // quote holds the open quote character, or a space outside strings. dquote marks being
      // inside "[...]", last is where the current token starts, and vec collects the path.
      char quote = ' ';
      boolean dquote = false;
      int last = start;
      Vector vec = new Vector();
      char ch = ' ';

      for(int i = start; i < pos; i++) {
         ch = doc.getText(i, 1).charAt(0);
         char ch1 = i < pos - 1 ? doc.getText(i + 1, 1).charAt(0) : ' ';

         // comment start?
         if(quote == ' ' && ch == '/' && (ch1 == '/' || ch1 == '*')) {
            return new Object[0];
         }

         // A "." or "[" closes the current name into the path. "[" also enters bracket mode, so
         // quoted keys and numeric indexes are accepted.
         if(ch == '.' || ch == '[') {
            if(last < i) {
               vec.addElement(doc.getText(last, i - last));
            }

            if(ch == '[') {
               dquote = true;
            }

            last = i + 1;
         }
         // closing bracket, record the index as a number
         else if(dquote && ch == ']') {
            String idx = doc.getText(last, i - last);
            dquote = false;

            if(idx.length() > 0) {
               try {
                  // A numeric index such as "[2]" is stored as Integer 2, and other unquoted
                  // bracket content becomes 0.
                  vec.addElement(Integer.valueOf(idx));
               }
               catch(Exception ex) {
                  vec.addElement(new Integer(0));
               }
            }

            last = i + 1;
         }
         else if(ch == quote) {
            quote = ' ';

            if(dquote) {
               vec.addElement(doc.getText(last, i - last));
            }
            else {
               vec.removeAllElements();
            }

            last = i + 1;
         }
         else if(ch == '"' || ch == '\'') {
            quote = ch;
            last = i + 1;
         }
         else if(dquote && !Character.isJavaIdentifierPart(ch) && quote == ' ') {
            last = i;
            vec.removeAllElements();
            dquote = false;
         }
         else if(!Character.isJavaIdentifierPart(ch) &&
            (!dquote || (!Character.isDigit(ch) && quote == ' ')))
         {
            last = i + 1;
            vec.removeAllElements();
         }
      }

      // An unclosed string outside brackets yields no ids. Otherwise the trailing partial word is
      // added. If the line ends right after a separator such as "." (or after whitespace when
      // auto-on-click is on), an empty word is added so all members are offered; this is skipped
      // after brackets, parentheses, braces, ";" or a quote. For example, "a[0]." gives ["a", 0,
      // ""].
      if(quote == ' ' || dquote) {
         if(last < pos) {
            vec.addElement(doc.getText(last, pos - last));
         }
         else if(!Character.isJavaIdentifierPart(ch) &&
            (isAutoOnClick() || !Character.isSpace(ch)))
         {
            switch(ch) {
            case '{':
            case '(':
            case '}':
            case ']':
            case ')':
            case ';':
            case '\'':
               break;

            default:
               vec.addElement("");
            }
         }
      }
      else {
         vec.removeAllElements();
      }

      return vec.toArray();
   }

   private JSValueEditor getEditor(Document doc, int off)
      throws Exception
   {
      // skip spaces
      while(off > 0) {
         // Looks back over spaces and tabs for "=". For "x = " with the caret at the end, the
         // space is skipped and "=" is found; without an "=" no value editor applies.
         char ch = doc.getText(off - 1, 1).charAt(0);

         if(ch == ' ' || ch == '\t') {
            off--;
         }
         else {
            break;
         }
      }

      if(off == 0 || doc.getText(off - 1, 1).charAt(0) != '=') {
         return null;
      }

      off--;

      // skip spaces
      while(off > 0) {
         char ch = doc.getText(off - 1, 1).charAt(0);

         if(ch == ' ' || ch == '\t') {
            off--;
         }
         else {
            break;
         }
      }

      // The assignment target left of "=" is parsed like a completion path, so "Table1.colBorder"
      // gives ["Table1","colBorder"].
      Object[] ids = findID(doc, off);

      if(ids.length == 0) {
         return null;
      }

      Object obj = null;
      String cls = null;
      // ctype and cls track the nearest element on the path and the name after it, updated each
      // time a walked scope reports an element type. If the scope for "Table1" reported type
      // TableElement, cls would become "colBorder" and the map key "TableElement.colBorder".
      Object scope = env.getScope(elem == null ? null : elem.getID(), null);
      String ctype = env.getElementType(scope);

      if(ctype != null) {
         cls = (String) ids[0];
      }

      for(int i = 0;
          scope != null && i < ids.length - 1; i++)
      {
         scope = env.getScope(ids[i], scope);
         String ctype2 = env.getElementType(scope);

         if(ctype2 != null) {
            ctype = ctype2;
            cls = (String) ids[i + 1];
         }
      }

      // The property's class picks the editor first. Only when that gives none is editormap tried,
      // with the typed key and then the bare name. A null type gives no editor.
      Class ptype = env.getType(ids[ids.length-1], scope);
      JSValueEditor editor = null;

      if(ptype != null) {
         editor = getEditor(ptype);

         if(editor == null && cls != null) {
            editor = (JSValueEditor) editormap.get(ctype + "." + cls);

            if(editor == null) {
               editor = (JSValueEditor) editormap.get(cls);
            }
         }
      }

      return editor;
   }

   private JSValueEditor getEditor(Class obj) {
      // Classes are compared by identity, so only exact matches count; a subclass such as
      // DecimalFormat does not reach formatEditor. Each class is loaded on first use and kept in a
      // static field shared by all instances.
      if(obj == (colorClass == null ? (colorClass = loadClass("java.awt.Color")) : colorClass)) {
         return colorEditor;
      }
      else if(obj == (fontClass == null ? (fontClass = loadClass("java.awt.Font")) : fontClass)) {
         return fontEditor;
      }
      else if(obj == (insetsClass == null ?(insetsClass = loadClass("java.awt.Insets")) : insetsClass)) {
         return insetsEditor;
      }
      else if(obj == (dimensionClass == null ? (dimensionClass = loadClass("java.awt.Dimension")) : dimensionClass)) {
         return dimensionEditor;
      }
      else if(obj == (pointClass == null ? (pointClass = loadClass("java.awt.Point")) : pointClass)) {
         return pointEditor;
      }
      else if(obj == (positionClass == null ? (positionClass = loadClass("fendato.report.Position")) : positionClass)) {
         return positionEditor;
      }
      else if(obj == (sizeClass == null ? (sizeClass = loadClass("fendato.report.Size")) : sizeClass)) {
         return sizeEditor;
      }
      else if(obj == (tocClass == null ? (tocClass = loadClass("fendato.report.TOC")) : tocClass)) {
         return tocEditor;
      }
      else if(obj == (numberFormatClass == null ? (numberFormatClass = loadClass("java.text.NumberFormat")) : numberFormatClass)) {
         return formatEditor;
      }
      else if(obj == (dateFormatClass == null ? (dateFormatClass = loadClass("java.text.DateFormat")) : dateFormatClass)) {
         return formatEditor;
      }
      else if(obj == (formatClass == null ? (formatClass = loadClass("java.text.Format")) : formatClass)) {
         return formatEditor;
      }
      else if(obj == (presenterClass == null ? (presenterClass = loadClass("fendato.report.Presenter")) : presenterClass)) {
         return presenterEditor;
      }
      else if(obj == (imageClass == null ? (imageClass = loadClass("java.awt.Image")) : imageClass)) {
         return imageEditor;
      }
      else if(obj == (doubleArrayClass == null ? (doubleArrayClass = loadClass("[D")) : doubleArrayClass)) {
         return doublesEditor;
      }
      else if(obj == (objectArrayClass == null ? (objectArrayClass = loadClass("[Ljava.lang.Object;")) : objectArrayClass) ||
         obj == (stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass))
      {
         return stringsEditor;
      }
      else if(obj == (intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass)) {
         return intsEditor;
      }

      return null;
   }

   /**
    * A missing class surfaces as NoClassDefFoundError, an Error, so field initializers and
    * getEditor need no checked-exception handling.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * A pending debounced completion: time is the absolute deadline in milliseconds, position is
    * the caret offset, and force is true for click-triggered checks.
    */
   static class AutoCheck {
      public AutoCheck(long time, int position, boolean force) {
         this.time = time;
         this.position = position;
         this.force = force;
      }

      public long getTime() {
         return time;
      }

      public int getPosition() {
         return position;
      }

      public boolean isForce() {
         return force;
      }

      long time;
      int position;
      boolean force;
   }

   /**
    * Clicking a popup entry inserts it. idWin exists whenever the list is visible, because the
    * list is shown only inside it.
    */
   MouseListener selListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
         if(idWin.isVisible()) {
            insertAutoComplete();
         }
      }
   };

   /**
    * Pressing on a reference tree inserts that tree's selected value at the caret.
    */
   MouseListener mouseListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
         ScriptTree tree = (ScriptTree) e.getSource();
         String txt = tree.getSelectedValue();

         if(txt != null) {
            try {
               text.getDocument().insertString(
                  text.getCaretPosition(), txt, null);
            }
            catch(Exception ex) {
               ReportLog.print(ex);
            }
         }
      }
   };

   MouseListener liveListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
         JTree tree = (JTree) e.getSource();
         TreePath path = tree.getSelectionPath();

         if(path != null) {
            // Skips the root at index 0 and the element's own id, then joins the names with "." or
            // "['...']". The path root, Table1, data, "my col" with element Table1 builds
            // "data['my col']".
            Object[] vals = path.getPath();
            String txt = "";

            for(int i = 1; i < vals.length; i++) {
               // skip the element's own id at the top level
               if(i == 1 && elem != null && elem.getID().equals(vals[i])) {
                  continue;
               }

               if(txt.length() > 0) {
                  if(isIdentifier(vals[i])) {
                     txt = txt + "." + vals[i];
                  }
                  else {
                     txt = txt + "['" + vals[i] + "']";
                  }
               }
               else {
                  txt = txt + vals[i];
               }
            }

            try {
               text.getDocument().insertString(
                  text.getCaretPosition(), txt, null);
            }
            catch(Exception ex) {
               ReportLog.print(ex);
            }
         }
      }
   };

   MouseListener clickListener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
         // Each press in the text hides the popup. With auto-on-click enabled, a forced check then
         // runs at the caret.
         try {
            if(idWin != null) {
               idWin.setVisible(false);
            }

            if(env != null && isAutoOnClick()) {
               checkAutoComplete(text.getCaretPosition(), true);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }
   };

   KeyListener keyListener = new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent evt) {
         // Ctrl+Z undoes the last edit and hides the popup, whose candidates no longer match the
         // text.
         if(evt.getKeyCode() == KeyEvent.VK_Z && evt.isControlDown()) {
            undo();

            if(idWin != null) {
               idWin.setVisible(false);
            }
         }
         else if(idWin != null && idWin.isVisible()) {
            // The accepting keys come from auto.complete.keys, default "TAB;ENTER", matched by
            // substring. Consuming the event keeps the tab or newline out of the text.
            String keys = DesignEnv.getProperty("auto.complete.keys", "TAB;ENTER");
            boolean tab = keys.indexOf("TAB") >= 0;
            boolean enter = keys.indexOf("ENTER") >= 0;
            boolean space = keys.indexOf("SPACE") >= 0;

            if(tab && evt.getKeyCode() == KeyEvent.VK_TAB ||
               enter && evt.getKeyCode() == KeyEvent.VK_ENTER ||
               space && evt.getKeyCode() == KeyEvent.VK_SPACE)
            {
               insertAutoComplete();
               evt.consume();
            }
            else if(evt.getKeyCode() == KeyEvent.VK_UP) {
               // Up and Down move through the list and are consumed so the caret stays put; the
               // selection stops at the first and last entries.
               int index = idLT.getSelectedIndex();

               if(index > 0) {
                  idLT.setSelectedIndex(index - 1);
                  idLT.ensureIndexIsVisible(index - 1);
               }

               evt.consume();
            }
            else if(evt.getKeyCode() == KeyEvent.VK_DOWN) {
               int index = idLT.getSelectedIndex();
               int size =  idLT.getModel().getSize();

               if(index < size - 1) {
                  idLT.setSelectedIndex(index + 1);
                  idLT.ensureIndexIsVisible(index + 1);
               }

               evt.consume();
            }
            else {
               // Any other key hides the popup; if it types a single character, editListener may
               // open completion again.
               idWin.setVisible(false);
            }
         }
      }
   };

   DocumentListener editListener = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
         // Any insertion marks the script changed and hides the popup.
         changed = true;
         syncLineNumbers();

         if(idWin != null) {
            idWin.setVisible(false);
         }

         // pasting?
         if(e.getLength() != 1) {
            return;
         }

         final Document doc = e.getDocument();

         try {
            char ch = doc.getText(e.getOffset(), e.getLength()).charAt(0);

            // A typed newline copies the previous line's leading whitespace. v ends at that line's
            // first non-blank character, so "  foo" followed by Enter adds two spaces after the
            // newline; a whitespace-only line copies all of itself.
            if(ch == '\n') {
               int v = e.getOffset();
               int least = 0;

               for(int i = e.getOffset() - 1; i >= 0; i--) {
                  ch = doc.getText(i, 1).charAt(0);

                  if(ch == '\n') {
                     least = i + 1;
                     break;
                  }
                  else if(ch != ' ' && ch != '\t') {
                     v = i;
                  }
               }

               if(v > least) {
                  final int pos1 = e.getOffset() + 1;
                  final String str = doc.getText(least, v - least);
                  // The indent is inserted later because a Swing document refuses to be changed
                  // from inside its own listener notification.
                  SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                        try {
                           doc.insertString(pos1, str, null);
                        }
                        catch(Exception ex) {
                        }
                     }
                  });
               }

               return;
            }
            else if(env != null &&
                    DesignEnv.getProperty("auto.complete", "true").equals("true"))
            {
               // Completion is checked at the offset just after the typed character, if
               // auto.complete (default "true") allows it.
               checkAutoComplete(e.getOffset() + 1, false);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex);
         }
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
         // Deletions and attribute changes only resync the gutter; they never open completion.
         syncLineNumbers();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
         syncLineNumbers();
      }
   };

   FocusListener focusListener = new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent evt) {
         // The event variable exists in env only while the text holds permanent focus; temporary
         // focus changes leave env alone.
         if(!evt.isTemporary() && env != null && event != null) {
            env.put("event", event);
         }
      }

      @Override
      public void focusLost(FocusEvent evt) {
         if(!evt.isTemporary()) {
            if(env != null) {
               env.remove("event");
            }

            if(idWin != null && idWin.isVisible()) {
               // Deferred so the new focus owner is known first; the popup stays if focus moved to
               // its list.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // in case focus went to idWin
                     if(idWin != null && !text.hasFocus() && !idLT.hasFocus())
                     {
                        idWin.setVisible(false);
                     }
                  }
               });
            }
         }
      }
   };

   /**
    * checkAutoComplete and its timers read and write autoCheck under the JSTextArea monitor.
    */
   AutoCheck autoCheck = null;
   ScriptEnv env = null;
   ReportElement elem = null;
   boolean changed = false;
   Object[] reportIds = null; // cache of report ids
   JList idLT = new JList();
   JScrollPane idCR;
   JWindow idWin;
   /**
    * The partial word before the caret at the last completion; insertAutoComplete uses its length
    * to skip typed characters and place quotes.
    */
   String currId = "";
   Object[] autoIds = new Object[0];
   JSValueEditor autoEditor = null;

   Object event = null; // current event object

   ScriptTree ptree, ftree, otree;
   JTree livetree;
   JScrollPane ptreeScr;
   JTextArea text = new JTextArea(6, 30);
   JTextArea lineNums = new JTextArea(6, 4);
   /**
    * An empty JTextArea reports one line, so this is 0 and the first number written is 1.
    */
   int baseLineCnt = 1 - lineNums.getLineCount();
   JPanel textPnl = new JPanel();
   UndoManager undoMgr = new UndoManager();
   boolean linenum = false;
   boolean liveprops = false;
   boolean noliveProps = false;
   int lang = 1; // 1: JavaScript, 2: VBScript
   /**
    * Value editors, one instance each, reused across edits. The numeric editors differ in field
    * labels, title and the last flag, which is true only for Position and Size.
    */
   JSValueEditor colorEditor = new JSColorEditor();
   JSValueEditor fontEditor = new JSFontEditor();
   JSValueEditor insetsEditor
      = new JSNumbersEditor(new String[] { "Top", "Left", "Bottom", "Right" },
                            "Insets", false);
   JSValueEditor dimensionEditor
      = new JSNumbersEditor(new String[] { "Width", "Height" },
                            "Dimension", false);
   JSValueEditor pointEditor
      = new JSNumbersEditor(new String[] { "X", "Y" },
                            "Point", false);
   JSValueEditor positionEditor
      = new JSNumbersEditor(new String[] { "X", "Y" },
                            "Position", true);
   JSValueEditor sizeEditor
      = new JSNumbersEditor(new String[] { "Width", "Height" },
                            "Size", true);
   JSValueEditor tocEditor = new JSTOCEditor();
   JSValueEditor formatEditor = new JSFormatEditor();
   JSValueEditor imageEditor = new JSImageEditor();
   JSValueEditor doublesEditor = new JSArrayEditor(double.class);
   JSValueEditor stringsEditor = new JSArrayEditor(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
   JSValueEditor intsEditor = new JSArrayEditor(int.class);
   JSValueEditor presenterEditor = new JSPresenterEditor();
   JSValueEditor alignmentEditor = new JSAlignmentEditor();
   JSValueEditor lineEditor = new JSLineEditor();
   JSValueEditor chartTypeEditor = new JSChartTypeEditor();
   /**
    * Filled in the constructor and consulted only when the property's class maps to no editor.
    */
   Hashtable editormap = new Hashtable(); // property name -> editor

   /**
    * Class handles loaded lazily for getEditor(Class) and shared by all instances; stringClass
    * also feeds the stringsEditor initializer.
    */
   static Class colorClass;
   static Class fontClass;
   static Class insetsClass;
   static Class dimensionClass;
   static Class pointClass;
   static Class positionClass;
   static Class sizeClass;
   static Class tocClass;
   static Class numberFormatClass;
   static Class dateFormatClass;
   static Class formatClass;
   static Class presenterClass;
   static Class imageClass;
   static Class doubleArrayClass;
   static Class objectArrayClass;
   static Class stringArrayClass;
   static Class intArrayClass;
   static Class stringClass;
}
