package fendato.uql.util.gui;

import fendato.uql.XNode;
import fendato.uql.path.XSelection;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.gui.JTextField2;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tree select pane that is designed for selecting tree nodes only. The nodes
 * must have the field types.
 * <p>
 * This class may be subclassed by various query builders if they need different
 * handling of the selected node name or if they need other changes that only
 * warrant changing a few of the methods.
 *
 * @see XSelection
 * @see XTypeNode
 */
public abstract class FieldsPane extends TreeSelectPane {
   /**
    * Creates an initially empty pane.
    */
   public FieldsPane(boolean browse) {
      this(browse, 1);
   }

   /**
    * Creates an initially empty pane.
    */
   public FieldsPane(boolean browse, int width) {
      this(browse, width, true);
   }

   /**
    * Creates an initially empty pane.
    */
   public FieldsPane(boolean browse, int width, boolean inline) {
      // These defaults are localized titles, 30 columns and single selection.
      this(Catalog.getCatalog().getString("Database Fields"),
           Catalog.getCatalog().getString("Query Fields"),
           Catalog.getCatalog().getString("Field Alias"), 30, browse, false, width, inline);
   }

   /**
    * Creates an initially empty pane.
    * @param dbtitle title of the database tree list.
    * @param sltitle title of the selection tree list.
    * @param aliastitle title of the alias field.
    * @param columnCount column count of the list.
    * @param browse true to enable browse button.
    * @param multiple selection or not.
    */
   public FieldsPane(String dbtitle, String sltitle, String aliastitle, int columnCount,
                     boolean browse, boolean multiple)
   {
      this(dbtitle, sltitle, aliastitle, columnCount, browse, multiple, 1);
   }

   /**
    * Creates an initially empty pane.
    * @param dbtitle title of the database tree list.
    * @param sltitle title of the selection tree list.
    * @param aliastitle title of the alias field.
    * @param columnCount column count of the list.
    * @param browse true to enable browse button.
    * @param multiple selection or not.
    */
   public FieldsPane(String dbtitle, String sltitle, String aliastitle, int columnCount,
                     boolean browse, boolean multiple, int height)
   {
      this(dbtitle, sltitle, aliastitle, columnCount, browse, multiple, height, true);
   }

   /**
    * Creates an initially empty pane.
    * @param dbtitle title of the database tree list.
    * @param sltitle title of the selection tree list.
    * @param aliastitle title of the alias field.
    * @param columnCount column count of the list.
    * @param browse true to enable browse button.
    * @param multiple selection or not.
    */
   public FieldsPane(String dbtitle, String sltitle, String aliastitle, int columnCount,
                     boolean browse, boolean multiple, int height, boolean inline)
   {
      super(dbtitle, sltitle, columnCount, multiple, height);
      this.aliasTitle = aliastitle;
      this.browse = browse;
      setIcons("/fendato/uql/jdbc/gui/images/table.gif",
               "/fendato/uql/jdbc/gui/images/column.gif");

      // A small font keeps the icon button compact beside the alias field.
      browseB.setFont(new Font("Dialog", Font.PLAIN, 9));
      aliasTF.setName("FieldAlias");
      browseB.setName("BrowseFiledData");
      layoutElements(inline);
      addListSelectionListener(fieldSelListener);
      addActionListener(actListener);
      aliasTF.getDocument().addDocumentListener(aliasListener);
      aliasTF.addKeyListener(aliasKeyListener);
      browseB.addActionListener(browseListener);
      setEnabled();
   }

   /**
    * Layout up the elements on the pane.
    */
   protected void layoutElements(boolean inline) {
      GridBagConstraints con = new GridBagConstraints();
      con.weightx = 1;
      con.anchor = GridBagConstraints.EAST;
      con.insets = new Insets(0, 0, 0, 0);
      add(new JLabel(aliasTitle), con);

      con = new GridBagConstraints();
      con.weightx = 1;
      con.anchor = GridBagConstraints.WEST;
      con.insets = new Insets(0, 0, 0, 0);
      con.gridx = 2;

      JPanel tmp = new JPanel();
      tmp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      tmp.add(aliasTF);
      tmp.add(new JLabel("   "));

      // The browse button is added to the layout only when browsing is enabled, although it is
      // still created and wired either way.
      if(browse) {
         tmp.add(browseB);
      }

      add(tmp, con);
   }

   /**
    * Returns the XSelection object containing the list of nodes
    * that have been selected with their aliases.
    */
   public XSelection createSelection() {
      XSelection selection = new XSelection();
      selection.setExpandSubtree(expanded);
      XNode[] nodes = getListNodes();

      for(int i = 0; i < nodes.length; i++) {
         String field = getColumn(nodes[i]);
         selection.addColumn(field);
         selection.setType(field, ((XTypeNode) nodes[i]).getType());

         String alias = getAlias(i);

         if(alias != null) {
            // getColumnCount() - 1 is the column just added. The alias itself is looked up by list
            // position i.
            selection.setAlias(selection.getColumnCount() - 1, alias);
         }
      }

      return selection;
   }

   /**
    * Get the column name for the specified node.
    */
   protected String getColumn(XNode node) {
      return node.getName();
   }

   /**
    * Get the alias for the specified column.
    * @param col column index.
    * @return alias associated with the specified column.
    */
   protected String getAlias(int col) {
      // Aliases are kept by list position, parallel to the list nodes. The vector may be shorter
      // than the list, and any index past its end means no alias.
      return col < aliasmap.size() ? aliasmap.get(col) : null;
   }

   /**
    * Set the alias for the specified column.
    * @param col column index.
    * @param alias alias.
    */
   protected void setAlias(int col, String alias) {
      // Clearing an index past the end does nothing, so clearing never grows the vector.
      if(alias == null) {
         if(col < aliasmap.size()) {
            aliasmap.setElementAt(null, col);
         }
      }
      else {
         // Grows the vector with null gaps so the index can be set. For example, with size 2 and
         // col 4, setSize(5) leaves indices 2 and 3 as null.
         if(col >= aliasmap.size()) {
            aliasmap.setSize(col + 1);
         }

         aliasmap.setElementAt(alias, col);
      }
   }

   /**
    * Make a name that is suitable to search in the tree hierarchy.
    */
   protected String getSelectName(String name) {
      return name;
   }

   /**
    * Remove item at the specified index.
    * @param idx item index.
    */
   @Override
   protected void removeItemAt(int idx) {
      // Removing the alias shifts later aliases down by one, which keeps them lined up with the
      // list after the item itself is removed.
      if(idx < aliasmap.size()) {
         aliasmap.removeElementAt(idx);
      }

      super.removeItemAt(idx);
   }

   /**
    * Process action event.
    * Current only supports the 'up', 'down', 'removeAll' commands.
    * @param cmd one of the 'up', 'down', 'remove', 'removeAll' commands.
    */
   @Override
   protected void fireActionEvent(String cmd) {
      // For any command other than up or down, both values stay 0, so no swap happens.
      int sfrom = 0, sto = 0;

      if(cmd.equals("up")) {
         sfrom = getSelectedIndex();
         sto = sfrom - 1;
      }
      else if(cmd.equals("down")) {
         sfrom = getSelectedIndex();
         sto = sfrom + 1;
      }
      else if(cmd.equals("removeAll")) {
         // All aliases are dropped here, since the superclass empties the list.
         aliasmap.removeAllElements();
      }

      // swap elements
      if(sfrom != sto) {
         String tmp = getAlias(sfrom);
         setAlias(sfrom, getAlias(sto));
         setAlias(sto,tmp);
      }

      super.fireActionEvent(cmd);
      setEnabled();
   }

   /**
    * Clear alias map.
    */
   public void clearAliases() {
      aliasmap.removeAllElements();
   }

   /**
    * Set the select objects as the initial values for the list.
    */
   public void setSelection(XSelection sel) {
      // The list and the aliases are both reset, so old aliases cannot attach to new nodes.
      setListNodes(new XNode[0]);
      clearAliases();

      if(sel != null) {
         // The expand flag is taken from the selection only when one is given. With a null
         // selection the previous value is kept.
         expanded = sel.isExpandSubtree();

         for(int i = 0; i < sel.getColumnCount(); i++) {
            String field = sel.getColumn(i);
            field = getSelectName(field);
            XNode node = findTreeNode(field);

            // A column with no matching tree node is skipped along with its alias. This keeps
            // aliasmap lined up with the nodes that were actually added.
            if(node != null) {
               String alias = sel.getAlias(i);
               addNode(node);
               aliasmap.add(alias);
            }
         }
      }
   }

   /**
    * Browse field data in the view data dialog.
    */
   public void browseData(String field) {
   }

   /**
    * Set the modify state flag.
    */
   @Override
   protected void setEnabled() {
      super.setEnabled();
      Object obj = getSelectedValue();

      // Field initializers run only after the superclass constructor returns. If setEnabled runs
      // before then, these fields are still null.
      if(aliasTF != null && browseB != null) {
         aliasTF.setEnabled(obj != null);
         browseB.setEnabled(obj != null);
      }
   }

   /**
    * Listener for list selection events.
    */
   ListSelectionListener fieldSelListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         int sidx = getSelectedIndex();

         // selecting an item
         if(sidx >= 0) {
            // The alias is read before setText because setText fires document events. Those events
            // rewrite the entry at sidx, setting it to null on the removal and then to the trimmed
            // new text.
            String alias = getAlias(sidx);
            aliasTF.setText(alias != null ? alias : "");
            setEnabled();
         }

         sidx++;
      }
   };

   /**
    * Listener for <tt>JTextField</tt> events.
    */
   KeyListener aliasKeyListener = new KeyListener() {
	         public void keyTyped(KeyEvent e) {
	         }

	         public void keyPressed(KeyEvent e) {
	         }

	         public void keyReleased(KeyEvent e){
	            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	               // Enter moves the selection to the next item, which loads that item's alias
	               // into the field.
	               setSelectedIndex(getSelectedIndex() + 1);
	            }
	         }
	      };

   /**
    * Update an alias.
    */
   public void updateAlias(int sidx, String alias) {
      // An empty string is stored as null, so createSelection sets no alias for that column. The
      // alias must not be null.
      setAlias(sidx, (alias.length() == 0) ? null : alias);
   }

   /**
    * Listener for <tt>JTextField</tt> update events.
    */
   DocumentListener aliasListener = new DocumentListener() {
      /**
       * Invoked when text is inserted or updated.
       * @param e the update event.
       */
      public void insertUpdate(DocumentEvent e) {
         int sidx = getSelectedIndex();

         // selecting an item
         if(sidx >= 0) {
            // Text is trimmed, so an alias made only of spaces is stored as no alias.
            updateAlias(sidx, aliasTF.getText().trim());
         }
      }

      /**
       * Invoked when text is inserted or updated.
       * @param e the update event.
       */
      public void removeUpdate(DocumentEvent e) {
         insertUpdate(e);
      }

      /**
       * Invoked when text is inserted or updated.
       * @param e the update event.
       */
      public void changedUpdate(DocumentEvent e) {
         insertUpdate(e);
      }
   };

   /**
    * Listener for button action events.
    */
   ActionListener actListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         setEnabled();
      }
   };

   /**
    * Listener for button action events.
    */
   ActionListener browseListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The tree node's own name is passed, not the result of getColumn.
         XNode obj = (XNode) getSelectedValue();

         if(obj != null) {
            browseData(obj.getName());
         }
      }
   };

   static String browseres = "/fendato/uql/util/gui/images/browsedata.gif";
	protected JTextField aliasTF = new JTextField2(18);
   protected JButton browseB = new JButton(new ImageIcon(this.getClass().getResource(browseres)));
	private String aliasTitle;
	private boolean browse;  // true to show the browse button
   private boolean expanded = true;
	private Vector<String> aliasmap = new Vector<>(); // list of aliases
}
