/*
 * Lets the user pick how a value is rendered: one of nine built-in presenters, none, or a custom
 * presenter class listed in the design-environment property "custom.presenters". The selection
 * lives only in Swing state. A radio-button group holds the built-ins, and a combo box holds the
 * custom classes; its model customMD runs in step with customPresenters, so one index gives both a
 * short display name and the full class name. populate maps a stored name onto that state, and
 * getPresenter, getPresenterClass and the update methods read it back. The custom radio button
 * cannot be clicked; choosing a non-blank combo entry selects it.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.TableAttr;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.Property2Panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel for selecting the presenter used to render a value.
 */
public class PresenterPane extends JPanel {
   public PresenterPane() {
      super();
      setLayout(new BorderLayout(2, 2));

      Property2Panel pan2 = new Property2Panel();
      pan2 = new Property2Panel();
      // The grid pairs two radio buttons per row and puts the combo box and its edit button
      // together on the last row.
      pan2.add(
         Catalog.getString("Presenter"),
         new Object[][] {
            { noneRB, customRB },
            { barRB, iconRB },
            { bar2RB, shadowRB },
            { boolRB, cwRotateRB },
            { buttonRB, ccwRotateRB },
            { new Object[] { customCB, customEditB } } });
      add(pan2, BorderLayout.CENTER);

      // The group makes the ten radio buttons mutually exclusive, so getPresenter finds at most
      // one selected.
      ButtonGroup rbg = new ButtonGroup();
      rbg.add(noneRB);
      rbg.add(customRB);
      rbg.add(barRB);
      rbg.add(bar2RB);
      rbg.add(boolRB);
      rbg.add(buttonRB);
      rbg.add(iconRB);
      rbg.add(shadowRB);
      rbg.add(cwRotateRB);
      rbg.add(ccwRotateRB);
      // Disabled so "custom" cannot be chosen without a class; customListener selects it when a
      // non-blank combo entry is picked.
      customRB.setEnabled(false);

      populatePresenters();
      customCB.addActionListener(customListener);
      customEditB.addActionListener(customEditListener);
      
      // Only the width is fixed, at 180 pixels; the preferred height is kept, so long class names
      // do not stretch the panel.
      Dimension d = customCB.getPreferredSize();
      d.width = 180;
      customCB.setPreferredSize(d);
   }

   /**
    * Rebuilds both lists from scratch. Index 0 is a blank entry paired with null, which
    * customListener treats as "none". Each ';'-separated entry keeps its full name in
    * customPresenters and shows only the text after its last dot, e.g. "a.b.MyPresenter" is shown
    * as "MyPresenter"; a name with no dot, or whose only dot is at position 0, is shown whole.
    */
   private void populatePresenters() {
      customMD.removeAllElements();
      customPresenters.removeAllElements();
      
      customMD.addElement("");
      customPresenters.addElement(null);
      String presenterList = DesignEnv.getProperty("custom.presenters");
      String[] cps = Tool.split(presenterList, ';');

      for(int i = 0; i < cps.length; i++) {
         String icls = cps[i];
         int idx = icls.lastIndexOf('.');

         if(idx > 0) {
            icls = icls.substring(idx + 1);
         }

         customPresenters.addElement(cps[i]);
         customMD.addElement(icls);
      }
   }

   /**
    * Populate the dialog with the given property set.
    */
   public void populate(TableAttr tattr) {
      populate(tattr.presenter);
   }

   /**
    * Populate the dialog with the given element.
    */
   public void populate(ReportElement elem) {
      populate(elem.getProperty("__presenter__"));
   }

   /**
    * Populate the dialog with the given presenter name.
    */
   public void populate(String presenter) {
      // Built-in names select their radio button. Any other non-null name is searched for in
      // customPresenters. Setting the combo index fires the combo's action event, and
      // customListener then selects customRB. A name that is not found leaves the current
      // selection unchanged, and if a name appears more than once the last match wins.
      if(presenter == null) {
         noneRB.setSelected(true);
      }
      else if(presenter.equals("BarPresenter")) {
         barRB.setSelected(true);
      }
      else if(presenter.equals("Bar2Presenter")) {
         bar2RB.setSelected(true);
      }
      else if(presenter.equals("BooleanPresenter")) {
         boolRB.setSelected(true);
      }
      else if(presenter.equals("ButtonPresenter")) {
         buttonRB.setSelected(true);
      }
      else if(presenter.equals("IconCounterPresenter")) {
         iconRB.setSelected(true);
      }
      else if(presenter.equals("ShadowPresenter")) {
         shadowRB.setSelected(true);
      }
      else if(presenter.equals("CWRotatePresenter")) {
         cwRotateRB.setSelected(true);
      }
      else if(presenter.equals("CCWRotatePresenter")) {
         ccwRotateRB.setSelected(true);
      }
      else {
         for(int i = 0; i < customPresenters.size(); i++) {
            if(presenter.equals(customPresenters.elementAt(i))) {
               customCB.setSelectedIndex(i);
            }
         }
      }
   }

   /**
    * Update the property set with the dialog values.
    * @return true if no error is found.
    */
   public boolean update(TableAttr tattr) {
      tattr.presenter = getPresenter();
      return true;
   }

   /**
    * Update the element with the dialog values.
    * @return true if no error is found.
    */
   public boolean update(ReportElement elem) {
      elem.setProperty("__presenter__", getPresenter());
      return true;
   }

   /**
    * Get the selected presenter. If none is selected, null is returned.
    */
   public String getPresenter() {
      // The chain is checked in order. A custom selection yields the full class name at the
      // combo's index; for the blank entry at index 0 that is null, the same result as "none". If
      // no radio button is selected at all, null is returned.
      String presenter = null;
      
      if(noneRB.isSelected()) {
         presenter = null;
      }
      else if(barRB.isSelected()) {
         presenter = "BarPresenter";
      }
      else if(bar2RB.isSelected()) {
         presenter = "Bar2Presenter";
      }
      else if(boolRB.isSelected()) {
         presenter = "BooleanPresenter";
      }
      else if(buttonRB.isSelected()) {
         presenter = "ButtonPresenter";
      }
      else if(iconRB.isSelected()) {
         presenter = "IconCounterPresenter";
      }
      else if(shadowRB.isSelected()) {
         presenter = "ShadowPresenter";
      }
      else if(cwRotateRB.isSelected()) {
         presenter = "CWRotatePresenter";
      }
      else if(ccwRotateRB.isSelected()) {
         presenter = "CCWRotatePresenter";
      }
      else if(customRB.isSelected()) {
         int idx = customCB.getSelectedIndex();
         
         if(idx >= 0) {
            presenter = (String) customPresenters.elementAt(idx);
         }
      }
      
      return presenter;
   }

   /**
    * Get the selected presenter class. If none is selected, null is returned.
    */
   public String getPresenterClass() {
      // Built-in names are short and get the painter package prefixed, e.g. "BarPresenter" becomes
      // "fendato.report.painter.BarPresenter"; custom names are already full class names and pass
      // through unchanged.
      String presenter = getPresenter();

      if(presenter != null && !customRB.isSelected()) {
         presenter = "fendato.report.painter." + presenter;
      }

      return presenter;
   }

   /**
    * Index 0, the blank entry, switches to "none"; -1, meaning no combo selection, leaves the
    * radio buttons as they are.
    */
   ActionListener customListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int idx = customCB.getSelectedIndex();
         
         if(idx == 0) {
            noneRB.setSelected(true);
         }
         else if(idx > 0) {
            customRB.setSelected(true);
         }
      }
   };

   /**
    * The chosen entry is remembered by its display name before the lists are rebuilt, then
    * reselected by that name. If several custom presenters share a short name, the combo settles
    * on the first equal entry. Nothing is rebuilt when show returns false.
    */
   ActionListener customEditListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         if(PresenterEditPane.show(PresenterPane.this, customPresenters)) {
            Object item = customCB.getSelectedItem();
            populatePresenters();

            if(item != null)  {
               customCB.setSelectedItem(item);
            }
         }
      }
   };
   JRadioButton barRB = new JRadioButton(Catalog.getString("BarPresenter"));
   JRadioButton bar2RB = new JRadioButton(Catalog.getString("Bar2Presenter"));
   JRadioButton boolRB = new JRadioButton(Catalog.getString("BooleanPresenter"));
   JRadioButton buttonRB = new JRadioButton(Catalog.getString("ButtonPresenter"));
   JRadioButton iconRB = new JRadioButton(Catalog.getString("IconCounterPresenter"));
   JRadioButton shadowRB = new JRadioButton(Catalog.getString("ShadowPresenter"));
   JRadioButton cwRotateRB = new JRadioButton(Catalog.getString("CWRotatePresenter"));
   JRadioButton ccwRotateRB = new JRadioButton(Catalog.getString("CCWRotatePresenter"));
   JRadioButton noneRB = new JRadioButton(Catalog.getString("none"));
   JRadioButton customRB = new JRadioButton(Catalog.getString("Custom Presenter"));
   /**
    * Display names shown in customCB. populatePresenters adds to this model and to
    * customPresenters in step, so index i here matches index i there, with null at index 0 of
    * customPresenters.
    */
   DefaultComboBoxModel customMD = new DefaultComboBoxModel();
   Vector customPresenters = new Vector();
   JComboBox customCB = new JComboBox(customMD);
   JButton customEditB = new JButton(Catalog.getString("Edit Custom Presenters"));
}
