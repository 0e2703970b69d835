package fendato.report.design;

import fendato.report.TableDataPath;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <code>CompositePropertyView</code> contains other PropertyViews
 * stacked in a card layout, switched by radio buttons. There must be
 * at least one PropertyView in the pane.
 *
 */
public class CompositePropertyView extends JPanel implements PropertyView {

   public CompositePropertyView() {
      setLayout(new BorderLayout(0, 0));
      pane.setLayout(layout);
      cmdPnl.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 0));
      add(pane, BorderLayout.CENTER);
      add(cmdPnl, BorderLayout.NORTH);
   }

   /**
    * Create a tab for property view.
    * @param title tab title
    */
   public void addPropertyView(String title, PropertyView view) {
      // The view and its radio are appended at the same index of views and radios, and populate,
      // update and supportsEditing pair them by that index. The title is also the card name used
      // by layout.show.
      views.add(view);
      pane.add((Component) view, title);
      JRadioButton radio = new JRadioButton(title);
      cmdPnl.add(radio);
      group.add(radio);
      radio.addActionListener(new TabListener(title));
      radios.add(radio);

      // Only the first view added is shown and selected; later additions leave the current card
      // alone.
      if(views.size() == 1) {
	 radio.setSelected(true);
	 layout.show(pane, title);
      }
   }

   /**
    * JPanel.setEnabled does not reach child components, so the radios and every stacked view are
    * switched here as well.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      for(int i = 0; i < radios.size(); i++) {
	 ((Component) radios.get(i)).setEnabled(enabled);
      }

      for(int i = 0; i < pane.getComponentCount(); i++) {
	 pane.getComponent(i).setEnabled(enabled);
      }
   }

   /**
    * Set the design view on all stacked property views.
    */
   public void setDesignView(DesignView view) {
      for(int i = 0; i < views.size(); i++) {
	 ((PropertyView) views.get(i)).setDesignView(view);
      }
   }

   /**
    * Populate all stacked property views.
    */
   public void populate() {
      int select = -1;
      int firstvis = -1;

      // Every view is populated and its radio is made bold when it has a defined property. The
      // card to show is the first visible view with a defined property, or else the first visible
      // view.
      for(int i = 0; i < views.size(); i++) {
	 JRadioButton radio = (JRadioButton) radios.get(i);
	 PropertyView view = (PropertyView) views.get(i);
	 view.populate();
	 radio.setFont(view.isPropertyDefined() ? FONT.deriveFont(Font.BOLD) : FONT);

	 if(radio.isVisible()) {
	    if(firstvis < 0) {
	       firstvis = i;
	    }

	    if(select < 0 && view.isPropertyDefined()) {
	       select = i;
	    }
	 }
      }

      // If no radio is visible, firstvis is still -1 and the current card is kept.
      if(select < 0 && radios.size() > 0) {
	 select = firstvis;
      }

      if(select >= 0) {
	 JRadioButton radio = (JRadioButton) radios.get(select);
	 radio.setSelected(true);
	 layout.show(pane, radio.getLabel());
      }
   }

   /**
    * Set all properties to the stacked property views.
    * @return true if any property has been changed, false otherwise.
    */
   public boolean update() {
      boolean changed = false;

      for(int i = 0; i < views.size(); i++) {
	 JRadioButton radio = (JRadioButton) radios.get(i);
	 PropertyView view = (PropertyView) views.get(i);
	 // update() is called before the || so every view is updated even after one has reported a
	 // change.
	 changed = view.update() || changed;
	 radio.setFont(view.isPropertyDefined() ? FONT.deriveFont(Font.BOLD) : FONT);
      }

      return changed;
   }

   public boolean isPropertyDefined() {
      for(int i = 0; i < views.size(); i++) {
	 if(((PropertyView) views.get(i)).isPropertyDefined()) {
	    return true;
	 }
      }

      return false;
   }

   /**
    * A view that cannot edit has its radio hidden. If the hidden radio was the selected one, the
    * first visible radio is selected instead; if none is visible, nothing is switched. Returns
    * true when at least one view supports editing.
    */
   public boolean supportsEditing() {
      boolean supportsEdit = false;
      int relayout = 0;

      for(int i = 0; i < views.size(); i++) {
	 boolean supports = ((PropertyView) views.get(i)).supportsEditing();
	 JRadioButton radio = (JRadioButton) radios.get(i);
	 radio.setVisible(supports);

	 if(relayout == 0 && !radio.isVisible() && radio.isSelected()) {
	    relayout = 1;
	 }

	 supportsEdit = supports || supportsEdit;
      }

      if(relayout != 0) {
	 for(int i = 0; i < radios.size(); i++) {
	    JRadioButton radio = (JRadioButton) radios.get(i);

	    if(radio.isVisible()) {
	       radio.setSelected(true);
	       layout.show(pane, radio.getText());
	       break;
	    }
	 }
      }

      return supportsEdit;
   }

   public boolean hideIfDisabled() {
      return false;
   }

   /**
    * Get list of all data paths.
    */
   public Enumeration getPropertyDataPaths() {
      // Only the first view is asked, so at least one view must have been added, or views.get(0)
      // throws.
      return ((PropertyView) views.get(0)).getPropertyDataPaths();
   }

   /**
    * Remove the property value associated with the specified data path.
    */
   public void removeProperty(TableDataPath path) {
      for(int i = 0; i < views.size(); i++) {
	 ((PropertyView) views.get(i)).removeProperty(path);
      }
   }

   /**
    * Set a table data path. This method must be called before populate
    * if there is a table bound to property view.
    */
   public void setCurrentDataPath(TableDataPath path) {
      for(int i = 0; i < views.size(); i++) {
	 ((PropertyView) views.get(i)).setCurrentDataPath(path);
      }
   }

   /**
    * Get bound table data path.
    */
   public TableDataPath getCurrentDataPath() {
      return ((PropertyView) views.get(0)).getCurrentDataPath();
   }

   /**
    * Add property change listener.
    */
   public void addPropertyChangeListener(PropertyChangeListener l) {
      for(int i = 0; i < views.size(); i++) {
	 ((PropertyView) views.get(i)).addPropertyChangeListener(l);
      }
   }

   /**
    * Shows the card named by the radio's title; the ButtonGroup keeps only one radio selected.
    */
   class TabListener implements ActionListener {
      String title;
      public TabListener(String title) { this.title = title; }
      public void actionPerformed(ActionEvent e) {
	 layout.show(pane, title);
      }
   }

   protected Vector radios = new Vector();
   private static final Font FONT = new Font("Dialog", Font.PLAIN, 10);
   private JPanel cmdPnl = new JPanel();
   private JPanel pane = new JPanel();
   private ButtonGroup group = new ButtonGroup();
   private CardLayout layout = new CardLayout();
   private Vector views = new Vector();
}
