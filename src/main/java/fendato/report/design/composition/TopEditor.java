/*
 * Provides an inline editor panel that switches, through a CardLayout, between a plain text editor
 * and an expression editor that has a SQL toggle, a script-dialog button and a help hint. editText
 * and editExpression each stop any edit in progress, reset the previous editor, show the matching
 * card and hand the value and PropertyChangeListener to it, tracking it in current. Both editors
 * wrap a ValueEditor2, whose commit reports the trimmed text and then resets the whole TopEditor
 * through reset(). The expression editor intercepts that report and re-fires it as an
 * "__EXPRESSION" event carrying the old ColumnRef and an updated clone.
 */
package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.report.design.BindingScriptDialog;
import fendato.uql.ColumnSelection;
import fendato.uql.asset.ColumnRef;
import fendato.uql.asset.internal.TableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;
import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.ExpressionRef;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * TopEditor is a custom editor for editing values, it includes an expression
 * editor and a text editor.
 */
public class TopEditor extends JPanel {
   public TopEditor(WSContext ctx) {
      this.context = ctx;

      setLayout(new BorderLayout(0, 0));

      card = new CardLayout();
      editpane.setLayout(card);
      add(editpane, BorderLayout.CENTER);
      texteditor = new TextEditor();
      expeditor = new ExpressionEditor();
      // The card names "__NAME" and "__EXPRESSION" are the same strings the two editors use as
      // their event names.
      editpane.add(texteditor, "__NAME");
      editpane.add(expeditor, "__EXPRESSION");
      // The west label is a fixed 25 by 15; it is blank for text and shows "=" for expressions.
      equalLabel.setPreferredSize(new Dimension(25, 15));
      equalLabel.setFont(new Font("Dialog", Font.BOLD, 12));
      equalLabel.setHorizontalAlignment(JLabel.CENTER);
      add(equalLabel, BorderLayout.WEST);
   }

   /**
    * Edit text.
    */
   public void editText(String text, PropertyChangeListener listener) {
      // stopEditing comes first so the editor still shown can deliver its pending value to its own
      // listener before reset0 clears that listener.
      stopEditing();
      reset0();
      card.show(editpane, "__NAME");
      current = texteditor;
      current.setPropertyChangeListener(listener);
      // A null text shows an empty, non-editable field, because TextEditor.editValue ties
      // editability to a non-null value.
      current.editValue(text);
      equalLabel.setText("");
   }

   /**
    * Edit expression.
    */
   public void editExpression(ColumnRef newc,
                              PropertyChangeListener listener) {
      stopEditing();
      reset0();
      card.show(editpane, "__EXPRESSION");
      current = expeditor;
      current.setPropertyChangeListener(listener);
      current.editValue(newc);
      equalLabel.setText("=");
   }

   /**
    * Also reached when a ValueEditor2 commits, so every commit ends with no current editor and the
    * context told to edit nothing.
    */
   public void reset() {
      reset0();
      context.editText(null, null, null);
   }

   private void reset0() {
      // The editor's reset() clears its listener and value before current is dropped, so a later
      // commit from it reaches no listener.
      if(current != null) {
         current.reset();
         current = null;
      }
   }

   public void requestFocus() {
      super.requestFocus();

      if(current != null) {
         current.requestFocus();
      }
   }

   public boolean isExpression() {
      // False after a reset, when current is null.
      return current == expeditor;
   }

   /**
    * Stop editing.
    */
   public void stopEditing() {
      if(current != null) {
         current.stopEditing();
      }
   }

   /**
    * @see fendato.report.design.composition.ValueEditor
    */
   private class ValueEditor2 extends ValueEditor {
      public ValueEditor2(String event) {
         super(event);
      }

      /**
       * Hide editor.
       */
      public void hideEditor() {
         // Replaces the base behaviour of removing the field from its parent: the field stays in
         // its card and the whole TopEditor is reset instead.
         TopEditor.this.reset();
      }

      /**
       * Overridden method of ValueEditor.
       * @see fendato.report.design.composition.ValueEditor
       */
      protected void stopEditing(boolean traverse, boolean right) {
         // Unlike the base class, the text is trimmed and the listener fires before hideEditor,
         // whose reset() would otherwise have set the listener to null.
         String nval = getText().trim();
         PropertyChangeListener listener = this.listener;
         String event = this.event;

         // Event names gain a suffix on traversal: "__NAME" becomes "__NAME_right__" on Tab and
         // "__NAME_next__" on Enter, while Escape sends the bare name together with the current
         // text.
         if(traverse) {
            if(right) {
               event += "_" + RIGHT_SUFFIX;
            }
            else {
               event += "_" + NEXT_SUFFIX;
            }
         }

         if(listener != null) {
            listener.propertyChange(new PropertyChangeEvent(
               this, event, oval, nval));
         }

         hideEditor();
      }
   }

   /**
    * Base class of the editors shown in the card panel.
    */
   private abstract class AbstractEditor extends JPanel {
      /**
       * Set value.
       */
      public abstract void editValue(Object val);

      /**
       * Set property change listener.
       */
      public abstract void setPropertyChangeListener(PropertyChangeListener l);

      /**
       * Get property change listener.
       */
      public abstract PropertyChangeListener getPropertyChangeListener();

      /**
       * Stop editing.
       */
      public abstract void stopEditing();

      /**
       * Reset, setPropertyChangeListener(null) and editValue(null).
       */
      public void reset() {
         setPropertyChangeListener(null);
         editValue(null);
      }
   }

   private class TextEditor extends AbstractEditor {
      public TextEditor() {
         setLayout(new BorderLayout());
         editor = new ValueEditor2("__NAME");
         add(editor, BorderLayout.CENTER);
      }

      public void setPropertyChangeListener(PropertyChangeListener listener) {
         editor.setPropertyChangeListener(listener);
      }

      public PropertyChangeListener getPropertyChangeListener() {
         return editor.getPropertyChangeListener();
      }

      public void editValue(Object val) {
         // The cast requires a String or null; null shows "" and disables editing through the val
         // != null check on the original argument.
         String val2 = (String) val;
         val2 = val2 == null ? "" : val2;

         editor.showEditor(val2);
         editor.setEditable(val != null);
      }

      public void stopEditing() {
         editor.stopEditing();
      }

      public void requestFocus() {
         super.requestFocus();
         editor.requestFocus();
      }

      private ValueEditor editor;
   }

   /**
    * Listens to its own ValueEditor2 so that raw text commits become column edits before they
    * reach the outer listener kept in the listener field.
    */
   private class ExpressionEditor extends AbstractEditor
      implements PropertyChangeListener
   {
      public ExpressionEditor() {
         setLayout(new BorderLayout());
         editor = new ValueEditor2("__EXPRESSION");
         add(editor, BorderLayout.CENTER);

         sbutton = Common2D.createToolButton(this,
            "/fendato/report/design/composition/images/js.gif", false);
         add(sbutton, BorderLayout.WEST);

         JPanel bpanel = new JPanel();
         bpanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
         editB = new JButton("...");
         hlabel = new JLabel(" ? ");
         hlabel.setToolTipText(Catalog.getCatalog().getString(
            "common.report.composition.expressionHelp"));
         bpanel.add(editB);
         bpanel.add(hlabel);
         add(bpanel, BorderLayout.EAST);

         editB.setPreferredSize(new Dimension(25, editor.getPreferredSize().
            height));
         // align button with text field
         sbutton.setPreferredSize(new Dimension(sbutton.getPreferredSize().width, 12));
         // sql.gif serves as the selected and rollover-selected icon, so the toggle's look shows
         // whether the expression is marked SQL.
         Image image = Tool.getImage(this,
            "/fendato/report/design/composition/images/sql.gif");
         sbutton.setSelectedIcon(new ImageIcon(image));
         sbutton.setRolloverSelectedIcon(new ImageIcon(image));

         editB.addActionListener(editListener);
      }

      public void propertyChange(PropertyChangeEvent e) {
         // Any event name starting with "__EXPRESSION" is accepted, so suffixed Tab and Enter
         // commits count too, yet the re-fired event is always plain "__EXPRESSION"; nothing is
         // sent without a column being edited or an outer listener.
         if(!e.getPropertyName().startsWith("__EXPRESSION") || ocolumn == null ||
            listener == null) {
            return;
         }

         String oval = e.getOldValue().toString();
         String nval = e.getNewValue().toString();

         // A commit counts as a change when the text differs or the toggle disagrees with the
         // column's SQL flag, so flipping only the toggle still produces an event.
         boolean changed = !Tool.equals(oval, nval) ||
            sbutton.isSelected() != ocolumn.isSQL();

         if(!changed) {
            return;
         }

         // The listener gets ocolumn as the old value and the clone as the new one, and both end
         // with the new expression text and SQL flag.
         ColumnRef newc = (ColumnRef) ocolumn.clone();
         ExpressionRef oref = (ExpressionRef) ocolumn.getDataRef();
         ExpressionRef nref = (ExpressionRef) newc.getDataRef();

         // update the expression of both the old and the new column
         oref.setExpression(nval);
         nref.setExpression(nval);

         ocolumn.setSQL(sbutton.isSelected());
         newc.setSQL(sbutton.isSelected());

         PropertyChangeEvent evt = new PropertyChangeEvent(this,
            "__EXPRESSION", ocolumn, newc);
         listener.propertyChange(evt);
      }

      public void setPropertyChangeListener(PropertyChangeListener listener) {
         this.listener = listener;
      }

      public PropertyChangeListener getPropertyChangeListener() {
         return editor.getPropertyChangeListener();
      }

      public void editValue(Object val) {
         this.ocolumn = (ColumnRef) val;
         // The column's data ref must be an ExpressionRef; a null column shows "" and leaves the
         // SQL toggle unselected.
         ExpressionRef ref = ocolumn == null ? null :
            (ExpressionRef) ocolumn.getDataRef();
         String nval = ref == null ? "" : ref.getExpression();
         editor.showEditor(nval);
         // Re-registers this editor as the field's listener on every call, including the
         // editValue(null) made by reset(), so commits keep routing through propertyChange.
         editor.setPropertyChangeListener(this);

         boolean onSQLColumn = ocolumn != null && ocolumn.isSQL();
         sbutton.setSelected(onSQLColumn);
      }

      public void requestFocus() {
         super.requestFocus();
         editor.requestFocus();
      }

      public void stopEditing() {
         editor.stopEditing();
      }

      ActionListener editListener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            String proot = null;
            // A script scope is used only when exactly one object is selected and its type is 4;
            // its name is then looked up again through the context.
            List vec = context.getSelectedObjects();

            if(vec.size() == 1) {
               WSObject obj = (WSObject) vec.get(0);

               if(obj.getType() == 4) {
                  proot = obj.getName();
               }
            }

            ColumnSelection columns = new ColumnSelection();

            if(proot != null) {
               WSObject obj = (WSObject) context.getObject(proot);
               WSAssemblyInfo info = obj.info;
               ColumnSelection ccolumns = null;

               // for a table, use its private column selection
               if(info instanceof TableAssemblyInfo) {
                  ccolumns = ((TableAssemblyInfo) info).getPrivateColumnSelection();
               }

               // Expression columns are skipped; each remaining column is offered by its alias, or
               // by attribute name when the alias is null or empty, e.g. alias "" with attribute
               // "price" adds "price".
               for(int i = 0; i < ccolumns.getAttributeCount(); i++) {
                  ColumnRef col = (ColumnRef) ccolumns.getAttribute(i);

                  if(col.isExpression()) {
                     continue;
                  }

                  String name = col.getAlias();
                  name = name == null || name.length() == 0 ? col.getAttribute() : name;
                  columns.addAttribute(new AttributeRef(null, name));
               }
            }

            // The dialog gets the column list and the current SQL toggle state and starts from the
            // field's text; on OK the script only replaces that text, and the change is reported
            // later when the field itself commits.
            final BindingScriptDialog scriptD =
               new BindingScriptDialog(TopEditor.this, columns,
                  sbutton.isSelected(), true);
            scriptD.setScript(editor.getText());
            scriptD.setModal(true);
            scriptD.setActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent e) {
                  if(scriptD.isOK()) {
                     editor.setText(scriptD.getScript());
                  }
               }
            });

            Tool.show(scriptD);
         }
      };

      private ColumnRef ocolumn;
      private PropertyChangeListener listener;
      private ValueEditor editor;
      private JToggleButton sbutton;
      private JLabel hlabel;
      private JButton editB;
   }

   private WSContext context;
   private AbstractEditor current;
   private AbstractEditor expeditor;
   private AbstractEditor texteditor;
   private JPanel editpane = new JPanel();
   private CardLayout card;
   private JLabel equalLabel = new JLabel("");
}
