package fendato.uql.asset.internal;

/**
 * A table that mirrors another table of the worksheet: it holds a copy of
 * the table, which follows the table while the mirror updates itself.
 */
public class MirrorTableAssemblyInfo extends ComposedTableAssemblyInfo
   implements MirrorAssemblyInfo
{
   public MirrorTableAssemblyInfo(String name, TableAssemblyInfo table) {
      this(name, table, null);
   }

   /**
    * Create a mirror of a table of another worksheet.
    * @param worksheet the identifier of the worksheet's entry.
    */
   public MirrorTableAssemblyInfo(String name, TableAssemblyInfo table,
                                  String worksheet)
   {
      super("fendato.uql.asset.MirrorTableAssembly", name,
         new TableAssemblyInfo[] {table});
      impl = new MirrorAssemblyImpl(table.getName(), worksheet);
   }

   public MirrorAssemblyImpl getImpl() {
      return impl;
   }

   public Object clone() {
      MirrorTableAssemblyInfo info = (MirrorTableAssemblyInfo) super.clone();
      info.impl = (MirrorAssemblyImpl) impl.clone();
      return info;
   }

   private MirrorAssemblyImpl impl;
}
