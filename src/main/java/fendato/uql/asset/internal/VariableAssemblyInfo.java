/*
 * Describes a worksheet's variable assembly by reusing the base class's name, grid place and flags
 * and adding one variable, which clone also passes through the variable's own clone method.
 */
package fendato.uql.asset.internal;

import fendato.uql.asset.AssetVariable;

/**
 * A variable of a worksheet, which the conditions of its tables can use.
 */
public class VariableAssemblyInfo extends WSAssemblyInfo {
   public VariableAssemblyInfo(String name, AssetVariable var) {
      super("fendato.uql.asset.VariableAssembly", name);
      this.var = var;
      // A variable takes a single grid cell, instead of the base class's default size of 2 by 3.
      setSize(new java.awt.Dimension(1, 1));
   }

   public AssetVariable getVariable() {
      return var;
   }

   public void setVariable(AssetVariable var) {
      this.var = var;
   }

   public Object clone() {
      VariableAssemblyInfo info = (VariableAssemblyInfo) super.clone();
      info.var = (AssetVariable) var.clone();
      return info;
   }

   private AssetVariable var;
}
