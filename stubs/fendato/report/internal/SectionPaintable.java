package fendato.report.internal;

import fendato.report.Paintable;
import fendato.report.ReportElement;
import fendato.report.SectionBand;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Stand-in for the layout engine's piece of a section on a page: one band of the section,
 * painted as its box with the band's name.
 */
public class SectionPaintable implements Paintable {
   public SectionPaintable(ReportElement section, SectionBand band, String name,
                           Rectangle box)
   {
      this.section = section;
      this.band = band;
      this.name = name;
      this.box = box;
   }

   /**
    * The section element the band belongs to.
    */
   public ReportElement getElement() {
      return section;
   }

   public SectionBand getBand() {
      return band;
   }

   public Rectangle getBounds() {
      return new Rectangle(box);
   }

   public void paint(Graphics g) {
      g.setColor(new Color(0xF4F4F4));
      g.fillRect(box.x, box.y, box.width, box.height);
      g.setColor(Color.gray);
      g.drawRect(box.x, box.y, box.width, box.height);
      g.drawString(name, box.x + 2, box.y + 10);
   }

   private ReportElement section;
   private SectionBand band;
   private String name;
   private Rectangle box;
}
