/*
 * A Swing panel that edits the value of one query value node in a way that suits its value kind. A
 * CardLayout holds one editor per value kind, plus a variable-name field and a blank card.
 * showEditor loads the node into the matching card, and setListener writes the card's contents
 * back into the node. Typing goes through FieldChangeListener, which unchecks null and marks the
 * editor changed. The variable and null check boxes switch the editing mode. Listeners are
 * detached, and ignoreSet is raised, while fields are filled by code, so that loading a node does
 * not count as an edit.
 */
package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.schema.BooleanValue;
import fendato.uql.schema.ByteValue;
import fendato.uql.schema.CharacterValue;
import fendato.uql.schema.DateValue;
import fendato.uql.schema.DoubleValue;
import fendato.uql.schema.EnumType;
import fendato.uql.schema.EnumValue;
import fendato.uql.schema.FloatValue;
import fendato.uql.schema.IntegerValue;
import fendato.uql.schema.LongValue;
import fendato.uql.schema.ShortValue;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.TimeInstantValue;
import fendato.uql.schema.TimeValue;
import fendato.uql.schema.UserDefinedType;
import fendato.uql.schema.XTypeNode;
import fendato.uql.schema.XValueNode;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;
import fendato.util.gui.JTextField2;
import fendato.util.gui.NumField;
import fendato.widget.DateCombo;
import fendato.widget.DateTimeCombo;
import fendato.widget.TimeSpinner;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * XValueTypedEditor is used to edit a value node based on its type.
 */
public class XValueTypedEditor extends JPanel {
   /**
    * Constructor of XValueTypedEditor.
    */
   public XValueTypedEditor() {
      // Field initializers further down have already run at this point, so editorPane, upB, downB
      // and every editor exist before the body uses them.
      super();
      catalog = Catalog.getCatalog();
      // msg1 is the localized message shown when variable mode is applied with a blank name.
      msg1 = catalog.getString("designer.qb.common.valNameEmpty");
      // These three controls are built here rather than at their declarations because their labels
      // come from the catalog.
      varCB = new JCheckBox(catalog.getString("Variable"));
      nullCB = new JCheckBox(catalog.getString("null"));
      setB = new JButton(catalog.getString("Apply"));

      this.setLayout(new BorderLayout());
      this.setBorder(new TitledBorder(catalog.getString("Value")));
      // The editor cards sit on top, and the row with the move buttons and the command buttons
      // sits at the bottom.
      this.add(editorPane, BorderLayout.NORTH);

      upB.setPreferredSize(new Dimension(20, 20));
      downB.setPreferredSize(new Dimension(20, 20));

      JPanel moveB = new JPanel();
      moveB.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 3));
      moveB.add(upB);
      moveB.add(downB);

      JPanel cmdB = new JPanel();
      cmdB.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 3));
      cmdB.add(nullCB);
      cmdB.add(varCB);
      cmdB.add(setB);
      // Apply passes a real event to setListener, so the node is written and the action listeners
      // registered on this editor are also fired.
      setB.addActionListener(setListener);

      JPanel cmdP = new JPanel();
      cmdP.setLayout(new BorderLayout());
      cmdP.add(moveB, BorderLayout.WEST);
      cmdP.add(cmdB, BorderLayout.EAST);

      this.add(cmdP, BorderLayout.SOUTH);

      // Card names must equal the strings returned by XValueNode.getType(), because showEditor
      // shows the card named by the node's type. CardLayout.show does nothing for a name it does
      // not know.
      editorPane.setLayout(editorLO);
      editorPane.add(new JLabel(" "), "null");
      editorPane.add(stringTF, "string");
      editorPane.add(booleanCB, "boolean");
      editorPane.add(floatTF, "float");
      editorPane.add(doubleTF, "double");
      editorPane.add(charTF, "char");
      editorPane.add(byteTF, "byte");
      editorPane.add(shortTF, "short");
      editorPane.add(integerTF, "integer");
      editorPane.add(longTF, "long");
      editorPane.add(datetimeCB, "timeInstant");
      editorPane.add(dateCB, "date");
      editorPane.add(timeSP, "time");
      // The enum combo starts empty; showEditor gives it the choices of an EnumType.
      editorPane.add(enumCB, "enum");

      JPanel varP = new JPanel();
      varP.setLayout(new BorderLayout(0, 0));
      varP.add(new JLabel("$("), BorderLayout.WEST);
      varP.add(varTF, BorderLayout.CENTER);
      varP.add(new JLabel(")"), BorderLayout.EAST);
      // The variable card frames the name field between "$(" and ")" labels, so the user types
      // only the bare name.
      editorPane.add(varP, "variable");

      // Action events from every editor commit through setListener with a non-null event, so they
      // also fire the action listeners.
      varTF.addActionListener(setListener);
      stringTF.addActionListener(setListener);
      floatTF.addActionListener(setListener);
      doubleTF.addActionListener(setListener);
      charTF.addActionListener(setListener);
      byteTF.addActionListener(setListener);
      shortTF.addActionListener(setListener);
      integerTF.addActionListener(setListener);
      longTF.addActionListener(setListener);
      booleanCB.addActionListener(setListener);
      datetimeCB.addActionListener(setListener);
      dateCB.addActionListener(setListener);
      timeSP.addActionListener(setListener);
      enumCB.addActionListener(setListener);

      varTF.setToolTipText(catalog.getString("Enter variable name"));
      stringTF.setToolTipText(catalog.getString("Enter string value"));
      floatTF.setToolTipText(catalog.getString("Enter float value"));
      doubleTF.setToolTipText(catalog.getString("Enter double value"));
      charTF.setToolTipText(catalog.getString("Enter character"));
      byteTF.setToolTipText(catalog.getString("Enter byte value"));
      shortTF.setToolTipText(catalog.getString("Enter short value"));
      integerTF.setToolTipText(catalog.getString("Enter integer value"));
      longTF.setToolTipText(catalog.getString("Enter long value"));
      booleanCB.setToolTipText(catalog.getString("Enter boolean value"));
      datetimeCB.setToolTipText(catalog.getString("Enter date/time value"));
      dateCB.setToolTipText(catalog.getString("Enter date value"));
      timeSP.setToolTipText(catalog.getString("Enter time value"));
      enumCB.setToolTipText(catalog.getString("Enter enum"));

      // Component names are plain literals rather than catalog strings, so they stay the same in
      // every locale.
      nullCB.setName("NULL");
      varCB.setName("Variable");
      setB.setName("Apply");
      upB.setName("MoveUP");
      downB.setName("MoveDown");
      varTF.setName("VariableEditor");
      stringTF.setName("StringEditor");
      floatTF.setName("FloatEditor");
      doubleTF.setName("DoubleEditor");
      charTF.setName("CharEditor");
      byteTF.setName("ByteEditor");
      shortTF.setName("ShortEditor");
      integerTF.setName("IntegerEditor");
      longTF.setName("LongEditor");
      datetimeCB.setName("DataTimeEditor");
      dateCB.setName("DateEditor");
      timeSP.setName("TimeEditor");
      enumCB.setName("EnumEditor");
      booleanCB.setName("BooleanEditor");

      // Change listeners are attached last, so none of the setup above counts as an edit.
      addEditorListener();
   }

   /**
    * Text editors are watched through their documents, which report every keystroke. The date
    * combos and the boolean box are watched through action events, the time spinner through text
    * events and the enum combo through item events. Each call must be paired with
    * removeEditorListener, or the same listener is registered twice and fires twice.
    */
   private void addEditorListener() {
      varTF.getDocument().addDocumentListener(changeListener);
      stringTF.getDocument().addDocumentListener(changeListener);
      floatTF.getDocument().addDocumentListener(changeListener);
      doubleTF.getDocument().addDocumentListener(changeListener);
      charTF.getDocument().addDocumentListener(changeListener);
      byteTF.getDocument().addDocumentListener(changeListener);
      shortTF.getDocument().addDocumentListener(changeListener);
      integerTF.getDocument().addDocumentListener(changeListener);
      longTF.getDocument().addDocumentListener(changeListener);

      datetimeCB.addActionListener(changeListener);
      dateCB.addActionListener(changeListener);
      booleanCB.addActionListener(changeListener);

      timeSP.addTextListener(changeListener);
      enumCB.addItemListener(changeListener);
      varCB.addItemListener(varListener);
      nullCB.addItemListener(nullListener);
   }

   /**
    * Mirrors addEditorListener exactly. Any listener added there but not removed here would treat
    * the programmatic updates in showEditor and nullListener as user edits.
    */
   private void removeEditorListener() {
      varTF.getDocument().removeDocumentListener(changeListener);
      stringTF.getDocument().removeDocumentListener(changeListener);
      floatTF.getDocument().removeDocumentListener(changeListener);
      doubleTF.getDocument().removeDocumentListener(changeListener);
      charTF.getDocument().removeDocumentListener(changeListener);
      byteTF.getDocument().removeDocumentListener(changeListener);
      shortTF.getDocument().removeDocumentListener(changeListener);
      integerTF.getDocument().removeDocumentListener(changeListener);
      longTF.getDocument().removeDocumentListener(changeListener);

      datetimeCB.removeActionListener(changeListener);
      dateCB.removeActionListener(changeListener);
      booleanCB.removeActionListener(changeListener);

      timeSP.removeTextListener(changeListener);
      enumCB.removeItemListener(changeListener);
      varCB.removeItemListener(varListener);
      nullCB.removeItemListener(nullListener);
   }

   /**
    * Get the value node being edited.
    */
   public XNode getValueNode() {
      // Returns the node exactly as it was set, which may be null or a node that is not an
      // XValueNode.
      return currnode;
   }

   /**
    * Stop editing the value node.
    */
   public void stopEditing() {
      // Commits pending edits with a null event: the node is written and property listeners run,
      // but action listeners are not fired.
      if(currnode != null && currnode instanceof XValueNode) {
         setListener.actionPerformed(null);
      }
   }

   /**
    * Set the type node associated with the value node.
    */
   public void setTypeNode(XTypeNode currtype) {
      // Only showEditor reads this, to find enum choices. Set it before setValueNode so the
      // choices match the new node.
      this.currtype = currtype;
   }

   /**
    * Set the value node being edited.
    */
   public void setValueNode(XNode currnode) {
      // Writes the edits of the outgoing node back before switching, while currnode still refers
      // to it.
      if(this.currnode != null && this.currnode instanceof XValueNode) {
         setListener.actionPerformed(null);
      }

      this.currnode = currnode;
      // Cleared after the commit above, which may have set it, so the flag reflects only edits
      // made to the new node.
      changed = false;
      showEditor();
   }

   /**
    * Set whether the move up button is enabled, it is enabled by default.
    */
   public void setMoveUpEnabled(boolean b) {
      // setEnabled overrides this choice, because it enables or disables both move buttons
      // together.
      upB.setEnabled(b);
   }

   /**
    * Set whether the move down button is enabled, it is enabled by default.
    */
   public void setMoveDownEnabled(boolean b) {
      downB .setEnabled(b);
   }

   /**
    * Loads the current node into the editors: it picks the variable card or the card for the
    * node's type, fills it, and focuses the visible card.
    */
   private void showEditor() {
      // Nodes that are not value nodes leave the editors as they are.
      if(currnode == null || !(currnode instanceof XValueNode)) {
         return;
      }

      // Detached so the setters below don't uncheck null, mark the editor changed or notify change
      // listeners.
      removeEditorListener();

      Object value = currnode.getValue();
      XValueNode vnode = (XValueNode) currnode;
      nullCB.setSelected(false);

      // A non-null variable, even an empty one, takes precedence over the value. The variable card
      // is shown and the method returns before the typed card is touched.
      if(vnode.getVariable() != null) {
         editorLO.show(editorPane, "variable");
         varTF.setText(vnode.getVariable());
         varTF.requestFocus();
         varCB.setSelected(true);
         addEditorListener();
         return;
      }

      varCB.setSelected(false);
      editorLO.show(editorPane, vnode.getType());
      // A user-defined type is unwrapped to its underlying type, so an enum reached through a user
      // type still gets its choices.
      XTypeNode tnode = (currtype instanceof UserDefinedType) ?
         ((UserDefinedType) currtype).getUserType() : currtype;

      // The enum model is replaced only for enum types; otherwise the combo keeps its previous
      // items.
      if(tnode instanceof EnumType) {
         String[] items =((EnumType) tnode).getEnums();

         enumCB.setModel(new DefaultComboBoxModel<>(items));
      }

      // toggle the initial value node editors
      ignoreSet = true;

      // A null value blanks every editor and checks the null box. nullListener is detached at this
      // point, so checking the box does not run it.
      if(value == null) {
         cleanValue();
         nullCB.setSelected(true);
      }
      else if(currnode instanceof EnumValue) {
         enumCB.setSelectedItem(value);
      }
      else if(currnode instanceof BooleanValue) {
         booleanCB.setSelected(((BooleanValue) currnode).booleanValue());
      }
      else if(currnode instanceof DateValue) {
         dateCB.setDate(value == null ? new java.util.Date() :
            (java.util.Date) value);
      }
      else if(currnode instanceof DoubleValue) {
         doubleTF.setValue(((DoubleValue) currnode).doubleValue());
      }
      else if(currnode instanceof FloatValue) {
         floatTF.setValue(((FloatValue) currnode).floatValue());
      }
      else if(currnode instanceof CharacterValue) {
         // The char is shown as a one-character string.
         charTF.setText(((CharacterValue) currnode).charValue() + "");
      }
      else if(currnode instanceof ByteValue) {
         byteTF.setValue(((ByteValue) currnode).byteValue());
      }
      else if(currnode instanceof ShortValue) {
         shortTF.setValue(((ShortValue) currnode).shortValue());
      }
      else if(currnode instanceof IntegerValue) {
         integerTF.setValue(((IntegerValue) currnode).intValue());
      }
      else if(currnode instanceof LongValue) {
         longTF.setValue(((LongValue) currnode).longValue());
      }
      else if(currnode instanceof StringValue) {
         stringTF.setText(value == null ? "" : (String) value);
      }
      else if(currnode instanceof TimeInstantValue) {
         datetimeCB.setDate(value == null ? new java.util.Date() :
            (java.util.Date) value);
      }
      else if(currnode instanceof TimeValue) {
         timeSP.setDate(value == null ? new java.util.Date() : (java.util.Date) value);
      }

      // CardLayout makes only the current card visible, so this focuses the editor that was just
      // shown.
      for(int i = 0; i < editorPane.getComponentCount(); i++) {
         if(editorPane.getComponent(i).isVisible()) {
            editorPane.getComponent(i).requestFocus();
            break;
         }
      }

      // Lowered before reattaching, so later user actions commit through setListener again.
      ignoreSet = false;
      addEditorListener();
   }

   /**
    * Add action listener for the move up button.
    */
   public void addMoveUpListener(ActionListener listener) {
      upB.addActionListener(listener);
   }

   /**
    * Remove action listner for the move up button.
    */
   public void removeMoveUpListener(ActionListener listener) {
      upB.removeActionListener(listener);
   }

   /**
    * Add action listener for the move down button.
    */
   public void addMoveDownListener(ActionListener listener) {
      downB.addActionListener(listener);
   }

   /**
    * Remove action listner for the move down button.
    */
   public void removeMoveDownListener(ActionListener listener) {
      downB.removeActionListener(listener);
   }

   /**
    * Add chage listener.
 *
 * @param listener the value changed listener.
    */
   public void addChangeListener(ChangeListener listener) {
      // Stored in a Vector, which keeps duplicates; removeElement drops only the first matching
      // entry.
      listeners.addElement(listener);
   }

   /**
    * Remove the change listener.
 *
 * @param listener the change listener.
    */
   public void removeChangeListener(ChangeListener listener) {
      listeners.removeElement(listener);
   }

   /**
    * Fire change event.
    */
   public void valueChanged() {
      // Called on every keystroke, on check-box toggles and by setListener, so change listeners
      // can be notified without any value having been written to the node.
      changed = true;

      for(int i = 0; i < listeners.size(); i++) {
         ((ChangeListener) listeners.elementAt(i)).stateChanged(
            new ChangeEvent(this));
      }
   }

   /**
    * Add property listener.
 *
 * @param listener the property listener.
    */
   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener) {
      // Listeners go only into plisteners, so they hear firePropertyChangeEvent rather than this
      // component's own bound-property changes.
      plisteners.addElement(listener);
   }

   /**
    * Remove the property listener.
 *
 * @param listener the property change listener.
    */
   @Override
   public void removePropertyChangeListener(PropertyChangeListener listener) {
      plisteners.removeElement(listener);
   }

   /**
    * Fire property changed event.
    */
   protected void firePropertyChangeEvent(XNode node, Object old, Object nval) {
      // The property name is the node's path. In variable mode, old and nval hold variable names
      // rather than values.
      for(int i = 0; i < plisteners.size(); i++) {
         ((PropertyChangeListener) plisteners.elementAt(i)).propertyChange(
            new PropertyChangeEvent(this, node.getPath(), old, nval));
      }
   }

   /**
    * Add action listener.
    */
   public void addActionListener(ActionListener listener) {
      setlisteners.add(listener);
   }

   /**
    * Remove action listener.
    */
   public void removeActionListener(ActionListener listener) {
      setlisteners.remove(listener);
   }

   /**
    * Fire action event.
    */
   protected void fireActionEvent() {
      // The command string is "changed". setListener fires this only when it got a real event from
      // Apply or an editor.
      ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
         "changed");

      for(int i = 0; i < setlisteners.size(); i++) {
         ((ActionListener) setlisteners.get(i)).actionPerformed(evt);
      }
   }

   /**
    * Set value changed status.
 *
 * @param changed value changed status.
    */
   public void setValueChanged(boolean changed) {
      // Lets callers clear the flag, for example after saving, since only setValueNode resets it
      // otherwise.
      this.changed = changed;
   }

   /**
    * Check whether the value has been changed.
 *
 * @return <CODE>true</CODE> if changed, <CODE>false</CODE> otherwise.
    */
   public boolean isValueChanged() {
      return changed;
   }

   /**
    * Set whether the editor is enabled.
    */
   @Override
   public void setEnabled(boolean enabled) {
      // The move buttons follow this flag, so enabling the editor turns both of them on even if
      // setMoveUpEnabled or setMoveDownEnabled turned one off.
      super.setEnabled(enabled);
      varTF.setEnabled(enabled);
      upB.setEnabled(enabled);
      downB.setEnabled(enabled);
      stringTF.setEnabled(enabled);
      booleanCB.setEnabled(enabled);
      floatTF.setEnabled(enabled);
      doubleTF.setEnabled(enabled);
      charTF.setEnabled(enabled);
      byteTF.setEnabled(enabled);
      shortTF.setEnabled(enabled);
      integerTF.setEnabled(enabled);
      longTF.setEnabled(enabled);
      datetimeCB.setEnabled(enabled);
      dateCB.setEnabled(enabled);
      timeSP.setEnabled(enabled);
      enumCB.setEnabled(enabled);
      varCB.setEnabled(enabled);
      nullCB.setEnabled(enabled);
      setB.setEnabled(enabled);
   }

   /**
    * One shared instance, so removeEditorListener can remove exactly what addEditorListener added.
    */
   FieldChangeListener changeListener = new FieldChangeListener();

   /**
    * FieldChangeListener monitors the fields to force the null cb
    * unchecked if it was checked.
    */
   class FieldChangeListener implements DocumentListener, ActionListener,
         TextListener, ItemListener
   {
      /**
       * Spinner edits uncheck null but, unlike document edits, don't call valueChanged.
       */
      @Override
      public void textValueChanged(TextEvent evt) {
         nullCB.setSelected(false);
         actionPerformed(null);
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
         // Unchecking null here, while nullListener is attached, fires nullListener, which calls
         // valueChanged. Typing only marks a change and does not write the node; setListener does
         // the writing.
         nullCB.setSelected(false);
         valueChanged();
         actionPerformed(null);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
         nullCB.setSelected(false);
         valueChanged();
         actionPerformed(null);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
         nullCB.setSelected(false);
         valueChanged();
         actionPerformed(null);
      }

      @Override
      public void itemStateChanged(ItemEvent e) {
         // Item events come for both the deselected and the newly selected choice, so one pick in
         // the enum combo runs this twice.
         nullCB.setSelected(false);
         actionPerformed(null);
      }

      @Override
      public void actionPerformed(ActionEvent e) {
         // For combos and the boolean box this only clears null; setListener, registered on the
         // same components, writes the value.
         nullCB.setSelected(false);
      }
   }

   /**
    * True only while showEditor fills editors, so the action events their setters fire are not
    * written back to the node.
    */
   boolean ignoreSet = false;

   ActionListener setListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent evt) {
         // Nothing is written when there is no node or while loading is in progress.
         if(currnode == null || ignoreSet) {
            return;
         }

         // Invalid double or float text stops the write, and the node keeps its old value.
         if(!verify()) {
            return;
         }

         // picking a timestamp in the combo clears the null selection
         if(currnode instanceof TimeInstantValue) {
            // The event is null when called from stopEditing or setValueNode. nullListener is
            // detached around the uncheck, so it neither marks a change nor blanks the editors.
            Object cmp = evt != null ? evt.getSource() : null;

            if(cmp != null && cmp instanceof DateTimeCombo) {
               nullCB.removeItemListener(nullListener);
               nullCB.setSelected(false);
               nullCB.addItemListener(nullListener);
            }
         }

         // The old value is captured before the write, for the change test and the property event
         // below.
         Object old = currnode.getValue();
         Object nval = null;

         if(varCB.isSelected()) {
            // A blank name after trimming clears both the variable and the value and falls back to
            // the typed card. varListener then sees the box unchecked and the variable null, which
            // match, so it returns early.
            if(varTF.getText().trim().length() == 0) {
               GuiTool.showMessageDialog(XValueTypedEditor.this, msg1);
               ((XValueNode) currnode).setVariable(null);
               ((XValueNode) currnode).setValue(null);

               varCB.setSelected(false);
               editorLO.show(editorPane, ((XValueNode) currnode).getType());
               return;
            }

            // Variable mode reports and compares variable names. The untrimmed text is stored.
            old = ((XValueNode) currnode).getVariable();
            nval = varTF.getText();
            ((XValueNode) currnode).setVariable(varTF.getText());
            ((XValueNode) currnode).setValue(null);
         }
         else if(nullCB.isSelected()) {
            // nval stays null, so the null mode reports a change to null.
            currnode.setValue(null);
         }
         else if(currnode instanceof EnumValue) {
            // The selection is null after cleanValue sets index -1.
            currnode.setValue(nval = enumCB.getSelectedItem());
         }
         else if(currnode instanceof BooleanValue) {
            currnode.setValue(nval = new Boolean(booleanCB.isSelected()));
         }
         else if(currnode instanceof DateValue) {
            // Date and time values are stored as java.sql types, built from the chosen date's
            // milliseconds.
            currnode.setValue(nval = new Date(
               dateCB.getDate().getTime()));
         }
         else if(currnode instanceof DoubleValue) {
            currnode.setValue(nval = new Double(doubleTF.doubleValue()));
         }
         else if(currnode instanceof FloatValue) {
            currnode.setValue(nval = new Float(floatTF.floatValue()));
         }
         else if(currnode instanceof CharacterValue) {
            String txt = charTF.getText();
            // An empty char field is stored as '\0'.
            char c = (txt.length() > 0) ? txt.charAt(0) : '\0';
            currnode.setValue(nval = new Character(c));
         }
         else if(currnode instanceof ByteValue) {
            // The int is narrowed by a cast, which wraps: 300 becomes 44 (300 - 256).
            currnode.setValue(nval =
               new Byte((byte) byteTF.intValue()));
         }
         else if(currnode instanceof ShortValue) {
            // Narrowed the same way: 40000 becomes -25536 (40000 - 65536).
            currnode.setValue(nval = new Short((short)shortTF.intValue()));
         }
         else if(currnode instanceof IntegerValue) {
            currnode.setValue(nval = new Integer(integerTF.intValue()));
         }
         else if(currnode instanceof LongValue) {
            currnode.setValue(nval = new Long(longTF.longValue()));
         }
         else if(currnode instanceof StringValue) {
            currnode.setValue(nval = stringTF.getText());
         }
         else if(currnode instanceof TimeInstantValue) {
            currnode.setValue(nval = new Timestamp(
               datetimeCB.getDate().getTime()));
         }
         else if(currnode instanceof TimeValue) {
            currnode.setValue(nval = new Time(timeSP.getDate().getTime()));
         }

         // Any write outside variable mode clears the variable, so a node holds either a variable
         // or a literal value.
         if(!varCB.isSelected() && currnode instanceof XValueNode) {
            ((XValueNode) currnode).setVariable(null);
         }

         // True whenever either side is null, including null to null, or when both are non-null
         // and unequal. Only an equal non-null pair skips valueChanged.
         if((old == null && nval == null) || (old == null && nval != null) ||
            (old != null && nval == null) ||
            (old != null && nval != null && !old.equals(nval)))
         {
            valueChanged();
         }

         // The property event is fired even when the value is unchanged.
         firePropertyChangeEvent(currnode, old, nval);

         // Only real UI events reach the action listeners; internal commits pass null.
         if(evt != null) {
            fireActionEvent();
         }
      }
   };

   /**
    * Keeps the node's variable in step with the check box. Checking sets the variable to "" and
    * the value to null, so showEditor shows an empty variable card. Unchecking sets the variable
    * to null, so the typed card returns. When the box already matches the node, nothing but
    * valueChanged happens.
    */
   ItemListener varListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
         valueChanged();

         boolean state = (currnode instanceof XValueNode) &&
            ((XValueNode) currnode).getVariable() != null;

         if(varCB.isSelected() == state) {
            return;
         }

         if(!varCB.isSelected()) {
            ((XValueNode) currnode).setVariable(null);
         }
         else {
            ((XValueNode) currnode).setVariable("");
            ((XValueNode) currnode).setValue(null);
            // nullListener is attached here, so unchecking null calls valueChanged a second time.
            nullCB.setSelected(false);
         }

         // Reloads the editors so the card matches the new mode.
         showEditor();
      }
   };

   ItemListener nullListener = new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
         // Any toggle counts as a change, but only checking acts.
         valueChanged();

         if(nullCB.isSelected()) {
            // varListener is attached, so unchecking varCB clears any variable on the node and
            // reloads the editors.
            varCB.setSelected(false);
            // The editors are blanked with listeners detached; otherwise the emptied documents
            // would uncheck null at once.
            removeEditorListener();
            cleanValue();
            addEditorListener();
         }
      }
   };

   /**
    * Classpath resource paths for the arrow icons, loaded when the fields are initialized.
    */
   static final String MOVEUP_GIF = "/fendato/report/design/images/uparrow.gif",
      MOVEDOWN_GIF = "/fendato/report/design/images/downarrow.gif";

   /**
    * Resets every editor: date and time editors go to the current time, and text editors are
    * emptied. Callers detach changeListener first, or the emptying would uncheck null.
    */
   private void cleanValue() {
      // setListener is detached around the index change because setSelectedIndex fires an action
      // event, which would write the cleared selection into the node.
      enumCB.removeActionListener(setListener);
      enumCB.setSelectedIndex(-1);
      enumCB.addActionListener(setListener);

      booleanCB.setSelected(false);
      dateCB.setDate(new java.util.Date());
      datetimeCB.setDate(new java.util.Date());
      timeSP.setDate(new java.util.Date());

      doubleTF.setText("");
      floatTF.setText("");
      charTF.setText("");
      byteTF.setText("");
      shortTF.setText("");
      integerTF.setText("");
      longTF.setText("");
      stringTF.setText("");
   }

   /**
    * Verify contents of the editor.
    */
   public boolean verify() {
      // Only the double and float kinds are checked; every other node passes.
      if(currnode instanceof DoubleValue) {
         return doubleTF.isDoubleValid(true);
      }

      if(currnode instanceof FloatValue) {
         return floatTF.isFloatValid(true);
      }

      return true;
   }

   private Catalog catalog = null;
   /**
    * Set once in the constructor from the catalog.
    */
   final String msg1;
   XNode currnode = null;
   XTypeNode currtype = null;
   /**
    * listeners, plisteners and setlisteners back valueChanged, firePropertyChangeEvent and
    * fireActionEvent in turn.
    */
   Vector listeners = new Vector(), plisteners = new Vector(),
      setlisteners = new Vector();
   boolean changed = false;
   JTextField varTF = new JTextField2(10), stringTF = new JTextField2(10);
   JCheckBox booleanCB = new JCheckBox("");
   NumField floatTF = new NumField(5, false), doubleTF = new NumField(5, false);
   JTextField charTF = new JTextField2(1);
   NumField byteTF = new NumField(5, true), shortTF = new NumField(5, true),
      integerTF = new NumField(5, true), longTF = new NumField(5, true);
   DateTimeCombo datetimeCB = new DateTimeCombo();
   DateCombo dateCB = new DateCombo();
   TimeSpinner timeSP = new TimeSpinner();
   JComboBox enumCB = new JComboBox();
   /**
    * Left null until the constructor, which gives them catalog labels.
    */
   JCheckBox varCB = null, nullCB = null;
   JButton setB = null;
   /**
    * getResource runs during field initialization, before the constructor body.
    */
   JButton upB = new JButton(new ImageIcon(getClass().getResource(MOVEUP_GIF))),
      downB = new JButton(new ImageIcon(getClass().getResource(MOVEDOWN_GIF)));
   CardLayout editorLO = new CardLayout();
   JPanel editorPane = new JPanel();
}
