/*
 * Builds a toolbar panel of three buttons for the header tool, body and footer tool actions, and
 * makes them act as a group. Clicking one button calls processStateChange(false) on the other two
 * actions. The buttons are kept in static fields shared by every instance. Each
 * getToolbarComponent call runs addToPanel again against this instance's panel. actionPerformed
 * does nothing; all behaviour goes through the buttons.
 */
package fendato.report.design.action;

import fendato.report.ReportLog;
import fendato.report.design.DesignView;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Panel Action
 */
public class PanelAction extends DesignAction {

   /**
    * Reassigned on each addToPanel call, so these hold the buttons from the most recent build.
    */
   public static AbstractButton ab1;
   public static AbstractButton ab2;
   public static AbstractButton ab3;

   /**
    * Constructor.
    */
   public PanelAction() {
      super("Panel", null, ' ');
   }

   /**
    * Get the help event id.
    * @return the help event id.
    */
   @Override
   public String getHelpID() {
      return "popup.button.panel";
   }

   /**
    * Invoked when the action occurs.
    * @param evt the action event.
    */
   @Override
   public void actionPerformed(ActionEvent evt) {
   }

   @Override
   public Component getToolbarComponent() {
      addToPanel();
      return panel;
   }

   /**
    * Adds buttons to panel
    */
   private void addToPanel() {
      // The header and footer buttons reuse their actions' own toolbar components, while the body
      // button is built here by createButton.
      ab1 = (AbstractButton)findAction(HeaderToolAction.class).getToolbarComponent();

      // Each action is passed to its own addAction, for both the header tool and header actions.
      DesignAction.findAction(HeaderToolAction.class).addAction(DesignAction.findAction(HeaderToolAction.class));
      DesignAction.findAction(HeaderAction.class).addAction(DesignAction.findAction(HeaderAction.class));

      ab1.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            try {
               // If the first call throws, the second is skipped and the exception is only logged,
               // never propagated to the button.
               DesignAction.findAction(BodyAction.class).processStateChange(false);
               DesignAction.findAction(FooterToolAction.class).processStateChange(false);
            }
            catch(Exception e) {
               ReportLog.print(e, ReportLog.ERROR);
            }
         }
      });

      panel.add(ab1);

      // BodyAction gets a fresh toggle button whose action listener is the action itself, and the
      // group listener is added after it.
      ab2 = (AbstractButton)createButton(findAction(BodyAction.class));

      DesignAction.findAction(BodyAction.class).addAction(DesignAction.findAction(BodyAction.class));

      ab2.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            try {
               DesignAction.findAction(HeaderToolAction.class).processStateChange(false);
               DesignAction.findAction(FooterToolAction.class).processStateChange(false);
            }
            catch(Exception e) {
               ReportLog.print(e, ReportLog.ERROR);
            }
         }
      });

      panel.add(ab2);

      ab3 = (AbstractButton)findAction(FooterToolAction.class).getToolbarComponent();

      DesignAction.findAction(FooterToolAction.class).addAction(DesignAction.findAction(FooterToolAction.class));
      DesignAction.findAction(FooterAction.class).addAction(DesignAction.findAction(FooterAction.class));

      ab3.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            try {
               DesignAction.findAction(HeaderToolAction.class).processStateChange(false);
               DesignAction.findAction(BodyAction.class).processStateChange(false);
            }
            catch(Exception e) {
               ReportLog.print(e, ReportLog.ERROR);
            }
         }
      });

      panel.add(ab3);
   }

   /**
    * Creates a button for action
    * @param obj the action object
    */
   private Component createButton(DesignAction obj) {
      // The icon is loaded relative to DesignView, and the tooltip is the action label looked up
      // through the catalog.
      JToggleButton bt = Common2D.createToolButton(DesignView.class,
         obj.getIconResource(), true);
      bt.setToolTipText(Catalog.getCatalog().getString(obj.getLabel()));
      bt.addActionListener(obj);

      return bt;
   }

   /**
    * Created with each instance, so every button added by addToPanel goes into this same panel.
    */
   JPanel panel = new JPanel();
}
