package fendato.report.design.composition;

import fendato.report.composition.WSContext;
import fendato.uql.asset.internal.ComposedTableAssemblyInfo;
import fendato.uql.asset.internal.WSAssemblyInfo;

import java.awt.Dimension;
import java.awt.Point;

/**
 * The table that mirrors 2 or more tables.
 */
public class WSMirrorTable extends WSCompositeTable {
   /**
    * Create mirror table.
    * @param info the WSAssemblyInfo of this object.
    * @param context the WSContext this object in.
    * @param startup the startup flag.
    */
   public WSMirrorTable(WSAssemblyInfo info, WSContext context, boolean startup) {
      super(info, context, startup);
   }

   /**
    * Called when reset content.
    */
   protected void resetContent() {
      super.resetContent();
      // Sub tables are laid out left to right from this table's grid column.
      int start = getPosition().x;
      int bloffset = 0;
      int barY = context.getRowHeight(getPosition().y);
      // There is no connector row here, so sub tables fill every row below the first.
      int barHeight = getHeight(getPosition().y + 1,
         getPosition().y + getSize().height);
      ComposedTableAssemblyInfo info = (ComposedTableAssemblyInfo) this.info;

      for(int i = 0; subtables != null && i < subtables.length; i++) {
         WSDataTable ws = subtables[i];
         ws.setSize(new Dimension(ws.getSize().width, getSize().height - 1));
         ws.setPosition(new Point(start, getPosition().y + 1));
         int desw = getWidth(start, ws.getSize().width + start);
         // Width is desw + 1 while the offset advances by desw, so neighbouring sub tables overlap
         // by one pixel.
         ws.setBounds(bloffset, barY, desw + 1, barHeight + 1);
         start += ws.getSize().width;
         bloffset += desw;
      }

      revalidate();
   }
}
