package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ScaledPainter;
import fendato.report.Size;
import fendato.report.internal.PainterElementDef;
import fendato.report.painter.BulletPainter;

import java.awt.event.ActionEvent;

/**
 * This class defines the bullet action.
 */
public class BulletAction extends ElementAction  {
   /**
    * Creates a BulletAction.
    */
   public BulletAction() {
      super("Bullet", "/fendato/report/design/images/bullet.gif",
         'u');
   }

   /**
    * Get the help ID for this action.
    * @return help ID to be displayed.
    */
   public String getHelpID() {
      return "popup.button.bullet";
   }

   /**
    * Create a report element. May return <code>null</code>.
    */
   public ReportElement createElement() {
      BulletPainter painter = new BulletPainter();
      // The element takes the bullet painter's own size.
      Size size = ((ScaledPainter) painter).getSize();

      return new PainterElementDef(getReport(), painter, size.width,
         size.height);
   }

   /**
    * Invoked when an action occurs.
    */
   public void actionPerformed(ActionEvent e) {
      // Inserts into the section when a section is the current target.
      designview.insertBullet(designview.isSectionTarget());
   }

   /**
    * Determine if this action is enabled.
    */
   public boolean isEnabled() {
      // Disabled while the layout is being edited.
      return designview != null && !designview.isEditLayout();
   }
}
