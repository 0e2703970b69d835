package fendato.uql.asset;

import fendato.uql.asset.internal.CompositeTableAssemblyInfo;
import fendato.uql.asset.internal.TableAssemblyInfo;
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

   /**
    * Get an assembly by its name, a table inside a join or concatenation
    * too.
    */
   public WSAssemblyInfo getAssembly(String name) {
      for(int i = 0; i < assemblies.size(); i++) {
         WSAssemblyInfo info = (WSAssemblyInfo) assemblies.get(i);

         if(info.getName().equals(name)) {
            return info;
         }
      }

      WSAssemblyInfo top = getTopAssembly(name);
      return top == null ? null : find(top, name);
   }

   /**
    * Get the assembly on the worksheet that is, or holds, the named one.
    */
   public WSAssemblyInfo getTopAssembly(String name) {
      for(int i = 0; i < assemblies.size(); i++) {
         WSAssemblyInfo info = (WSAssemblyInfo) assemblies.get(i);

         if(find(info, name) != null) {
            return info;
         }
      }

      return null;
   }

   /**
    * Find the named table in an assembly and the tables it is composed of.
    */
   private static WSAssemblyInfo find(WSAssemblyInfo info, String name) {
      if(info.getName().equals(name)) {
         return info;
      }

      TableAssemblyInfo[] tables = info instanceof CompositeTableAssemblyInfo ?
         ((CompositeTableAssemblyInfo) info).getTableAssemblyInfos() :
         new TableAssemblyInfo[0];

      for(int i = 0; i < tables.length; i++) {
         WSAssemblyInfo found = find(tables[i], name);

         if(found != null) {
            return found;
         }
      }

      return null;
   }

   /**
    * Add an assembly, or put it in place of the one of its name (a table
    * inside a join or concatenation stays in it).
    */
   public void addAssembly(WSAssemblyInfo info) {
      WSAssemblyInfo top = getTopAssembly(info.getName());

      if(top != null && !top.getName().equals(info.getName())) {
         replace(top, info);
         return;
      }

      removeAssembly(info.getName());
      assemblies.add(info);
   }

   /**
    * Put a table in place of the one of its name among the tables an
    * assembly is composed of.
    */
   private static void replace(WSAssemblyInfo info, WSAssemblyInfo table) {
      TableAssemblyInfo[] tables = info instanceof CompositeTableAssemblyInfo ?
         ((CompositeTableAssemblyInfo) info).getTableAssemblyInfos() :
         new TableAssemblyInfo[0];

      for(int i = 0; i < tables.length; i++) {
         if(tables[i].getName().equals(table.getName())) {
            tables[i] = (TableAssemblyInfo) table;
         }
         else {
            replace(tables[i], table);
         }
      }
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
