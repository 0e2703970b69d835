/*
 * Builds a modal, undecorated dialog that asks for one value per variable description, choosing an
 * input widget from each variable's style, and on OK turns every widget's state into a
 * string-array value and fires a completion event through the analyzer context. The constructor
 * stores its inputs and allocates fields parallel to variables; the inner Pane fills fields[i] for
 * each variables[i] during initLayout, and update reads them back in the same order. With a
 * WSContext the fired event carries name and recursive and the dialog passes itself along; without
 * one a connection-variables event wrapping the original asset event is fired and the dialog then
 * disposes itself through notify. Cancel disposes without firing anything.
 */
package fendato.report.design.composition;

import fendato.report.composition.AnalyzerContext;
import fendato.report.composition.AssetEvent;
import fendato.report.composition.WSContext;
import fendato.report.composition.WSObserver;
import fendato.report.composition.command.CollectVariablesCommand;
import fendato.report.composition.event.CollectConnectionVariablesOverEvent;
import fendato.report.composition.event.CollectVariablesOverEvent;
import fendato.util.Catalog;
import fendato.util.OrderedMap;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.GuiTool;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class VariableInputDialog extends JDialog implements WSObserver {
   public VariableInputDialog(CollectVariablesCommand.VariableInfo[] variables, String name,
                              boolean recursive, WSContext context, AssetEvent event,
                              AnalyzerContext acontext)
   {
      // The analyzer context is cast to Frame to serve as the owner window, so acontext must be a
      // Frame or construction fails with ClassCastException.
      super((Frame) acontext);
      this.setModal(true);
      this.setUndecorated(true);
      this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
      this.variables = variables;
      this.context = context;
      this.name = name;
      this.recursive = recursive;
      this.event = event;
      this.acontext = acontext;
      // Must be allocated before initLayout, because the Pane constructor writes fields[i] for
      // every variable.
      fields = new Component[this.variables.length];
      initLayout();
   }

   private void initLayout() {
      setTitle(catalog.getString("Parameter"));
      // Window close requests are ignored, so the dialog closes only through the Cancel button,
      // the OK path or notify.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // Pressing Enter anywhere in the dialog triggers okListener, the same handler the password
      // field uses.
      this.getRootPane().setDefaultButton(okB);
      this.getContentPane().setLayout(new BorderLayout());
      okB.addActionListener(okListener);
      // make sure all buttons are using same size
      okB.setPreferredSize(cancelB.getPreferredSize());
      cancelB.addActionListener(cancelListener);
      Grid2Layout layout = new Grid2Layout(new Insets(5,5,5,5));
      // The scroll pane caps its preferred height at 300 minus 50, so rows beyond about 250 pixels
      // scroll vertically.
      ScrollPane scroll = new ScrollPane(new Pane(), new Dimension(400, 300));
      JPanel pane2 = new JPanel();
      pane2.setLayout(layout);
      pane2.add(scroll, layout.at(0, 0, 1, 1, 192)
         .setWeightX(1.0) );
      JPanel pane = new CommandPanel();
      pane.add(okB);
      pane.add(cancelB);
      getContentPane().add(pane2, BorderLayout.CENTER);
      getContentPane().add(pane, BorderLayout.SOUTH);
   }

   /**
    * Disposes only for the key "__level__" with a String that parses to 0; a non-String obj throws
    * ClassCastException and a non-numeric string throws NumberFormatException.
    */
   public void notify(String key, Object obj) {
      if(key.equals("__level__")
            && Integer.parseInt((String)obj) == 0)
      {
         this.dispose();
     }
   }

   /**
    * Rebuilds returnObj with one entry per variable, in variables order. Empty strings become
    * null, and a variable with no value or no selection gets {null}; for example a list with
    * nothing selected gives an empty array, which falls back to {null}, while text "abc" gives
    * {"abc"}.
    */
   private void update() {
      int len = variables.length;
      returnObj = new CollectVariablesOverEvent.VariableValue[len];

      for(int i = 0; i < len; i++) {
         Object value = null;

         // JPasswordField is a JTextField, so hidden style-0 variables are read here; the text is
         // trimmed before the empty check.
         if(fields[i] instanceof JTextField) {
            value = ((JTextField) fields[i]).getText().trim();
            value = (value != null && ((String) value).length() == 0) ?
               null : value;
         }
         else if(fields[i] instanceof VariableValueEditor) {
            // VariableValueEditor.getValue can throw NumberFormatException for invalid numeric
            // text; it is not caught here, so the OK handling stops before any event is fired.
            value = Tool.getDataString(((VariableValueEditor) fields[i]).
               getValue());
            value = (value != null && ((String) value).length() == 0) ?
               null : value;
         }
         else if(fields[i] instanceof VComboBox) {
            value = Tool.getDataString(((VComboBox) fields[i]).
               getSelectedValue());
            value = (value != null && ((String) value).length() == 0) ?
               null : value;
         }
         else if(fields[i] instanceof JList) {
            // VList overrides getSelectedValues to return entries from its parallel values array
            // rather than the displayed choices.
            Object[] objs = ((JList) fields[i]).getSelectedValues();
            String[] objs2 = new String[objs.length];

            for(int j = 0; j < objs.length; j++) {
               objs2[j] = Tool.getDataString(objs[j]);
               objs2[j] = objs2[j] != null && objs2[j].length() == 0 ?
                  null : objs2[j];
            }

            value = objs2;
         }
         else if(fields[i] instanceof VRadioBox) {
            value = Tool.getDataString(((VRadioBox) fields[i]).
               getSelectedItem());
            value = (value != null && ((String) value).length() == 0) ?
               null : value;
         }
         else if(fields[i] instanceof VOptionBox) {
            Object[] objs = ((VOptionBox) fields[i]).getSelectedObjects();
            String[] objs2 = new String[objs.length];

            for(int j = 0; j < objs.length; j++) {
               objs2[j] = Tool.getDataString(objs[j]);
               objs2[j] = objs2[j] != null && objs2[j].length() == 0 ?
                  null : objs2[j];
            }

            value = objs2;
         }

         // A one-element array holding null is the default whenever no usable value was found,
         // including a null field for an unknown style.
         String[] temp = {null};

         if(value != null) {
            if(value instanceof String[]) {
               String[] temp2 = (String[]) value;

               if(temp2.length > 0) {
                  temp = temp2;
               }
            }
            else {
               temp = new String[]{(String) value};
            }
         }

         CollectVariablesCommand.VariableInfo var = variables[i];
         returnObj[i] = new CollectVariablesOverEvent.VariableValue(
            var.getName(), var.getType(), temp);
      }
   }

   /**
    * Columns per row drop by one for every 10 characters of the longest choice, with a floor of 1
    * and a ceiling of the choice count. Longest choice 25 characters with 3 choices gives min(3, 4
    * - 2) = 2; longest 45 gives max(1, 0) = 1; no choices gives 0, which VOptionBox treats as no
    * grid.
    */
   static int calcPerRow(Object[] choices) {
      int maxlen = 0;

      for(int i = 0; i < choices.length; i++) {
         maxlen = Math.max(maxlen, choices[i].toString().length());
      }

      return Math.min(choices.length, Math.max(1, 4 - maxlen / 10));
   }

   /**
    * Lays out one row per variable, in row i of a single column, and records the input widget in
    * fields[i] so update can find it; a style outside 0 to 4 leaves fields[i] null.
    */
   private class Pane extends JPanel {
      public Pane() {
         Grid2Layout layout = new Grid2Layout();
         setLayout(layout);

         Grid2Layout.Constraints constraints = null;
         JPanel pane = null;
         int align = 80;

         for(int i = 0; i < variables.length; i++) {
            CollectVariablesCommand.VariableInfo var = variables[i];
            int style = var.getStyle();

            // style: 0 text field, 1 combo box, 2 list, 3 radio buttons, 4 check boxes
            if(style == 0) {
               constraints = layout.at(i, 0, 1, 1, align, new Insets(0, 2, 5, 2));
               // Only the first '^'-separated entry of the stored value is used for single-value
               // styles.
               String svalue = createSelectedValue(var.getValue());
               VEditor valueEditor = new VEditor(var.getAlias());

               if(var.isHidden()) {
                  JPasswordField passwordField = new JPasswordField(20);
                  passwordField.setText(svalue == null ? "" : svalue);
                  passwordField.addActionListener(okListener);
                  valueEditor.add(passwordField, BorderLayout.CENTER);
                  fields[i] = passwordField;
               }
               else {
                  VariableValueEditor valuePanel = new VariableValueEditor();
                  String dtype = var.getType();
                  valuePanel.showEditor(dtype);
                  // The stored string is converted to the variable's declared type before being
                  // handed to the editor, whose card was already switched by showEditor.
                  valuePanel.setValue(Tool.getData(dtype, svalue));
                  valueEditor.add(valuePanel, BorderLayout.CENTER);
                  fields[i] = valuePanel;
               }

               pane = valueEditor;
            }
            else if(style == 1) {
               constraints = layout.at(i, 0, 1, 1, align, new Insets(0, 2, 5, 2));
               String[] choices = var.getChoices();
               String[] values = var.getValues();
               String svalue = createSelectedValue(var.getValue());
               JComboBox cb = new VComboBox(choices, values);
               VEditor valueEditor = new VEditor(var.getAlias());
               valueEditor.add(cb, BorderLayout.CENTER);

               // Selection matches against the values array, not the displayed choices; a value
               // matching nothing leaves the combo box's default selection.
               if(svalue != null) {
                  ((VComboBox) cb).setSelectedValue(svalue);
               }

               fields[i] = cb;
               pane = valueEditor;
            }
            else if(style == 2) {
               String[] choices = var.getChoices();
               String[] values = var.getValues();
               JList lb = new VList(choices, values);
               VEditor valueEditor = new VEditor(var.getAlias());
               valueEditor.add(lb, BorderLayout.CENTER);
               String[] svalues = createSelectedValues(var.getValue());
               List svlist = (svalues == null) ? new ArrayList() : 
                  Arrays.asList(svalues);
               List selected = new ArrayList();

               // Each index whose value appears among the preselected strings is selected, so
               // duplicate entries in values are all selected.
               for(int j = 0; j < values.length; j++) {
                  if(svlist.contains(values[j])) {
                     selected.add(new Integer(j));
                  }
               }

               int[] index = new int[selected.size()];

               for(int j = 0; j< index.length; j++) {
                  index[j] = ((Integer) selected.get(j)).intValue();
               }

               lb.setSelectedIndices(index);
               fields[i] = lb;
               pane = valueEditor;
               constraints = layout.at(i, 0, 1, 1, align, new Insets(0, 2, 5, 2));
            }
            else if(style == 4) {
               String[] choices = var.getChoices();
               String[] values = var.getValues();
               VOptionBox obox = new VOptionBox(var.getAlias(), 
                  VariableInputDialog.calcPerRow(choices));

               for(int j = 0; j < choices.length; j++) {
                  obox.add(j, choices[j].toString(), values[j]);
               }

               String[] svalues = createSelectedValues(var.getValue());

               if(svalues != null) {
                  // Checks every box whose value is listed; boxes are never unchecked here.
                  obox.setSelectedItems(svalues);
               }
   
               fields[i] = obox;
               pane = obox;
               constraints = layout.at(i, 0, 1, 1, align, new Insets(0, 2, 5, 2));
            }
            else if(style == 3) {
               String[] choices = var.getChoices();
               String[] values = var.getValues();
               String svalue = createSelectedValue(var.getValue());
               VRadioBox vrbox = new VRadioBox(var.getAlias(),
                  VariableInputDialog.calcPerRow(choices));

               for(int j = 0; j < choices.length; j++) {
                   vrbox.add(j, choices[j], values[j]);
               }

               if(svalue != null) {
                  // Inherited from VOptionBox, which wraps the single value in an array; the
                  // button group keeps at most one radio button selected.
                  vrbox.setSelectedItem(svalue);
               }
   
               fields[i] = vrbox;
               pane = vrbox;
               constraints = layout.at(i, 0, 1, 1, align, new Insets(0, 2, 5, 2));
            }

            add(pane, constraints);
         }
      }

      private String createSelectedValue(String value) {
         String[] values = createSelectedValues(value);
         // A null stored value, or a split producing no entries, yields null, meaning nothing is
         // preselected.
         return values == null || values.length == 0 ? null : values[0];
      }

      // multiple selected values are separated by '^'
      private String[] createSelectedValues(String value) {
         return value == null ? null : Tool.split(value, '^');
      }
   }

   private void showMessage(String msg){
        GuiTool.showMessageDialog(this, msg, catalog.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
  }

   /**
    * Displays choices while mapping the selected index into the parallel values array, so values
    * must be at least as long as choices.
    */
   private static class VComboBox extends JComboBox {
      public VComboBox(Object[] choices, Object[] values) {
         super(choices);
         this.values = values;
      }

      public void setSelectedValue(Object value) {
         for(int i = 0; i < values.length; i++) {
            // The first matching value wins; value must be non-null, which the only caller
            // ensures.
            if(value.equals(values[i])) {
               setSelectedIndex(i);
               break;
            }
         }
      }

      public Object getSelectedValue() {
         final int inx = getSelectedIndex();
         // getSelectedIndex returns -1 when nothing is selected, giving null.
         return inx >= 0 ? values[inx] : null;
      }

      private Object[] values;
   }

   /**
    * Like VComboBox, shows choices but reports selections from the parallel values array by index.
    */
   private static class VList extends JList {
      public VList(Object[] choices, Object[] values) {
         super(choices);
         this.values = values;
      }

      public Object[] getSelectedValues() {
         int[] indexes = getSelectedIndices();
         Object[] objs = new Object[indexes.length];

         for(int i = 0; i < objs.length; i++) {
            objs[i] = values[indexes[i]];
         }

         return objs;
      }

      private Object[] values;
   }

   private static class VEditor extends JPanel {
      public VEditor(String title) {
         setLayout(new BorderLayout());
         setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
            title));
      }

      protected JPanel pnl = new JPanel();
   }

   /**
    * Keeps each toggle button and its value under the same key "id" plus index in two maps, so the
    * key pairs the displayed button with the value it reports.
    */
   private static class VOptionBox extends JPanel {
      public VOptionBox(String title, int perRow) {
         setLayout(new BorderLayout());
         add(pnl, BorderLayout.CENTER);

         // With zero columns no GridLayout is set and the inner panel keeps JPanel's default
         // FlowLayout.
         if(perRow != 0) {
            pnl.setLayout(new GridLayout(0, perRow));
         }

         pnl.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
            title));
      }

      protected JToggleButton createCheckbox(String key) {
         return new JCheckBox(key, false);
      }

      public void add(int idx, String key, Object value) {
         JToggleButton cb = createCheckbox(key);
         pnl.add(cb);
         cbmap.put("id" + idx, cb);
         valmap.put("id" + idx, value);
      }

      public void setSelectedItem(Object value) {
         if(value == null) {
            return;
         }

         setSelectedItems(new Object[] { value });
      }

      /**
       * The key and value iterators are advanced together, so each key is paired with the value at
       * the same position; matching buttons are selected and others are left as they are.
       */
      public void setSelectedItems(Object[] values) {
         Iterator iter = valmap.keySet().iterator();
         Iterator viter = valmap.values().iterator();
         List list = Arrays.asList(values);

         while(iter.hasNext()) {
            Object key = iter.next();
            Object value = viter.next();

            if(list.contains(value)) {
               JToggleButton rb = (JToggleButton) cbmap.get(key);

               if(rb != null) {
                  rb.setSelected(true);
               }
            }
         }
      }

      /**
       * Returns the values of the selected buttons in cbmap key order.
       */
      public Object[] getSelectedObjects() {
         Vector selectedObjects = new Vector();

         for(Iterator i = cbmap.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            JToggleButton rb = (JToggleButton) cbmap.get(key);

            if(rb.isSelected()) {
               selectedObjects.add(getValue(key));
            }
         }

         Object[] sobjects = new Object[selectedObjects.size()];
         selectedObjects.copyInto(sobjects);
         return sobjects;
      }

      protected Object getValue(Object key) {
         return valmap.get(key);
      }

      protected JPanel pnl = new JPanel();
      protected Map cbmap = new OrderedMap();
      protected Map valmap = new OrderedMap();
   }

   /**
    * Same storage as VOptionBox, but the buttons are radio buttons sharing one ButtonGroup, so at
    * most one is selected and getSelectedItem returns its value or null.
    */
   private static class VRadioBox extends VOptionBox {
      public VRadioBox(String title, int perRow) {
         super(title, perRow);
      }

      public Object getSelectedItem() {
         for(Iterator i = cbmap.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            JToggleButton rb = (JToggleButton) cbmap.get(key);

            if(rb.isSelected()) {
               return getValue(key);
            }
         }

         return null;
      }

      /**
       * Called from add, which runs only after construction, so group is already initialized;
       * calling add from the superclass constructor would reach this while group is still null.
       */
      protected JToggleButton createCheckbox(String key) {
         JToggleButton rb = new JRadioButton(key, false);
         group.add(rb);
         return rb;
      }

      private ButtonGroup group = new ButtonGroup();
   }

   private class ScrollPane extends JScrollPane {
      public ScrollPane(Component c, Dimension max) {
         super(c);
         this.comp = c;
         this.max = max;
         setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
      }

      /**
       * Width is content width plus a 15-pixel margin; height is content plus margin but capped at
       * max.height minus 50. For a max of 300, content 600 pixels tall gives 250, content 100
       * gives 115.
       */
      public Dimension getPreferredSize() {
         final int margin = 15;
         final int btnHeight = 50;
         Dimension pref = comp.getPreferredSize();
         return new Dimension(pref.width + margin,
                              Math.min(pref.height + margin, max.height - btnHeight));
      }

      Component comp;
      Dimension max;
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         update();

         // With a workspace context the event carries the dialog's name and recursive flag, and
         // the dialog is passed as the source; the dialog is not disposed in this branch.
         if(context != null) {
            CollectVariablesOverEvent event2 = new CollectVariablesOverEvent(returnObj,
               name, recursive);
            acontext.fireAssetEvent(event2, VariableInputDialog.this);
         }
         else {
            CollectConnectionVariablesOverEvent event2 = new CollectConnectionVariablesOverEvent(
               returnObj, event);
            acontext.fireAssetEvent(event2);
            // In the connection branch the dialog closes itself by sending the level-zero
            // notification to its own notify.
            VariableInputDialog.this.notify("__level__", "0");
         }
      }
   };

   /**
    * Cancel skips update, so returnObj stays unset and no event is fired.
    */
   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         VariableInputDialog.this.dispose();
      }
   };


   /**
    * Declared before the buttons so it is initialized before their labels are looked up; field
    * initializers run in declaration order.
    */
   private Catalog catalog = Catalog.getCatalog();
   /**
    * Parallel to variables: fields[i] holds the widget that update reads for variables[i], or null
    * for an unknown style.
    */
   private Component[] fields;
   private JButton okB = new JButton(catalog.getString("OK"));
   private JButton cancelB = new JButton(catalog.getString("Cancel"));
   private CollectVariablesCommand.VariableInfo[] variables;
   /**
    * Null until OK is pressed; each entry pairs a variable's name and type with its string values.
    */
   private CollectVariablesOverEvent.VariableValue[] returnObj;
   private WSContext context;
   private String name;
   private boolean recursive;
   private AnalyzerContext acontext;
   private AssetEvent event;
}
