package fendato.util.gui;

import java.awt.Component;
import java.awt.Frame;

/**
 * Common GUI functions.
 */
public class Common2D {
   /**
    * Find the frame that contains a component, or a shared hidden frame when there is none.
    */
   /**
    * Find the frame of an object that may be a component (e.g. a design view).
    */
   public static Frame findFrame(Object obj) {
      return findFrame(obj instanceof Component ? (Component) obj : null);
   }

   public static Frame findFrame(Component comp) {
      for(Component c = comp; c != null; c = c.getParent()) {
         if(c instanceof Frame) {
            return (Frame) c;
         }
      }

      if(root == null) {
         root = new Frame();
      }

      return root;
   }

   /**
    * Make the Delete key in a list fire an action (e.g. remove the selected items).
    */
   public static void setDeleteListener(final javax.swing.JList list,
                                        final java.awt.event.ActionListener listener)
   {
      list.addKeyListener(new java.awt.event.KeyAdapter() {
         public void keyPressed(java.awt.event.KeyEvent e) {
            if(e.getKeyCode() == java.awt.event.KeyEvent.VK_DELETE) {
               listener.actionPerformed(new java.awt.event.ActionEvent(
                  list, java.awt.event.ActionEvent.ACTION_PERFORMED, "delete"));
            }
         }
      });
   }

   private static Frame root;

   /**
    * Make a button look as the flat tool buttons do.
    */
   public static void decorateToolButton(javax.swing.AbstractButton button) {
      button.setMargin(new java.awt.Insets(1, 1, 1, 1));
      button.setFocusable(false);
   }

   /**
    * Add a key listener to a component and every component in it.
    */
   public static void addKeyListener(java.awt.Component comp, java.awt.event.KeyListener listener) {
      comp.addKeyListener(listener);

      if(comp instanceof java.awt.Container) {
         for(java.awt.Component child : ((java.awt.Container) comp).getComponents()) {
            addKeyListener(child, listener);
         }
      }
   }

   /**
    * Create a flat tool button showing an image resource.
    * @param owner the object whose class finds the resource.
    */
   public static javax.swing.JButton createToolButton(Object owner, String res) {
      javax.swing.JButton button = new javax.swing.JButton(getIcon(owner, res));
      button.setMargin(new java.awt.Insets(1, 1, 1, 1));
      button.setFocusable(false);
      return button;
   }

   /**
    * Create a flat toggle tool button showing an image resource.
    * @param selected the initial state.
    */
   public static javax.swing.JToggleButton createToolButton(Object owner, String res,
                                                            boolean selected)
   {
      javax.swing.JToggleButton button =
         new javax.swing.JToggleButton(getIcon(owner, res), selected);
      button.setMargin(new java.awt.Insets(1, 1, 1, 1));
      button.setFocusable(false);
      return button;
   }

   private static javax.swing.Icon getIcon(Object owner, String res) {
      java.net.URL url = res == null ? null :
         (owner == null ? Common2D.class : owner.getClass()).getResource(res);
      return url == null ? null : new javax.swing.ImageIcon(url);
   }

   /**
    * Get a point of a component in the coordinates of one of its ancestors.
    */
   public static java.awt.Point getLocationInParent(Component comp, Component parent,
                                                    int x, int y)
   {
      return javax.swing.SwingUtilities.convertPoint(comp, x, y, parent);
   }

   /**
    * Find the dialog a component is in, null if none.
    */
   /**
    * Find the window a component is in, or null.
    */
   public static java.awt.Window findWindow(Component comp) {
      return comp == null ? null : javax.swing.SwingUtilities.getWindowAncestor(comp);
   }

   public static java.awt.Dialog findDialog(Component comp) {
      while(comp != null && !(comp instanceof java.awt.Dialog)) {
         comp = comp.getParent();
      }

      return (java.awt.Dialog) comp;
   }
   /**
    * Shows a toolbar button's border while the mouse is over it (or while it is selected).
    */
   public static final java.awt.event.MouseListener armListener =
      new java.awt.event.MouseAdapter() {
         public void mouseEntered(java.awt.event.MouseEvent e) {
            if(e.getSource() instanceof javax.swing.AbstractButton &&
               ((javax.swing.AbstractButton) e.getSource()).isEnabled())
            {
               ((javax.swing.AbstractButton) e.getSource()).setBorderPainted(true);
            }
         }

         public void mouseExited(java.awt.event.MouseEvent e) {
            if(e.getSource() instanceof javax.swing.AbstractButton) {
               javax.swing.AbstractButton button = (javax.swing.AbstractButton) e.getSource();
               button.setBorderPainted(button.isSelected());
            }
         }
      };

   /**
    * Shows a toolbar toggle button's border while it is selected.
    */
   public static final java.awt.event.ItemListener itemListener =
      new java.awt.event.ItemListener() {
         public void itemStateChanged(java.awt.event.ItemEvent e) {
            if(e.getSource() instanceof javax.swing.AbstractButton) {
               ((javax.swing.AbstractButton) e.getSource()).setBorderPainted(
                  e.getStateChange() == java.awt.event.ItemEvent.SELECTED);
            }
         }
      };
}
