package fendato.uql.asset.internal;

import fendato.uql.asset.TableAssemblyOperator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A join or concatenation of table assemblies: the operator between each
 * pair of its tables.
 */
public class CompositeTableAssemblyInfo extends ComposedTableAssemblyInfo {
   public CompositeTableAssemblyInfo(String className, String name,
                                     TableAssemblyInfo[] tables) {
      super(className, name, tables);
   }

   public TableAssemblyOperator getOperator(String left, String right) {
      return (TableAssemblyOperator) operators.get(left + "\u0001" + right);
   }

   /**
    * Get the operator that joins a table to the table before it.
    */
   public TableAssemblyOperator getOperator(String right) {
      TableAssemblyInfo[] tables = getTableAssemblyInfos();

      for(int i = 1; i < tables.length; i++) {
         if(tables[i].getName().equals(right)) {
            return getOperator(tables[i - 1].getName(), right);
         }
      }

      return null;
   }

   public void setOperator(String left, String right,
                           TableAssemblyOperator op)
   {
      if(op == null) {
         operators.remove(left + "\u0001" + right);
      }
      else {
         operators.put(left + "\u0001" + right, op);
      }
   }

   public Object clone() {
      CompositeTableAssemblyInfo info = (CompositeTableAssemblyInfo) super.clone();
      info.operators = new HashMap();

      for(Iterator it = operators.entrySet().iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry) it.next();
         info.operators.put(e.getKey(),
            ((TableAssemblyOperator) e.getValue()).clone());
      }

      return info;
   }

   private Map operators = new HashMap();
}
