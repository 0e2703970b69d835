package fendato.uql.asset;

import fendato.uql.asset.internal.WSAssemblyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A worksheet: its assemblies (tables, conditions, date ranges, variables)
 * and its properties, the name of its primary assembly and its grid.
 */
public class Worksheet extends AbstractSheet {
   public WSAssemblyInfo[] getAssemblies() {
      return (WSAssemblyInfo[]) assemblies.toArray(
         new WSAssemblyInfo[assemblies.size()]);
   }

   public WSAssemblyInfo getAssembly(String name) {
      for(int i = 0; i < assemblies.size(); i++) {
         WSAssemblyInfo info = (WSAssemblyInfo) assemblies.get(i);

         if(info.getName().equals(name)) {
            return info;
         }
      }

      return null;
   }

   public void addAssembly(WSAssemblyInfo info) {
      removeAssembly(info.getName());
      assemblies.add(info);
   }

   public boolean removeAssembly(String name) {
      WSAssemblyInfo info = getAssembly(name);
      return info != null && assemblies.remove(info);
   }

   public WorksheetInfo getWorksheetInfo() {
      return winfo;
   }

   public void setWorksheetInfo(WorksheetInfo winfo) {
      this.winfo = winfo;
   }

   public String getPrimaryAssembly() {
      return primary;
   }

   public void setPrimaryAssembly(String primary) {
      this.primary = primary;
   }

   public int[] getRowHeights() {
      return rowHeights;
   }

   public void setRowHeights(int[] rowHeights) {
      this.rowHeights = rowHeights;
   }

   public int[] getColumnWidths() {
      return columnWidths;
   }

   public void setColumnWidths(int[] columnWidths) {
      this.columnWidths = columnWidths;
   }

   /**
    * Get a deep copy of the worksheet.
    */
   public Object clone() {
      try {
         ByteArrayOutputStream bout = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bout);
         out.writeObject(this);
         out.close();
         return new ObjectInputStream(new ByteArrayInputStream(
            bout.toByteArray())).readObject();
      }
      catch(Exception ex) {
         throw new RuntimeException(ex);
      }
   }

   private List assemblies = new ArrayList();
   private WorksheetInfo winfo = new WorksheetInfo();
   private String primary;
   private int[] rowHeights;
   private int[] columnWidths;
}
