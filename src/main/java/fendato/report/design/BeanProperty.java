package fendato.report.design;

import fendato.report.BeanElement;
import fendato.report.ReportElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** 
 * BeanProperty defines the property for bean element.
 */
class BeanProperty extends PropertyDialog {
   private BeanPropertyPane pane;

   /** 
    * Construct an default property sheet object for the design view.
    */
   public BeanProperty(DesignView view) {
      super(view);
      setTitle(catalog.getString("Bean Properties"));

      JPanel pgPane = new JPanel();
      JPanel labPane = new JPanel();

      pgPane.setLayout(new BorderLayout(0, 2));
      labPane.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
      labPane.add(new JLabel(catalog.getString("Bean") + ":"));
      labPane.add(beanName);
      beanName.setFont(new Font("Arial", Font.PLAIN, 12));
      beanName.setForeground(Color.black);

      pane = new BeanPropertyPane();
      pgPane.add(labPane, BorderLayout.NORTH);
      pgPane.add(pane, BorderLayout.CENTER);	
      folder.addTab(catalog.getString("Properties"), null, pgPane, 
         catalog.getString("Properties"));
   }

   /** Set up the property pane with the data of r.
   */
   public void setElement(ReportElement r) {
      super.setElement(r);
      pane.setElement(r);
      // r must be a BeanElement, or this cast throws.
      beanName.setText(((BeanElement) r).getBeanName());
   }

   /** 
    * Populate the propertyPane data to ReportElement
    */ 
   public boolean populateElement() {
      // The base dialog's tabs are applied first. If they are rejected, the bean properties are
      // not applied.
      if(!super.populateElement()) {
         return false;
      }

      return pane.populateElement();
   }

   private JLabel beanName = new JLabel("");
}
