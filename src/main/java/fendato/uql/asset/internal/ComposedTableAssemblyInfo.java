/*
 * Adds an array of child table assemblies to the table state it inherits. Cloning lets super.clone
 * copy that state and then gives the copy a new array of cloned children.
 */
package fendato.uql.asset.internal;

/**
 * A table assembly made of other table assemblies.
 */
public class ComposedTableAssemblyInfo extends TableAssemblyInfo {
   public ComposedTableAssemblyInfo(String className, String name,
                                    TableAssemblyInfo[] tables) {
      super(className, name);
      this.tables = tables;
   }

   /**
    * Returns the stored array itself, so writing into it changes this assembly's children.
    */
   public TableAssemblyInfo[] getTableAssemblyInfos() {
      return tables;
   }

   public void setTableAssemblyInfos(TableAssemblyInfo[] tables) {
      this.tables = tables;
   }

   public Object clone() {
      // Without the array built below, the copy would share the children array and its tables with
      // the original.
      ComposedTableAssemblyInfo info = (ComposedTableAssemblyInfo) super.clone();
      info.tables = new TableAssemblyInfo[tables.length];

      for(int i = 0; i < tables.length; i++) {
         info.tables[i] = (TableAssemblyInfo) tables[i].clone();
      }

      return info;
   }

   private TableAssemblyInfo[] tables;
}
