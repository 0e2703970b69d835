package fendato.uql.viewsheet.internal;

import fendato.uql.viewsheet.DrillBoxInfo;
import fendato.uql.viewsheet.FormatInfo;
import fendato.uql.viewsheet.VSFormat;

/**
 * The settings of a drill box in a viewsheet: its title, levels, formats and selection mode.
 */
public class DrillBoxVSAssemblyInfo implements java.io.Serializable {
   public static final int SINGLE_SELECT = 1;

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public DrillBoxInfo getDrillBoxInfo() {
      return drillBoxInfo;
   }

   public void setDrillBoxInfo(DrillBoxInfo drillBoxInfo) {
      this.drillBoxInfo = drillBoxInfo;
   }

   /**
    * Get the format of the object (its level labels).
    */
   public VSFormat getFormat() {
      return format;
   }

   public void setFormat(VSFormat format) {
      this.format = format;
   }

   /**
    * Get the formats of the object's parts (the title under TableDataPath(-1, OBJECT)).
    */
   public FormatInfo getFormatInfo() {
      return formatInfo;
   }

   public void setFormatInfo(FormatInfo formatInfo) {
      this.formatInfo = formatInfo;
   }

   public int getSelectionMode() {
      return selectionMode;
   }

   public void setSelectionMode(int selectionMode) {
      this.selectionMode = selectionMode;
   }

   private String title;
   private DrillBoxInfo drillBoxInfo = new DrillBoxInfo();
   private VSFormat format = new VSFormat();
   private FormatInfo formatInfo = new FormatInfo();
   private int selectionMode = SINGLE_SELECT;
}
