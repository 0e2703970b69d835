/*
 * Lets the user map elements of a BeanSheet to named bean properties in a modal dialog. The tree
 * on the left lists the bean's elements and the list on the right the named properties. propMD
 * holds the names in list order and propmap maps each name to its BeanPropertyDefinition, and the
 * two are kept in step. The right arrow or a double click adds selected tree properties under a
 * name the user types; the left arrow removes selected names, and selecting a name shows its
 * mapping. The bean is not written until OK, which replaces all its definitions with propmap.
 */
package fendato.report.design;

import fendato.report.BeanPropertyDefinition;
import fendato.report.BeanSheet;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

/**
 * BeanDefinitionDialog, a dialog to define bean properties for a
 * BeanSheet.
 */
public class BeanDefinitionDialog extends JDialog {
   /**
    * Show the bean definition dialog.
    * @return true if the dialog is changed.
    */
   public static boolean show(Component parent, BeanSheet bean) {
      Frame frame = Common2D.findFrame(parent);
      BeanDefinitionDialog dlg = new BeanDefinitionDialog(frame, bean);
      dlg.setModal(true);
      Tool.show(dlg);
      // changed is set by the add and remove actions, not by OK. Cancel and closing the window
      // clear it, so it only reflects edits applied by OK.
      return dlg.changed;
   }

   /**
    * Create a bean definition dialog.
    */
   public BeanDefinitionDialog(Frame parent, BeanSheet bean) {
      super(parent);

      // okB already exists here because field initializers run before the constructor body, so
      // pressing Enter triggers OK.
      getRootPane().setDefaultButton(okB);
	  
      setTitle(catalog.getString("Bean Definition"));
      this.bean = bean;
      // The bean's definitions are synced before they are copied, so both lists start from its
      // current state.
      bean.syncBeanPropertyDefinitions();
      getContentPane().setLayout(new BorderLayout(5, 5));
      
      // Each existing definition is loaded into both the list model and the map under the same
      // name.
      for(Enumeration prop = bean.getBeanPropertyDefinitions();
         prop.hasMoreElements();) {
         String name = (String) prop.nextElement();
         propMD.addElement(name);
         propmap.put(name, bean.getBeanPropertyDefinition(name));
      }

      elemtree.setModel(new BeanTreeModel(bean));
      elemtree.setCellRenderer(BeanTreeModel.createRenderer());
	  
      proplist.setModel(propMD);
      
      JPanel leftPanel = new JPanel();
      leftPanel.setLayout(new BorderLayout(2, 2));
      leftPanel.setBorder(new EmptyBorder(2, 2, 0, 0));
      leftPanel.add(new JLabel(catalog.getString("Bean Elements") + ":"),
                    BorderLayout.NORTH); 
      JScrollPane elemscr = new JScrollPane(elemtree);
      elemscr.setPreferredSize(new Dimension(220, 300));
      leftPanel.add(elemscr, BorderLayout.CENTER);
      
      leftB = new JButton(new ImageIcon(
         getClass().getResource("images/leftarrow.gif")));
      rightB = new JButton(new ImageIcon(
         getClass().getResource("images/rightarrow.gif")));
      leftB.setPreferredSize(new Dimension(25,25));
      rightB.setPreferredSize(new Dimension(25,25));
      leftB.setName("leftB");
      rightB.setName("rightB");
      
      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new VFlowLayout(16, 10, 15));
      buttonPanel.add(rightB);
      buttonPanel.add(leftB);
      
      JPanel rightPanel = new JPanel();
      rightPanel.setLayout(new BorderLayout(2, 2));
      rightPanel.setBorder(new EmptyBorder(2, 0, 0, 2));
      rightPanel.add(new JLabel(catalog.getString("Bean Properties") + 
                               ":"), BorderLayout.NORTH);
      JScrollPane propscr = new JScrollPane(proplist);
      propscr.setPreferredSize(new Dimension(220, 300));
      rightPanel.add(propscr, BorderLayout.CENTER);
	  
      getContentPane().add(leftPanel, BorderLayout.CENTER);

      JPanel centerPanel = new JPanel();
      centerPanel.setLayout(new BorderLayout());
      centerPanel.add(buttonPanel, BorderLayout.WEST);
      centerPanel.add(rightPanel, BorderLayout.CENTER);

      getContentPane().add(centerPanel, BorderLayout.EAST);

      // button panel
      JPanel buttonsPanel = new JPanel();

      buttonsPanel.setLayout(new BorderLayout(2, 5));

      JPanel mappingPane = new JPanel();
      mappingPane.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));

      JLabel mappingL = new JLabel(catalog.getString("Property Mapping") + ":");
      mappingL.setFont(new Font("Dialog", Font.BOLD, 11));
      mappingLB.setFont(new Font("Dialog", Font.PLAIN, 11));
      mappingPane.add(mappingL);
      mappingPane.add(mappingLB);
      buttonsPanel.add(mappingPane, BorderLayout.NORTH);

      JPanel commandPanel = new CommandPanel();

      commandPanel.add(okB);
      commandPanel.add(cancelB);
      
      buttonsPanel.add(commandPanel, BorderLayout.SOUTH);
 
      getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
      proplist.addListSelectionListener(listListener);
      okB.addActionListener(okListener);
      cancelB.addActionListener(cancelListener);
      leftB.addActionListener(leftListener);
      rightB.addActionListener(rightListener);
      elemtree.addMouseListener(right2Listener);
	  
	  addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            changed = false;
            dispose();
         }
      });
   }

   ActionListener okListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // All definitions are removed first so that names removed with the left arrow do not
         // survive. propmap's entries are then added back in Hashtable enumeration order, which is
         // unspecified.
         bean.removeAllBeanPropertyDefinitions();

         for(Enumeration names = propmap.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            BeanPropertyDefinition def = (BeanPropertyDefinition)
               propmap.get(name);
            bean.setBeanPropertyDefinition(name, def);
         }

         // OK leaves changed as the add and remove actions set it.
         dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         changed = false;
         dispose();
      }
   };

   ActionListener leftListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int indices[] = proplist.getSelectedIndices();

         // Indices are removed from highest to lowest so that no removal shifts the ones still to
         // remove; with selection 1 and 3, removing 1 first would move 3 to 2. The map entry goes
         // first, while elementAt still finds the name.
         for(int i = indices.length - 1; i >= 0; i--) {
            propmap.remove(propMD.elementAt(indices[i]));
            propMD.removeElementAt(indices[i]);
         }
         // Calling the listener directly with null refreshes the mapping label; the listener never
         // reads its event.
         listListener.valueChanged(null);
         changed = true;
      }
   };
     
   MouseListener right2Listener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
         // A double click reuses the add action with a null event, which that action never reads.
         if(e.getClickCount() == 2) {
            rightListener.actionPerformed(null);
         }
      }
   };

   ActionListener rightListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         TreePath[] rows = elemtree.getSelectionPaths();
         // maxRow is captured before any input dialog opens, so the selection can later be
         // advanced past the last selected row.
         int maxRow = elemtree.getMaxSelectionRow();

         for(int i = 0; rows != null && i < rows.length; i++) {
            Object node = rows[i].getLastPathComponent();

            // Only property nodes can be mapped; other selected nodes are skipped.
            if(node instanceof BeanTreeModel.PropertyNode) {
               BeanTreeModel.PropertyNode pnode = (BeanTreeModel.PropertyNode)
                  node;
               // dname, the element ID and the property name joined by a dot, is both the default
               // answer for the prompt and the name shown in the error text.
               String dname = pnode.getElementID() + "." + pnode.toString();
	     
               // A definition already mapped under any name is rejected, so one element property
               // gets at most one name.
               if(!propmap.values().contains(pnode.getBeanPropertyDefinition())) {
                  String name = (String) GuiTool.showInputDialog(
                     BeanDefinitionDialog.this,
                     catalog.getString("designer.beanDef.propNameFor", dname),
                     "Input", JOptionPane.QUESTION_MESSAGE, null, null, dname); 
		  
                  // Cancelling the prompt returns at once: remaining selected nodes are not
                  // processed, changed is not set and the selection does not advance.
                  if(name == null) {
                     return;
                  }

                  // A name already in the list is rejected with an error, and the definition is
                  // not added.
                  if(!propMD.contains(name)) {
                     propMD.addElement(name);
                     propmap.put(name, pnode.getBeanPropertyDefinition());
                  }
                  else {
                     GuiTool.showMessageDialog(BeanDefinitionDialog.this,
                        catalog.getString(
                        "designer.common.beanDef.propAddedAlready", name),
                        catalog.getString("Error"),
                        JOptionPane.ERROR_MESSAGE);
                  }
               }
               else {
                  GuiTool.showMessageDialog(BeanDefinitionDialog.this,
                     catalog.getString(
                     "designer.common.beanDef.propAddedAlready", dname),
                     catalog.getString("Error"),
                     JOptionPane.ERROR_MESSAGE);
               }
            }
         }

         // changed is set after the loop even when every node was skipped or rejected.
         changed = true;

         // Selection moves to the row after the highest selected row, so repeated double clicks
         // step down the tree. With no selection maxRow is -1, so row 0 is selected.
         if(maxRow < elemtree.getRowCount() - 1) {
            elemtree.setSelectionRow(maxRow + 1);
         }
      }
   };

   ListSelectionListener listListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         String name = (String) proplist.getSelectedValue();

         if(name != null) {
            // The label shows "[ name ] => elementID.property"; with no selection or no stored
            // definition it is reset to a single space.
            BeanPropertyDefinition def = (BeanPropertyDefinition)propmap.get(name);

            if(def != null) {
               mappingLB.setText("[ " + name + " ] => " + def.getElementID() +
                  "." + def.getElementProperty());
               return;
            }
         }

         mappingLB.setText(" ");
      }
   };

   /**
    * catalog is declared before okB and cancelB, so it is initialized before their captions are
    * looked up.
    */
   private Catalog catalog = Catalog.getCatalog();
   JButton leftB, rightB;
   JButton okB = new JButton(catalog.getString("OK"));
   JButton cancelB = new JButton(catalog.getString("Cancel"));
   JTree elemtree = new JTree();
   JList proplist = new JList();
   JLabel mappingLB = new JLabel(" ");
   /**
    * propMD and propmap hold the same names, so every add and remove must update both.
    */
   DefaultListModel propMD = new DefaultListModel();
   Hashtable propmap = new Hashtable();
   BeanSheet bean;
   boolean changed = false;
}
