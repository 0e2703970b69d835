package fendato.util.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import fendato.report.internal.ReportScriptEnv;
import fendato.report.internal.ScriptEnv;

/**
 * A script editor: the script's text beside a list of what it may use (properties and user
 * functions); double-clicking an item inserts its expression at the caret.
 */
public class ScriptPanel extends JPanel {
   public ScriptPanel() {
      super(new BorderLayout());
      JList list = new JList(items);
      list.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            int idx = list.getSelectedIndex();

            if(e.getClickCount() == 2 && idx >= 0) {
               text.insert(exprs.get(idx).toString(), text.getCaretPosition());
            }
         }
      });
      add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(list),
         scroll = new JScrollPane(text)), BorderLayout.CENTER);
      text.getDocument().addUndoableEditListener(undos);
      text.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            changed = true;
         }

         public void removeUpdate(DocumentEvent e) {
            changed = true;
         }

         public void changedUpdate(DocumentEvent e) {
         }
      });
      // ctrl-space after "name =" opens the value editor of the name's type
      text.getInputMap().put(KeyStroke.getKeyStroke("control SPACE"), "valueEditor");
      text.getActionMap().put("valueEditor", new javax.swing.AbstractAction() {
         public void actionPerformed(java.awt.event.ActionEvent e) {
            try {
               JSValueEditor editor = getEditor(text.getDocument(), text.getCaretPosition());
               String val = editor == null ? null : editor.edit(ScriptPanel.this);

               if(val != null) {
                  text.insert(val, text.getCaretPosition());
               }
            }
            catch(Exception ex) {
               ex.printStackTrace();
            }
         }
      });
   }

   public javax.swing.text.JTextComponent getTextComponent() {
      return text;
   }

   /**
    * Undo the last edit of the script.
    */
   public void undo() {
      if(undos.canUndo()) {
         undos.undo();
      }
   }

   /**
    * Show the line numbers beside the script.
    */
   public void setShowLineNumbers(boolean show) {
      if(lineListener != null) {
         text.getDocument().removeDocumentListener(lineListener);
         lineListener = null;
      }

      if(!show) {
         scroll.setRowHeaderView(null);
         return;
      }

      JTextArea lines = new JTextArea();
      lines.setEditable(false);
      lines.setBackground(java.awt.Color.lightGray);
      lines.setFont(text.getFont());
      Runnable count = () -> {
         StringBuilder buf = new StringBuilder();

         for(int i = 1; i <= text.getLineCount(); i++) {
            buf.append(i).append('\n');
         }

         lines.setText(buf.toString());
      };
      count.run();
      lineListener = new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            javax.swing.SwingUtilities.invokeLater(count);
         }

         public void removeUpdate(DocumentEvent e) {
            javax.swing.SwingUtilities.invokeLater(count);
         }

         public void changedUpdate(DocumentEvent e) {
         }
      };
      text.getDocument().addDocumentListener(lineListener);
      scroll.setRowHeaderView(lines);
   }

   /**
    * List the properties of the objects in the environment (with the values they have now).
    */
   public void setShowLiveProperties(boolean live) {
      this.live = live;
   }

   /**
    * List the functions of tree resources (each line a row of setPropertyTree).
    */
   public void setFunctionTree(String[] resources) {
      loadTree(resources);
   }

   public void setOperatorTree(String[] resources) {
      loadTree(resources);
   }

   private void loadTree(String[] resources) {
      for(int i = 0; i < resources.length; i++) {
         java.io.InputStream in = getClass().getResourceAsStream(resources[i]);

         if(in == null) {
            continue;
         }

         try(java.io.BufferedReader reader = new java.io.BufferedReader(
            new java.io.InputStreamReader(in, "UTF-8")))
         {
            setPropertyTree(reader.lines().toArray(String[]::new));
         }
         catch(java.io.IOException ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * The event object the script is run with, named "event" in its environment.
    */
   public void setEventObject(Object event) {
      this.event = event;

      if(env != null) {
         env.put("event", event);
      }
   }

   /**
    * @param expression true if the text is an expression, not statements.
    * @param debug true to run the script in the panel.
    * @param global true if the script is a report's global script.
    */
   public ScriptPanel(boolean expression, boolean debug, boolean global) {
      this();
      this.expression = expression;
   }

   /**
    * @param desc the title of the panel.
    */
   public ScriptPanel(boolean expression, boolean debug, boolean global, String desc) {
      this(expression, debug, global);
      setTitle(desc);
   }

   public ScriptPanel(String desc) {
      this();
      setTitle(desc);
   }

   public void setTitle(String title) {
      this.title = title;
      setBorder(title == null ? null : new TitledBorder(title));
   }

   public String getTitle() {
      return title;
   }

   public void setScriptEnv(ReportScriptEnv env) {
      this.env = env;
   }

   /**
    * Check the script; a syntax error is thrown.
    */
   public void check() throws Exception {
      ScriptEnv senv = env == null ? new ScriptEnv() : env;
      String script = getText();
      senv.compile(expression ? "(" + script + "\n)" : script);
   }

   public boolean isChanged() {
      return changed;
   }

   public void setChanged(boolean changed) {
      this.changed = changed;
   }

   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      text.setEnabled(enabled);
   }

   /**
    * The names of an object's properties in the environment.
    */
   protected Object[] getIds(Object id, Object id2, boolean all) {
      return env == null ? new Object[0] : env.getIds(id, env.getScope(id2, null), all);
   }

   /**
    * The dotted name path ending at an offset of the text, e.g. {"table1", "font"} for
    * "table1.font" or "table1['font']".
    */
   protected Object[] findID(Document doc, int off) throws Exception {
      String str = doc.getText(0, off);
      int start = off;

      while(start > 0) {
         char ch = str.charAt(start - 1);

         if(Character.isJavaIdentifierPart(ch) || ch == '.' || ch == '[' || ch == ']' ||
            ch == '\'' || ch == '"')
         {
            start--;
         }
         else {
            break;
         }
      }

      java.util.List ids = new java.util.ArrayList();

      for(String part : str.substring(start).split("[.\\[\\]'\"]+")) {
         if(part.length() > 0) {
            ids.add(part);
         }
      }

      return ids.toArray();
   }

   protected boolean isIdentifier(Object id) {
      String str = id == null ? "" : id.toString();

      if(str.length() == 0 || !Character.isJavaIdentifierStart(str.charAt(0))) {
         return false;
      }

      for(int i = 1; i < str.length(); i++) {
         if(!Character.isJavaIdentifierPart(str.charAt(i))) {
            return false;
         }
      }

      return true;
   }

   /**
    * The value editor at an offset of the text, or null.
    */
   protected JSValueEditor getEditor(Document doc, int off) throws Exception {
      return null;
   }

   protected Object getCurrentId() {
      return null;
   }

   protected String getType(Object id, Object id2) {
      return null;
   }

   protected Object[] getGlobalIds() {
      return null;
   }

   protected String getLiveProperty(Object[] ids) {
      return null;
   }

   public void dispose() {
   }

   /**
    * Set the properties listed: each row a header, or "\tlabel\texpression".
    */
   public void setPropertyTree(String[] rows) {
      for(int i = 0; i < rows.length; i++) {
         if(rows[i] == null) {
            continue;
         }

         String[] parts = rows[i].split("\t");

         if(parts.length >= 3) {
            add(parts[1], parts[2]);
         }
         else {
            add(rows[i], "");
         }
      }
   }

   /**
    * Add user functions (by name) to the list.
    */
   public void addUserFunctions(Object[] functions) {
      for(int i = 0; i < functions.length; i++) {
         add(functions[i] + "()", functions[i] + "()");
      }
   }

   private void add(String label, String expr) {
      items.addElement(label);
      exprs.addElement(expr);
   }

   public String getText() {
      return text.getText();
   }

   public void setText(String script) {
      text.setText(script == null ? "" : script);
      changed = false;
   }

   protected ReportScriptEnv env;
   protected java.awt.Window idWin;
   protected Object event;
   private String title;
   private boolean expression;
   private boolean changed;
   protected JTextArea text = new JTextArea(12, 40);
   private JScrollPane scroll;
   private DocumentListener lineListener;
   private javax.swing.undo.UndoManager undos = new javax.swing.undo.UndoManager();
   private boolean live = true;
   private DefaultListModel items = new DefaultListModel();
   private DefaultListModel exprs = new DefaultListModel();
}
